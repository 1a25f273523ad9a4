/*
 * Parse event for the end of the document; both constructors set type code 2.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;

public class EndDocument extends ParseEvent {
    public EndDocument(final Locator locator) {
        super(locator);
        type = 2;
    }

    public EndDocument(final Location location) {
        super(location);
        type = 2;
    }
}
