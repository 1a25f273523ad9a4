package com.cyvonor.connector.fileadapter;

import java.text.MessageFormat;

/**
 * Formats the file adapter's coded messages ("E005: ...") with their arguments.
 */
public class Localizer {

    private static final Localizer INSTANCE = new Localizer();

    public static Localizer get() {
        return INSTANCE;
    }

    /** The message with its {n} places filled in. */
    public Object x(String message, Object[] args) {
        // MessageFormat treats a single quote as the start of quoted text, so a message needs two
        // quotes to print one.
        return MessageFormat.format(message, args);
    }
}
