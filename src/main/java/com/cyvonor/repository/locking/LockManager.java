package com.cyvonor.repository.locking;

/**
 * Lock Manager is a controlled locking mechanism. 
 * It is used to control locks from the client.
 * All method names speak for themselves.
 */
public interface LockManager {
	public static final String RCS_ID = "$Id: LockManager.java,v 1.9 2003/05/23 22:30:01 devone Exp $";

	/**
	 * deleteRequested is passed with the lock request. A delete that happens during the wait
	 * surfaces as LockManagerDeleteOnWaitException.
	 */
	public void acquireLock(
		String oidStr,
		String userID,
		String sessionID,
		boolean deleteRequested)
		throws LockManagerTimeOutException, LockManagerDeleteOnWaitException;

	 public void releaseLock(String oidStr);
	 
	 public void deleteLock(String oidStr);
	 
	 public void acquireGlobalLock()
	 		throws LockManagerTimeOutException;

	 /**
	  * The global-lock operations take an oid string, so a client's global lock is tied to that
	  * object id.
	  */
	 public void acquireGlobalLockForClient(String oidStr)
	 		throws LockManagerTimeOutException;

	 public void releaseGlobalLockForClient(String oidStr)
	 		throws LockManagerTimeOutException;
	 
	 public void obtainEntryPermit(String oidStr)
	 		throws LockManagerTimeOutException;
	 		
	 public void releaseGlobalLock();

  public void cleanup();
  
  public int getCurrentTableSize();
  
  /**
   * timeOut is a long. Its unit is not defined by this interface.
   */
  public void setLockTimeOut(long timeOut);
  	
}
