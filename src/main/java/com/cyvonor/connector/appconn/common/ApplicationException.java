package com.cyvonor.connector.appconn.common;

/**
 * Thrown when an application connection cannot create or use its application.
 */
public class ApplicationException extends Exception {

    public ApplicationException() {
        super();
    }

    public ApplicationException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
