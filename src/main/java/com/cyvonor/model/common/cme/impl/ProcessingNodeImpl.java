/*
 * Models a processing node in a connectivity map, storing its icon URL, coordinates, processing
 * definition, parent map and links as properties of the underlying repository object. Links are
 * held as object references rather than ids, so getLinks returns them directly, and getLinks(Port)
 * filters that collection by port name. The parent map is stored only when the two-argument
 * constructor is used.
 */
package com.cyvonor.model.common.cme.impl;

import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ProcessingNodeImpl extends DeployableImpl implements ProcessingNode {
	private static final String PROCESSING_DEFINITION = "processingDefinition";
	private static final String LINKS = "links";
	private static final String ICON_URL = "iconURL";
	
	private static final String X_COORDINATE = "xCoordinate";
	private static final String Y_COORDINATE = "yCoordinate";
	private static final String CONNECTIVITY_MAP = "parentConnectivityMap";
	
	public ProcessingNodeImpl() throws RepositoryException {
			
	}

	public ProcessingNodeImpl(String name) throws RepositoryException {
		super(name);
	}
	
	/**
	 * The parent is kept as a reference property, and getParentConnectivityMap reads it back. The
	 * other constructors leave that property unset.
	 */
	public ProcessingNodeImpl(String name, ConnectivityMap parent) throws RepositoryException {
		super(name);
		setReferenceProperty(CONNECTIVITY_MAP, parent);

	}
	
	public void setIconURL(String iconURL) throws RepositoryException {
		// A null URL is ignored, so a URL already set stays in place.
		if(iconURL == null) return ;		
		setPartOfProperty(ICON_URL, iconURL);
	}

	public String getIconURL() throws RepositoryException {
		return (String) getPartOfProperty(ICON_URL);
	}

	public boolean isLinkableFrom(CMNode cmNode) throws RepositoryException {
		if(cmNode instanceof ConnectorNode) return true;
		if(cmNode instanceof ProcessingNode) return true;
		return false;
	}

	/**
	 * The collection holds the CMLink references that addLinkReference added. getLinks(Port) casts
	 * each element to CMLink.
	 */
	public Collection getLinks() throws RepositoryException  {
		return getReferenceCollection(LINKS);
	}

	/**
	 * A link is kept when its source port or its destination port equals port.getName(). The
	 * method returns a new list, and the stored collection is left unchanged.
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

	public ConnectivityMap getParentConnectivityMap() throws RepositoryException {
		return (ConnectivityMap) getReferenceProperty(CONNECTIVITY_MAP);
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
	 * A missing coordinate is reported as 0.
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
	 * The link object itself is stored as a reference, not its id.
	 */
	public void addLinkReference(CMLink cmLink) throws RepositoryException {		
		addReferenceValue(LINKS, cmLink);
	}

	/**
	 * Removes the entry matching linkName and returns whatever removeReferenceValue gives back,
	 * cast to CMLink.
	 */
	public CMLink removeLinkReference(String linkName)throws RepositoryException {
		return (CMLink)removeReferenceValue(LINKS, linkName);
	}
	public int getNodeType() {
		return 2;
	}

	public String getCMNodeId() throws RepositoryException {
		return null;
	}

	public CMLink removeLinkReference(CMLink link) throws RepositoryException {
		return null;
	}
}
