package com.cyvonor.codegen.framework.metadata.base;

/**
 * Thrown when a metadata generator cannot build its metadata objects.
 */
public class MetaDataCreationException extends Exception {

    /**
     * The cause keeps the generator's underlying failure and its stack trace.
     */
    public MetaDataCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
