package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * Signals a null met while resolving a nested property path; unchecked like its parent.
 */
public class NestedNullException extends BeanAccessLanguageException {


    /**
     * Construct a new exception with <code>null</code> as its detail message.
     */
    public NestedNullException() {
        super();
    }


    /**
     * Construct a new exception with the specified detail message.
     *
     * @param message The detail message
     */
    public NestedNullException(String message) {
        super(message);
    }


}
