package com.cyvonor.otd.tools.xml;

/**
 * The xsi:type of a StartElement: the value as written (e.g. "p:T"), its local name ("T") and the
 * namespace bound to its prefix ("" if none).
 */
public class XsiType {
    /**
     * Fields are public and mutable. The constructor takes the namespace first, then the name as
     * written, then the local name.
     */
    public String namespaceURI;
    public String qName;
    public String localName;

    public XsiType(final String namespaceURI, final String qName, final String localName) {
        this.namespaceURI = namespaceURI;
        this.qName = qName;
        this.localName = localName;
    }
}
