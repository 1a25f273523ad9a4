package com.cyvonor.repository.persistence;

import java.util.Map;
import java.util.Vector;

/**
 * Error data that travels back to the client inside a response Map, in place of a thrown
 * exception.
 */
public interface RepositoryServerError {
    
    static final String RCS_ID = "$Id: RepositoryServerError.java,v 1.12 2006/12/08 18:29:05 mlee Exp $";
    
    /**
     * Fully qualified code string, so the client can compare codes without any shared enum.
     */
    static final String ERROR_CODE_NOT_JNDI_REALM=
      "com.cyvonor.repository.persistence.RepositoryServerError.Code.NotJNDIRealm";
    
      /**
     * Gets the error code.
     * 
     * @return The error code
     */
    String getErrorCode();

    /**
     * Sets the error code.
     * 
     * @param value
     *            The error code
     */
    void setErrorCode(String value);

    /**
     * Gets the error arguments.
     * 
     * @return The error arguments
     */
    Vector errorArguments();

    /**
     * Appends a string to the error arguments. It then compiles the String
     * value from error arguments and sets the error description accordingly.
     * 
     * @param argument
     *            The string to append
     */
    void addToErrorArguments(String argument);

    /**
     * Gets the error description.
     * 
     * @return The error description
     */
    String getErrorDescription();

    /**
     * Returns an hashmap that contains error code, error description, detail and
     * exception info
     */
    Map toMap();

    /**
     * Determines whether or not this error equals the SessionNotFound error.
     * 
     * @return True if equals, false otherwise
     */
    boolean isSessionNotFound();

    /**
     * Determines whether or not detail exists for this error. This is when
     * exception class name is not empty.
     * 
     * @return True, if detail exists
     */

    boolean isDetailExists();

    /**
     * Gets the exception class name.
     * 
     * @return The exception class name
     */
    String getExceptionClassName();

    /**
     * Gets the message of the exception recorded through setExceptionInfo.
     */
    String getExceptionMessage();

    /**
     * Sets the exception message.
     * 
     * @param value
     *            The exception message.
     */
    void setExceptionMessage(String value);

    /**
     * Gets the exception stack trace.
     * 
     * @return The exception stack trace
     */
    String getExceptionStackTrace();

    /**
     * Sets the exception info.
     * 
     * @param exception
     *            The exception to take the info from
     */
    void setExceptionInfo(Exception exception);

    /**
     * @param message
     *            The error message
     */
    void setUnknownErrorMessage(String message);

    /**
     * Gets the detail.
     * 
     * @return The detail
     */
    String getDetail();
    
    /**
     * Builds the error arguments from the fields already set; call it after the code and exception
     * info are in place.
     */
    void setUpErrorArguments();

}
