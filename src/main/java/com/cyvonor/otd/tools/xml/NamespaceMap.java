package com.cyvonor.otd.tools.xml;

/**
 * Collects the namespace declarations that StartElement.toXML writes.
 */
public interface NamespaceMap {
    /**
     * Receives each prefix-to-namespace binding that a written tag must declare.
     */
    void addNamespaceDecl(String prefix, String namespaceURI);
}
