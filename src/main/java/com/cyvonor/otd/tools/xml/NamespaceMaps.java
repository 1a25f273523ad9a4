package com.cyvonor.otd.tools.xml;

/**
 * The namespace declarations in scope where StartElement.toXML writes a tag.
 */
public interface NamespaceMaps {
    /**
     * @return the namespace bound to prefix ("" for the default namespace), or null if none
     */
    String getNamespaceURI(String prefix);
}
