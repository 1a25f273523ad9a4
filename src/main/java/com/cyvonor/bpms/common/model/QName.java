package com.cyvonor.bpms.common.model;

/**
 * A qualified XML name: namespace URI (may be null when the prefix is declared elsewhere), prefix
 * and local part.
 */
public class QName {
    /**
     * Only returned by the getter; the qualified name text never includes it.
     */
    private final String namespaceURI;
    private final String prefix;
    private final String localPart;

    public QName(String namespaceURI, String prefix, String localPart) {
        this.namespaceURI = namespaceURI;
        this.prefix = prefix;
        this.localPart = localPart;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getLocalPart() {
        return localPart;
    }

    /**
     * "prefix:local", or the local part alone when there is no prefix.
     */
    public String getQualifiedName() {
        // An empty prefix counts as none: ("", "x") gives "x" and ("xsd", "string") gives
        // "xsd:string".
        return (prefix == null || prefix.length() == 0) ? localPart : prefix + ":" + localPart;
    }
}
