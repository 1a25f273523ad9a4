/*
 * Parse event carrying one run of character data with its source position; both constructors set
 * type code 5.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;

/**
 * Character data event, with entities and CDATA already resolved.
 */
public class Characters extends ParseEvent {
    /**
     * Held as passed in, not copied.
     */
    public char[] chars;

    public Characters(final Locator locator, final char[] chars) {
        super(locator);
        this.chars = chars;
        type = 5;
    }

    public Characters(final Location location, final char[] chars) {
        super(location);
        this.chars = chars;
        type = 5;
    }
}
