package com.cyvonor.repository.versioncontrol;

import com.cyvonor.repository.persistence.client.Persistable;

/**
  * Interface for tagging argument
  */
public interface TagArgument 
{
	/**
	 * Gets the Persistable object
	 *
	 * @return Persistable object
	 * @see #setObject
	 */
	Persistable getOjbect(); 
	/**
	 * Gets the version number
	 *
	 * @return Version number in string format
	 * @see #setVersionNumber
	 */
	String getVersionNumber();

	/**
	 * Sets the persistable object
	 *
	 * @param object persistable object
	 * @see #getOjbect()
	 */
	void setObject(Persistable object);
	/**
	 * Sets the version number for this persistable object
	 *
	 * @param versionNumber - String containing version number
	 * @see #getVersionNumber
	 */
	void setVersionNumber(String versionNumber);
}
