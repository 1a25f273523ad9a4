/*
 * Keeps a unit of work over a Repository in two lists: objects are added to a check-out list by
 * checkout and to a check-in list by checkIn, and commit or rollback then acts on both lists and
 * clears them. When the repository reports itself versionable, checkout locks through the version
 * manager and checkIn saves to the workspace. In that mode commit also requires every checked-out
 * object to have been checked in before the version manager checks in the list. Otherwise commit
 * only calls save on the repository. Some paths cast the repository to RepositoryImpl or
 * CUDTracker.
 */
package com.cyvonor.repository.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.RepositoryTransactionContext;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RepositoryTransactionContextImpl implements RepositoryTransactionContext {
    String RCS_ID = "$Id: RepositoryTransactionContextImpl.java,v 1.9 2005/07/22 17:45:33 buildacct Exp $";

    Repository mRep = null;
    
    List mCheckOutList = new ArrayList();
    List mCheckInList = new ArrayList();

    /**
     * A null repository is rejected at once, since every other method dereferences mRep.
     */
    RepositoryTransactionContextImpl(Repository rep) {
    	if (rep == null)
    		throw new IllegalArgumentException();
    	
        mRep = rep;
    }

    /**
     * Returns the live internal list, so a caller's changes alter the transaction state.
     */
    public List getAllCheckedOutObjects()
            throws RepositoryException
    {
		return mCheckOutList;
    }
    
    
    public void checkout(Persistable persistable)
            throws RepositoryException
    {
    	// Without versioning, checkout only records the object and takes no lock.
    	if (!isVersionable()) {
    		addToCheckOutList(persistable);
    		return;
    	}
    	
    	if (persistable.getVersionInfo() == null) // Refresh
    		persistable.resolve(false);
    	
    	// An object the repository already reports as locked is not checked out again but is still
    	// recorded, and a repeated add is ignored by addToCheckOutList.
    	if (!((RepositoryImpl)mRep).isLocked(persistable))
    			mRep.getVersionManager().checkOutForWrite(persistable);
    	addToCheckOutList(persistable);    	
    }
    
    
	public void checkIn(Persistable persistable)
		throws RepositoryException{
		// An object that was never checked out may still be checked in only if it has no version
		// info; one with version info fails with TXN003, which carries its name.
		if (!mCheckOutList.contains(persistable)){
			 if (persistable.getVersionInfo() != null) {
				throw ExceptionUtil.createRepositoryException(null,"TXN003",null,new String[] {persistable.getName()});
			 }			
		}

		if (!isVersionable()) {
			addToCheckInList(persistable);
			return;
		}
		// The object is saved to the workspace before it is queued, so a failing save leaves it
		// off the check-in list.
		mRep.getVersionManager().saveToWorkspace(persistable);
		addToCheckInList(persistable);	
	}
	
    /**
     * Pending check-ins are saved or checked in as one list; a transaction holding only check-outs
     * fails with TXN001; with both lists empty this does nothing. The lists are cleared only after
     * a successful save or check-in.
     */
    public void commit(String comment)
            throws RepositoryException
    {
		if (comment == null)
		comment = "";
		
		if ((mCheckInList != null) && (mCheckInList.size()>0)) {
			if (!isVersionable()) {
				mRep.save(comment);
				mCheckInList.clear();
				mCheckOutList.clear();
				return;
			}
			
			// Validation runs before the version manager call, so an incomplete transaction fails
			// with TXN002 and keeps both lists intact.
			validateCheckOutCheckInList();
			mRep.getVersionManager().checkIn(mCheckInList, comment);
			mCheckInList.clear();
			mCheckOutList.clear();
			return;
		} else if ((mCheckOutList != null) && (mCheckOutList.size()>0)) {
			//throw an EXception
			throw ExceptionUtil.createRepositoryException(null,"TXN001",null,null);
		} else {
			return;
		}
    }

    public void rollback()
            throws RepositoryException
    {
		// Unversioned rollback re-resolves the checked-in objects, empties both lists and also
		// clears the repository's created, updated and deleted collections, any of which may be
		// null.
		if (!isVersionable()) {
			 resolveAllInMemoryObjects(mCheckInList);
			 // Clear all the "Tracked" collections
			 mCheckInList.clear();
			 mCheckOutList.clear();
			 Collection col;
			 col = ( (CUDTracker) mRep).getCreatedObjects();
			 if (col != null)
			   col.clear();
			 col = ( (CUDTracker) mRep).getUpdatedObjects();
			 if (col != null)
			   col.clear();
			 col = ( (CUDTracker) mRep).getDeletedObjects();
			 if (col != null)
			   col.clear();
			 return;
		}
    	
		// The test also passes when only the check-out list is non-empty; the loop and workspace
		// delete then run over an empty check-in list.
		if (((mCheckInList != null) && (mCheckInList.size()>0)) ||
		((mCheckOutList != null) && (mCheckOutList.size()>0) )) {
			Iterator iter = mCheckInList.iterator();
			while (iter.hasNext()) {
				Persistable persistable = (Persistable)iter.next();
				mRep.getVersionManager().unlock(persistable);
			}
			mRep.getVersionManager().deleteFromWorkspace(mCheckInList);
		}
		resolveAllInMemoryObjects(mCheckInList);
		mCheckInList.clear();
		mCheckOutList.clear();
		
    }

    public void addToCheckOutList(Persistable persistable)
    	        throws RepositoryException
    {
    	// Membership uses equals, so equal objects are recorded once, in insertion order.
    	if (!mCheckOutList.contains(persistable))
    		mCheckOutList.add(persistable);
    }
    
    
    public void addToCheckInList(Persistable persistable)
    	        throws RepositoryException    	
    {
		if (mCheckInList.contains(persistable)){
			return;
		}
		mCheckInList.add(persistable);
    }
    
    public void removeFromCheckOutList(Persistable persistable)
			throws RepositoryException
	{
		 mCheckOutList.remove(persistable);
	}
    
    public void removeFromCheckInList(Persistable persistable)
			throws RepositoryException
	{
    	mCheckInList.remove(persistable);
	}

    /**
     * Passes when both lists have the same size and the check-in list holds every checked-out
     * object; otherwise each missing name is appended with a trailing comma. Example: out [A,B],
     * in [A] yields "...checked in: B," and TXN002. If the sizes differ only because check-in
     * holds extra objects, nothing is thrown.
     */
    void validateCheckOutCheckInList()
    	throws RepositoryException
    {
		boolean hasErrors = false;
		Iterator iter = null;
		StringBuffer errorList = null;
		Persistable persistable = null;
		if ( (mCheckInList.size() != mCheckOutList.size()) ||
		!mCheckInList.containsAll(mCheckOutList)) {
			iter = mCheckOutList.iterator();
			errorList = new StringBuffer("Commit Failure. The following objects were not checked in: ");
			while (iter.hasNext()) {
				persistable = (Persistable) iter.next();
				if (!mCheckInList.contains(persistable)) {
					hasErrors = true;
					errorList.append(persistable.getName());
					errorList.append(",");
				}
			}
		}
		
		if (hasErrors)
			throw ExceptionUtil.createRepositoryException(null,"TXN002",null,new String[] {errorList.toString()});
    }
    
	/**
	 * Clears the check-out list, then adds every object the version manager reports as checked out
	 * to both lists, so a later commit treats them as already checked in. The check-in list is not
	 * cleared first.
	 */
	synchronized void constructCheckOutListFromServer()
			throws RepositoryException {
		Iterator iter = null;
		Collection coll = null;
		Persistable obj = null;
		RepositoryObject repObj = null;
		if (!isVersionable())
		{
			mCheckOutList.clear();
			return;
		}
		
		mCheckOutList.clear();
		coll = mRep.getVersionManager().getAllCheckedOutObjects();
		if ( (coll != null) && (coll.size() > 0)) {
			iter = coll.iterator();
			while (iter.hasNext()) {
				obj = (Persistable) iter.next();
				// Attach the repository as CUDTracker where none is set
				if (obj instanceof RepositoryObject) {
					repObj = (RepositoryObject) obj;
					if (repObj.getCUDTracker() == null)
						repObj.setCUDTracker( (CUDTracker) mRep);
				}
			}
			mCheckOutList.addAll(coll);
			mCheckInList.addAll(coll);
		}
	}

	/**
	 * The mode is read from the repository on every call, not fixed at construction.
	 */
	boolean isVersionable()
			throws RepositoryException
	{
		return mRep.isVersionable();
	}

	void resolveAllInMemoryObjects(Collection col) {
		Iterator iter = col.iterator();
		while (iter.hasNext()) {
			Persistable persistable = (Persistable) iter.next();
			// A failure on one object is swallowed so the remaining objects are still resolved;
			// the repository itself is skipped.
			try {
				if (!(persistable instanceof Repository))
					persistable.resolve(true);
			}
			catch (Exception ex) {}
		}
	}
	
	
    /**
     * Same flow as commit, but objects are checked in one call at a time in list order; if a call
     * fails partway, earlier check-ins stay done and both lists stay uncleared.
     */
    public void commitSingle(String comment)
            throws RepositoryException
    {
		if (comment == null)
		comment = "";
		if ((mCheckInList != null) && (mCheckInList.size()>0)) {
			if (!isVersionable())
			{
			mRep.save(comment);
			mCheckInList.clear();
			mCheckOutList.clear();
			return;
			}
			validateCheckOutCheckInList();
			Persistable element ;
			for (Iterator iter = mCheckInList.iterator(); iter.hasNext();) {
				element = (Persistable) iter.next();
				mRep.getVersionManager().checkIn(element, comment);
			}
			mCheckInList.clear();
			mCheckOutList.clear();
			return;
		} else if ((mCheckOutList != null) && (mCheckOutList.size()>0)) {
			//throw an Exception
			throw ExceptionUtil.createRepositoryException(null,"TXN001",null,null);
		} else {
			return;
		}
    }
}
