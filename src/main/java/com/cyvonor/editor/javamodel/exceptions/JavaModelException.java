package com.cyvonor.editor.javamodel.exceptions;

/**
 * A failure while building a Java model.
 */
public class JavaModelException extends Exception {

    public JavaModelException(String message) {
        super(message);
    }

    public JavaModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
