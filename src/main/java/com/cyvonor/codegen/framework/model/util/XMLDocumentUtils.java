package com.cyvonor.codegen.framework.model.util;

import com.cyvonor.codegen.framework.model.XMLDocumentException;

import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for the framework's XML configs and metadata. A lookup that is not optional throws
 * XMLDocumentException when the attribute, child or content is missing; an optional one returns
 * null.
 */
public class XMLDocumentUtils {

    public static Document createDocument() throws XMLDocumentException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new XMLDocumentException("Can not create document", e);
        }
    }

    /**
     * A new element named name; non-empty text becomes its text content.
     */
    public static Element createElement(Document doc, String name, String text) {
        Element el = doc.createElement(name);
        // Null or "" adds no text node; whitespace-only text is still added as a text node.
        if (text != null && text.length() > 0) {
            el.appendChild(doc.createTextNode(text));
        }
        return el;
    }

    /**
     * A null value adds no attribute.
     */
    public static void addAttribute(Document doc, Element el, String name, String value) {
        if (value != null) {
            el.setAttribute(name, value);
        }
    }

    public static String getAttribute(Element el, String name, boolean optional)
        throws XMLDocumentException {
        // Checked first because getAttribute returns "" for a missing attribute too. A present but
        // empty attribute returns "" even when not optional.
        if (el.hasAttribute(name)) {
            return el.getAttribute(name);
        }
        if (optional) {
            return null;
        }
        throw new XMLDocumentException("Missing attribute " + name + " in element "
            + el.getTagName());
    }

    public static String getAttributeAsString(Element el, String name, boolean optional)
        throws XMLDocumentException {
        return getAttribute(el, name, optional);
    }

    /**
     * The first child element named name.
     */
    public static Element getChild(Element el, String name, boolean optional)
        throws XMLDocumentException {
        // Only direct children are searched, not deeper descendants. A null name throws
        // NullPointerException once an element child is met.
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(localName(n))) {
                return (Element) n;
            }
        }
        if (optional) {
            return null;
        }
        throw new XMLDocumentException("Missing element " + name + " in element "
            + el.getTagName());
    }

    /**
     * All child elements, in document order.
     */
    public static Vector getChildren(Element el) {
        return getChildren(el, null);
    }

    /**
     * The child elements named name (all of them when name is null), in document order.
     */
    public static Vector getChildren(Element el, String name) {
        Vector children = new Vector();
        NodeList list = el.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node n = list.item(i);
            // A null name accepts every element, which is how the one-argument overload lists all
            // children.
            if (n instanceof Element && (name == null || name.equals(localName(n)))) {
                children.add(n);
            }
        }
        return children;
    }

    /**
     * The element's text, trimmed.
     */
    public static String getContent(Element el, boolean optional) throws XMLDocumentException {
        // getTextContent joins the text of all descendants, so text inside nested elements counts;
        // whitespace-only text counts as missing.
        String text = el.getTextContent();
        if (text != null && text.trim().length() > 0) {
            return text.trim();
        }
        if (optional) {
            return null;
        }
        throw new XMLDocumentException("Missing content in element " + el.getTagName());
    }

    /**
     * The node (a document or an element) as indented XML text.
     */
    public static String printElement(Node node) throws XMLDocumentException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // Two-space indent set through the transformer's extension property, since OutputKeys
            // has no standard key for the width.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            // The XML declaration is not turned off, so the output starts with one.
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new XMLDocumentException("Can not print element", e);
        }
    }

    private static String localName(Node n) {
        // Elements built with createElement, not createElementNS, have no local name, so the node
        // name is used and a prefix such as "p:" stays in it.
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }
}
