package com.cyvonor.repository.persistence;

import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;

import java.io.PrintStream;

/**
 * This class represents a blanket exception class that can be used to "wrap"
 * exceptions. It enables the embedding of exceptions.
 */
public class RepositoryServerException extends Exception
{
    /**
     * Carries an int code, an embedded cause and an optional RepositoryServerError; the code stays
     * -1 unless a constructor sets it.
     */
    static final String RCS_ID = "$Id: RepositoryServerException.java,v 1.21 2003/05/14 05:08:02 pking Exp $";
    // This represents the custom error code passed in to errors
    private int mCode = -1;
    // This represents the embedded exception
    private Throwable mCause = null;
	// Encapsulates data that can be returned as part of a repository request
	private RepositoryServerError mServerError = null;
    
    /**
     * Create a new RepositoryServerException with no detail message.
     */
    public RepositoryServerException()
    {
        super();
    }

    /**
     * Create a new RepositoryServerException with an error code.
     * 
     * @param code -
     *            The error code.
     */
    public RepositoryServerException(int code)
    {
	// Delegates so the no-message setup is shared before the code is stored.
	this();
        mCode = code;
    }

    /**
     * Create a new RepositoryServerException with a detail message.
     * 
     * @param message -
     *            The detailed error message.
     */
    public RepositoryServerException(String message)
    {
        super(message);
    }
    
    /**
     * Create a new RepositoryServerException with a detail message.
     * 
     * @param message -
     *            The detailed error message.
     * @param code -
     *            The error code.
     */
    public RepositoryServerException(String message, int code)
    {
        super(message);
        
        mCode = code;
    }

    /**
     * Create a new RepositoryServerException with a cause exception and a
     * detail message.
     * 
     * @param message -
     *            The detailed error message.
     * @param cause -
     *            The root exception cause.
     */
    public RepositoryServerException(String message, Throwable cause)
    {
        super(message);
        
        mCause = cause;
    }
    
    /**
     * Create a new RepositoryServerException with a cause exception, a
     * detail message and an error code.
     * 
     * @param message -
     *            The detailed error message.
     * @param cause -
     *            The root exception cause.
     * @param code -
     *            The error code.
     */
    public RepositoryServerException(String message, Throwable cause, int code)
    {
        super(message);
        
        mCode = code;
        mCause = cause;
    }
    
    /**
     * Create a new RepositoryServerException with a cause exception and an
     * error code.
     * 
     * @param cause -
     *            The root exception cause.
     * @param code -
     *            The error code.
     */
    public RepositoryServerException(Throwable cause, int code)
    {
        // Message stays null here, since only the cause and code are kept.
        mCode = code;
        mCause = cause;
    }

    /**
     * Create a new RepositoryServerException with a cause exception.
     * 
     * @param cause -
     *            The root exception cause.
     */
    public RepositoryServerException(Throwable cause)
    {
        mCause = cause;
    }
    /**
     * The message, code and cause stay at their defaults; all detail is in the server error.
     */
    public RepositoryServerException( RepositoryServerError value)
    {
    	setServerError( value);
    }
    
    /**
     * Gets the cause exception of this exception.
     */
    public Throwable getCause()
    {
        return mCause;
    }

    public RepositoryServerError getServerError()
    	{
    	return mServerError;
    	}
    	
	public void setServerError( RepositoryServerError value)
		{
		mServerError = value;
		}
		
    /**
     * Replaces any error already held with a fresh empty RepositoryServerErrorImpl.
     */
    public void setServerError()
    {
        mServerError = new RepositoryServerErrorImpl();
    }
    
    /**
     * Prints this <code>RepositoryServerException</code> and its backtrace to the
     * specified print stream.
     * 
     * @param out -
     *            <code>PrintStream</code> to use for output
     */
    public void printStackTrace(PrintStream out)
    {
	// The local trace prints first; the server-side trace follows it when a server error is
	// attached.
	super.printStackTrace(out);
        if (mServerError != null)
        {
                String stackTrace = mServerError.getExceptionStackTrace();
                 // A null trace prints as the text "null".
                 out.println(stackTrace);
        }
    }
}
