package com.cyvonor.repository.versioncontrol;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
  * Provides supports to select branches. It also contains
  * several handlers for application to handle different user situations.
  */
public interface BranchSelector
{
    /**
     * This is a version control keyword string, inherited by every implementation.
     */
    static final String RCS_ID = 
        "$Id: BranchSelector.java,v 1.2 2004/03/10 22:55:12 jdoe Exp $";

    /**
     * These are the steps of a branch switch, in order. checkOtherConnections() moves READY to
     * CHECKED_CONNECTIONS. getAllCheckedOutObjects() then moves to CHECKED_WORKSPACE_OBJECTS, or
     * to CHECKED_CHECKOUT_OBJECTS if objects are still checked out. From there, checkInObjects()
     * or unlockCheckedOutObjects() moves to CHECKED_WORKSPACE_OBJECTS. selectBranch() returns to
     * READY. Calling any step in the wrong state throws RepositoryException.
     */
    static final String STATE_READY = "ready";    
    /**
     * Reached from READY only when no other connections were found. getAllCheckedOutObjects()
     * requires this state. Both force methods also set it directly.
     */
    static final String STATE_CHECKED_CONNECTIONS = "checkedConnections";    
    /**
     * The user still has checked-out objects. The next call must be checkInObjects() or
     * unlockCheckedOutObjects().
     */
    static final String STATE_CHECKED_CHECKOUT_OBJECTS = "checkedCheckOutObjects";
    /**
     * No checked-out objects remain. This is the only state in which selectBranch() is accepted.
     */
    static final String STATE_CHECKED_WORKSPACE_OBJECTS = "checkedWorkspaceObjects";
    /**
     * Listed as one of the values getState() can return.
     */
    static final String STATE_STARTED_SELECT = "startedSelect";

    /**
      * returns a collection of user connections that this user have
      * if this user have exclusive access on a branch, this collection
      * will be zero-sized. The caller must disconnect all the user 
      * connections that this user have before calling selectBranch()
      * otherwise the caller will receive an Exception saying it 
      * cannot continue to select the branch. The application can 
      * display a message to the user and allow the user to change
      * the branch again, or exit the client.
      *
      * @return a collection of user connections that this user have
      * @exception RepositoryException if any error happen
      * @see #getAllCheckedOutObjects
      */  
    Collection checkOtherConnections() throws RepositoryException;
    
    /**
      * returns a collection of checked out objects that this user have
      * if this user have exclusive access on a branch, this collection
      * will be zero-sized. The caller must check in all the objects 
      * that this user have before calling selectBranch()
      * otherwise the caller will receive an Exception saying it 
      * cannot continue to select the branch. The application can 
      * display a message to the user and allow the user to change
      * the branch again, or exit the client. 
      *
      * @return collection of checked out objects
      * @exception RepositoryException if any error happen
      * @see #checkOtherConnections
      */
    Collection getAllCheckedOutObjects() throws RepositoryException;

    /**
      * unlock the the locked objects that is check out. These object
      * must be unlocked to that other user can check them in.
      *
      * @exception RepositoryException if any error happen
      * @see #checkInObjects
      */
    void unlockCheckedOutObjects() throws RepositoryException;

    /**
      * if caller wants to check in all the objects that this user
      * has checked out. Say user is changing workspace. Once 
      * check in all objects, this method will update their workspace info
      * to the old branch. When the caller actually change the branch
      * in selectBranch(), all objects in workspace will be point to
      * the new branch.
      *
      * @exception RepositoryException if any error happen
      * @see #getAllCheckedOutObjects
      * @see #unlockCheckedOutObjects
      * @see #selectBranch
      */
    void checkInObjects() throws RepositoryException;	

    /**
      * Actually makes the switch to select the new branch. The caller
      * must somehow check all the user connections and make sure no objects
      * are checked out before this has been executed.
      *
      * @see #checkOtherConnections
      * @see #checkInObjects
      * @see #unlockCheckedOutObjects
      * @see #getAllCheckedOutObjects
      */
    void selectBranch() throws RepositoryException;

    
    /**
      * one of the current states:(STATE_READY, STATE_CHECKED_CONNECTIONS,
      * STATE_CHECKED_CHECKOUT_OBJECTS, STATE_CHECKED_WORKSPACE_OBJECTS,
      * STATE_STARTED_SELECT)
      */
    String getState();

    /**
      * sets the verison manager to be in normal user mode, so other user
      * can connect and work on the same branch. 
      * Use with extreme care. 
      * 
      * If the repository cojntainer were in single user mode, other users
      * currently using the container will report no exception when they 
      * make a persistence call if not allowed. The user needs to determine
      * when to call go to normal mode at the application layer.	
      */
    void forceNormalUserMode() throws RepositoryException;
    /**
      * sets the verison manager to be in single user mode, so only this 
      * user can be connect and work on the same branch. 
      * Use with extreme care. 
      * 
      * If the cojntainer could not be in single user mode, (ie. there are other
      * user already connect or the branch is being used), it will throw exception.
      * User needs to determine when to call go to single user mode at the application
      * layer.
      */
    void forceSingleUserMode() throws RepositoryException;
}
