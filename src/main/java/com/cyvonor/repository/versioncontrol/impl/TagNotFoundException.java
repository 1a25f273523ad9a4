package com.cyvonor.repository.versioncontrol.impl;

/**
 * the TagNotFoundException class extends Exception 
 * and holds the version number for which a tag was not found.
 */ 
public class TagNotFoundException extends Exception
{
	static final String RCS_ID = "$Id: TagNotFoundException.java,v 1.7 2003/04/24 22:32:14 devuser4 Exp $";

	private String versionNumber = null;

	/**
	 * This is the constructor of the TagNotFoundException
	 *
	 * @param version - version number
	 */
	public TagNotFoundException(String version)
	{

		versionNumber = version;
	}

	/**
	 * This method returns the version number
	 *
	 * @return String - Version number
	 */
	public String getVersionNumber()
	{
		return versionNumber;
	}
}
