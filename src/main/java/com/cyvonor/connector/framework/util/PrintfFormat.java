package com.cyvonor.connector.framework.util;

/**
 * A C printf-style format for one value, such as "%d" or "%05d".
 */
public class PrintfFormat {

    private final String mFormat;

    public PrintfFormat(String format) {
        mFormat = format;
    }

    public String sprintf(int value) {
        // Uses Java's Formatter, so "%05d" with 42 gives "00042". A malformed format throws
        // IllegalFormatException.
        return String.format(mFormat, Integer.valueOf(value));
    }
}
