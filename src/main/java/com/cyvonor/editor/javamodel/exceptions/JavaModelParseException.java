package com.cyvonor.editor.javamodel.exceptions;

/**
 * The source given to a Java model does not parse.
 */
public class JavaModelParseException extends JavaModelException {

    public JavaModelParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
