/*
 * Holds the indexed metadata for one repository object as the in-memory value kept in the index:
 * name, description, owner OID, ACL text, class-name alias and version info. The short constructor
 * delegates to the full one with null data, version and alias. The synchronized safeUpdate methods
 * replace fields under the object's lock, while the plain setters change single fields without
 * locking. toString returns only the name.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.server.IndexedRepositoryInfo;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.Serializable;

/**
 * IndexedRepositoryInfoImpl is an implementation of the IndexedRepositoryInfo interface.
 * The information is maintained indexed in memory for fast access by the framework.
 *
 *
*/
public final class IndexedRepositoryInfoImpl implements IndexedRepositoryInfo, Serializable, Cloneable {

	static final String RCS_ID = "$Id: IndexedRepositoryInfoImpl.java,v 1.11 2003/09/20 01:55:28 jvarughe Exp $";

	private VersionInfo mVersionInfo = null;
	private String mName = null;
	private String mDescription = null;
	private String mOwnerOID = null;
	private byte[] mData = null;
	private String mClassNameAlias = null;
	private String mACLInfo = null;

	public IndexedRepositoryInfoImpl() {
	}

	/**
	 * Leaves the data, version info and class-name alias null.
	 */
	public IndexedRepositoryInfoImpl(
		String pName,
		String pDescription,
		String pOwnerOID,
		String pACLInfo) {
		this(pName, pDescription, pOwnerOID, pACLInfo, null, null, null);
	}

	public IndexedRepositoryInfoImpl(
		String pName,
		String pDescription,
		String pOwnerOID,
		String pACLInfo,
		byte[] pData,
		VersionInfo pVersionInfo,
		String pClassNameAlias){

		mName = pName;
		mDescription = pDescription;
		mOwnerOID = pOwnerOID;
		mACLInfo = pACLInfo;
		mVersionInfo = pVersionInfo;
		mClassNameAlias = pClassNameAlias;

	}

	/**
	 * Assigns under the object's lock, so two synchronized updates cannot interleave; the
	 * class-name alias is left unchanged.
	 */
	public synchronized void safeUpdate(
		String pName,
		String pDescription,
		String pOwnerOID,
		String pACLInfo,
		byte[] pData,
		VersionInfo pVersionInfo) {

		mName = pName;
		mDescription = pDescription;
		mOwnerOID = pOwnerOID;
		mACLInfo = pACLInfo;
		mVersionInfo = pVersionInfo;

	}

	/**
	 * Takes the same lock as safeUpdate, so a version change cannot land in the middle of a full
	 * update.
	 */
	public synchronized void safeUpdateVersionInfo(VersionInfo pVersionInfo) {
		mVersionInfo = pVersionInfo;
	}

	public String getClassNameAlias(){
		return mClassNameAlias;
	}

	public void setClassNameAlias(String rvalue){
		mClassNameAlias = rvalue;
	}

	public String getName() {
		return mName;
	}

	public void setName(String rvalue) {
		mName = rvalue;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String rvalue) {
		mDescription = rvalue;
	}
	public String getOwnerOID(){
		return mOwnerOID;
	}

	public void setOwnerOID(String rvalue){
		mOwnerOID = rvalue;
	}

	public String getACLInfo(){
		return mACLInfo;
	}

	public void setACLInfo(String rvalue){
		mACLInfo = rvalue;
	}

	public byte[] getData(){
		return mData;
	}

	public void setData(byte[] rvalue){
	}

	public boolean isDataSet(){
		return false;
	}

	public VersionInfo getVersionInfo() {
		return mVersionInfo;
	}

	public void setVersionInfo(VersionInfo versionInfo) {
		mVersionInfo = versionInfo;
	}

	/**
	 * Returns null when no name was given, as with the no-argument constructor.
	 */
	public String toString() {
		return mName;
	}

}
