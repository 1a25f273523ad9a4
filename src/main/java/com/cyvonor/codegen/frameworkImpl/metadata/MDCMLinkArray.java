/*
 * SAX element array whose entries are CMLink link elements, held by a CMNode. Each entry it
 * creates shares this array's namespace URI and prefix map. The array has no attributes, and its
 * parse and convertToXMLString do nothing.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

import java.io.Serializable;
import java.util.HashMap;

public class MDCMLinkArray extends SaxElementArray implements MetaDataObject, XMLElementConvertible, Serializable
{
	private static final String cmLinkName = "CMLink";
	public MDCMLinkArray()
	{
		super();
	}

	public MDCMLinkArray(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
	}
	
	/**
	 * Factory for entries: every one is an MDCMLinkImpl named CMLink, built with this array's
	 * myUri and namespacePrefixMap so children stay in the parent's namespace.
	 */
	protected SaxElement newArrayElement()
	{
		return new MDCMLinkImpl(cmLinkName, myUri, namespacePrefixMap);
	}
	
	/**
	 * Null signals that the array element itself declares no attributes.
	 */
	public String[] getAttributeNames()
	{
		return null;
	}

	public void parse(String xmlString) throws MetaDataException
	{
	}

	public String convertToXMLString() throws MetaDataException
	{
		return null;
	}

}
