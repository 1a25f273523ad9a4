package com.cyvonor.otd.tools.xml;

/**
 * A well-formedness or state error found by XmlLexer.
 */
public class LexerException extends Exception {
    public LexerException(final String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so stack traces show it.
     */
    public LexerException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
