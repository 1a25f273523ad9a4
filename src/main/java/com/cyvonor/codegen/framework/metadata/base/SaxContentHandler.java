package com.cyvonor.codegen.framework.metadata.base;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills a tree of SaxElements from SAX events: the document's root tag goes to the root element,
 * every other tag to the child of the same name of the element being read (a new entry when that
 * child is an array). Tags that no element takes are skipped with their content. Parse errors are
 * thrown.
 */
public class SaxContentHandler extends DefaultHandler {

    private SaxElement rootElement = null;

    /**
     * The elements being read; null for a skipped tag.
     */
    private Stack open = new Stack();

    public void setRootElement(SaxElement root) {
        rootElement = root;
    }

    public SaxElement getRootElement() {
        return rootElement;
    }

    public void startDocument() {
        // Clears the stack so a reused handler starts the next document at its root.
        open.clear();
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs)
        throws SAXException {
        // localName is empty when the parser has namespaces off; the qualified name is used
        // instead.
        String name = localName != null && localName.length() > 0 ? localName : qName;
        SaxElement el = null;
        if (open.isEmpty()) {
            // The root must be set before parsing. Its tag name is not checked: an existing name
            // is kept, and an empty one is filled in.
            el = rootElement;
            if (el.elementName == null) {
                el.elementName = name;
            }
            if (el.myUri == null && uri != null && uri.length() > 0) {
                el.myUri = uri;
            }
        } else if (open.peek() != null) {
            SaxElement parent = (SaxElement) open.peek();
            el = parent.findChild(name);
            if (el instanceof SaxElementArray) {
                SaxElementArray array = (SaxElementArray) el;
                // Each tag of an array's name becomes a new entry, appended in document order.
                el = array.newArrayElement();
                array.addElement(el);
            }
        }
        if (el != null) {
            // Keeps the element through its parent's doCloseTask.
            el.parsed = true;
            String[] names = el.getAttributeNames();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    // Only declared attributes are read; any others are ignored, and an absent one
                    // leaves the property unchanged.
                    String val = attrs.getValue(names[i]);
                    if (val != null) {
                        el.setAttribute(names[i], val);
                    }
                }
            }
        }
        // Null is pushed for a skipped tag too, so each pop in endElement matches its start tag.
        open.push(el);
    }

    public void characters(char[] ch, int start, int length) {
        SaxElement el = open.isEmpty() ? null : (SaxElement) open.peek();
        if (el != null) {
            // SAX may split text across calls, so it is appended. Text on both sides of child tags
            // ends up in one buffer.
            if (el.valueBuffer == null) {
                el.valueBuffer = new StringBuffer();
            }
            el.valueBuffer.append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        SaxElement el = (SaxElement) open.pop();
        if (el != null) {
            el.doCloseTask();
        }
    }

    public void error(SAXParseException e) throws SAXException {
        // Rethrown so the parse stops; parseAsRoot wraps it in MetaDataException.
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
