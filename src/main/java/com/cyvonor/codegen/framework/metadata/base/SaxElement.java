package com.cyvonor.codegen.framework.metadata.base;

import com.cyvonor.codegen.framework.model.XMLDocumentException;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * An XML element bound to a Java object. Its attributes are the bean properties named by
 * getAttributeNames (read by getter, written by setter), its text is kept in valueBuffer, and its
 * child elements are other SaxElements, matched to the document's tags by element name. A
 * SaxElementArray child stands for any number of same-named tags.
 */
public abstract class SaxElement implements Serializable {

    protected String elementName = null;

    protected String myUri = null;

    /**
     * Namespace URI to prefix.
     */
    protected HashMap namespacePrefixMap = null;

    /**
     * Children in document order; convertToElement writes them in this order.
     */
    protected ArrayList elements = new ArrayList();

    protected StringBuffer valueBuffer = null;

    /**
     * Used only while parsing, so it is not serialized.
     */
    protected transient SaxContentHandler hdl = null;

    private SaxElement parentElement = null;

    /**
     * Set while a SaxContentHandler fills this element from a document.
     */
    boolean parsed = false;

    public SaxElement() {
    }

    /**
     * The prefix map is kept as given, shared with the caller, not copied.
     */
    public SaxElement(String name, String uri, HashMap uriPrefixMapping) {
        elementName = name;
        myUri = uri;
        namespacePrefixMap = uriPrefixMapping;
    }

    /**
     * Names of the attributes, each read through get&lt;Name&gt; and written through
     * set&lt;Name&gt;(String); null for none.
     */
    public abstract String[] getAttributeNames();

    public String getElementName() {
        return elementName;
    }

    /**
     * Adds a child element (a SaxElement) after the present ones.
     */
    public void addElement(Object element) {
        // A non-SaxElement throws ClassCastException. The parent link lets getParentElement walk
        // up. Adding the same child twice lists it twice.
        SaxElement child = (SaxElement) element;
        child.parentElement = this;
        elements.add(child);
    }

    /**
     * Puts the element in place of the child with the same element name, or adds it when there
     * is none.
     */
    public void resetElement(Object element) {
        SaxElement child = (SaxElement) element;
        child.parentElement = this;
        for (int i = 0; i < elements.size(); i++) {
            SaxElement el = (SaxElement) elements.get(i);
            // Only the first match is replaced. Null names match each other.
            if (el == child || sameName(el.elementName, child.elementName)) {
                elements.set(i, child);
                return;
            }
        }
        elements.add(child);
    }

    /**
     * Removes the children with the given element name.
     */
    public void removeElement(String name) {
        for (Iterator it = elements.iterator(); it.hasNext();) {
            // Removes every match, arrays included.
            if (sameName(((SaxElement) it.next()).elementName, name)) {
                it.remove();
            }
        }
    }

    /**
     * The element holding this one. An array is not an element of its own, so for an array entry
     * this is the element holding the array.
     */
    public SaxElement getParentElement() {
        SaxElement parent = parentElement;
        // Skips array levels. For an entry in an array held by B, this gives B.
        while (parent instanceof SaxElementArray) {
            parent = parent.parentElement;
        }
        return parent;
    }

    public String getValue() {
        return valueBuffer == null ? null : valueBuffer.toString();
    }

    public void setValueBuffer(StringBuffer valueBuffer) {
        this.valueBuffer = valueBuffer;
    }

    /**
     * Called when the element's end tag has been read. A child made in advance whose tag the
     * document did not hold is dropped, so only what was read stays; arrays stay (empty).
     */
    protected void doCloseTask() {
        // Runs at the end tag, after the children were read. Unread children made in advance go;
        // arrays stay so later reads and writes still find them.
        for (Iterator it = elements.iterator(); it.hasNext();) {
            SaxElement el = (SaxElement) it.next();
            if (!el.parsed && !(el instanceof SaxElementArray)) {
                it.remove();
            }
        }
    }

    /**
     * The child that takes a tag of the given name, or null.
     */
    SaxElement findChild(String name) {
        for (int i = 0; i < elements.size(); i++) {
            SaxElement el = (SaxElement) elements.get(i);
            // The first match wins; a second child with the same name never receives tags.
            if (sameName(el.elementName, name)) {
                return el;
            }
        }
        return null;
    }

    /**
     * Sets the named attribute through its setter; an attribute without a setter is ignored.
     */
    void setAttribute(String name, String value) {
        // Example: "id" uses a public setId(String). Only an exact String parameter matches. An
        // empty name throws in capitalize.
        Method m = findMethod("set" + capitalize(name), new Class[] {String.class});
        if (m != null) {
            try {
                m.invoke(this, new Object[] {value});
            } catch (Exception e) {
                // Unchecked, so during a parse it reaches parseAsRoot, which wraps it in
                // MetaDataException.
                throw new IllegalArgumentException("Can not set attribute " + name + " of "
                    + elementName, e);
            }
        }
    }

    String getAttribute(String name) throws XMLDocumentException {
        Method m = findMethod("get" + capitalize(name), new Class[0]);
        if (m == null) {
            return null;
        }
        try {
            // Any return type is written through toString; null leaves the attribute out.
            Object val = m.invoke(this, new Object[0]);
            return val == null ? null : val.toString();
        } catch (Exception e) {
            throw new XMLDocumentException("Can not read attribute " + name + " of "
                + elementName, e);
        }
    }

    /**
     * Writes this element, with its attributes, text and children, under parent, or as the
     * document's root when parent is null.
     */
    public Element convertToElement(Document doc, Element parent) throws XMLDocumentException {
        Element el;
        // Example: uri "urn:a" mapped to "a" and name "item" give "a:item". An unmapped uri or
        // empty prefix gives the bare name in that namespace.
        String prefix = myUri == null || namespacePrefixMap == null
            ? null : (String) namespacePrefixMap.get(myUri);
        if (myUri == null) {
            // Without a uri, the prefix map is not consulted.
            el = doc.createElement(elementName);
        } else {
            el = doc.createElementNS(myUri,
                prefix == null || prefix.length() == 0 ? elementName : prefix + ":" + elementName);
        }
        // Namespace declarations go on the root only; the child elements rely on them. Example:
        // {"urn:a" to "a"} writes xmlns:a="urn:a"; an empty prefix writes xmlns.
        if (parent == null && namespacePrefixMap != null) {
            for (Iterator it = namespacePrefixMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String p = (String) entry.getValue();
                el.setAttributeNS("http://www.w3.org/2000/xmlns/",
                    p == null || p.length() == 0 ? "xmlns" : "xmlns:" + p, (String) entry.getKey());
            }
        }
        String[] names = getAttributeNames();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                String val = getAttribute(names[i]);
                if (val != null) {
                    el.setAttribute(names[i], val);
                }
            }
        }
        String value = getValue();
        // Whitespace-only text, such as the indentation the parser read, is not written. Other
        // text is written untrimmed.
        if (value != null && value.trim().length() > 0) {
            el.appendChild(doc.createTextNode(value));
        }
        // Children come after the text, so text that lay between child tags is written before all
        // of them.
        for (int i = 0; i < elements.size(); i++) {
            ((SaxElement) elements.get(i)).convertToElement(doc, el);
        }
        if (parent == null) {
            // With no parent this becomes the document element, so the document must not have one
            // yet.
            doc.appendChild(el);
        } else {
            parent.appendChild(el);
        }
        return el;
    }

    private Method findMethod(String name, Class[] types) {
        try {
            // Only public methods are found, inherited ones included.
            return getClass().getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static String capitalize(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static boolean sameName(String a, String b) {
        // Null-safe name match: null equals only null.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Reads a whole document into this element as its root: namespaces on, external entities
     * not resolved.
     */
    protected void parseAsRoot(String xmlString) throws MetaDataException {
        // This element becomes the root; its existing name and uri are kept.
        hdl = new SaxContentHandler();
        hdl.setRootElement(this);
        try {
            XMLReader xr = XMLReaderFactory.createXMLReader();
            // Namespaces on, so tags arrive with local name and uri.
            xr.setFeature("http://xml.org/sax/features/namespaces", true);
            // do not resolve external entities
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xr.setContentHandler(hdl);
            xr.setErrorHandler(hdl);
            xr.parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            // Any failure, including a setter's IllegalArgumentException, is wrapped with the
            // element's class name.
            throw new MetaDataException("Exception in parsing: " + this.getClass().getName(), e);
        }
    }

    /** This element, as the root of a new document, printed as XML text. */
    protected String convertRootToXMLString() throws MetaDataException {
        try {
            Document doc = XMLDocumentUtils.createDocument();
            // Builds the tree into a new document, so there is no document element yet.
            convertToElement(doc, null);
            return XMLDocumentUtils.printElement(doc);
        } catch (XMLDocumentException e) {
            throw new MetaDataException("Exception in convertToXMLString: "
                + this.getClass().getName(), e);
        }
    }
}
