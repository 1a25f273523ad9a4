/*
 * SAX element array whose entries are ConnectivityMap elements. Each entry it creates shares this
 * array's namespace URI and prefix map. The array itself has no attributes, and its parse and
 * convertToXMLString do nothing.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

import java.io.Serializable;
import java.util.HashMap;

public class MDConnectivityMapArray extends SaxElementArray implements MetaDataObject, XMLElementConvertible, Serializable
{
	private static String connectivityMapName = "ConnectivityMap";
	public MDConnectivityMapArray()
	{
		super();
	}
	public MDConnectivityMapArray(String name, String uri, HashMap uriPrefixMapping)
	{
		super(name, uri, uriPrefixMapping);
	}
	/**
	 * Factory for entries: every one is an MDConnectivityMapImpl named ConnectivityMap, built with
	 * this array's myUri and namespacePrefixMap, so nested CMNode and SVG children inherit the
	 * same namespace.
	 */
	protected SaxElement newArrayElement()
	{
		return new MDConnectivityMapImpl(connectivityMapName , myUri, namespacePrefixMap);
	}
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
