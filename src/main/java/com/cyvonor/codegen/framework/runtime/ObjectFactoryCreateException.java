package com.cyvonor.codegen.framework.runtime;

/**
 * Thrown when an ObjectFactory cannot create or recreate an object.
 */
public class ObjectFactoryCreateException extends Exception {

    public ObjectFactoryCreateException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying failure as the cause for callers and logs.
     */
    public ObjectFactoryCreateException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
