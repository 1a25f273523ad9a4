/*
 * Declares a transaction over repository objects: single Persistable objects are checked out or
 * checked in, the checked-out ones can be listed, and commit with a version comment or rollback
 * ends the work, each call possibly throwing RepositoryException.
 */
package com.cyvonor.repository;

import com.cyvonor.repository.persistence.client.Persistable;

import java.util.List;

/**
 * Exposes the transaction contect completely to the outside world.
 */
public interface RepositoryTransactionContext {
	/**
	 * The revision id.
	 */
	static final String RCS_ID =
			"$Id: RepositoryTransactionContext.java,v 1.3 2003/06/30 20:58:19 jdoe Exp $";
	
	List getAllCheckedOutObjects() throws RepositoryException;
	
	void commit(String versionComment) throws RepositoryException;
	
	void rollback() throws RepositoryException;
	
	void checkout( Persistable aPersistable ) throws RepositoryException;
	
	void checkIn( Persistable aPersistable ) throws RepositoryException;
}
