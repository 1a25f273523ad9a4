/*
 * Fatal parse-error event holding the parser's report and position; both constructors set type
 * code 15, where a recoverable Error uses 14.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A parse error that ends the document.
 */
public class FatalError extends ParseException {
    public FatalError(final Locator locator, final SAXParseException exc) {
        super(locator, exc);
        type = 15;
    }

    public FatalError(final Location location, final SAXParseException exc) {
        super(location, exc);
        type = 15;
    }
}
