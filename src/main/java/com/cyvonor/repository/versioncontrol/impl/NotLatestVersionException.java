package com.cyvonor.repository.versioncontrol.impl;

/**
 * the NotLatestVersionException class is an Exception class , which is designated to hold
 * the LatestVersion number of a file in the Repository.
 *
 * <br>NotLatestVersionException extends Exception
 */ 
public class NotLatestVersionException extends Exception
{
	static final String RCS_ID = "$Id: NotLatestVersionException.java,v 1.8 2003/09/11 01:07:46 devuser2 Exp $";
	private String latestVersion = null;
	/**
	 * This is the constructor of NotLatestVersionException 
	 *
	 * @param message - message of the exception
	 * @param version - latest version number of the file
	 */
	public NotLatestVersionException(String message, String version)
	{
		super(message);
		latestVersion = version;
	}
	/**
	 * This method is used to return the latest version number of the file.
	 * @return String - Latest version of the file in the repository 
	 */
	public String getLatestVersion()
	{
		return latestVersion;
	}
}
