package com.cyvonor.repository.persistence.server;

import com.cyvonor.repository.persistence.RepositoryServerException;

/**
 * RepositoryIndexLoader is a interface for loading or creating the repository
 * index.  This is optional functionality that may be implemented.
 *
 */
public interface RepositoryIndexLoader
{
	/** 
	 * Revision Id 
	 */
        public static final String RCS_ID = "$Id: RepositoryIndexLoader.java,v 1.7 2003/04/24 22:32:13 devuser2 Exp $" ;
	/**
	 * Loads the whole repository index.
	 * @throws RepositoryServerException - If the operation fails
	 */
	public void loadRepositoryIndex() throws RepositoryServerException;

	/**
	 * loads the Repository index.
	 * @param lookupLocation  The directory where the search is done. If null,
	 *		then the baseDirectoryName is passed.
	 * @param searchAllLocations if true the subdirectories are searched. If false,
	 *		The subdirectories are not searched include.
	 * @throws RepositoryServerException - If the operation fails.
	 */
	public void loadRepositoryIndex(String lookupLocation, boolean searchAllLocations) throws
				RepositoryServerException;
	/**
	 * loads the Index Info.
	 * @param fileName -  The name of the file whose info is to be loaded.
	 * @param indexBuffer - If not null, then the buffer is loaded and 
	 *		not the object that is created in the index.
	 * @throws RepositoryServerException - If the operation fails.
	 */
	public void loadIndexInfo(String fileName, StringBuffer indexBuffer)
		throws RepositoryServerException;
}
