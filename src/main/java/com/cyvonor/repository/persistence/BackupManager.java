/*
 * Declares backup of stored objects, with or without their products, into a directory path, and
 * restore from such a path; each may raise RepositoryException.
 */
package com.cyvonor.repository.persistence;

import com.cyvonor.repository.RepositoryException;

public interface BackupManager
{
    static final String RCS_ID = "$Id: BackupManager.java,v 1.3 2003/04/24 22:32:12 jdoe Exp $";

	public void backupObjects(String directoryPath ) throws RepositoryException ;

	public void backupObjectsAndProducts(String directoryPath ) throws RepositoryException ;
	
	public void restore(String directoryPath) throws RepositoryException;
	
}
