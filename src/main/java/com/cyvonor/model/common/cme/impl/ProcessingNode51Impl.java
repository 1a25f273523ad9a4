/*
 * Models a processing node in a connectivity map and keeps all its state as named properties on
 * the underlying repository object: the icon URL, the canvas coordinates, a node id, a reference
 * to its processing definition, and a collection of link ids. The link ids are turned back into
 * CMLink objects by looking them up in the enclosing connectivity map, which is the object
 * returned by getPersistableRepositoryObject. getLinks(Port) builds on getLinks() and keeps only
 * the links that touch the given port. The node id is created the first time it is read.
 */
package com.cyvonor.model.common.cme.impl;

import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ProcessingNode51Impl extends Deployable51Impl implements ProcessingNode {
	private static final String PROCESSING_DEFINITION = "processingDefinition";
	private static final String LINKS = "links";
	private static final String ICON_URL = "iconURL";
	
	private static final String X_COORDINATE = "xCoordinate";
	private static final String Y_COORDINATE = "yCoordinate";
	private static final String CONNECTIVITY_MAP = "parentConnectivityMap";
	private static final String NODE_ID = "nodeID" ; 
	
	public ProcessingNode51Impl() throws RepositoryException {
			
	}

	public ProcessingNode51Impl(String name) throws RepositoryException {
		super(name);
	}
	
	/**
	 * The parent is passed to the superclass before the name; this argument order differs from the
	 * single-name constructor's call.
	 */
	public ProcessingNode51Impl(String name, ConnectivityMap parent) throws RepositoryException {
		super(parent, name);

	}
	
	public void setIconURL(String iconURL) throws RepositoryException {
		// A null argument is ignored, so this setter cannot clear a URL once it is set.
		if(iconURL == null) return ;		
		setPartOfProperty(ICON_URL, iconURL);
	}

	public String getIconURL() throws RepositoryException {
		return (String) getPartOfProperty(ICON_URL);
	}

	/**
	 * Only connector and processing nodes may link to this node. Any other CMNode gives false, and
	 * so does null, because instanceof is false for null.
	 */
	public boolean isLinkableFrom(CMNode cmNode) throws RepositoryException {
		if(cmNode instanceof ConnectorNode) return true;
		if(cmNode instanceof ProcessingNode) return true;
		return false;
	}

	/**
	 * Links are stored as id strings. Each id is resolved against the parent map, and an id with
	 * no matching link there is skipped. The returned collection is a new list and may be shorter
	 * than the stored ids.
	 */
	public Collection getLinks() throws RepositoryException  {
		Collection ids = getPartOfCollection(LINKS);
		Collection links= new ArrayList();
		for (Iterator it= ids.iterator(); it.hasNext(); )	{
			String id= (String) it.next();
			// The persistable repository object is cast to ConnectivityMap in the same way
			// getParentConnectivityMap does it.
			CMLink link = ((ConnectivityMap)getPersistableRepositoryObject()).getCMLinkByCMLinkId(id);
			if(link != null) links.add(link);			
			
		}
		return links;

	}

	/**
	 * A link matches when its source port or its destination port equals the port's name. For
	 * example, port "out" matches a link with source "out" and destination "in". A link whose two
	 * ends both match is still added once.
	 */
	public Collection getLinks(Port port) throws RepositoryException {	
		Collection links = getLinks();
		List linkList = new ArrayList();			
		for (Iterator iter = links.iterator(); iter.hasNext(); ){
			CMLink cmLink = (CMLink) iter.next();		
			if ((cmLink.getSourcePort() != null && cmLink.getSourcePort().equals(port.getName()) ) ||
				(cmLink.getDestinationPort() != null && cmLink.getDestinationPort().equals(port.getName()))) {
				linkList.add(cmLink);
			}
		} 
		return linkList;
	}

	public String getModule() {
		return "CME";
	} 

	public ConnectivityMap getParentConnectivityMap() {
		return (ConnectivityMap) getPersistableRepositoryObject() ;
	}	
	

	public void setProcessingDefinition(ProcessingDefinition value) throws RepositoryException {
		setReferenceProperty(PROCESSING_DEFINITION, value);	
	}

	public ProcessingDefinition getProcessingDefinition() throws RepositoryException {
		return (ProcessingDefinition) getReferenceProperty(PROCESSING_DEFINITION);
	}


	public void setXCoordinate(int x) throws RepositoryException {
		setPartOfProperty(X_COORDINATE, new Integer(x));	
		
	}

	/**
	 * An unset coordinate reads as 0, so it cannot be told apart from a stored 0.
	 */
	public int getXCoordinate() throws RepositoryException {
		Integer i = (Integer) getPartOfProperty(X_COORDINATE);
		if(i == null) return 0;
		return i.intValue();
	}

	public void setYCoordinate(int y) throws RepositoryException {
		setPartOfProperty(Y_COORDINATE, new Integer(y));	
	}

	public int getYCoordinate() throws RepositoryException {
		Integer i = (Integer) getPartOfProperty(Y_COORDINATE);
		if(i == null) return 0;
		return i.intValue();
	}
	
	/**
	 * Only the link's id is stored, so the link can be read back only while the parent map still
	 * resolves that id.
	 */
	public void addLinkReference(CMLink cmLink) throws RepositoryException {		
		addPartOfValue(LINKS, cmLink.getCMLinkId());
	}  
	
	/**
	 * The argument is returned whatever removePartOfValue does.
	 */
	public CMLink removeLinkReference(CMLink cmLink) throws RepositoryException {
		removePartOfValue(LINKS, cmLink.getCMLinkId());
		return cmLink;
	}
	
	public CMLink removeLinkReference(String linkName)throws RepositoryException {
		// The link is looked up before its id is removed. The method returns it only when
		// removePartOfValue gives a non-null result; otherwise it returns null.
		CMLink link = getParentConnectivityMap().getCMLinkByCMLinkId(linkName);
		return removePartOfValue(LINKS, linkName) == null ? null : link;
	}
	public int getNodeType() {
		return 2;
	}
	
	/**
	 * Returns the node id, generating and storing a new one on first access.
	 */
	public String getCMNodeId() throws RepositoryException {
		String temp =  (String)getPartOfProperty(NODE_ID);
		if(temp==null) {
			temp = IDGen.getNUID();
			setCMNodeId(temp);
		}
		return temp ; 
		
	}
	
	/**
	 * Private, so an id is stored only through the first read in getCMNodeId.
	 */
	private void  setCMNodeId(String id) throws RepositoryException {
		setPartOfProperty(NODE_ID, id);
	}
}
