package com.cyvonor.codegen.framework.appconn;

/**
 * Exception thrown to indicate a problem with an application.
 */
public class ApplicationException extends Exception {
    /**
     * Default constructor.
     */
    public ApplicationException() {
    }

    /**
     * Constructs an ApplicationException with a detailed message.
     *
     * @param msg detailed message.
     */
    public ApplicationException(String msg) {
        // Carries only a message, because this exception has no constructor taking a cause.
        super(msg);
    }
}
