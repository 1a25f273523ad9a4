/*
 * Drives a switch of the current user's branch as a state machine over one VersionManager. The
 * caller starts at ready and calls checkOtherConnections until it returns no connections, then
 * calls getAllCheckedOutObjects. If that finds objects, checkInObjects or unlockCheckedOutObjects
 * must run before selectBranch. Each of these steps compares mState and throws RepositoryException
 * when it is called out of order, and selectBranch returns the selector to ready.
 */
package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.impl.VersionManagerImpl;
import com.cyvonor.repository.versioncontrol.BranchSelector;

import java.util.Collection;
import java.util.Iterator;

public final class BranchSelectorImpl implements BranchSelector
{
    static final String RCS_ID =
        "$Id: BranchSelectorImpl.java,v 1.3 2004/03/25 00:47:20 asmith Exp $";
    
    /**
     * Current step of the sequence; each of the five sequence methods accepts only one value of
     * it.
     */
    private String mState;
    private VersionManager mVersionManager;
    /**
     * Objects found by getAllCheckedOutObjects and later checked in or unlocked; null until that
     * call.
     */
    private Collection mCheckedOutObjects;
    private String mBranchName;
    
    public BranchSelectorImpl(VersionManager aVersionManager, String aBranchName)
    {
        mState = STATE_READY;
        mVersionManager = null;
        mCheckedOutObjects = null;
        mBranchName = null;
        
        mVersionManager = aVersionManager;
        mBranchName = aBranchName;
    }
    
    public void checkInObjects() throws RepositoryException
    {
        if (mState.equals(STATE_CHECKED_CHECKOUT_OBJECTS))
        {
            if (mCheckedOutObjects != null)
            {
                // The kept objects are checked in together with an empty comment.
                mVersionManager.checkIn(mCheckedOutObjects, "");
            }
            mState = STATE_CHECKED_WORKSPACE_OBJECTS;
        }
        else
        {
            throw new RepositoryException(
                "Invalid state to call checkInObjects: " + mState + " should be: " +
                    STATE_CHECKED_CHECKOUT_OBJECTS);
        }
    }
    
    public Collection checkOtherConnections() throws RepositoryException
    {
        Collection ret = null;
        
        // A non-empty result leaves the state at ready, so the caller can have those connections
        // closed and then call this again.
        if (mState.equals(STATE_READY))
        {
            // The manager must be a VersionManagerImpl, or this cast throws ClassCastException;
            // the same holds in selectBranch and in both force methods.
            ret = (
            (VersionManagerImpl)mVersionManager)
            .getOtherConnectionsForUser();
            
            if (ret == null || ret.size() == 0)
                mState = STATE_CHECKED_CONNECTIONS;
        }
        else
        {
            throw new RepositoryException(
                "Invalid state to call checkOtherConnections: " + mState + " should be: " +
                    STATE_READY);
        }
        
        return ret;
    }
    
    public Collection getAllCheckedOutObjects() throws RepositoryException
    {
        if (mState.equals(STATE_CHECKED_CONNECTIONS))
        {
            mCheckedOutObjects = mVersionManager.getAllCheckedOutObjects();
            // When nothing is checked out, this goes straight to the state that selectBranch
            // needs; otherwise checkInObjects or unlockCheckedOutObjects must come next.
            if (mCheckedOutObjects == null || mCheckedOutObjects.size() == 0)
                mState = STATE_CHECKED_WORKSPACE_OBJECTS;
            else
                mState = STATE_CHECKED_CHECKOUT_OBJECTS;
        }
        else
        {
            throw new RepositoryException(
                "Invalid state to call getAllCheckedOutObjects: " + mState + " should be: " +
                    STATE_CHECKED_CONNECTIONS);
        }
        
        return mCheckedOutObjects;
    }
    
    public void selectBranch() throws RepositoryException
    {
        if (mState.equals(STATE_CHECKED_WORKSPACE_OBJECTS))
        {
            try
            {
                ( (VersionManagerImpl) mVersionManager).selectCurrentBranch(mBranchName);
            }
            catch (RepositoryException e)
            {
                throw e;
            }
            finally
            {
                // Runs on success and on failure, so a failed select also resets to ready, and the
                // sequence must restart with checkOtherConnections.
                mState = STATE_READY;
            }
        }
        else
        {
            throw new RepositoryException(
                "Invalid state to call selectBranch: " + mState + " should be: " +
                    STATE_CHECKED_WORKSPACE_OBJECTS);
        }
    }
    
    public void unlockCheckedOutObjects() throws RepositoryException
    {
        if (mState.equals(STATE_CHECKED_CHECKOUT_OBJECTS))
        {
            if (mCheckedOutObjects != null)
            {
                Iterator iter = mCheckedOutObjects.iterator();
                while (iter.hasNext())
                {
                    Persistable element = (Persistable)iter.next();
                    // If one unlock throws, the state is not advanced, and the objects already
                    // unlocked stay unlocked.
                    mVersionManager.unlock(element);
                }
            }
            mState = STATE_CHECKED_WORKSPACE_OBJECTS;
        }
        else
        {
            throw new RepositoryException(
                "Invalid state to call unlockCheckedOutObjects: " + mState + " should be: " +
                    STATE_CHECKED_CHECKOUT_OBJECTS);
        }
    }
    
    public String getState()
    {
        return mState;
    }
    
    /**
     * On success the state becomes checked connections whatever it was before, so
     * getAllCheckedOutObjects is the next call allowed; on failure the state is left unchanged.
     */
    public void forceNormalUserMode() throws RepositoryException
    {
        try
        {
            ( (VersionManagerImpl) mVersionManager).forceNormalUserMode();
            mState = STATE_CHECKED_CONNECTIONS;
        }
        catch (RepositoryException e)
        {
            throw e;
        }
        
    }
    
    /**
     * Makes the same state change as forceNormalUserMode and leaves the state unchanged when the
     * call throws.
     */
    public void forceSingleUserMode() throws RepositoryException
    {
        try
        {
            ( (VersionManagerImpl) mVersionManager).forceSingleUserMode();
            mState = STATE_CHECKED_CONNECTIONS;
        }
        catch (RepositoryException e)
        {
            throw e;
        }
    }
    
}
