/*
 * Version-control operations on Persistable objects: check-out for read or write, check-in with a
 * comment, saving to and clearing the workspace, labels and tags, history, prior and latest
 * versions, branches, and queries about checked-out or new objects and logged-in users. Every
 * method may raise RepositoryException. The string constants are operation names that do not
 * always match the methods; for example MAKE_AS_LATEST_VERSION is makeAsLatestVersion while the
 * method is makeAsLatest, and GET_BRANCHES is getBranches while the method is getAllBranches.
 */
package com.cyvonor.repository.persistence;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.BranchSelector;

import java.util.Collection;
import java.util.Map;

public interface VersionManager
{
	static final String GET_PRIOR_VERSION = "getPriorVersion";
	static final String MAKE_AS_LATEST_VERSION = "makeAsLatestVersion";
	static final String CLEAR_WORKSPACE = "clearWorkspace";
	static final String CREATE_BRANCH = "createBranch";
	static final String GET_BRANCHES = "getBranches";
	static final String GET_CURRENT_BRANCH = "getCurrentBranch";
	static final String SELECT_BRANCH = "selectBranch";
	/**
	 * These names, the two mode names and VERSION_NOT_ON_BRANCH have no method of the same purpose
	 * in this interface.
	 */
	static final String GET_OTHER_CONNECTIONS_FOR_USER = "getOtherConnectionsForUser";
	static final String FORCE_NORMAL_USER_MODE = "normalUserMode";
	static final String FORCE_SINGLE_USER_MODE = "singleUserMode";
	static final String VERSION_NOT_ON_BRANCH = "versionNotExistOnBranch";

    static final String GET_ALL_NEW_OBJECTS="getAllNewObjects";
    static final String REMOVE_NEW_OBJECT_FROM_WORKSPACE="removeNewObjectFromWorkspace";
    static final String TAG = "tag";
	/**
	 * checkIn is overloaded for a single object or a Collection, both with a comment.
	 */
	void checkIn(Persistable persistable,
				 String comment) throws RepositoryException;
	/**
	 * The read check-outs return a Persistable; one form takes a check-out path, another adds a
	 * uid, and checkOutForReadUsingTag takes a tag instead of a path.
	 */
	Persistable checkOutForRead(Persistable persistable, String checkOutPath) throws RepositoryException;

	Persistable checkOutForRead(Persistable persistable, String uid, String checkOutPath) throws RepositoryException; 

	/**
	 * Returns nothing, unlike the read check-outs.
	 */
	void checkOutForWrite(Persistable persistable) throws RepositoryException;

	Collection getHistory(Persistable persistable) throws RepositoryException;

	void saveToWorkspace(Persistable persistable) throws RepositoryException;
	void deleteFromWorkspace(Collection persistables) throws RepositoryException;
	/**
	 * label takes a Collection, while tag further down takes a Map; both return a Map.
	 */
	Map label(Collection persistables, String label) throws RepositoryException;

	void unlock(Persistable persistable) throws RepositoryException;

	Collection getAllCheckedOutObjects() throws RepositoryException;

	void checkIn(Collection persistables, String comment) throws RepositoryException;

	/**
	 * The no-argument form clears the whole workspace, while the overload below takes a single
	 * object.
	 */
	void clearWorkspace() throws RepositoryException;

	void clearWorkspace(Persistable persistable) throws RepositoryException;

	Persistable getPriorVersion(Persistable persistable, String version) throws RepositoryException;

	Persistable makeAsLatest(Persistable persistable, String version) throws RepositoryException;

	void createBranch(String branchName) throws RepositoryException;

	BranchInfo getCurrentBranch() throws RepositoryException;

	Collection getAllBranches() throws RepositoryException;

	BranchSelector getBranchSelector(String user) throws RepositoryException;

	void selectCurrentBranch(String branchName) throws RepositoryException;

    Collection getAllNewObjects() throws RepositoryException;
    
    void removeNewObjectFromWorkspace(Persistable persistable) throws RepositoryException;

    Map tag(Map uidMapToTag, String tag) throws RepositoryException;

    Persistable checkOutForReadUsingTag(Persistable persistable, String tag) throws RepositoryException; 	
    
    /**
     * The per-user queries identify the user by a plain string.
     */
    int getNumberOfCheckedOutObjects(String user) throws RepositoryException;
 
    boolean isUserLoggedIn(String user) throws RepositoryException;
    
}
