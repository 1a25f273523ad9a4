/*
 * A connectivity map element with name, version and svgUri attributes and two owned children: a
 * CMNode array and an SVG element. getCmNodes copies the node array out, or returns null when it
 * is empty. setCmNodes refills the existing array, while setCmNodesArray swaps in a different
 * array object. SVG text is read and written through the SVG child, and getProject caches the
 * parent project on first use.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDConnectivityMap;
import com.cyvonor.codegen.framework.metadata.MDProject;
import com.cyvonor.codegen.framework.metadata.MDSVG;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MDConnectivityMapImpl extends SaxElement implements MDConnectivityMap, Serializable
{
	private static final String[] attributeNames
			= {"name", "version", "svgUri"};
	
	private String 			name 		= null;
	private String 			version 	= null;
	private String 			svgUri		= null;
	private MDProject		parentProject = null;
	private MDCMNodeArray	cmNodes		= null;
	private MDSVG			svg			= null;
	
	/**
	 * Element names given to the two children built in each constructor.
	 */
	private static String cmNodesName	= "CMNode";
	private static String svgName		= "SVG";
	
	private static Logger logger 			= Logger.getLogger(MDConnectivityMapImpl.class.getName());
	
	public MDConnectivityMapImpl()
	{
		super();
		cmNodes			= new MDCMNodeArray(cmNodesName, null, null);
		svg				= new MDSVGImpl(svgName, null, null);
		addElement(cmNodes);
		addElement(svg);
	}
	
	public MDConnectivityMapImpl(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
		cmNodes	= new MDCMNodeArray(cmNodesName, uri, uriPrefixMapping);
		svg		= new MDSVGImpl(svgName, uri, uriPrefixMapping);
		addElement(cmNodes);
		addElement(svg);
	}
	
	public String[] getAttributeNames()
	{
		return attributeNames;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getSvgUri()
	{
		return svgUri;
	}
	
	public MDCMNode[] getCmNodes()
	{
		MDCMNode[] nodes = null;
		ArrayList elements = cmNodes.getElements();
		if (elements != null && elements.size() > 0) {
			// Returns null rather than an empty array when the map has no nodes.
			nodes = (MDCMNode[])elements.toArray(new MDCMNode[elements.size()]);
		}
		return nodes;
	}
	
	public String getVersion()
	{
		return version;
	}
	public MDCMNodeArray getCmNodesArray()
	{
		return cmNodes;
	}
	public void setCmNodesArray(MDCMNodeArray cmNodes)
	{
		// The field is updated first and the same array is then passed to resetElement, so the
		// field and the element tree refer to one object.
		this.cmNodes = cmNodes;
		resetElement(cmNodes);
	}
	public void setCmNodes(MDCMNode[] cmNodes)
	{
		// Unlike setCmNodesArray, this keeps the same array object and only replaces its contents.
		this.cmNodes.clear();
		this.cmNodes.addElements(cmNodes);
	}
	public void setName(String name)
	{
		this.name = name;
	}

	public void setSvgUri(String svgUri)
	{
		this.svgUri = svgUri;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}
	public void parse(String xmlString) throws MetaDataException
	{
	}
	public String convertToXMLString() throws MetaDataException
	{
		return null;
	}
	public String getSVG()
	{
		// The SVG text lives in the SVG child element, not in a field of this class.
		return svg.getSVGValue();
	}
	
	public void setSVG(String svgStr)
	{
		svg.setSVGValue(svgStr);
	}
	
	public MDProject getProject()
	{
		if (parentProject == null) {
			// Cached after the first lookup; the cast requires the parent element to be an
			// MDProject. A null parent is looked up again next time.
			parentProject = (MDProject)getParentElement();
		}
		return parentProject;
	}
}
