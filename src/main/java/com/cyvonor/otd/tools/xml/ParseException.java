/*
 * Base of the error events: each keeps the position and the SAXParseException it reports, and
 * prints as the event class name followed by the report's message.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * A parse problem returned as an event; exception holds the parser's report.
 */
public abstract class ParseException extends ParseEvent {
    public SAXParseException exception;

    protected ParseException(final Locator locator, final SAXParseException exc) {
        super(locator);
        exception = exc;
    }

    protected ParseException(final Location location, final SAXParseException exc) {
        super(location);
        exception = exc;
    }

    public String toString() {
        // Fails with NullPointerException if exception is null.
        return getClass().getName() + ": " + exception.getMessage();
    }
}
