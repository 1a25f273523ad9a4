package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.Date;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.UninstalledModuleException;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.utilities.MethodArgument;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.security.AccessControlException;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The base class for all XMLHandlers. It provides the shared constants
 * and methods required for the marshaling operations.
 *
 */
public abstract class XMLHandlerBase {

	static final String RCS_ID =
			"$Id: XMLHandlerBase.java,v 1.19 2006/10/24 22:55:06 asmith Exp $";

	static final String ELEMENT_COLLECTION = "collection";
	static final String ELEMENT_PROPERTY = "property";
	static final String ATTRIBUTE_CLASS = "class";
	static final String CLASS = "marshaler" + ":" + ATTRIBUTE_CLASS;

	/**
	 * This is the single String parameter of the constructor that unmarshal looks up and calls.
	 */
	private static final Class[] CONSTRUCTOR_ARGS = new Class[] {
		String.class
	};



	/**
	 * The XMLMarshaler that owns this XmlHandler object.
	 */
	protected XMLMarshalerImpl mOwner = null;

	/**
	 * Constructor taking the owning XMLMarshaler as an argument.
	 *
	 * @param marshaler The XMLMarshaler that owns this XmlHandler object.
	 */
	XMLHandlerBase(XMLMarshalerImpl marshaler) {
		mOwner = marshaler;
	}

	/**
	 * Marshal all of the attributes associated with the specified Marshalable.
	 * This method should <b>not</b> write the closing angle bracket character (">"
	 * marking the completion of the opening element tag for the current Marshalable.
	 * If any sub elements were added to this Marshalable an additional call to
	 * <code>marshalElements</code> will be made
	 *
	 * @param out The destination of the resulting XML
	 * @param obj The Marshalable from whom the attributes will be harvested
	 * @throws MarshalException if the Marshalaing fails
	 */
	public void marshalAttributes(java.io.Writer out, Marshalable obj)
		throws MarshalException {
	}

	/**
	 * Marshal all Elements associated with the specified Marshalable.
	 *
	 * @param out The destination of the resulting XML
	 * @param obj The Marshalable from whom the attributes will be harvested
	 * @param depth The current nesting depth; used in recursive iterations to
	 *	preformat the XML for maximum readability
	 * @throws MarshalException if the Marshalaing fails
	 */
	public void marshalElements(java.io.Writer out, Marshalable obj, int depth)
		throws MarshalException {
	}

	/**
	 * Marshal all Elements associated with the specified Marshalable.
	 *
	 * @param out The destination of the resulting XML
	 * @param obj The Marshalable from whom the attributes will be harvested
	 * @throws MarshalException if the Marshalaing fails
	 */
	public void marshalElements(java.io.Writer out, Marshalable obj)
		throws MarshalException {
		marshalElements(out, obj, 0);
	}

	/**
	 * Construct and return a java object that represents the specified element
	 * of the XML document.<br>
	 * The element's class attribute names a class with a String constructor;
	 * that constructor is called with the value of the element's first text node.
	 *
	 * @param ele the XML representation of the object to be returned
	 * @return the java object that represents the supplied element
	 * @throws MarshalException if the element is not properly formatted
	 * 							or if the element cannot be converted instantiated
	 */
	public Object unmarshal(Element ele) throws MarshalException {
		// A missing attribute reads as an empty class name. No class matches it, so it ends as
		// MS006.
		String className = ele.getAttribute(CLASS);
		try {
			// The class is loaded but not initialized, and only through this class's own loader,
			// so no static initializer of a rejected class runs before the simple-type check
			// below.
			Class clazz = Class.forName(className, false, XMLHandlerBase.class.getClassLoader());
			// Only Number, Boolean, String, StringBuffer and Date types, or their subclasses, may
			// be built from XML. Any other class name ends as MS006 with the class name as its
			// argument.
			if (!isSimpleType(clazz))
				throw new IllegalArgumentException(className);
			// A simple type without a declared one-argument String constructor fails here with
			// NoSuchMethodException, which is reported as MS006.
			Constructor cons = clazz.getDeclaredConstructor(CONSTRUCTOR_ARGS);

				// merge adjacent text nodes
			ele.normalize();

				// find the first text node; its value is passed to the
				// constructor in string form.
			String xmlObject = "";
			// Only the first text node counts. CDATA sections are a different node type and are
			// skipped, and text after an intervening child element is ignored.
			Node inode = ele.getFirstChild();
			while (null != inode && org.w3c.dom.Node.TEXT_NODE != inode.getNodeType())
				inode = inode.getNextSibling();
			// With no text node the constructor receives an empty string. A numeric type rejects
			// that, and the failure also ends as MS006.
			if (null != inode)
				xmlObject = inode.getNodeValue();
			Object[] params = new Object[] {
				xmlObject
			};
			return cons.newInstance(params);

		} catch (Exception e) {
			if (e instanceof MarshalException)
				throw (MarshalException) e;
			if (e instanceof RepositoryException)
				throw new MarshalException((RepositoryException) e);
			RepositoryServerError se = new RepositoryServerErrorImpl();
			se.setErrorCode("MS006");
			se.setExceptionInfo(e);
			// An AccessControlException becomes UninstalledModuleException, with the class name as
			// its original message. Its server error carries the exception but no error arguments.
			if (e instanceof AccessControlException) {
				UninstalledModuleException ume = new UninstalledModuleException();
				ume.setOrigMessage(className);
				ume.setServerError(se);
				throw ume;
			}
			se.addToErrorArguments(className);
			MarshalException me = new MarshalException();
			me.setServerError(se);
			throw me;
		}
	}

	/**
	 * Update all properties (attributes in XML) into the specified Marshalable object.
	 *
	 * @param properties a Map containing name value pairs
	 * @param dest The Marshalable into which these values will be stored
	 * @exception MarshalException if unmarshalling fails for any reason
	 */
	public void unmarshalAttributes(Map properties, Marshalable dest) throws MarshalException {
	}

	/**
	 * Ingest all elements of the specified subelement into the passed in object.  Intended
	 * for use with an Element that represents a Collection or Mapping from the XML representation
	 *of a Marshalable.
	 *
	 * @param src The element from which this object is being created
	 * @param dest The Marshalable into which these values will be stored
	 * @exception MarshalException if unmarshalling fails for any reason
	 * @see #unmarshalAttributes(Map, Marshalable)
	 */
	public void unmarshalElements(Element src, Marshalable dest) throws MarshalException {
	}

	/**
	 * Checks if an object can be encoded simply by calling Object.toString().
	 *
	 * @param value the value to be checked
	 * @return <code>true</code> if the object can be casted to Number,
	 *  Boolean, String, StringBuffer or Date
	 */
	protected static boolean toStringSufficient(Object value) {
		// Keep this list equal to isSimpleType. A value accepted here is written out by its
		// toString, and unmarshal rejects any type not in that list.
		return (value instanceof Number ||
			value instanceof Boolean ||
			value instanceof String ||
			value instanceof StringBuffer ||
			value instanceof Date);
	}

	private static boolean isSimpleType(Class clazz) {
		return (Number.class.isAssignableFrom(clazz) ||
			Boolean.class.isAssignableFrom(clazz) ||
			String.class.isAssignableFrom(clazz) ||
			StringBuffer.class.isAssignableFrom(clazz) ||
			Date.class.isAssignableFrom(clazz));
	}

	/**
	 * Writes one line. For example, at depth 2 with name "size" and an Integer 5, it writes two
	 * spaces, then <property marshaler:propertyName="size"
	 * marshaler:class="java.lang.Integer">5</property>. The class attribute is the one unmarshal
	 * reads back through CLASS.
	 */
	protected static void writeProperty(Writer out, String name, Object value, int depth)
		throws java.io.IOException {
		MethodArgument.validateObjectArgument(value);

		XMLMarshalerImpl.indent(out, depth).write('<');
		out.write(ELEMENT_PROPERTY);
		// An empty name leaves out the propertyName attribute.
		if (!MethodArgument.isEmpty(name))
			XMLMarshalerImpl.writeAttribute(out, "marshaler", "propertyName", name);
		XMLMarshalerImpl.writeAttribute(out, "marshaler", "class", value.getClass().getName());
		out.write(">");
		out.write(XMLMarshalerImpl.toValidTextValue(value.toString()));
		out.write("</");
		out.write(ELEMENT_PROPERTY);
		out.write(">\n");
	}

	/**
	 * Text, comment and other non-element nodes are skipped. Null is returned when no element is
	 * found.
	 */
	static Element getFirstChildElement(Node n) {
		Node c = n.getFirstChild();
		while (null != c && org.w3c.dom.Node.ELEMENT_NODE != c.getNodeType())
			c = c.getNextSibling();
		return (Element) c;
	}

	static Element getNextSiblingElement(Node n) {
		Node c = n.getNextSibling();
		while (null != c && org.w3c.dom.Node.ELEMENT_NODE != c.getNodeType())
			c = c.getNextSibling();
		return (Element) c;
	}

	static void closeCollection(Writer out, int depth) throws IOException {
		XMLMarshalerImpl.indent(out, depth).write("</");
		out.write(ELEMENT_COLLECTION);
		out.write(">\n");
	}

	static void closeRelationship(Writer out, int depth) throws IOException {
		XMLMarshalerImpl.indent(out, depth).write("</");
		out.write("relationship");
		out.write(">\n");
	}

	/**
	 * Pair this with closeCollection at the same depth. A null name leaves out the propertyName
	 * attribute.
	 */
	static void openCollection(Writer out, String name, Collection col, int depth) throws IOException {
		XMLMarshalerImpl.indent(out, depth).write('<');
		out.write(ELEMENT_COLLECTION);
		XMLMarshalerImpl.writeAttribute(out, "marshaler", "propertyName", name);
		XMLMarshalerImpl.writeAttribute(out, "marshaler", ATTRIBUTE_CLASS, col.getClass().getName());
		out.write(">\n");
	}

	/**
	 * The element name and its marshaler:name attribute are what XMLMarshalerImpl.unmarshal uses
	 * to pick a handler. Pair this with closeRelationship at the same depth.
	 */
	static void openRelationship(Writer out, String name, int depth) throws IOException {
		XMLMarshalerImpl.indent(out, depth).write('<');
		out.write("relationship");
		XMLMarshalerImpl.writeAttribute(out, "marshaler", "name", name);
		out.write(">\n");
	}
}
