package com.cyvonor.repository.locking.impl;

import EDU.oswego.cs.dl.util.concurrent.FIFOSemaphore;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;
import com.cyvonor.repository.locking.LockManagerDeleteOnWaitException;
import com.cyvonor.repository.locking.LockManagerException;
import com.cyvonor.repository.locking.LockManagerTimeOutException;
import com.cyvonor.repository.locking.OIDLockInfo;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;

import java.util.Date;

/**
 * This represents the current state of a lock on a object. One lock instance
 * exists per-locked object. The userID and sessionID field reflect the user that
 * owns the lock and is set during acquire.
 */
public class OIDLockInfoImpl implements OIDLockInfo {

	static final String RCS_ID = "$Id: OIDLockInfoImpl.java,v 1.10 2003/04/24 22:32:12 developer2 Exp $";

	private static Logger logger = Logger.getLogger(OIDLockInfoImpl.class.getName());

	String sessionID = null;
	String userID = null;
	Date timeStamp = null;
	String oid = null;
	String threadName = null;
	volatile boolean isLocked = false;
	private Semaphore semaphore = null;
	private volatile boolean isDeleted = false;

	/**
	 * Creates the lock for an object.
	 * 
	 * @param poid
	 *            the object identifier for which we represent the lock.
	 * @param puserID
	 *            the initial user of the lock
	 * @param psessionID
	 *            the initial session of the lock
	 */
	public OIDLockInfoImpl(String poid, String puserID, String psessionID) {
		this.userID = puserID;
		this.sessionID = psessionID;
		this.oid = poid;
		// One permit makes the lock exclusive, and FIFO order grants it to waiters in the order
		// they arrived.
		semaphore = new FIFOSemaphore(1);

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Created lock for oid =" + oid + " by Thread="
					+ this.threadName);
		}
	}

	/**
	 * Utility method for getting the user that owns the lock
	 * 
	 * @return the ID of the lock owner
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * gets the session owning the lock.
	 */
	public String getSessionID() {
		return this.sessionID;
	}

	/**
	 * Get the OID represented by this lock
	 * 
	 * @return the oid for which this is a lock
	 */
	public String getOID() {
		return oid;
	}

	/**
	 * Returns this lock's time stamp.
	 */
	public Date getLockTimeStamp() {
		return timeStamp;
	}

	/**
	 * Acquires the lock's semaphore, waiting at most nMilliseconds, and records
	 * the owning user, session and thread.
	 */
	public void acquire(String puserID, String psessionID, long nMilliseconds)
			throws LockManagerTimeOutException,
			LockManagerDeleteOnWaitException {
		boolean acquiredLock = false;
		try {
			if (this.semaphore.attempt(nMilliseconds) == false) {
				// A copy of the current owner is attached so the exception reports who held the
				// lock when the wait timed out.
				OIDLockInfo currentLockInfo = new OIDLockInfoImpl(this
						.getOID(), this.getUserID(), this.getSessionID());
				LockManagerTimeOutException currException = new LockManagerTimeOutException(
						currentLockInfo);
				logger
						.log(Level.SEVERE, "OIDLockInfo.acquire for oid="
								+ this.oid, currException);
				throw currException;
			} else { // we acquired the lock but the object may have been deleted
				acquiredLock = true;
				// The flag can only be checked after the permit is granted, because deletion may
				// happen while this thread is still waiting.
				if (this.isDeleted) {
					OIDLockInfo currentLockInfo = new OIDLockInfoImpl(this
							.getOID(), this.getUserID(), this.getSessionID());
					LockManagerDeleteOnWaitException currException = new LockManagerDeleteOnWaitException(
							currentLockInfo);
					logger.log(Level.SEVERE, "OIDLockInfo.acquire for oid="
							+ this.oid, currException);
					throw currException;
				} // endif isDeleted == true
			}
			// The thread name is recorded because release accepts only this thread; the user and
			// session are overwritten by the new owner.
			this.threadName = Thread.currentThread().getName();
			this.userID = puserID;
			this.sessionID = psessionID;
			this.isLocked = true;
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Acquired lock for oid =" + oid + " by User="
						+ this.userID + " sessionID=" + this.sessionID
						+ " Thread=" + this.threadName);
			}
		} catch (Exception ex) {
			// The permit was granted but the lock is deleted; giving it back lets the next waiter
			// in too, so it also sees the flag and fails instead of hanging.
			if (acquiredLock) {
				// delete on wait was thrown but we need to release
				// the acquired lock
				try {
					this.semaphore.release();
				} catch (Exception e) {
					// ignore - ??
				}
			}
			if (ex instanceof LockManagerTimeOutException) {
				throw (LockManagerTimeOutException) ex;
			}
			if (ex instanceof LockManagerDeleteOnWaitException) {
				throw (LockManagerDeleteOnWaitException) ex;
			}
			LockManagerException currException = new LockManagerException(
					"Failed To Acquire Object Lock", ex);
			logger.log(Level.SEVERE,
					"OIDLockInfo.acquire for oid=" + this.oid, currException);
			if (ex instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new LockManagerTimeOutException();
		}

	}

	/**
	 * releasethe lock.
	 */
	public void release() {
		LockManagerException currException = null;
		String currThreadName = Thread.currentThread().getName();
		// Releasing a lock that is not held only logs and returns, so a second release leaves the
		// semaphore count unchanged.
		if (!isLocked) {
			// reset deleted flag just in case
			currException = new LockManagerException(
					"Trying to release an object that is not locked");
			logger.log(Level.SEVERE, "OIDLockInfo.release", currException);
			// Clearing the flag lets this instance be acquired again after a stray release.
			this.isDeleted = false;
			return;
		}
		// we use the thread name instead of userID

		if (this.threadName == null
				|| !currThreadName.equals(this.threadName)) {
			currException = new LockManagerException(
					"The thread that is releasing the lock is not the one that acquired it");
			logger.log(Level.SEVERE, "OIDLockInfo.release", currException);
			// reset deleted flag just in case
			this.isDeleted = false;
			return;
		}
		// Owner state is cleared before the permit is released so the next acquirer records its
		// own thread without it being reset afterwards.
		this.isLocked = false;
		this.threadName = null;
		this.semaphore.release();
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Released lock for oid =" + oid + " Thread="
					+ Thread.currentThread().getName());
		}

	}

	/**
	 * return true if the lock is set.
	 */
	public boolean isLocked() {
		return this.isLocked;
	}

	/**
	 * setDeleted. set the fact that this lock has been 'deleted.' Deleted locks
	 * cannot be acquired.
	 */
	public void setDeleted() {
		isDeleted = true;
	}

}
