/*
 * A ParseEvent marking the start of a document, with type code 1, built from either a SAX Locator
 * or a Location.
 */
package com.cyvonor.otd.tools.xml;

import org.xml.sax.Locator;

public class StartDocument extends ParseEvent
{
    public StartDocument(Locator locator)
    {
        super(locator);
        type = 1;
    }
    
    public StartDocument(Location location)
    {
        super(location);
        type = 1;
    }
}
