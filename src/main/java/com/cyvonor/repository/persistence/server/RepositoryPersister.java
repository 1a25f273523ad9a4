package com.cyvonor.repository.persistence.server;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.util.Collection;

/**
 * RepositoryPersister interface specifies the functionality that needs to be provided
 * by anything implementing this interface. 
 * You can provide your 
 * own implementation to the Repository Controller through which the objects are persisted.
 * The operations should throw a RepositoryServerErrorException in case the 
 * operation encoutered a problem. This error is converted to a ServerError
 * and is propagated to the clients and RepositoryError.
 * The RepositoryServerError is setup in RequestResponseInfo that is passed into each
 * of the methods provided in the Persister.
 *
 * Each of the methods in this interface takes a workspace and a RequestResponseInfo.
 * When a checkout request is being made and the object exists it should be retrieved 
 * from the workspace into the RequestResponseInfo that is passed into the persister.
 *
 * The persister is responsible 
 * if it supports only one workspace than throwning an exception if the workspace is not known.
 * Likewise the persister should handle the case if only version control is enabled 
 * and versioning information is extracted the RequestResponseInfo.
 */

public interface RepositoryPersister
{
	/** 
 	 * Revision Info.
	 */
	public static final String RCS_ID = "$Id: RepositoryPersister.java,v 1.23 2005/07/22 17:45:35 builder Exp $" ;
	/**
 	 * Add Intrinsic properties for an existing object.
	 * @param workspace - The workspace into which the object has to be stored
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties filled in.
	 */
	public void addIntrinsicProperties(
			String workspace, RequestResponseInfo requestResponseInfo);

	/**
 	 * Creates a Repository Object.
	 * @param workspace - The workspace into which the object has to be stored
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties and object details filled in.
	 */
	public void create(String workspace, RequestResponseInfo requestResponseInfo);

	/**
 	 * Updates a Repository Object. If not present will throw an exception.
	 * @param workspace - The workspace into which the object has to be stored
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties and received object details filled in.
	 */
	public void update(String workspace, RequestResponseInfo requestResponseInfo);

	/**
 	 * Deletes a Repository Object.
	 * @param workspace - The workspace from which the object has to be deleted.
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties filled in.
	 */
	public void delete(String workspace, RequestResponseInfo requestResponseInfo);

	/**
	 * Retrieves a Repository Object.
	 * versionInfo  is filled in will not fill the detailed information. 
	 * @param workspace - The workspace from which the object has to be retrieved.
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties and versionInfo filled in.
	 */
	public void get(String workspace, RequestResponseInfo requestResponseInfo);

	/**
 	 * Retireives the VersionInfo from the workspace
	 * @param workspace - The workspace from which the object has to be retrieved.
	 * @param vcArgument - vcArgument which contains Oid/name & VersionInfo.
	 * @returns VersionInfo - Version Ifno from the Workspace.
	 */
	public VersionInfo getVersionInfoFromWorkspace(String workspace,VCArgument vcArgument)
			throws RepositoryServerException ;
	
	/**
 	 * Retrieves the History of a given Object.
	 * @param workspace - The workspace from which the object has to be retrieved.
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties filled in.
	 */
	public Collection getHistory(String workspace, RequestResponseInfo requestResponseInfo);
	
	/**
 	 * Labels a given object.
	 * @param workspace - The workspace in which the object is to be labelled.
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties and vcArgument filled in.
	 */
	public void label(String workspace, RequestResponseInfo requestResponseInfo) 
		throws RepositoryServerException; 

	/**
 	 * Unlocks a Repository Object.
	 * @param workspace - The workspace in which the object is to be unlocked.
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties filled in.
	 */
	public void unlock(String workspace, RequestResponseInfo requestResponseInfo) 
		throws RepositoryServerException;

	/**
 	 * Gets the list of all check out objects inside a workspace.
	 * @param workspace - The workspace from which objects are to be retireved.
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties  and vcArgument filled in.
	 */
	public Collection getAllCheckedOutObjects(String workspace, RequestResponseInfo requestResponseInfo) 
		throws RepositoryServerException;
		
	/**
 	 * Gets the Filenames matching the given pattern.
 	 * The Filename is the fullFileName of the XML Objects that exist in the workspace.
	 * @param workspace - The workspace from which objects are to be retireved.
	 * @param pattern -  The regular expression pattern matching the Filename of the objects
	 * @param requestResponseInfo The serializable information with the 
	 *		object intrinsic properties  and vcArgument filled in.  
	 *		Only the fileManagerObject is to be filled i.e the filename relative or absolute filename
	 *		of the particular object.
	 */
	public Collection getFileNames(String workspace,String pattern, RequestResponseInfo requestResponseInfo)
		throws RepositoryServerException;		
}
