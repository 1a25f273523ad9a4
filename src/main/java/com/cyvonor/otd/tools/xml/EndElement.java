/*
 * End-tag parse event linked to its opening StartElement; both constructors set type code 4, with
 * the position taken from a Locator or a Location.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;

/**
 * End-tag event; start is the StartElement it closes.
 */
public class EndElement extends ParseEvent {
    public StartElement start;

    public EndElement(final Locator locator, final StartElement start) {
        super(locator);
        this.start = start;
        type = 4;
    }

    public EndElement(final Location location, final StartElement start) {
        super(location);
        this.start = start;
        type = 4;
    }
}
