package com.cyvonor.repository.locking.impl;

import EDU.oswego.cs.dl.util.concurrent.FIFOSemaphore;
import com.cyvonor.repository.locking.LockManager;
import com.cyvonor.repository.locking.LockManagerDeleteOnWaitException;
import com.cyvonor.repository.locking.LockManagerException;
import com.cyvonor.repository.locking.LockManagerTimeOutException;
import com.cyvonor.repository.locking.OIDLockInfo;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * LockManagerImpl manages all locks.
 * <p>
 * The lock time out defaults to 10000 milliseconds and can be changed with
 * setLockTimeOut. The entry to the lock table is guarded by a FIFOSemaphore
 * with 1 permit. The method obtainEntryPermit is internal to the locking
 * package and is used before a lock is acquired.
 * 
 * <PRE>
 *     
 *    obtainEntryPermit
 *    Waits until the entry semaphore has a permit, unless the session
 *    already holds the client global lock. If the wait fails the caller
 *    gets a LockManagerTimeOutException.
 * </PRE>
 * 
 * Once the thread has passed the entry check the following is the algorithm
 * for obtaining a lock for an object.
 * 
 * <PRE>
 *     
 * 1.Determine if OIDLockInfo is present (key lookup of OID)
 * 2. If present then attempt to acquire it basing it on lock time out
 *       if it fails return to caller LockManagerTimeOutException
 *       
 * 3. If present and upon acquiring the lock it is deleted
 *      return to caller with LockManagerDeleteOnWaitException.
 *            
 * 4. If lock not present and fCreateLockIfNoneExists is true
 *      then place lock in Lock Table
 * 5. If lock not present and fCreateLockIfNoneExists is false
 *      a LockManagerException with detail message of 
 *      "Failed To Acquire Entry Lock" is logged and the caller gets
 *      a LockManagerTimeOutException
 *  
 * </PRE>
 * <p>
 * Once an object is acquired the Thread becomes the owner of the lock and only
 * this thread is allowed to unlock the object.
 */
public class LockManagerImpl implements LockManager {

	static final String RCS_ID = "$Id: LockManagerImpl.java,v 1.11 2003/05/23 22:30:01 developer1 Exp $";

	private static Logger logger = Logger.getLogger(LockManagerImpl.class.getName());

	private static LockManagerImpl theInstance = null;
	protected FIFOSemaphore entrySemaphore = null;
	protected Map lockTable = null;
	protected long nMillisToWait = 0;

	/*
	 * a random number generator for helping us clean up the table. Generate a
	 * random number between 0-99 and only if we cross the high water mark
	 * perform the cleanup check.
	 */
	private Random rand = new Random(System.currentTimeMillis());

	private static final int MAX_TABLE_SIZE = 1000; // allow for up to 1000
													// objects on the table b4
													// cleanup

	// session that holds the client global lock; used to allow for
	// re-entrant-ness for client originated calls, i.e. when the client
	// obtains a global lock it does not block itself
	private String mCurrentGlobalLockSessionID = null;

	/**
	 * LockManagerImpl
	 */
	public LockManagerImpl() {
		// Each construction replaces theInstance, so getInstance returns the most recently built
		// manager.
		if (LockManagerImpl.theInstance != null) {
		}
		entrySemaphore = new FIFOSemaphore(1);
		lockTable = new Hashtable();
		nMillisToWait = 10000;
		LockManagerImpl.theInstance = this;

	}

	/**
	 * Throws until a LockManagerImpl has been constructed at least once.
	 */
	public static synchronized LockManagerImpl getInstance() {
		if (LockManagerImpl.theInstance != null)
			return (LockManagerImpl.theInstance);
		else
			throw new IllegalStateException("Lock Manager Not initialized");
	}

	/**
	 * acquireLock lock the object.
	 * 
	 * @param oid
	 *            the object identifier
	 * @param userID
	 *            the user id of the person attempting to obtain a lock
	 * @param sessionID
	 *            the session id of the request it is used to re-entrant locking
	 *            for the same user session
	 * @param fCreateLockIfNoneExists
	 *            if set to true then a new entry for this OID will be placed in
	 *            the lock table if currently does not exist.
	 * @throws LockManagerTimeOutException
	 *             if the thread could not obtain an exclusive lock on the
	 *             OID.Either the global semaphore or the OIDLockInfo semaphore
	 *             may cause this exception.
	 * @throws LockManagerDeleteOnWaitException
	 *             if the object corresponding to the OID was deleted before
	 *             available.
	 */
	public void acquireLock(String oid, String userID, String sessionID,
			boolean fCreateLockIfNoneExists)
			throws LockManagerTimeOutException,
			LockManagerDeleteOnWaitException {		
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "acquireLock called for oid=" + oid);
		}

		OIDLockInfo lockInfo = null;
		boolean fAcquiredEntryLock = false;
		if (oid == null) {
			throw new IllegalArgumentException("OID == null");
		}
		// wait for a permit from the entry semaphore
		this.obtainEntryPermit(sessionID);
		try {

			// Get the OIDLockInfo from OID/LockInfo Map
			lockInfo = (OIDLockInfo) lockTable.get(oid);
			if (lockInfo == null) {
				if (fCreateLockIfNoneExists) {
					// first we make a minimum effort and check the size of the
					// table to avoid onerous opertaion
					int ii = this.rand.nextInt(100);
					// nextInt(100) yields 0..99, so only 95..99 pass: 5 of 100 values, about 5 per
					// cent of the lock creations pay for the size check.
					if (ii > 94) { // call cleanup only 5 per cent of the
								   // time
						if (this.getCurrentTableSize() > MAX_TABLE_SIZE
								&& !this.sessionObtainedGlobalLock(sessionID)) {
							// calling cleanup will keep trying to grab the
							// global semaphore b4 proceeding, thereby blocking
							// other lock/unlock requests.
							this.cleanup();
						}
					}

					// Create lock info and place it in the map for acquire
					// below
					lockInfo = new OIDLockInfoImpl(oid, userID, sessionID);
					// The entry is put in the table before it is acquired below, so another thread
					// looking up the same oid finds this instance and queues on its semaphore.
					synchronized (lockTable) {
						OIDLockInfo existing = (OIDLockInfo) lockTable.get(oid);
						if (existing == null) {
							lockTable.put(oid, lockInfo);
						} else {
							lockInfo = existing;
						}
					}
				} else {
					// we do not want to create a lock entry for objects that
					// do not exist
					LockManagerException currException = new LockManagerException(
							"Failed To Acquire Entry Lock");
					logger.log(Level.SEVERE, "LockManagerImpl.acquireLock",
							currException);
					throw currException;
				}
			} // endif lockInfo == null
			/*
			 * The following acquire can throw deleteonwait exception
			 */
			lockInfo.acquire(userID, sessionID, nMillisToWait);
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER,
						"successfully acquired lock for oid=" + oid);
			}
		} catch (Exception ex) {
			// Timeout and delete-on-wait are rethrown unchanged so callers can tell them apart;
			// any other exception is wrapped and logged here, and the caller gets a timeout.
			if (ex instanceof LockManagerTimeOutException) {
				throw (LockManagerTimeOutException) ex;
			}
			if (ex instanceof LockManagerDeleteOnWaitException) {
				throw (LockManagerDeleteOnWaitException) ex;
			}
			LockManagerException currException = new LockManagerException(
					"Failed To Acquire Entry Lock", ex);
			logger.log(Level.SEVERE, "LockManagerImpl.acquireLock",
					currException);
			throw new LockManagerTimeOutException();
		} finally {
			if (fAcquiredEntryLock) {
				entrySemaphore.release(); // release
			}

		}
	}

	/**
	 * releaseLock unlocks the object.
	 * 
	 * @param oid
	 *            the object identifier for which we obtain the lock
	 */
	public void releaseLock(String oid) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "releaseLock called for oid=" + oid);
		}

		// Release does not go through the entry check, so an owner can always release, even while
		// a global lock holds the entry permit.
		OIDLockInfo lockInfo = (OIDLockInfo) lockTable.get(oid);
		if (lockInfo == null) {
			LockManagerException currException = new LockManagerException(
					"Failed To Release Object Lock");
			logger.log(Level.SEVERE, "LockManagerImpl.release", currException);
			return;
		}

		lockInfo.release();
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,
					"successfully released lock for oid=" + oid);
		}
	}

	/**
	 * Delete the locked. This effectively results in removing lockinfo object
	 * from the lockTable and set the delete flag to true. All other thread
	 * which are waiting on this form of the OIDLockInfo will be thrown the
	 * LockManagerDeleteOnWaitException.
	 * 
	 * @param oid
	 *            the object identifier for which we obtain the lock
	 */
	public void deleteLock(String oid) {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "deleteLock called for oid=" + oid);
		}

		OIDLockInfo lockInfo = (OIDLockInfo) lockTable.get(oid);
		if (lockInfo == null) {
			LockManagerException currException = new LockManagerException(
					"Failed To Release Object Lock");
			logger.log(Level.SEVERE, "LockManagerImpl.release", currException);
			return;
		}

		// The deleted flag is set before the release so the next thread granted this lock's
		// semaphore sees it and gets LockManagerDeleteOnWaitException.
		lockInfo.setDeleted();
		// Removing the entry means a later acquireLock with fCreateLockIfNoneExists creates a
		// fresh lock rather than reusing this deleted one.
		lockTable.remove(oid);
		lockInfo.release();
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,
					"successfully deleted lock for oid=" + oid);
		}
	}

	/**
	 * acquireGlobalLock allows the Global Lock Manager to lock out all
	 * subsequent requests for lock and to wait for the currently running
	 * requests to finish.
	 * 
	 * The algorithm followed is as follows:
	 * 
	 * <PRE>
	 *     
	 *    1. Obtain entry permit from the FIFOSemaphore
	 *    2. Sleep before starting next sequence to allow any
	 *       currently running requests to finish
	 *    3. Get a Set of OID in the LockInfo Map
	 * 4. Get an Iterator to the OID Set
	 *       For each oid the LockInfo is acquired.
	 *       
	 * 5. If any exception is thrown during acquire, the locks obtained so
	 *       far and the entry permit are released and a
	 *       LockManagerTimeOutException is thrown to caller.
	 * </PRE>
	 * 
	 * @throws LockManagerTimeOutException
	 *             thrown if not able to obtain lock on any object before the
	 *             time out
	 */
	public void acquireGlobalLock() throws LockManagerTimeOutException {
		Set set = null;
		Iterator iter = null;
		String oid = null;
		boolean fException = false;

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "AcquireGlobalLock called");
		}

		try {
			entrySemaphore.acquire();
		} catch (InterruptedException iEx) {
			throw new LockManagerTimeOutException();
		}

		/*
		 * Sleep before attempting to obtain locks
		 */
		try {
			// The 100 ms pause gives requests that already passed the entry check time to put
			// their own locks into the table before they are collected.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// ignore exception - ??
		}

		OIDLockInfo lockInfo = null;
		// Create a local variable to track all the locks obtained
		ArrayList obtainedLockList = new ArrayList();
		try {
			set = lockTable.keySet();
			iter = set.iterator();

			while (iter.hasNext()) {
				oid = (String) iter.next();
				lockInfo = (OIDLockInfo) lockTable.get(oid);
				// Every lock is taken in the name "GLOBAL LOCK" by the current thread; because
				// release checks the thread name, releaseGlobalLock must run on this same thread.
				lockInfo.acquire("GLOBAL LOCK", "GLOBAL LOCK", nMillisToWait);
				obtainedLockList.add(lockInfo);
			}

		} catch (Exception ex) {
			// remove all the lock taken till this point
			for (int i = 0; i < obtainedLockList.size(); i++) {
				((OIDLockInfo) obtainedLockList.get(i)).release();
			}
			fException = true;
			throw new LockManagerTimeOutException();

		} finally {
			// On success the entry permit stays held; that held permit is the global lock, and
			// releaseGlobalLock gives it back.
			if (fException) { // we have to release the permit only if there was
							  // an exception
				entrySemaphore.release();// release permit from entry semaphore
			}
		}
	}

	/**
	 * releaseGlobalLock will release the global lock it is coded so as to be
	 * fail safe even if trying to release a global lock that was not obtained
	 */
	public void releaseGlobalLock() {
		Set set = null;
		Iterator iter = null;
		String oid = null;
		OIDLockInfo lockInfo = null;

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "releaseGlobalLock called");
		}
		// A free permit means no global lock is held, so a release without a matching acquire
		// returns without touching any object lock.
		if (entrySemaphore.permits() > 0) {
			// we ignore the request to release the global lock
			// if it was not obtained in the first place
			return;
		}
		try {
			set = lockTable.keySet();
			iter = set.iterator();

			while (iter.hasNext()) {
				oid = (String) iter.next();
				lockInfo = (OIDLockInfo) lockTable.get(oid);
				// release the lock
				lockInfo.release();
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "successfully released global lock");
			}
		} catch (Exception ex) {
			// an exception here is ignored; the entry permit is still
			// released below
		} finally {
			// notifyAll needs the monitor of entrySemaphore; it wakes threads parked in
			// obtainEntryPermit's wait so they re-check the permit count.
			synchronized (entrySemaphore) {
				entrySemaphore.release();
				entrySemaphore.notifyAll();
			}
		}
	} // end of releaseGlobalLock

	/**
	 * cleanup removes the OIDLockInfo from the lockTable all pending threads
	 * who have acquired the lock will get a deleted exception notification.
	 */
	public void cleanup() {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "cleanup called");
		}
		try {
			// Holding the global lock keeps new lock requests out while the table is marked
			// deleted and cleared, and keeps a second cleanup from running at the same time.
			this.acquireGlobalLock();
		} catch (Exception ex) {
			// if we could not get a global lock we just return
			// although we iteration and delete of all lock entries
			// are safe operation.
			// we do not want to run multiple clean up operations in
			// multiple threads simultaneously.
			return;
		}

		Set set = null;
		Iterator iter = null;
		String oid = null;
		OIDLockInfo lockInfo = null;

		// we do not have to cover all of this code in a try-catch
		// as we are sure of having the global lock

		// iterate through the lock table setting the deleted flag
		// and clearing it all together
		set = lockTable.keySet();
		iter = set.iterator();

		while (iter.hasNext()) {
			oid = (String) iter.next();
			lockInfo = (OIDLockInfo) lockTable.get(oid);
			// Threads still queued on a lock's semaphore will see this flag once they get the
			// permit and fail with LockManagerDeleteOnWaitException.
			lockInfo.setDeleted();
			lockInfo.release();
		}
		// Now clear the cache
		lockTable.clear();

		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "cleanup completed");
		}
		this.releaseGlobalLock(); // cleanup the global lock we do not care for
								  // error here

	}

	/**
	 * Waits only for a free permit and does not take it, so several callers can pass together;
	 * only acquireGlobalLock and acquireGlobalLockForClient hold the permit.
	 */
	public void obtainEntryPermit(String sessionID)
			throws LockManagerTimeOutException {
		try {
			// The session that holds the client global lock skips the check; otherwise its own
			// lock calls would wait on the permit it is holding.
			if (this.sessionObtainedGlobalLock(sessionID)) {
				if (logger
						.isLoggable(Level.FINER)) {
					logger
							.log(
									Level.FINER,
									"Session already obtained global lock so clearing entry check");
				}
				// we have to bail out and not attempt
				// to get the entry permit
				return;
			}

			// wait requires the monitor; the loop re-checks the count after every wake-up or after
			// each nMillisToWait timeout.
			synchronized (entrySemaphore) {
				// wait until the entry semaphore has a permit
				while (entrySemaphore.permits() <= 0) {
					if (logger.isLoggable(Level.FINER)) {
						logger.log(Level.FINER, "Waiting for Entry permit");
					}
					entrySemaphore.wait(nMillisToWait);
				}
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, "Obtained Entry permit");
			}

		} catch (Exception ex) {
			throw new LockManagerTimeOutException();
		}

	}

	// As part of making lock* re-entrant we have to
	// lock out the entry semaphore BUT only for the client;
	// the session holding it bypasses the entry check.

	public void acquireGlobalLockForClient(String sessionID)
			throws LockManagerTimeOutException {
		if (sessionID == null)
			throw new IllegalArgumentException();
		// A session may hold the client global lock only once; a second request from the same
		// session is rejected rather than made to wait on its own permit.
		if (this.mCurrentGlobalLockSessionID != null
				&& this.mCurrentGlobalLockSessionID.equals(sessionID)) {
			// we are not expecting this
			throw new IllegalStateException(
					"Session Already Obtained Global Lock");
		}
		try {
			entrySemaphore.acquire();
		} catch (InterruptedException iEx) {
			throw new LockManagerTimeOutException();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER,
					"obtained entry semaphore during acquireGlobalLockForClient "
							+ sessionID);
		}
		// The session is recorded only after the permit is held, so the bypass in
		// obtainEntryPermit never applies while the permit is still free.
		this.mCurrentGlobalLockSessionID = sessionID;
		// Taking and then releasing every current lock waits until each holder has finished; new
		// requests are kept out by the held permit.
		try {
			this.acquireAndReleaseAllLocks();
		} catch (LockManagerTimeOutException ex) {
			this.releaseGlobalLockForClient(sessionID);
			throw ex;
		}
	}

	/**
	 * releaseGlobalLockForClient will release the entry semaphore in the case
	 * of client inititated operations. It is fail safe: i.e if you try to
	 * release something that was not locked then it will not do harm.
	 */
	public void releaseGlobalLockForClient(String sessionID)
			throws LockManagerTimeOutException {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Entering releaseGlobalLockForClient");
		}
		// Only the recorded session may release; any other sessionID, including null, gets an
		// IllegalStateException.
		if (this.mCurrentGlobalLockSessionID != null
				&& this.mCurrentGlobalLockSessionID.equals(sessionID)) {
			mCurrentGlobalLockSessionID = null;
			// The session ID is cleared before this check, so a later call from the same session
			// fails with IllegalStateException.
			if (entrySemaphore.permits() > 0) {
				// the entry semaphore was not obtained, nothing to release
			} else {
				synchronized (entrySemaphore) {
					entrySemaphore.release();
					entrySemaphore.notifyAll();
				}
				if (logger.isLoggable(Level.FINER)) {
					logger
							.log(Level.FINER,
									"Release entry semaphore at releaseGlobalLockForClient");
				}
			}
		} else {
			throw new IllegalStateException(
					"Releasing a global lock that was not obtained");
		}

	}

	public int getCurrentTableSize() {
		return lockTable.size();
	}

	/**
	 * The same timeout applies to each wait for the entry permit and to each per-object acquire.
	 */
	public void setLockTimeOut(long milliseconds) {
		nMillisToWait = milliseconds;
	}

	private void acquireAndReleaseAllLocks()
			throws LockManagerTimeOutException {
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Entering acquireAndReleaseAllLocks");
		}
		/*
		 * Sleep before attempting to obtain locks
		 */
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// ignore exception - ??
		}

		Set set = null;
		Iterator iter = null;
		String oid = null;
		OIDLockInfo lockInfo = null;
		// Create a local variable to track all the locks obtained
		ArrayList obtainedLockList = new ArrayList();
		try {
			set = lockTable.keySet();
			iter = set.iterator();

			while (iter.hasNext()) {
				oid = (String) iter.next();
				lockInfo = (OIDLockInfo) lockTable.get(oid);
				lockInfo.acquire("GLOBAL LOCK", "GLOBAL LOCK", nMillisToWait);
				obtainedLockList.add(lockInfo);
			}

		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Entering acquireAndReleaseAllLocks");
			// lockInfo is the lock whose acquire failed, so the exception names the object that
			// could not be obtained.
			throw new LockManagerTimeOutException(lockInfo);
		} finally {
			// Runs on success and on failure, so no object lock stays held after this method
			// returns.
			for (int i = 0; i < obtainedLockList.size(); i++) {
				((OIDLockInfo) obtainedLockList.get(i)).release();
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, "Exiting acquireAndReleaseAllLocks");
		}
	}

	/**
	 * A null sessionID never matches, so requests without a session always go through the entry
	 * check.
	 */
	boolean sessionObtainedGlobalLock(String sessionID) {
		if (sessionID == null || mCurrentGlobalLockSessionID == null)
			return false;
		else if (sessionID.equals(this.mCurrentGlobalLockSessionID))
			return true;
		else
			return false;
	}

}
