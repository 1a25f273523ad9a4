package com.cyvonor.connector.framework.jca;

/**
 * The connector framework's own resource exception: a javax.resource.ResourceException whose
 * cause is kept.
 */
public class ResourceException extends javax.resource.ResourceException {

    public ResourceException(String aMessage) {
        super(aMessage);
    }

    /**
     * The cause goes to the superclass constructor, so getCause returns it.
     */
    public ResourceException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
