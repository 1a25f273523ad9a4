package com.cyvonor.codegen.framework.appconn;

/**
 * Application connection exception. Thrown to indicate a problem with an
 * application connection.
 */ 
public class ApplicationConnectionException extends Exception {
    /**
     * Kept apart from Throwable's own cause: super is given only the message and getCause() is not
     * overridden, so the cause is reachable only through getTheCause().
     */
    private Throwable mCause = null;
    /**
     * Default constructor.
     */
    public ApplicationConnectionException() {
    }
    
    /**
     * Constructs an ApplicationConnectionException with a detailed message.
     * 
     * @param msg the detailed message.
     */
    public ApplicationConnectionException(String msg) {
        this(msg, null);        
    }

    /**
     * Constructs an ApplicationConnectionException with a detailed message and 
     * a cause.
     * 
     * @param msg the detailed message.
     * @param cause the cause.
     */
    public ApplicationConnectionException(String msg, Throwable cause) {
        super(msg);
        mCause = cause;
    }

    /**
     * Constructs an ApplicationConnectionException with a cause.
     * 
     * @param cause the cause.
     */
    public ApplicationConnectionException(Throwable cause) {
        // A null cause throws NullPointerException here; otherwise the message is the cause's
        // localized message.
        this(cause.getLocalizedMessage(), cause);
    }
    
    /**
     * Gets the cause. 
     * 
     * @return <code>Throwable</code> the cause, or <code>null</code> if the
     *         cause is null or non-existent
     */
    public Throwable getTheCause() {
        return mCause;
    }
}
