package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.versioncontrol.TagArgument;

/**
 * The TagArgumentImpl implements {@link com.cyvonor.repository.versioncontrol.TagArgument}. 
 * It contains all necessary information to create a tag.
 */ 
public class TagArgumentImpl implements TagArgument
{
	private Persistable mPersistable;
	private String mVersionNumber;
	/**
	 * This is the constructor of the TagArgumentImpl class.
	 *
	 * @param persistable - Reference to the <code>Persistable</code> object.
	 * @param versionNumber - Version number of a given <code>Persitable</code> object, from which
	 * this <code>Persistable</code> object can be accessed in the version control system.
	 */
	public TagArgumentImpl(Persistable persistable, String versionNumber)
	{
		mPersistable	= persistable;
		mVersionNumber	= versionNumber;
	}
	/**
	 * This method is used to get the instance of the Persistable object.
	 *
	 * @return Persistable - The instance to a <code>Persistable</code> object.
	 */
	public Persistable getOjbect()
	{
		return mPersistable;
	}
	/**
	 * Gets the version number of the <code>Persistable</code> object.
	 *
	 * @return String Version number.
	 */
	public String getVersionNumber()
	{
		return mVersionNumber;
	}
	/**
	 * This method is used to set an instance of the Persistable object. 
	 *
	 * @param mPersistable - Reference to the <code>Persistable</code> object.
	 */
	public void setObject(Persistable mPersistable)
	{
		this.mPersistable = mPersistable;
	}
	/**
	 * This method is used to set version number for a <code>Persistable</code> object.
	 *
	 * @param mVersionNumber - Version number.
	 */
	public void setVersionNumber(String mVersionNumber)
	{
		this.mVersionNumber = mVersionNumber;
	}
}
