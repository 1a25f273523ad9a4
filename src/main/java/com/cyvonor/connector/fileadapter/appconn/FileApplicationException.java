package com.cyvonor.connector.fileadapter.appconn;

/**
 * Thrown when the file adapter's outbound configuration cannot be had.
 */
public class FileApplicationException extends Exception {

    /**
     * The message is the only detail carried; no cause is kept.
     */
    public FileApplicationException(String message) {
        super(message);
    }
}
