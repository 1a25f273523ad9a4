/*
 * Holds the text of an XML comment and turns it into a DOM comment node.
 */
package com.cyvonor.bpms.common.model;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An XML comment in the designer's XML model.
 */
public class XMLComment extends XMLNode {
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * inScope is not read, since a comment has only text and no name to resolve.
     */
    public Node toDOM(Document doc, Map inScope) {
        return doc.createComment(value);
    }
}
