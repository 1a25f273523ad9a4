package com.cyvonor.codegen.framework.model;

import java.io.PrintStream;

/**
 * A superclass of all exceptions in the framework runtime.
 *
 */

public class CodeGenException extends Exception {
	
	/**
	 * CVS keyword field.
	 */
	public static final String RCS_ID = "$Id$";
	
	public CodeGenException(String msg){
		super(msg);
	}
	
	/**
	 * The cause is stored in this class's own field, not passed to the super constructor.
	 */
	public CodeGenException(String msg, Throwable cause){
		super(msg);
		initCause(cause);
	}
	
	public CodeGenException(Throwable cause){
		initCause(cause);
	}

	// The cause is kept in an own field; a cause equal to this exception
	// is reported as no cause.
	private Throwable cause;
	/**
	 * A cause equal to this exception is reported as none, so no self-loop is followed.
	 */
	public Throwable getCause() {
		return (cause==this ? null : cause);
	}
	/**
	 * Can be called any number of times, unlike Throwable.initCause; each call replaces the cause.
	 */
	public Throwable initCause(Throwable cause) {
		this.cause = cause;
		return this;
	}
    /**
     * Prints this trace and the cause's trace, then the message on its own line.
     */
    public void printStackTrace()
    {
    	super.printStackTrace();
    	if(getCause()!=null) getCause().printStackTrace();
    	System.err.println("Error message: " + getMessage());
    }
    public void printStackTrace(PrintStream out)
    {
    	super.printStackTrace(out);
    	if(getCause()!=null) getCause().printStackTrace(out);
    	out.println("Error message: " + getMessage());
    }

}
