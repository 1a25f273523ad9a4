package com.cyvonor.codegen.framework.metadata.base;

import com.cyvonor.codegen.framework.model.XMLDocumentException;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Any number of same-named elements. The array has no tag of its own: each tag of its name under
 * the holding element becomes one entry made by newArrayElement, and the entries are written
 * straight under the holding element.
 */
public abstract class SaxElementArray extends SaxElement {

    public SaxElementArray() {
    }

    public SaxElementArray(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
    }

    /**
     * A new, empty entry for the next tag of this array's name.
     */
    protected abstract SaxElement newArrayElement();

    public ArrayList getElements() {
        return elements;
    }

    public void clear() {
        elements.clear();
    }

    /**
     * A null array adds nothing. Each entry must be a SaxElement.
     */
    public void addElements(Object[] entries) {
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                addElement(entries[i]);
            }
        }
    }

    /**
     * Entries do not replace each other by name.
     */
    public void resetElement(Object element) {
        // Adds instead of replacing, so same-named entries stay side by side.
        addElement(element);
    }

    /**
     * Keeps every entry: each was made for a tag that was read.
     */
    protected void doCloseTask() {
    }

    public Element convertToElement(Document doc, Element parent) throws XMLDocumentException {
        // Entries go straight under the holding element. The array's own name and uri are never
        // written, and the holding element is returned.
        for (int i = 0; i < elements.size(); i++) {
            ((SaxElement) elements.get(i)).convertToElement(doc, parent);
        }
        return parent;
    }
}
