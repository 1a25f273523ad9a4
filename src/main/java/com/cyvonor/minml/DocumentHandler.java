/*
 * Extends the SAX1 document handler with start-of-document and start-of-element overloads that
 * each take a Writer and return a Writer.
 */
package com.cyvonor.minml;

import java.io.Writer;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public interface DocumentHandler extends org.xml.sax.DocumentHandler
{
  Writer startDocument(Writer w) throws SAXException;
  Writer startElement(String name, AttributeList atts, Writer w) throws SAXException;
}
