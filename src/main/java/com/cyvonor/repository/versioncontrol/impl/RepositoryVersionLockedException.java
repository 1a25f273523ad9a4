package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;

/**
 * This class holds all the information when a file is locked by another user. 
 */ 
public class RepositoryVersionLockedException extends RepositoryServerException 
{
	static final String RCS_ID = "$Id: RepositoryVersionLockedException.java,v 1.13 2003/09/11 01:07:46 devuser2 Exp $";
	
	private String latestVersion	= null;
	private String lockedUser		= null;
	/**
	 *Constructor for the RepositoryVersionLockedException object.
	 * 
	 * @param message Exception message.
	 * @param version Latest version of the file.
	 * @param user	  Name of the user who has locked the file.
	 */
	public RepositoryVersionLockedException(String message, String version, String user)
	{
		super(message);
		latestVersion	= version;
		lockedUser		= user;
	}
	/**
	 * This method is used to get LatestVersion. 
	 * 
	 * @return String - LatestVersion 
	 */
	public String getLatestVersion()
	{
		return latestVersion;
	}
	/**
	 * This method is used to get the locked user name.
	 * 
	 * @return String - Locked user name
	 */
	public String getLockedUser()
	{
		return lockedUser;
	}
}
