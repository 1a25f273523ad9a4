package com.cyvonor.repository.resource;

import java.text.MessageFormat;

/**
 * Fills the {n} places of a catalogue message with its arguments.
 */
public class MessageFormatter {

    /**
     * Single quotes in the pattern quote text; double them to print one.
     */
    public static String formatMessage(String pattern, Object[] arguments) {
        return MessageFormat.format(pattern, arguments);
    }
}
