package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

public class MarshalException
extends RepositoryException {

	static final String RCS_ID = "$Id: MarshalException.java,v 1.11 2003/08/13 21:50:09 bjones Exp $";

	/**
	 * Constructs a simple MarshalException
	 */
	public MarshalException() {
		super();
	}

	/**
	 * Create a MarshalException with the given String
	 * as the exception's description.
	 */
	public MarshalException(String description) {
		super(description);
	}

	/**
	 * Create a MarshalException with the given int
	 * as the exception's id.
	 */
	public MarshalException(int id) {
		super(id);
	}

	/**
	 * Create a MarshalException from an existing exception. This occurs
	 * when you need to rethrow an exception as a RepositoryException-derived
	 * exception.
	 */
	public MarshalException(Throwable cause) {
		super(cause);
	}

	/**
	 * Create a MarshalException with the given String as the description
	 * and the given int as the details id.
	 */
	public MarshalException(String description, int id) {
		super(description, id);
	}

	/**
	 * Create a MarshalException with the given String and the given Throwable
	 * as cause.
	 */
	public MarshalException(String description, Throwable cause) {
		super(description, cause);
	}

	/**
	 * Create a MarshalException with the given String as description,
	 * the given int as details id, and the Throwable as cause.
	 */
	public MarshalException(String description, int id, Throwable cause) {
		super(description, id, cause);
	}

	/*==================================================================*
	 * Create a MarshalException from an existing RepositoryException,
	 * taking over its message and keeping it as the cause.
	 *==================================================================*/
	public MarshalException(RepositoryException aRepositoryException) {
		// Passing a null exception throws NullPointerException here. Overloads are chosen by the
		// argument's static type: a RepositoryException variable lands here and has its message
		// copied, while the same object held as a Throwable goes to the Throwable constructor
		// instead.
		super(aRepositoryException.getMessage());

		// initCause succeeds only once, so this relies on super(String) leaving the cause unset.
		initCause(aRepositoryException);
	}
}
