package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A recoverable parse error. Within this package the name hides java.lang.Error.
 */
public class Error extends ParseException {
    public Error(final Locator locator, final SAXParseException exc) {
        super(locator, exc);
        // 14 is the Error code. lex() still treats this event as the last one, like any
        // ParseException.
        type = 14;
    }

    public Error(final Location location, final SAXParseException exc) {
        super(location, exc);
        type = 14;
    }
}
