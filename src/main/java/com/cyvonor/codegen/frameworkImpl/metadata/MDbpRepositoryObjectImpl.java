/*
 * Models a business-process repository object as a SAX element named bpRepositoryObject in the bp
 * namespace. It has plain string properties plus an svgClob child element whose text lives in a
 * value buffer. parse runs an XML string through a namespace-aware SAX reader whose content
 * handler has this object as root, so parsed content is delivered to this instance.
 * convertToXMLString goes the other way, building a DOM document from this element and printing
 * it. Both wrap failures in MetaDataException.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDbpRepositoryObject;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxContentHandler;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxSimpleElement;
import com.cyvonor.codegen.framework.model.XMLDocumentException;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class MDbpRepositoryObjectImpl extends SaxElement implements MDbpRepositoryObject, Serializable {
  	/**
  	 * Names returned by getAttributeNames for the base element to treat as XML attributes; svgClob
  	 * is absent because it is a child element, not an attribute.
  	 */
  	private static final String[] attributeNames = {
		"name", "version", "type", "path", "OID", "targetNamespace", "bpelId",
		"bpelVersion" };

	private String name = null;
	private String version = null;
	private String type = null;
	private String path = null;
	private String OID = null;
	private String targetNamespace = null;
	/**
	 * Kept as a SaxSimpleElement rather than a String, so getSvgClob and setSvgClob read and
	 * replace that child's value buffer.
	 */
	private SaxSimpleElement svgClob = null;
	private String bpelId = null;
	private String bpelVersion = null;
	private static final String SvgClobName = "svgClob";

	public void setVersion(String version) {
		this.version = version;
	}

	private static String thisElementName = "bpRepositoryObject";

	public static final String EIUri = "http://www.seebeyond.com/ican/codegen/bp";
	public static final String EIUriPrefix = "bp";

	private static Logger logger = Logger.getLogger(MDbpRepositoryObjectImpl.class.getName());

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setOID(String oid) {
		this.OID = oid;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	/**
	 * Sets up the element by hand: the fixed name bpRepositoryObject, the bp namespace with a
	 * one-entry prefix map, and the svgClob child under the same URI.
	 */
	public MDbpRepositoryObjectImpl() {

		elementName = thisElementName;
		namespacePrefixMap = new HashMap(1);
		namespacePrefixMap.put(EIUri, EIUriPrefix);
		myUri = EIUri;
		svgClob =
			new SaxSimpleElement(
				SvgClobName,
				EIUri,
				namespacePrefixMap);
		// Both constructors create and add svgClob, so the svgClob getter and setter never find it
		// null.
		addElement(svgClob);

	}

	/**
	 * Uses the caller's element name, URI and prefix map instead of the fixed bp values; the
	 * svgClob child gets the same URI and map.
	 */
	public MDbpRepositoryObjectImpl(
		String name,
		String uri,
		HashMap uriPrefixMapping) {

		super(name, uri, uriPrefixMapping);
		svgClob = new SaxSimpleElement(SvgClobName, uri, uriPrefixMapping);
		addElement(svgClob);
	}

	public String[] getAttributeNames() {
		return attributeNames;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getOID() {
		return OID;
	}

	public String getVersion() {
		return version;
	}

	public void parse(String xmlString) throws MetaDataException {

		// A fresh handler on each call, rooted at this object, so the parsed content goes into
		// this instance rather than a new one.
		hdl = new SaxContentHandler();
		hdl.setRootElement(this);
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			// Namespace awareness is on so elements are reported with their namespace URIs, which
			// the bp-namespaced names rely on.
			xr.setFeature("http://xml.org/sax/features/namespaces", true);
			// do not resolve external entities
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(hdl);
			xr.setErrorHandler(hdl);

			logger.debug("Parsing String:" + xmlString);

			xr.parse(new InputSource(new StringReader(xmlString)));
		} catch (Exception e) {
			// Any failure, from creating the reader to a malformed string, is rethrown as
			// MetaDataException naming this class, with the cause attached.
			throw new MetaDataException(
				"Exception in parsing: " + this.getClass().getName(),
				e);
		}

	}

	public String convertToXMLString() throws MetaDataException {
		String xmlString = null;
		String xmlStr = null;
		try {
			Document doc = XMLDocumentUtils.createDocument();
			// Builds this element and its children into the new document, then the whole document
			// is printed as the result string.
			convertToElement(doc, null);
			xmlStr = XMLDocumentUtils.printElement(doc);
			return xmlStr;
		} catch (XMLDocumentException e) {
			throw new MetaDataException(
				"Exception in convertToXMLString: " + this.getClass().getName(),
				e);
		}
	}
	
	public void setTargetNamespace (String targetNamespace)
	{
		this.targetNamespace = targetNamespace;
	}
	
	public void setSvgClob (String svgClob)
	{
		// Replaces the child's buffer with a new one holding the text; a null argument throws
		// NullPointerException from the StringBuffer constructor.
		this.svgClob.setValueBuffer(new StringBuffer(svgClob));
	}
	
	public void setBpelId (String bpelId)
	{
		this.bpelId = bpelId;
	}
	
	public void setBpelVersion (String bpelVersion)
	{
		this.bpelVersion = bpelVersion;
	}
	
	public String getTargetNamespace ()
	{
		return this.targetNamespace;
	}
	
	public String getSvgClob ()
	{
		return this.svgClob.getValue();
	}
	
	public String getBpelId ()
	{
		return this.bpelId;
	}
	
	public String getBpelVersion ()
	{
		return this.bpelVersion;
	}
}
