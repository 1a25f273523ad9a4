package com.cyvonor.codegen.framework.model;

/**
 * Thrown when an XML document cannot be built, read or written.
 */
public class XMLDocumentException extends Exception {

    public XMLDocumentException(String message) {
        super(message);
    }

    /**
     * Keeps the parser or transformer error as the cause, so its stack trace is not lost.
     */
    public XMLDocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
