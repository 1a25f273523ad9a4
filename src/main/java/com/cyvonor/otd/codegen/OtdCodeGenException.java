package com.cyvonor.otd.codegen;

/**
 * A failure of an OTD code generator; the message names where it happened and what went wrong.
 */
public class OtdCodeGenException extends Exception {

    public OtdCodeGenException(String where, String message) {
        // With a null or empty message the text is just where; otherwise "Gen" and "failed" give
        // "Gen: failed".
        super(message == null || message.length() == 0 ? where : where + ": " + message);
    }

    public OtdCodeGenException(String where, String message, Throwable cause) {
        this(where, message);
        initCause(cause);
    }
}
