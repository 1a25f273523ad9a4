package com.cyvonor.connector.appconn.common;

/**
 * <b>Purpose:</b> All operations that involve problems with the application
 * connection are reported by throwing a <code>ApplicationConnectionException</code> or
 * one of its subclasses.
 *
 */
public class ApplicationConnectionException extends Exception {
    /**
     * Most generic form of a <code>ApplicationConnectionException</code>
     */
    public ApplicationConnectionException() {
        // Message and cause are both left null.
        super();
    }

    /**
     * Generic form of a <code>ApplicationConnectionException</code>
     * @param message The text of the exception message
     */
    public ApplicationConnectionException(String message) {
        // The cause stays unset, so initCause may still attach one, once.
        super(message);
    }

    /**
     * Constructor that also sets the <code>cause</code> for this <code>ApplicationConnectionException</code>.
     * @param message The text of the exception message
     * @param cause The throwable that caused this <code>ApplicationConnectionException</code> to get thrown.
     */
    public ApplicationConnectionException(String message, Throwable cause) {
        // The cause is fixed here, so a later initCause call on this exception throws
        // IllegalStateException.
        super(message,cause);
    }
}
