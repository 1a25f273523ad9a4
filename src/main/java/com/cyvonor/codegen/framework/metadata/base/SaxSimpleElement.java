/*
 * Text-only element whose constructors pass the name, namespace and prefix map to SaxElement.
 */
package com.cyvonor.codegen.framework.metadata.base;

import java.util.HashMap;

/**
 * An element that holds only text.
 */
public class SaxSimpleElement extends SaxElement {

    public SaxSimpleElement() {
    }

    public SaxSimpleElement(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
    }

    /**
     * Returns null rather than an empty array.
     */
    public String[] getAttributeNames() {
        return null;
    }
}
