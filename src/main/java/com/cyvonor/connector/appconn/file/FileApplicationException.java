package com.cyvonor.connector.appconn.file;

/**
 * Thrown when the file application cannot write its payload.
 */
public class FileApplicationException extends Exception {

    /**
     * Only a message constructor exists, so no underlying cause is chained.
     */
    public FileApplicationException(String message) {
        super(message);
    }
}
