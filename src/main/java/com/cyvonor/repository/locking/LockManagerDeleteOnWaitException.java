/*
 * Checked exception that carries the OIDLockInfo involved; its message is that info's toString, or
 * empty when none is given.
 */
package com.cyvonor.repository.locking;

public class LockManagerDeleteOnWaitException extends Exception {
	public static final String RCS_ID = "$Id: LockManagerDeleteOnWaitException.java,v 1.7 2003/04/24 22:32:12 devtwo Exp $";

	OIDLockInfo lockInfo = null;
	
	public LockManagerDeleteOnWaitException() {
	 super();
	}
	
	public LockManagerDeleteOnWaitException(OIDLockInfo pLockInfo) {
	 super(pLockInfo == null ? "" : pLockInfo.toString());
	 lockInfo = pLockInfo;
	}
	
	public OIDLockInfo getLockInfo() {
	 return lockInfo;
	}

}
