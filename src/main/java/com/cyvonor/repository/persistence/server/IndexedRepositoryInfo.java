package com.cyvonor.repository.persistence.server;

import com.cyvonor.repository.versioncontrol.VersionInfo;

/**
 * IndexedRepositoryInfo is a interface from which a implementation can be 
 * obtained.
 */

public interface IndexedRepositoryInfo
{
	/** 
	 * Revision information. 
	 */
        public static final String RCS_ID = "$Id: IndexedRepositoryInfo.java,v 1.8 2003/06/19 01:21:56 devuser1 Exp $" ;
	/** 
	 * returns the classname alias that is stored in the index.
	 */
	public String getClassNameAlias();

	/** 
	 * returns name that is stored in index 
	 */
	public String getName();

	/** 
	 * returns the description that is stored in the index 
	 */
	public String getDescription();

	/** 
	 * returns the owner oid that is stored in the index 
	 */
	public String getOwnerOID();

	/** 
	 * gets the acl information that is stored in the index.
	 */
	public String getACLInfo();

	/** 
	 * gets the data that is stored in the index.
	 */
	public byte[] getData();

	/** 
	 * checks if the data is set.
	 */
	public boolean isDataSet();

	/** 
	 * sets the data into the index 
	 */
	public void setData(byte[] data); 

	/**
	 * Version Information
	 */
	public VersionInfo getVersionInfo();
	/**
	 * sets the Version Information.
	 */
	public void  setVersionInfo(VersionInfo versionInfo);
}
