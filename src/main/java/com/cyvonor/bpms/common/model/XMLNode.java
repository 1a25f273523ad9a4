package com.cyvonor.bpms.common.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node of the designer's XML model: a qualified name, attributes, further attributes such as
 * namespace declarations ("xmlns:xsd"), and child nodes in order.
 */
public class XMLNode {
    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    private QName qualifiedName;
    /**
     * Insertion order is kept, so attributes are written in the order set.
     */
    private final Map attributes = new LinkedHashMap();
    private final Map otherAttributes = new LinkedHashMap();
    private final List children = new ArrayList();
    private XMLNode ownerDocument;

    public void addChild(XMLNode child) {
        children.add(child);
    }

    public List getChildren() {
        return children;
    }

    public void setQualifiedName(QName qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public QName getQualifiedName() {
        return qualifiedName;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public void setOtherAttributes(String name, String value) {
        otherAttributes.put(name, value);
    }

    public Map getOtherAttributes() {
        return otherAttributes;
    }

    /**
     * Declares a namespace prefix on this node (an "xmlns:prefix" attribute).
     */
    public void setNamespace(String prefix, String namespaceURI) {
        otherAttributes.put("xmlns:" + prefix, namespaceURI);
    }

    /**
     * The namespaces this node declares, prefix to URI.
     */
    public Map getNamespaces() {
        Map namespaces = new LinkedHashMap();
        for (Iterator it = otherAttributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey();
            if (name.startsWith("xmlns:")) {
                // substring(6) drops "xmlns:", so "xmlns:xsd" gives "xsd" and "xmlns:" gives "".
                namespaces.put(name.substring(6), e.getValue());
            }
        }
        return namespaces;
    }

    public void setOwnerDocument(XMLNode ownerDocument) {
        this.ownerDocument = ownerDocument;
    }

    public XMLNode getOwnerDocument() {
        return ownerDocument;
    }

    /**
     * Builds the DOM of this node and its children in doc. Prefixes are resolved through the
     * namespaces declared on this node and those passed in (prefix to URI, from the enclosing
     * nodes).
     */
    public Node toDOM(Document doc, Map inScope) {
        // A copy lets this node's declarations reach its children but not its siblings or the
        // caller's map. For the same prefix, this node's own declarations replace enclosing ones.
        Map scope = new LinkedHashMap(inScope);
        scope.putAll(getNamespaces());
        String prefix = qualifiedName.getPrefix();
        // An explicit URI wins; otherwise the prefix is looked up, with a null prefix read as ""
        // (the default namespace). An undeclared prefix leaves ns null, which DOM rejects for a
        // prefixed name.
        String ns = qualifiedName.getNamespaceURI() != null ? qualifiedName.getNamespaceURI()
                : (String) scope.get(prefix == null ? "" : prefix);
        Element element = doc.createElementNS(ns, qualifiedName.getQualifiedName());
        for (Iterator it = otherAttributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String name = (String) e.getKey();
            if (name.startsWith("xmlns:")) {
                // DOM needs declarations in the xmlns namespace.
                element.setAttributeNS(XMLNS_URI, name.equals("xmlns:") ? "xmlns" : name, (String) e.getValue());
            } else {
                element.setAttribute(name, (String) e.getValue());
            }
        }
        // These are set after otherAttributes, so a name present in both ends with this value.
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            element.setAttribute((String) e.getKey(), (String) e.getValue());
        }
        for (Iterator it = children.iterator(); it.hasNext();) {
            // Children resolve prefixes against the extended scope, including this node's
            // declarations.
            element.appendChild(((XMLNode) it.next()).toDOM(doc, scope));
        }
        return element;
    }
}
