package com.cyvonor.otd.tools.xml;

import java.io.IOException;

/**
 * Streaming tag lexer. init() reads the prolog; each nextTag() then returns a StartTag or an
 * EndTag (which carries the element's text) until isEOF().
 */
public interface XmlLexer {
    /**
     * Called once before nextTag; the implementation throws on a second call.
     */
    void init() throws IOException, LexerException;

    Tag nextTag() throws IOException, LexerException;

    void validateForm() throws IOException, LexerException;

    /**
     * In the implementation, true after the root element's end tag, or at once for empty input.
     */
    boolean isEOF();

    Location getCurrentLocation();

    void setReturnPrefixMap(boolean returnPrefixMap);

    boolean getReturnPrefixMap();

    void skip(String tagname) throws IOException, LexerException;

    void skip(int nTags) throws IOException, LexerException;

    Tag search(String path) throws IOException, LexerException;

    EndTag matchEndTag(String tagname) throws IOException, LexerException;

    void continueAt(long pos) throws IOException, LexerException;
}
