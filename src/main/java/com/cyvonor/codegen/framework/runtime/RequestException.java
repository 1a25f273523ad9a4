package com.cyvonor.codegen.framework.runtime;

import java.io.PrintStream;

/**
 * Checked exception that keeps its cause in its own field, and prints the cause's trace and then
 * the message after its own trace.
 */
public class RequestException extends Exception {
/** Identify CVS version */
public static final String RCS_ID = "$Id: RequestException.java,v 1.2 2005/07/22 17:43:20 cmbuild Exp $";

    /**
     * Field cause
     */
    private Throwable cause;

    /**
     * Constructor RequestException
     *
     * @param msg
     */
    public RequestException(String msg) {
        super(msg);
    }

    /**
     * Constructor RequestException
     *
     * @param msg
     * @param cause
     */
    public RequestException(String msg, Throwable cause) {
        super(msg);
        this.initCause(cause);
    }

    /**
     * Constructor RequestException
     *
     * @param cause
     */
    public RequestException(Throwable cause) {
        // No message is set here, so getMessage() returns null and the printed message line reads
        // "null".
        this.initCause(cause);
    }

    /**
     * Method getCause
     *
     * @return
     */
    public Throwable getCause() {
        // A cause equal to this exception is reported as no cause.
        return (cause == this ? null : cause);
    }

    /**
     * Method initCause
     *
     * @param cause
     *
     * @return
     */
    public Throwable initCause(Throwable cause) {
        // Replaces any earlier cause on every call and never throws. Returns this so calls can be
        // chained.
        this.cause = cause;
        return this;
    }

    /**
     * Method printStackTrace
     */
    public void printStackTrace() {
        super.printStackTrace();
        if (this.getCause() != null) {
            this.getCause().printStackTrace();
        }
        System.err.println("Error message: " + this.getMessage());
    }

    /**
     * Method printStackTrace
     *
     * @param out
     */
    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        if (this.getCause() != null) {
            this.getCause().printStackTrace(out);
        }
        out.println("Error message: " + this.getMessage());
    }
}
