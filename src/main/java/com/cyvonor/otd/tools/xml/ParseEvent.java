package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;

/**
 * An event returned by a SAXLexer. Each subclass sets its type code: 1 StartDocument,
 * 2 EndDocument, 3 StartElement, 4 EndElement, 5 Characters, 13 Warning, 14 Error,
 * 15 FatalError.
 */
public abstract class ParseEvent {
    protected int type;
    public Locator locator;

    protected ParseEvent(final Locator locator) {
        this.locator = locator;
    }

    protected ParseEvent(final Location location) {
        // A null location gives a null locator rather than a NullPointerException.
        this((location == null) ? null : location.getLocator());
    }
}
