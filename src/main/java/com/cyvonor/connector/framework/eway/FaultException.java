package com.cyvonor.connector.framework.eway;

/**
 * Thrown to the inbound side when a handler answered a message with a fault: the message names
 * the fault and shows its value.
 */
public class FaultException extends Exception {

    public FaultException(String faultName, Object fault) {
        // String.valueOf turns a null fault into the text "null" instead of throwing.
        super(faultName + ": " + String.valueOf(fault));
    }
}
