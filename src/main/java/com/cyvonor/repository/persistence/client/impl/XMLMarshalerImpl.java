package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Marshaler;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.utilities.MethodArgument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.hulp.measure.Measurement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Marshal encoder that encodes/decodes a Marshalable object into an XML 
 * formatted byte representation.
 * <pre>
 * NAMESPACE            PREFIX
 * marshaler               marshaler:
 * java                    java:
 * </pre>
 */
public class XMLMarshalerImpl implements Marshaler
{
    static final String RCS_ID = "$Id: XMLMarshalerImpl.java,v 1.37 2005/07/22 17:45:34 devuser Exp $";
    static final char NAMESPACE_SEPARATOR = ':';
    
    /**
     * The marshaler namespace
     */
    static final String NAMESPACE_MARSHALER = "marshaler";
    /**
     * The java namespace
     */
    static final String NAMESPACE_JAVA = "java";
    static final String ATTRIBUTE_PROPERTY_NAME = "propertyName";
    static final String ATTRIBUTE_ALIAS = "alias";
    static final String ATTRIBUTE_ID = "id";
    static final String ATTRIBUTE_NAME = "name";
    
    /**
     * The XML element representing a Marshalable object
     */
    static final String ELEMENT_OBJECT = "object";
    /**
     * The XML element representing a Relationship of a Marshalable object
     */
    static final String ELEMENT_RELATIONSHIP = "relationship";
    
    /**
     * The fully qualified attribute for alias
     */
    protected static final String ALIAS = 
        NAMESPACE_MARSHALER + ':' + ATTRIBUTE_ALIAS;
    
    /**
     * The fully qualified attribute for REFERENCE_ID
     */
    protected static final String REFERENCE_ID = "intrinsic" + ':' + ATTRIBUTE_ID;
    
    /**
     * The fully qualified attribute for property name
     */
    protected static final String PROPERTY_NAME = 
        NAMESPACE_MARSHALER + ':' + ATTRIBUTE_PROPERTY_NAME;

    /**
     * The fully qualified attribute for relationship name
     */
    protected static final String NAME = 
        NAMESPACE_MARSHALER + ':' + ATTRIBUTE_NAME;

    private DocumentBuilderFactory mDocBuilderFactory;
    private Map mHandlers = new HashMap();
    private MarshalableFactory mFactory = null;
    private String mEncoding = "UTF-8";
    
    /**
     * Constructor
     */
    public XMLMarshalerImpl() 
    {
        // The keys are the relationship names matched against each object's relationship map and
        // against the marshaler:name attribute of relationship elements.
        addHandler("part-of", new PartOfXMLHandler(this));
        addHandler("reference", new ReferenceXMLHandler(this));
        addHandler("intrinsic", new IntrinsicXMLHandler(this));
    }
    
    public XMLMarshalerImpl(MarshalableFactory aFactory) {
        this();
        setFactory(aFactory);
    }
    
    
    public XMLMarshalerImpl(String enc) 
    {
        this();
        mEncoding = enc;
    }
    
    /**
     * Set the MarshalableFactory that is used to created Marshalable objects
     * @param factory The Factory that marshaler uses to lookup/create Mashalable objects
     */
    public void setFactory( MarshalableFactory factory ) {
        mFactory = factory;
    }

    /**
     * Get the MarshalableFactory used by the marshaler to lookup/create Mashalable objects
     * @return The Factory used by the marshaler
     */
    public MarshalableFactory getFactory() {
        return mFactory;
    }
    
    /**
     * Add handler for parsing/formatting a relationship's data into/from an
     * XML representation.
     * @param relation The relationship type
     * @param handler The XMLHandlerBase for processing the relationship data
     */
     public void addHandler(String relation, XMLHandlerBase handler) {
         // Registering the same relation again replaces the earlier handler.
         mHandlers.put(relation, handler);
     }
    
    /**
     * Encode a Marshalable object into a byte array
     * @param value The Marshalable to write as a byte array
     * @return byte[] representation of a Marshalable
     * @exception MarshalException Thrown when Marshalable cannot be serialized
     */
    public byte[] marshal(Marshalable value) throws MarshalException
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        marshal(os, value);
        
        // Closing a ByteArrayOutputStream has no effect, so its contents are still available after
        // the inner marshal has closed the writer.
        return os.toByteArray();
    }
    
    /**
     * Encode a Marshalable into a stream
     * @param out The output stream to write the values
     * @param value The Marshalable to output 
     * @exception MarshalException Thrown when Marshalable cannot be serialized
     */
    public void marshal(OutputStream out, Marshalable value)
        throws MarshalException
    {
        try
        {
            // The XML declaration written below names mEncoding, which is also this writer's
            // charset. Closing the writer in finally flushes it and also closes the caller's
            // stream, even when marshalling fails.
            OutputStreamWriter writer = new OutputStreamWriter(out, mEncoding);
            writer.write("<?xml version='1.0' encoding='");
            writer.write(mEncoding);
            writer.write("'?>\n");
            writer.write("\n<!-- WARNING: This document is autogenerated. Modify it at your own risk. -->\n\n"); //NOI18N
            try {            
                marshal(writer, null, value, 0);
            } finally {
                writer.close();
            }
        } catch (IOException ex) {
            throw new MarshalException ("Unable to marshal", ex);
        }
    }

    public Marshalable unmarshal(byte[] bytes) throws MarshalException {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        return unmarshal(is);
    }

    public void unmarshal(byte[] bytes, Marshalable value) throws MarshalException, UnsupportedEncodingException {
        // Decoding and re-encoding in the configured encoding replaces any malformed byte sequences with the
        // replacement character before parsing.
        String utfString = new String(bytes, mEncoding);
        
        ByteArrayInputStream is = new ByteArrayInputStream(utfString.getBytes(mEncoding));
        unmarshal(is, value);
    }

    public Marshalable unmarshal(InputStream in) throws MarshalException {

        // Without a factory, no objects can be looked up or created, so the call fails with MS005
        // before the stream is read.
        if (mFactory != null) {
            try {

                // Create a builder based on a factory and use it to parse
                // the stream. The parse() method returns the the entire
                // document. We want the document element.
                //
                DocumentBuilder parser = getDocumentBuilderFactory().newDocumentBuilder();
                InputSource is = new InputSource(in);
                // This setting overrides the encoding named in the document's XML declaration, so
                // the bytes are always read as mEncoding.
                is.setEncoding(mEncoding);
                Measurement measurement = Measurement.begin("XMLMarshaler.unmarshal(value)", "parse()");
                Document doc = parser.parse(is);
                measurement.end();

                measurement = Measurement.begin("XMLMarshaler.unmarshal(value)", "unmarshal()");
                Marshalable ret = unmarshal(doc.getDocumentElement(), null);
                measurement.end();
                return ret;
            } catch (MarshalException ex0) {
                throw ex0;
            } catch (Exception ex1) {
                // RepositoryException is passed on wrapped. Other parse or build failures become
                // MS002 with the exception attached.
                if (ex1 instanceof RepositoryException)
                	throw new MarshalException(ex1);
                
                RepositoryServerError error = new RepositoryServerErrorImpl();
                error.setErrorCode("MS002");
                error.setExceptionInfo(ex1);
                error.addToErrorArguments(ex1.toString());
                MarshalException ex = new MarshalException();
                ex.setServerError(error);
                
                throw ex;
            }
        } else {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("MS005");
            MarshalException ex = new MarshalException();
            ex.setServerError(error);
            throw ex;
        }
    }

    /**
     * One factory is created lazily and shared by all calls. The method is synchronized so
     * concurrent first calls do not build two factories. A new DocumentBuilder is taken from it on
     * every parse, because builders are not thread-safe.
     */
    private synchronized DocumentBuilderFactory getDocumentBuilderFactory() {
        if (mDocBuilderFactory == null) {
            mDocBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            try {
                // These features stop the parser from fetching external entities and external
                // DTDs. A parser that does not recognise a feature throws
                // ParserConfigurationException, and that is ignored, so parsing still proceeds
                // with the parser's defaults.
                mDocBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mDocBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                mDocBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ex) {
                // the parser does not support these features
            }
        }
        
        return mDocBuilderFactory;
    }
    /**
     * Decode a stream and populate a Marshalable
     * @param in The input stream contained the associated xml
     * @param value The Marshalable to populate from the xml
     * @exception MarshalException Thrown when unable to populate the Marshalable values from xml
     */
    public void unmarshal(InputStream in, Marshalable value) throws MarshalException
    {
        if (mFactory != null) {
            try {
               
                // Create a builder based on a factory and use it to parse
                // the stream. The parse() method returns the the entire
                // document. We want the document element.
                //
                DocumentBuilder parser = getDocumentBuilderFactory().newDocumentBuilder();
                InputSource is = new InputSource(in);
                is.setEncoding(mEncoding);
                Measurement measurement = Measurement.begin("XMLMarshaler.unmarshal(value)", "parse()");
                Document doc = parser.parse(is);
                measurement.end();

                measurement = Measurement.begin("XMLMarshaler.unmarshal(value)", "unmarshal()");
                unmarshal(doc.getDocumentElement(), value);
                measurement.end();
            } catch (MarshalException ex0) {
                throw ex0;
            } catch (Exception ex1) {
                if (ex1 instanceof RepositoryException)
                	throw new MarshalException(ex1);
                
                RepositoryServerError error = new RepositoryServerErrorImpl();
                error.setErrorCode("MS002");
                error.addToErrorArguments(ex1.getMessage());
                error.setExceptionInfo(ex1);
                MarshalException ex = new MarshalException();
                ex.setServerError(error);
                
                throw ex;
            }
        } else {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("MS005");
            MarshalException ex = new MarshalException();
            ex.setServerError(error);
            
            throw ex;
        }
    }
    
    /**
     * Recursively parses the XML element and creates the
     * appropriate Marshalable objects
     *
     * @param ele The XML representation
     * @return The Marshalable represented by the XML
     * @exception MarshalException Thrown when unable to parse a Marshalable
     */
    protected Marshalable unmarshal(Element ele)
        throws MarshalException
    {
        return unmarshal(ele, null);
    }
    
    /**
     * Recursively parses the XML element and creates the
     * appropriate Marshalable objects
     * @param ele The XML representation
     * @param obj The Marshalable to populate
     * @return The Marshalable represented by the XML
     * @exception MarshalException Thrown when unable to parse a Marshalable
     */
    protected Marshalable unmarshal(Element ele, Marshalable obj)
        throws MarshalException
    {
        try {
		    String id = ele.getAttribute(REFERENCE_ID);
		    String alias = ele.getAttribute(ALIAS);
			
            // With no target object, an object the factory already knows by this id is returned as
            // it is: no attributes or relationships are applied to it. Otherwise a new object is
            // created by alias alone when the id is empty (a missing attribute reads as empty), or
            // by id and alias.
            if (MethodArgument.isNull(obj)) {
				obj = mFactory.lookup(id);
				if (!MethodArgument.isNull(obj)) {
					return obj;
				}
				if (MethodArgument.isEmpty(id)) {
				    obj = mFactory.newMarshalable(alias);
				} else {
				    obj = mFactory.getMarshalable(id, alias);
				}
            } else if (mFactory.isSameClass(obj, alias) == false ) {
                if (obj != null) {
                    RepositoryServerError error = new RepositoryServerErrorImpl();
                    error.setErrorCode("MS003");
                    error.addToErrorArguments(alias);
                    error.addToErrorArguments(id);
                    error.addToErrorArguments(obj.getClass().getName());
                    MarshalException ex = new MarshalException();
                    ex.setServerError(error);
                    throw ex;
                } else {
                    RepositoryServerError error = new RepositoryServerErrorImpl();
                    error.setErrorCode("MS004");
                    error.addToErrorArguments(alias);
                    error.addToErrorArguments(id);
                    error.addToErrorArguments(obj.getClass().getName());
                    MarshalException ex = new MarshalException();
                    ex.setServerError(error);
                    
                    throw ex;
                }
			}
            if (obj != null) {
                obj.onUnmarshalStarting();
                // Clearing before the handlers run means any relationship not present in this
                // element does not survive from the object's earlier state.
                obj.getRelationshipMap().clear();   // clear the map before it is repopulated
            }
			
            // First process the attributes
			Map map = toMap(ele.getAttributes());
			// Every handler sees the full attribute map, keyed by qualified names such as
			// "marshaler:alias". HashMap iteration order is unspecified, so handlers must not
			// depend on running in a particular order.
			Iterator ii = mHandlers.entrySet().iterator();
			while (ii.hasNext()) {
			    Map.Entry entry = (Map.Entry)ii.next();
			    XMLHandlerBase handler = (XMLHandlerBase)entry.getValue();
			    handler.unmarshalAttributes(map, obj);
			}

            // Process the relationships
			ii = getChildElementsByTagName(ele, ELEMENT_RELATIONSHIP).iterator();
			while (ii.hasNext()) {
				Element relationshipElement = (Element)ii.next();

				String relationship = relationshipElement.getAttribute(NAME);
				
				// A relationship name with no registered handler gives a null handler here. The
				// resulting exception is caught below and reported as MS002.
				XMLHandlerBase handler = getHandler(relationship);
				handler.unmarshalElements(relationshipElement, obj);
			}

            if (obj != null) {
                obj.onUnmarshalFinished();
            }

            return obj;
        } catch (MarshalException ex) {
        	throw ex;
        } catch (Exception ex1) {
            if (ex1 instanceof RepositoryException)
            	throw new MarshalException(ex1);
            
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("MS002");
            error.setExceptionInfo(ex1);
            error.addToErrorArguments(ex1.getMessage());
            MarshalException ex2 = new MarshalException();
            ex2.setServerError(error);
            
            throw ex2;
        }
    }

    /**
     * Return the list of elements that matches the tag name
     *
     * @param ele W3C DOM Node representing the element being processed
     * @param tag The fully qualified tagname of elements to retrieve 
     * @return The elements that match the tag name
     */
    static List getChildElementsByTagName (Element ele, String tag)
    {
        List list = new ArrayList();

        // Only direct children are scanned, not all descendants. The match is an exact comparison
        // with the node name including any prefix. A null tag matches every child element.
        for (Node child = ele.getFirstChild(); null != child; child = child.getNextSibling ()) {
            if (Node.ELEMENT_NODE == child.getNodeType() 
                && (null == tag || tag.equals(child.getNodeName()))) {
                list.add(child);
            }
        }
        
        return list;
    }
    
    /**
     * Indent writer by the number of spaces specified
     * @param writer Writer to add spaces
     * @param indent The number of spaces to add
     * @throws IOException 
     * @return The writer which was passed in with indentations
     */
    static Writer indent (Writer writer, int indent)
        throws IOException
    {
        // A zero or negative indent writes nothing.
        for (int ii = 0; ii < indent; ++ii) {
            writer.write(' ');
        }
        
        return writer;
    }
    
    /**
     * Recurse the Marshalable relationships and write the xml
     * @param writer Writer to output the xml
     * @param name PropertyName to write as marshaler:propertyName
     * @param value Marshalable to represent in the xml
     * @param indent The number of spaces to indent
     * @exception MarshalException Thrown when unable to write a Marshalable
     */
    void marshal(Writer writer, String name, Marshalable value, int indent) 
    	throws MarshalException
    {
        Map map = null;
        try {
           indent(writer, indent).write('<');
           writer.write(ELEMENT_OBJECT);
           // The root call passes a null name, so the top element carries no
           // marshaler:propertyName.
           if (!MethodArgument.isEmpty(name)) {
               writeAttribute(writer, NAMESPACE_MARSHALER, ATTRIBUTE_PROPERTY_NAME, name);
           }
           // A null value still produces an empty "<object>" element, with no alias and no
           // relationships.
           if (value != null)  {
               writeAttribute(writer, NAMESPACE_MARSHALER, ATTRIBUTE_ALIAS, value.getClassNameAlias());
				map = value.getRelationshipMap();
			}
           if (map != null) {
				// The first pass writes only attributes, because they must all appear before the
				// ">" that closes the start tag. Child elements are written in the second pass
				// below.
				Iterator ii = map.keySet().iterator();
				
				while (ii.hasNext()) {
					String relationship = ii.next().toString();
					
					XMLHandlerBase handler = getHandler(relationship);
					
					// A relationship key with no handler fails with MS007 (property name,
					// reference id, relationship). The start tag is still open at this point, so
					// the output written so far is incomplete.
					if (handler == null) {
					    RepositoryServerError error = new RepositoryServerErrorImpl();
					    error.setErrorCode("MS007");
					    error.addToErrorArguments(name);
					    error.addToErrorArguments(value.getReferenceID().toString());
					    error.addToErrorArguments(relationship);
					    MarshalException ex = new MarshalException();
					    ex.setServerError(error);
					    
					    throw ex;
					}
					handler.marshalAttributes(writer, value);
				}
            } 
           // Children are indented one space deeper than this element. The root starts at 0, so
           // its relationships are at 1.
           writer.write(">\n");
           ++indent;
           
           if (map != null) {
            	Iterator ii = map.keySet().iterator();
                
                while (ii.hasNext()) {
                    String relationship = ii.next().toString();
					
					XMLHandlerBase handler = getHandler(relationship);
					if (handler == null) {
					    RepositoryServerError error = new RepositoryServerErrorImpl();
					    error.setErrorCode("MS007");
					    error.addToErrorArguments(name);
					    error.addToErrorArguments(value.getReferenceID().toString());
					    error.addToErrorArguments(relationship);
					    MarshalException ex = new MarshalException();
					    ex.setServerError(error);
					    
					    throw ex;
					}
                    handler.marshalElements(writer, value, indent);
                }
           }
           // The pre-decrement restores this element's own level, so the closing tag lines up with
           // the opening one.
           indent(writer, --indent).write("</");
           writer.write(ELEMENT_OBJECT);
           writer.write(">\n");
       } catch (IOException ex) {
           RepositoryServerError error = new RepositoryServerErrorImpl();
           error.setErrorCode("MS008");
           error.setExceptionInfo(ex);
           MarshalException ex3 = new MarshalException();
           ex3.setServerError(error);
           throw ex3;
       }
    }
    
    /**
     * Convert a W3C DOM NamedNodeMap into a Map
     * @param from the attribute Map
     * @return the Map contained within the NamedNodeMap
     */
    static Map toMap(NamedNodeMap from) 
    {
        Map to = new HashMap();
        
        // The order of iteration does not matter here, since the entries go into a HashMap and
        // attribute names within one element are unique.
        for (int ii = from.getLength()-1; ii >= 0; --ii) {
            Node node = from.item(ii);
            to.put(node.getNodeName(), node.getNodeValue());
        }
        
        return to;
    }
    
    /**
     * Ensure that an attribute value is valid. i.e. contains no special characters
     * @param value Value to ensure
     * @return The value without special characters
     */
    static String toValidAttributeValue(String value) {
        return (toValidTextValue(value));
    }
    /**
     * Escapes the five XML special characters plus CR and LF, so the result fits inside either
     * quote style. Newlines become character references (for example "a<b\n" becomes
     * "a&lt;b&#10;"), because a literal line break in an attribute value is turned into a space
     * when the document is parsed. A null value yields an empty string.
     */
    static String toValidTextValue(String value) {
        StringBuffer str = new StringBuffer();
        
        int len = (value != null) ? value.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '<': {
                    str.append("&lt;");
                    break;
                }
                case '>': {
                    str.append("&gt;");
                    break;
                }
                case '&': {
                    str.append("&amp;");
                    break;
                }
                case '"': {
                    str.append("&quot;");
                    break;
                }
                case '\'': {
                    str.append("&apos;");
                    break;
                }
                case '\n':
                case '\r': {
                    str.append("&#");
                    str.append(Integer.toString(ch));
                    str.append(';');
                    break;
                }
                default: {
                    str.append(ch);
                }
            }
        }
        
        return str.toString();
    }

    /**
     * Output a qualified attribute name and associated value.
     * @param writer The writer used to publish the XML
     * @param namespace The namespace of the attribute
     * @param attributeName The name of the attribute
     * @param value The value of the attribute
     * @exception IOException Thrown when XML cannot be published
     */
    static void writeAttribute(Writer writer, 
        String namespace, String attributeName, Object value) throws IOException {
            
        // The attribute is left out entirely when the name is empty or the value is null. A null
        // namespace writes the name without a prefix.
        if (MethodArgument.isNull(writer) || MethodArgument.isEmpty(attributeName) || MethodArgument.isNull(value)) {
            return;
        }
        
        writer.write(' ');
        if (null != namespace) {
            writer.write(namespace);
            writer.write(NAMESPACE_SEPARATOR);
        }
        writer.write(attributeName);
        writer.write("=\"");
        if (value != null) {
            writer.write(toValidAttributeValue(value.toString()));
        }
        writer.write('"');
    }
    
    private XMLHandlerBase getHandler(String key) {
        return (XMLHandlerBase)mHandlers.get(key);
    }
}
