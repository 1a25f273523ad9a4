package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * Unchecked, so callers need not declare it, and it can be caught as an IllegalArgumentException.
 */
public class BeanAccessLanguageException extends IllegalArgumentException {
    /**
     * Construct a new runtime exception with <code>null</code> as its
     * detail message.  The cause is not initialized, and may subsequently be
     * initialized by a call to {@link #initCause}.
     */
    public BeanAccessLanguageException() {
        super();
    }

    /**
     * Construct a new runtime exception with the specified detail message.
     * The cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
     *
     * @param msg The detail message
     */
    public BeanAccessLanguageException(String msg) {
        super(msg);
    }
}
