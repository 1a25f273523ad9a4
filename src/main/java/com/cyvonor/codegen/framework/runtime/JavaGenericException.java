package com.cyvonor.codegen.framework.runtime;

/**
 * A Java exception carried as a message: its type, message and stack trace as text.
 */
public interface JavaGenericException {

    public String getType();

    public String getMessage();

    public String getStackTrace();
}
