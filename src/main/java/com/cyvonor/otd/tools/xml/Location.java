package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

/**
 * A position found by XmlLexerImpl: 1-based column and line, and the character offset.
 */
public class Location {
    private final int mCol;
    private final int mLine;
    private final long mOffset;

    public Location(final int col, final int line, final long offset) {
        mCol = col;
        mLine = line;
        mOffset = offset;
    }

    /**
     * The same position as a SAX Locator (which has no offset).
     */
    public Locator getLocator() {
        LocatorImpl locator = new LocatorImpl();
        // The offset is dropped. Only line and column carry over, and the public and system ids
        // stay unset.
        locator.setColumnNumber(mCol);
        locator.setLineNumber(mLine);
        return locator;
    }

    public String toString() {
        return "line " + mLine + ", column " + mCol + ", offset " + mOffset;
    }
}
