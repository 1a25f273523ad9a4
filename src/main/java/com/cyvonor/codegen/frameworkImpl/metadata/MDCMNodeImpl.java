/*
 * One node of a connectivity map, with name, version, type and objectName attributes and an owned
 * CMLink array child. getCmSourceLinks and getCmDestinationLinks scan that array and keep the
 * links whose getLinkType is SOURCE or DESTINATION. getConnectivityMap caches the parent map on
 * first use. getProjectPath walks from node to map to project. isEwayNode classifies the node by a
 * substring of its type.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMLink;
import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDConnectivityMap;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MDCMNodeImpl extends SaxElement implements MDCMNode, Serializable
{
	private static final String[] attributeNames 
			= { "name", "version", "type", "objectName"};
	
	private String 					name 			= null;
	private String 					version 		= null;
	private String 					type			= null;
	private String					objectName		= null;
	/**
	 * The link array is added as a child element in each constructor, so links parsed under this
	 * node land in it.
	 */
	private MDCMLinkArray			cmLinks			= null;
	private MDConnectivityMap		parentMap		= null;
	
	/**
	 * Static and mutable: setCmLinkName changes the name for every node built afterwards, not for
	 * nodes that already exist.
	 */
	private static String cmLinkName		= "CMLink";
	private static Logger logger			= Logger.getLogger(MDCMNodeImpl.class.getName());
	
	public MDCMNodeImpl()
	{
		super();
		cmLinks			= new MDCMLinkArray(cmLinkName, null, null);
		addElement(cmLinks);
	}

	public MDCMNodeImpl(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
		cmLinks	= new MDCMLinkArray(cmLinkName, uri, uriPrefixMapping);
		addElement(cmLinks);
	}
	
	public String[] getAttributeNames()
	{
		return attributeNames;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getVersion()
	{
		return version;
	}
	
	public static String getCmLinkName()
	{
		return cmLinkName;
	}

	public static void setCmLinkName(String cmLinkName)
	{
		MDCMNodeImpl.cmLinkName = cmLinkName;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	/**
	 * Returns null when the node has no links, but an empty array when links exist and none match;
	 * for example, three DESTINATION links give an array of length 0.
	 */
	public MDCMLink[] getCmSourceLinks()
	{
		MDCMLink[] nodes = null;
		ArrayList elements = cmLinks.getElements();
		if (elements != null && elements.size() > 0) {
			ArrayList linkArray = new ArrayList();
			for (int i = 0; i < elements.size(); i++) {
				MDCMLink link = (MDCMLink)elements.get(i);
				// Compares against the literal values that MDCMLinkImpl assigns to linkType.
				if (link.getLinkType().equals("SOURCE")) {
					linkArray.add(link);
				}
			}
			nodes = (MDCMLink[])linkArray.toArray(new MDCMLink[linkArray.size()]);
		}
		return nodes;
	}
	
	/**
	 * Mirrors getCmSourceLinks: null with no links, and an empty array when links exist and none
	 * are DESTINATION.
	 */
	public MDCMLink[] getCmDestinationLinks()
	{
		MDCMLink[] nodes = null;
		ArrayList elements = cmLinks.getElements();
		if (elements != null && elements.size() > 0) {
			ArrayList linkArray = new ArrayList();
			for (int i = 0; i < elements.size(); i++) {
				MDCMLink link = (MDCMLink)elements.get(i);
				if (link.getLinkType().equals("DESTINATION")) {
					linkArray.add(link);
				}
			}
			nodes = (MDCMLink[])linkArray.toArray(new MDCMLink[linkArray.size()]);
		}
		return nodes;
	}
	
	public void setCmLinks(MDCMLink[] links)
	{
		// Replaces the contents of the same array object rather than swapping the array, so the
		// child-element tree needs no reset.
		cmLinks.clear();
		cmLinks.addElements(links);
	}

	public void parse(String xmlString) throws MetaDataException
	{
	}

	public String convertToXMLString() throws MetaDataException
	{
		return null;
	}

	/**
	 * @return Returns the objectName.
	 */
	public String getObjectName()
	{
		return objectName;
	}

	/**
	 * @param objectName The objectName to set.
	 */
	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}
	
	public MDConnectivityMap getConnectivityMap()
	{
		if (parentMap == null) {
			// Cached after the first lookup; the cast requires the parent element to be an
			// MDConnectivityMap. A null parent is looked up again next time.
			parentMap = (MDConnectivityMap)getParentElement();
		}
		return parentMap;
	}
	
	public String getProjectPath()
	{
		// Requires the node to sit under a map that sits under a project; otherwise a step in the
		// chain returns null and the call throws NullPointerException.
		return getConnectivityMap().getProject().getProjectPath();
	}

	public boolean isEwayNode()
	{
		if (type != null) {
			// Matches the text anywhere in the type: a type such as a.ExternalApplication.b
			// counts, and a null type gives false.
			if (type.indexOf(".ExternalApplication") != -1) {
				return true;
			}
		}
		return false;
	}

}
