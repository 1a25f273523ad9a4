/*
 * Lock record for one object: holder user and session, lock time, acquire with a wait limit in
 * seconds that can fail by time-out or deletion, release, and a deleted flag.
 */
package com.cyvonor.repository.locking;

import java.util.Date;

public interface OIDLockInfo {

	public static final String RCS_ID = "$Id: OIDLockInfo.java,v 1.8 2003/04/24 22:32:12 devtwo Exp $";

		public String getUserID();
		public String getSessionID();
		public Date getLockTimeStamp();
		public void acquire(String userID, String sessionID, long waitSeconds)
				throws LockManagerTimeOutException, LockManagerDeleteOnWaitException;
		public void release();
		
		
		public boolean isLocked();
		
		public void setDeleted();
}
