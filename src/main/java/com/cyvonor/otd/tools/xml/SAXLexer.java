package com.cyvonor.otd.tools.xml;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * A pull-style XML lexer: after setInputSource, each lex() call returns the next ParseEvent
 * (StartDocument, StartElement, Characters, EndElement, EndDocument, or an Error or FatalError),
 * then null. One lexer may be given another document with setInputSource.
 */
public interface SAXLexer {
    ParseEvent lex() throws SAXException;

    void close();

    /**
     * Abandons the current document. setInputSource must be called again before lex() returns
     * events.
     */
    void reset();

    void printStats();

    boolean getAllowMixed();

    /**
     * When false, text is reported only when it is an element's whole content.
     */
    void setAllowMixed(boolean b);

    boolean getAllowPIs();

    void setAllowPIs(boolean b);

    void setInputSource(InputSource in);

    /**
     * @param schemaInstance the XML Schema instance namespace, used to find xsi:type attributes
     */
    void setInputSource(InputSource in, String schemaInstance);
}
