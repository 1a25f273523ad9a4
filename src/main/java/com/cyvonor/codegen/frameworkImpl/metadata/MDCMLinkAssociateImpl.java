/*
 * Shared base for the two ends of a link, the Source and Destination elements, holding a name and
 * a type read as attributes. The subclasses add only their marker interfaces or extra attributes.
 * parse and convertToXMLString do nothing here.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMLinkAssociate;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;

public class MDCMLinkAssociateImpl extends SaxElement implements MDCMLinkAssociate, Serializable
{
	/**
	 * Attribute names for this element, in this order; MDCMLinkSourceImpl replaces the list with
	 * its own longer one.
	 */
	private static final String[] attributeNames = { "name", "type" };
	
	/**
	 * Protected so the Source and Destination subclasses read and set the same name and type
	 * fields.
	 */
	protected String	name 			= null;
	protected String	type			= null;
	
	private static Logger logger = Logger.getLogger(MDCMLinkAssociateImpl.class.getName());
	
	public MDCMLinkAssociateImpl()
	{
		super();
	}
	public MDCMLinkAssociateImpl(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
	}
	public String[] getAttributeNames()
	{
		return attributeNames;
	}
	public String getType()
	{
		return type;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public void parse(String xmlString) throws MetaDataException
	{
	}
	public String convertToXMLString() throws MetaDataException
	{
		return null;
	}

}
