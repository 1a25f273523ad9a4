/*
 * Supplies the process-wide factory for transaction contexts: getInstance takes a class name from
 * a system property, falls back to a built-in default, loads that class once and caches it, and
 * subclasses create or look up contexts for a given Repository.
 */
package com.cyvonor.repository;

/**
 * This file provides factory classs to the transaction context. 
 */
public abstract class RepositoryTransactionContextFactory {
	/**
	 * The revision id.
	 */
	String RCS_ID = "$Id: RepositoryTransactionContextFactory.java,v 1.4 2003/07/10 18:29:44 cwhite Exp $";

	RepositoryTransactionContext sRCtx = null;
    static RepositoryTransactionContextFactory mTheInstance = null;
    
    /**
     * Synchronized so that concurrent first calls build only one instance; a failed load leaves
     * mTheInstance null, so the next call tries again.
     */
    public static synchronized RepositoryTransactionContextFactory getInstance() throws RepositoryException {
    	if ( mTheInstance == null ) {
    		String factoryClassName =
    				System.getProperty("com.cyvonor.repository.RepositoryTransactionContextFactory");

    		// An empty property value counts as unset.
    		if ( factoryClassName == null || factoryClassName.equals("") ) {
    			factoryClassName =
    					"com.cyvonor.repository.impl.RepositoryTransactionContextFactoryImpl";
    		}
    		
    		try {
    			mTheInstance = (RepositoryTransactionContextFactory) Class.forName(factoryClassName).newInstance();
    		}
    		catch ( Exception e ) {
    			throw new RepositoryException( "Unable to use " + factoryClassName + " as factory: " + e.getMessage(), e );
    		}
    	}
    	
    	return mTheInstance;
    }

	public abstract RepositoryTransactionContext createRepositoryTransactionContext( Repository aRepository ) throws RepositoryException;

	public abstract RepositoryTransactionContext getDefaultRepositoryTransactionContext( Repository aRepository ) throws RepositoryException;
}
