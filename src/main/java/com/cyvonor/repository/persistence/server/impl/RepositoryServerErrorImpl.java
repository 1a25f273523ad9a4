/*
 * Holds one server error as entries in a single map under fixed string keys: the error code, a
 * Vector of positional message arguments, the exception's class name, message and stack trace, and
 * a fallback message for unknown errors. Because everything sits in that map, the error can be
 * passed around as a plain map through toMap and rebuilt with the map constructor. Setters remove
 * the key when given null instead of storing a value. getErrorDescription turns the code into text
 * through a resource bundle with the arguments filled in, falling back to the code itself or to
 * the stored unknown-error message.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.resource.MessageFormatter;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class RepositoryServerErrorImpl implements RepositoryServerError {
    static final String RCS_ID = "$Id: RepositoryServerErrorImpl.java,v 1.15 2004/04/26 21:50:05 asmith Exp $";

    private static final String ERROR_CODE_KEY = "ErrorCode";
    private static final String ERROR_DESCRIPTION_ARG_KEY = "ArgumentsKey";
    private static final String EXCEPTION_STACK_TRACE_KEY = "StackTrace";
    private static final String EXCEPTION_CLASS_NAME_KEY = "ExceptionClassName";
    private static final String EXCEPTION_MESSAGE_KEY = "ExceptionMessage";
    private static final String UNKNOWN_ERROR_MESSAGE_KEY = "UnknownErrorMessage";

    /**
     * Hashtable rejects null keys and values, which is why every setter removes the key instead of
     * storing null.
     */
    private Map mErrorInfo = new Hashtable();

    public RepositoryServerErrorImpl() {
    }

    public RepositoryServerErrorImpl(String errorCode) {
        this();
        setErrorCode(errorCode);
    }

    public RepositoryServerErrorImpl(Exception ex) {
        this();
        setExceptionInfo(ex);
    }

    public RepositoryServerErrorImpl(String errorCode, Exception ex) {
        this();
        setErrorCode(errorCode);
        setExceptionInfo(ex);
    }

    /**
     * The given map is adopted by reference, so later changes through this object or through the
     * caller's map are seen by both.
     */
    public RepositoryServerErrorImpl(Map map) {
        this();
        mErrorInfo = map;
    }

    public String getErrorCode() {
        return (String)mErrorInfo.get(ERROR_CODE_KEY);
    }

    public void setErrorCode(String value) {
        if (value != null) {
            mErrorInfo.put(ERROR_CODE_KEY,value);
        }
        else {
            mErrorInfo.remove(ERROR_CODE_KEY);
        }
    }

    public Vector errorArguments() {
        return (Vector)mErrorInfo.get(ERROR_DESCRIPTION_ARG_KEY);
    }

    /**
     * A null argument is stored as "" so that later arguments keep their positions, for example,
     * arguments "get", null and "X" become indexes 0, 1 and 2.
     */
    public void addToErrorArguments(String value) {
        Vector temp = null;

        temp = errorArguments();
        if (temp == null) {
            temp = new Vector();
            mErrorInfo.put(ERROR_DESCRIPTION_ARG_KEY,temp);
        }
        if (value != null) {
            temp.add(value);
        }
        else {
            temp.add("");
        }
    }

    /**
     * The error code is used as the bundle key. For example, "RSM003" with arguments ["ann"]
     * returns the bundle text for RSM003 formatted with "ann", while a code missing from the
     * bundle returns "RSM003" itself. A null code or the code "Unknown" returns the stored
     * unknown-error message, which may be null.
     */
    public String getErrorDescription() {
        String errCode = getErrorCode();
        String desc = null;
        ResourceBundle bundle = null;

        if (errCode != null) {
            if (! errCode.equals("Unknown")) {
                // Get the error description
                bundle = ResourceBundle.getBundle("com.cyvonor.repository.resource.RepositoryResources");

                if (bundle == null) {
                    // Shouldn't happen
                    desc = errCode;
                }
                else {
                    try {
                        // getString throws MissingResourceException for an absent key, which is
                        // turned into null and then into the bare code.
                        desc = bundle.getString(errCode);
                    }
                    catch (MissingResourceException mre) {
                        desc = null;
                    }

                    if (desc == null) {
                        desc = errCode;
                    }
                    else if (errorArguments() != null) {
                        // Arguments are applied only to text found in the bundle, never to the
                        // bare-code fallback.
                        desc = MessageFormatter.formatMessage(desc,errorArguments().toArray());
                    }
                }
            }
            else {
                desc = (String)mErrorInfo.get(UNKNOWN_ERROR_MESSAGE_KEY);
            }
        }
        else {
            desc = (String)mErrorInfo.get(UNKNOWN_ERROR_MESSAGE_KEY);
        }

        return desc;
    }

    /**
     * Returns the live backing map, not a copy, so changes made through it alter this error.
     */
    public Map toMap() {
        return mErrorInfo;
    }

    public boolean isSessionNotFound() {
        String errCode = getErrorCode();

        // Only the exact code "RCS001" counts as session-not-found.
        return (errCode != null && errCode.equals("RCS001"));
    }

    public boolean isDetailExists() {
        return (getExceptionClassName() != null ||
                getExceptionMessage() != null ||
                getExceptionStackTrace() != null);
    }

    public String getExceptionStackTrace() {
        return (String)mErrorInfo.get(EXCEPTION_STACK_TRACE_KEY);
    }

    private void setExceptionStackTrace(String value) {
        if (value != null) {
            mErrorInfo.put(EXCEPTION_STACK_TRACE_KEY, value);
        }
        else {
            mErrorInfo.remove(EXCEPTION_STACK_TRACE_KEY);
        }
    }

    public String getExceptionClassName() {
        return (String)mErrorInfo.get(EXCEPTION_CLASS_NAME_KEY);
    }

    private void setExceptionClassName(String value) {
        if (value != null) {
            mErrorInfo.put(EXCEPTION_CLASS_NAME_KEY, value);
        }
        else {
            mErrorInfo.remove(EXCEPTION_CLASS_NAME_KEY);
        }
    }

    public String getExceptionMessage() {
        return (String)mErrorInfo.get(EXCEPTION_MESSAGE_KEY);
    }

    public void setExceptionMessage(String value) {
        if (value != null) {
            mErrorInfo.put(EXCEPTION_MESSAGE_KEY, value);
        }
        else {
            mErrorInfo.remove(EXCEPTION_MESSAGE_KEY);
        }
    }

    /**
     * A null exception clears all three detail keys, so isDetailExists then returns false.
     */
    public void setExceptionInfo(Exception value) {
        if (value != null) {
            setExceptionClassName(value.getClass().getName());
            setExceptionMessage(value.getMessage());
            setExceptionStackTrace(ExceptionUtil.getAllAsString(value));
        }
        else {
            setExceptionClassName(null);
            setExceptionMessage(null);
            setExceptionStackTrace(null);
        }
    }

    public void setUnknownErrorMessage(String value) {
        if (value != null) {
            mErrorInfo.put(UNKNOWN_ERROR_MESSAGE_KEY, value);
        }
        else {
            mErrorInfo.remove(UNKNOWN_ERROR_MESSAGE_KEY);
        }
    }

    private String getStackTraceAsString(Exception ex) {
        String temp = null;
        ByteArrayOutputStream baos = null;
        PrintStream ps = null;

        try {
            baos = new ByteArrayOutputStream();
            ps = new PrintStream(baos);

            ex.printStackTrace(ps);
            ps.flush();

            temp = baos.toString();

            ps.close();
            baos.close();
        }
        catch (Exception ex1) {
            temp = ex1.getMessage() + " (Unable to print the stack from the Exception)";
        }

        return temp;
    }

    /**
     * Returns null when no detail key is set. Otherwise it builds three labelled lines, and a
     * missing part prints as "null", for example "Message: null" when only the class name was
     * stored.
     */
    public String getDetail() {
        String temp = null;

        if (isDetailExists()) {
            temp = "Exception Name: " + getExceptionClassName() + "\n" +
                    "Message: " + getExceptionMessage() + "\n" +
                    "Stack Trace: " + getExceptionStackTrace();
        }

        return temp;
    }

    /**
     * Creates an empty argument Vector when none exists, so errorArguments returns non-null and a
     * found description still passes through the formatter with zero arguments.
     */
    public void setUpErrorArguments() {
        Vector temp = null;

        temp = errorArguments();
        if (temp == null) {
            temp = new Vector();
            mErrorInfo.put(ERROR_DESCRIPTION_ARG_KEY,temp);
        }
    }
}
