/*
 * SAX1 parser whose handler setter takes this package's Writer-aware DocumentHandler.
 */
package com.cyvonor.minml;

public interface Parser extends org.xml.sax.Parser
{
  void setDocumentHandler(DocumentHandler dh);
}
