package com.cyvonor.configuration.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * DOM helpers.
 */
public class DOMUtil {

  /**
   * Parses XML text into a document.
   *
   * @throws AppConfigException When the text is not well-formed XML.
   */
  public static Document parse(String xml) throws AppConfigException {
    // Any failure, including a null xml or a parser setup error, is wrapped in AppConfigException
    // with its cause.
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception ex) {
      throw new AppConfigException(ex);
    }
  }
}
