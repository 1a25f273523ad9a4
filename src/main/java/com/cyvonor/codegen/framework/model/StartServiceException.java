package com.cyvonor.codegen.framework.model;

/**
 * Thrown when a start-up service cannot be built, started or stopped.
 */
public class StartServiceException extends Exception {

    public StartServiceException(String message) {
        super(message);
    }

    public StartServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message becomes the cause's toString, as Exception(Throwable) sets it.
     */
    public StartServiceException(Exception exception) {
        super(exception);
    }
}
