/*
 * Checked exception holding the OIDLockInfo involved; its message is that info's toString, or
 * empty when none is given.
 */
package com.cyvonor.repository.locking;

public class LockManagerTimeOutException extends Exception {
	
	public static final String RCS_ID = "$Id: LockManagerTimeOutException.java,v 1.7 2003/04/24 22:32:12 devtwo Exp $";
	OIDLockInfo lockInfo = null;
	
	public LockManagerTimeOutException() {
	 super();
	}
	
	public LockManagerTimeOutException(OIDLockInfo pLockInfo) {
	 super(pLockInfo == null ? "" : pLockInfo.toString());
	 lockInfo = pLockInfo;
	}
	
	public OIDLockInfo getLockInfo() {
	 return lockInfo;
	}

}
