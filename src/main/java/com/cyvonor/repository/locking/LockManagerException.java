/*
 * Repository server exception for lock failures, with shared message constants covering entry and
 * object lock acquire or release, release by the wrong thread, wait time-out and deletion during a
 * wait. Each constructor only forwards its message, code or cause to RepositoryServerException.
 */
package com.cyvonor.repository.locking;

import com.cyvonor.repository.persistence.RepositoryServerException;

public class LockManagerException extends RepositoryServerException {
	public static final String RCS_ID =
		"$Id: LockManagerException.java,v 1.7 2003/04/24 22:32:12 devtwo Exp $";

	public static final String FAILED_TO_ACQUIRE_ENTRY_LOCK =
		"Failed To Acquire Entry Lock";
	public static final String FAILED_TO_RELEASE_ENTRY_LOCK =
		"Failed To Release Entry Lock";
	public static final String FAILED_TO_ACQUIRE_OBJECT_LOCK =
		"Failed To Acquire Object Lock";
	public static final String FAILED_TO_RELEASE_OBJECT_LOCK =
		"Failed To Release Object Lock";
	public static final String OBJECT_NOT_LOCKED =
		"Trying to release an object that is not locked";
	public static final String INVALID_THREAD_RELEASE =
		"The thread that is releasing the lock is not the one that acquired it";
	public static final String TIMEOUT_TRYING_TO_ACQUIRE_OBJECT_LOCK =
		"Time-out occured while trying to acquire lock";
	public static final String OBJECT_DELETED_DURING_WAIT =
		"Object was deleted during wait, by another user";

	public LockManagerException(String message) {
		super(message);
	}
	public LockManagerException(int code) {
		super(code);
	}
public LockManagerException(Throwable cause) {
		super(cause);
	}
	public LockManagerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Takes the code before the cause but passes them to the superclass as message, cause, code.
	 */
	public LockManagerException(String message, int code,Throwable pCause) {
			super(message, pCause, code);
		}
	
}
