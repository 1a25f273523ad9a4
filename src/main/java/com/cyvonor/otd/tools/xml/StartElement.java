/*
 * An event for an element start that carries the element's names, attributes, in-scope prefix
 * bindings and any resolved xsi:type. It can render itself either as a readable {uri}name tag or
 * as XML start-tag text. By default the constructors flatten the lexer's map of prefix to Stack of
 * URIs into a map of prefix to innermost URI. toXML writes namespace declarations only where the
 * caller's current NamespaceMaps lacks them, and records each declaration it writes in a
 * NamespaceMap.
 */
package com.cyvonor.otd.tools.xml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;

public class StartElement extends ParseEvent
{
    public String namespaceURI, localName, qName;
    public Attributes attributes;
    /**
     * Bindings of prefix to URI in scope at this element, plus xml. Null when no prefix was passed
     * in.
     */
    public HashMap prefixMapping;
    /**
     * Resolved xsi:type, or null when the element has none or the lexer was not given an xsi
     * namespace.
     */
    public XsiType xsiType;
    
    public StartElement(Locator locator,
                 String namespaceURI,
                 String localName,
                 String qName,
                 Attributes atts,
                 HashMap prefixMap)
    {
        this(locator, namespaceURI, localName, qName, atts, prefixMap, true);
    }

    /**
     * With processPrefixMap true, prefixMap maps each prefix to a Stack of URIs, and the top of
     * each stack, the innermost binding, is copied into a new map. With false, prefixMap already
     * maps prefix to URI and is used as it is, so adding xml below changes the caller's map. A
     * null or empty map leaves prefixMapping null.
     */
    StartElement(Locator locator,
                 String namespaceURI,
                 String localName,
                 String qName,
                 Attributes atts,
                 HashMap prefixMap,
                 boolean processPrefixMap)
    {
        super(locator);
        this.namespaceURI = namespaceURI;
        this.qName = qName;
        this.localName = localName;
        this.attributes = atts;
        this.type = 3;
        
        if (prefixMap != null && prefixMap.size() > 0) {
            if (processPrefixMap) {
                prefixMapping = new HashMap();
                Iterator iter = prefixMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String)iter.next();
                    Stack sameNamePrefix = (Stack)prefixMap.get(key);
                    String uri = (String)sameNamePrefix.peek();
                    prefixMapping.put(key, uri);
                }
            } else {
                prefixMapping = prefixMap;
            }
            // The reserved xml prefix is added whenever a map is kept.
            prefixMapping.put("xml", "http://www.w3.org/XML/1998/namespace");
        }
    }
    
    StartElement(Location location,
                 String namespaceURI,
                 String localName,
                 String qName,
                 Attributes atts,
                 HashMap prefixMap)
    {
        this(location, namespaceURI, localName, qName, atts, prefixMap, true);
    }

    /**
     * Same as the Locator form, with the position taken from a Location.
     */
    StartElement(Location location,
                 String namespaceURI,
                 String localName,
                 String qName,
                 Attributes atts,
                 HashMap prefixMap,
                 boolean processPrefixMap)
    {
        super(location);
        this.namespaceURI = namespaceURI;
        this.qName = qName;
        this.localName = localName;
        this.attributes = atts;
        this.type = 3;
        
        if (prefixMap != null && prefixMap.size() > 0) {
            if (processPrefixMap) {
                prefixMapping = new HashMap();
                Iterator iter = prefixMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String)iter.next();
                    Stack sameNamePrefix = (Stack)prefixMap.get(key);
                    String uri = (String)sameNamePrefix.peek();
                    prefixMapping.put(key, uri);
                }
            } else {
                prefixMapping = prefixMap;
            }
            prefixMapping.put("xml", "http://www.w3.org/XML/1998/namespace");
        }
    }

    /**
     * Matches on local name and on namespace, where an xsi:type with an empty namespace counts as
     * being in this element's namespace. Example: an element in urn:a with xsi:type="Order"
     * matches ("urn:a", "Order").
     */
    public boolean isXsiType(String namespaceURI, String localName )
    {
        return xsiType != null && 
            (xsiType.namespaceURI.equals(namespaceURI) ||
              (xsiType.namespaceURI.length() <= 0 && this.namespaceURI.equals(namespaceURI))) &&
            xsiType.localName.equals(localName);
    }

    /**
     * Readable form with namespaces in braces, such as <{urn:a}x {urn:b}y="1">; attribute values
     * are appended as they are.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("<");

        if (namespaceURI.length() > 0) {
            buf.append("{");
            buf.append(namespaceURI);
            buf.append("}");
        }

        buf.append(localName);

        int len = attributes.getLength();
        for (int i = 0; i < len; i++) {
            String uri = attributes.getURI(i);
            String name = attributes.getLocalName(i);
            String value = attributes.getValue(i);
            
            buf.append(" ");
            if (uri.length() > 0) {
                buf.append("{");
                buf.append(uri);
                buf.append("}");
            }

            buf.append(name);
            buf.append("=\"");
            buf.append(value);
            buf.append("\"");
        }

        buf.append(">");

        return buf.toString();
    }

    /**
     * With no current declarations, every namespace the tag uses is declared in it.
     */
    public String toXML()
    {
        return toXML(null, null);
    }

    /**
     * Builds only the start tag, never a closing or self-closing form. nsSet holds the URIs this
     * tag has already handled, so the same URI is not declared twice.
     */
    public String toXML(NamespaceMaps currentNSDecls, NamespaceMap newNSDecls)
    {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(qName);

        int len = attributes.getLength();

        HashSet nsSet = new HashSet();

        if (namespaceURI != null && namespaceURI.length() > 0) {
            int colon = qName.indexOf(':');
            String prefix = "";
            if (colon > 0) prefix = qName.substring(0,colon);
            // A declaration is written only if the current scope does not already bind this prefix
            // to the URI; an empty prefix gives a default namespace. Example: qName p:a in urn:a
            // with no current scope gives <p:a xmlns:p="urn:a">. The parser's own xmlns:p
            // attribute is then skipped because its URI is in nsSet.
            if (currentNSDecls == null || !namespaceURI.equals( currentNSDecls.getNamespaceURI(prefix) ) ) {
              buf.append(" ");
              buf.append("xmlns");
              if (colon > 0) {
                buf.append(":");
                buf.append(prefix);
              }
              buf.append("=\"");
              buf.append(namespaceURI);
              buf.append("\"");
              nsSet.add(namespaceURI);
              if (newNSDecls != null) newNSDecls.addNamespaceDecl(prefix, namespaceURI);
            }
        }

        for (int i = 0; i < len; i++) {
            String ns    = attributes.getURI(i);
            String name  = attributes.getQName(i);
            String value = attributes.getValue(i);

            // Each attribute namespace is handled once, declared under the attribute's own prefix
            // unless already in scope. The URI is marked as seen even when no declaration is
            // written.
            if (ns != null && ns.length() > 0 && !nsSet.contains(ns) ) {
                nsSet.add(ns);
                int colon = name.indexOf(':');
                String prefix = "";
                if (colon > 0) prefix = name.substring(0, colon);
                if (currentNSDecls == null || !ns.equals( currentNSDecls.getNamespaceURI(prefix) ) ) {
                    buf.append(" ");
                    buf.append("xmlns");
                    if (colon > 0) {
                      buf.append(":");
                      buf.append(prefix);
                    }
                    buf.append("=\"");
                    buf.append(Utils.encode(ns));
                    buf.append("\"");
                    if (newNSDecls != null) newNSDecls.addNamespaceDecl(prefix, ns);
                }
            }

            boolean addAttr = true;

            // xmlns attributes from the parser are kept only when they add something. They are
            // skipped if their URI was just declared here, dropped if the current scope already
            // binds the prefix to it, and otherwise recorded in newNSDecls.
            if (name.equals("xmlns") || name.startsWith("xmlns:") ) {
                if (nsSet.contains(value)) {
                    continue;
                }
                int colon = name.indexOf(':');
                String prefix = "";
                if (colon > 0) prefix = name.substring(colon+1);
                if (currentNSDecls != null && value != null && value.equals( currentNSDecls.getNamespaceURI(prefix) ) ) {
                    addAttr = false;
                }
                else if (null != value && null != newNSDecls) {
                    newNSDecls.addNamespaceDecl(prefix,value);
                }
                nsSet.add ( Utils.encode(value) );
            }

            if (addAttr) {
                buf.append(" ");
                buf.append(name);
                buf.append("=\"");
                buf.append(Utils.encode(value));
                buf.append("\"");
            }
        }
        buf.append(">");
        return buf.toString();
    }
}
