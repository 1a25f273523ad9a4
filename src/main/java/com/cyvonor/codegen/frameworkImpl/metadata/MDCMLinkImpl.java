/*
 * One link of a CMNode, tying it to a Source or a Destination end. Both end elements are created
 * with the link, and after parsing closes, doCloseTask looks at the child elements actually
 * present. For a destination child it calls setDestination, for a source child setSource; each
 * stores that child, fixes linkType and removes the opposite child by name. getLinkType falls back
 * to whichever end field is set when linkType was never assigned. MDCMNodeImpl uses that value to
 * split its links into source and destination lists.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMLink;
import com.cyvonor.codegen.framework.metadata.MDCMLinkAssociate;
import com.cyvonor.codegen.framework.metadata.MDCMLinkDestination;
import com.cyvonor.codegen.framework.metadata.MDCMLinkSource;
import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class MDCMLinkImpl extends SaxElement implements MDCMLink, Serializable
{
	/**
	 * The XML attributes read for a link; linkType is not among them because it is derived from
	 * which end element is present.
	 */
	private static final String[] attributeNames = { "name", "version", "objectName", "type"};
	
	private String					name 				= null;
	private String 					version 			= null;
	private String					type				= null;
	/**
	 * Either SOURCE or DESTINATION once set; null until a setter or getLinkType assigns it.
	 */
	private String					linkType			= null;
	private String					objectName			= null;
	/**
	 * Cached parent node, filled lazily by getCMNode.
	 */
	private MDCMNode				parentNode			= null;
	private MDCMLinkSourceImpl 		source 				= null;
	private MDCMLinkDestinationImpl destination			= null;
	
	private static Logger logger = Logger.getLogger(MDCMLinkImpl.class.getName());
	private static final String MDCMLinkSourceName = "Source";
	private static final String MDCMLinkDestinationName = "Destination";
	
	public MDCMLinkImpl()
	{
		super();
		// Both ends exist until one is chosen, so a freshly built link answers DESTINATION from
		// getLinkType: linkType is null and destination is non-null.
		source				= new MDCMLinkSourceImpl(MDCMLinkSourceName, null, null);
		destination			= new MDCMLinkDestinationImpl(MDCMLinkDestinationName, null, null);
		addElement(source);
		addElement(destination);
	}
	
	public MDCMLinkImpl(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
		source				= new MDCMLinkSourceImpl(MDCMLinkSourceName, uri, uriPrefixMapping);
		destination			= new MDCMLinkDestinationImpl(MDCMLinkDestinationName, uri, uriPrefixMapping);
		addElement(source);
		addElement(destination);
	}
	
	public String[] getAttributeNames()
	{
		return attributeNames;
	}
	public String getName()
	{
		return name;
	}
	public MDCMLinkSource getSource()
	{
		return source;
	}
	public MDCMLinkDestination getDestination()
	{
		return destination;
	}
	public String getVersion()
	{
		return version;
	}
	public void setDestination(MDCMLinkDestination destination)
	{
		// a destination link carries no source element
		this.destination = (MDCMLinkDestinationImpl)destination;
		// Set explicitly so getLinkType no longer relies on its null fallback.
		linkType 		 = "DESTINATION";
		// The given destination object is passed to resetElement before the Source child is
		// removed by name.
		resetElement((SaxElement)destination);
		removeElement(MDCMLinkSourceName);
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setSource(MDCMLinkSource source)
	{
		// a source link carries no destination element
		this.source = (MDCMLinkSourceImpl)source;
		// Set explicitly so getLinkType reports SOURCE even though the destination field still
		// holds its default object.
		linkType 	= "SOURCE";
		// The given source object is passed to resetElement before the Destination child is
		// removed by name.
		resetElement((SaxElement)source);
		removeElement(MDCMLinkDestinationName);
	}
	public void setVersion(String version)
	{
		this.version = version;
	}
	public String getType()
	{
		return type;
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
	
	public MDCMNode getCMNode()
	{
		if (parentNode == null) {
			// Cached after the first lookup; the cast requires the parent element to be an
			// MDCMNode. A null parent is looked up again on the next call.
			parentNode	= (MDCMNode)getParentElement();
		}
		return parentNode;
	}
	
	@Override
	protected void doCloseTask()
	{
		// The base close task runs first, before the child elements are inspected.
		super.doCloseTask();
		/*
			Assign one of the link to the instance variable source or
			destination so getSource and getDestination will work
		*/
		if (elements == null || elements.size() <= 0) {
			return;
		}
		// Each child is cast to MDCMLinkAssociate. A Destination child is routed through
		// setDestination and a Source child through setSource.
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			MDCMLinkAssociate el = (MDCMLinkAssociate)it.next();
			if (el instanceof MDCMLinkDestination) {
				this.setDestination((MDCMLinkDestination)el);
			}
			else if (el instanceof MDCMLinkSource) {
				this.setSource((MDCMLinkSource)el);
			}
		}
	}
	
	public String getLinkType()
	{
		// Fallback when no setter has run: a non-null destination wins over source. Because the
		// constructor fills both, this yields DESTINATION for an unparsed link.
		if (linkType == null) {
			if (destination != null) {
				linkType = "DESTINATION"; 
			}
			else if (source != null) {
				linkType = "SOURCE";
			}
		}
		return linkType;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
}
