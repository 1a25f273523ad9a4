/*
 * Wraps a SAX parse exception with its position as a ParseException whose type field is set to 13.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class Warning extends ParseException {
    public Warning(final Locator locator, final SAXParseException exc) {
        super(locator, exc);
        type = 13;
    }

    public Warning(final Location location, final SAXParseException exc) {
        super(location, exc);
        type = 13;
    }
}
