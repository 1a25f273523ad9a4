/*
 * Creates transaction contexts for a repository: a new request always gets a fresh context, while
 * the default context is built once, filled from the server's check-out list, stored on the
 * RepositoryImpl and reused by later calls.
 */
package com.cyvonor.repository.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryTransactionContext;
import com.cyvonor.repository.RepositoryTransactionContextFactory;

/**
 * Build a RepositoryTransactionContext on a Repository instance
 */
public class RepositoryTransactionContextFactoryImpl
	extends RepositoryTransactionContextFactory
{
	String RCS_ID = "$Id: RepositoryTransactionContextFactoryImpl.java,v 1.2 2003/06/28 00:24:49 mlee Exp $";
	
	public RepositoryTransactionContext createRepositoryTransactionContext(Repository rep) throws RepositoryException
	{
		return new RepositoryTransactionContextImpl(rep);
	}

	/**
	 * lazily create the repository's default context, filled with the server's check-out list
	 */
	public synchronized RepositoryTransactionContext getDefaultRepositoryTransactionContext(Repository rep)
		throws RepositoryException
	{
		// The repository passed in must be a RepositoryImpl, or this cast throws
		// ClassCastException.
		RepositoryImpl repImpl = (RepositoryImpl) rep;
		if(repImpl.getDefaultTransactionContext()==null)
		{
			RepositoryTransactionContextImpl rTxn = new RepositoryTransactionContextImpl(rep);
			// If loading the check-out list throws, the context is never stored, so the next call
			// tries again.
			rTxn.constructCheckOutListFromServer();
			repImpl.setDefaultTransactionContext(rTxn);
		}
		return repImpl.getDefaultTransactionContext();
	}
}
