package com.cyvonor.connector.framework.eway;

/**
 * Thrown to the inbound side when a message cannot be handed on.
 */
public class InboundException extends Exception {

    /**
     * The cause is kept so the failure behind the message can still be traced.
     */
    public InboundException(String message, Throwable cause) {
        super(message, cause);
    }
}
