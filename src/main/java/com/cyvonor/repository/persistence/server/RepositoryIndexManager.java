package com.cyvonor.repository.persistence.server;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.PrintWriter;
import java.util.Map;

/**
 * RepositoryIndexManager is the interface that provides an index functionality to the 
 * repository. This interface can be implemented to provide any kind of indexing information
 * including databases.
 */

public interface RepositoryIndexManager
{
	/** 
	 * RCS Id
	 */
        public static final String RCS_ID = "$Id: RepositoryIndexManager.java,v 1.13 2005/07/22 17:45:35 builder Exp $" ;

	/**
	 * add takes the fields that IndexedRepositoryInfo exposes, plus the workspace and
	 * version-control argument.
	 */
	public void add(String name, String classAlias, String ownerOid, String description,
			String aclData, byte[] objectState,VersionInfo versionInfo,
			String workspace,VCArgument vcArgument);

	public void updateVersionInfo(String name,VersionInfo versionInfo,VCArgument vcArgument);

	/**
	 * When usePickedVersion is set, this selects which stored version is returned.
	 */
	public IndexedRepositoryInfo get(String name,boolean usePickedVersion);

	/**
	 * update takes the same fields as add except the workspace.
	 */
	public void update(String name, String classAlias, String ownerOid, String description,
				String aclData, byte[] objectState, VersionInfo versionInfo,
				VCArgument vcArgument);

	public void delete(String name);

	public Map getOwnedObjects(String objectOid, String className, boolean includeSubclass);

	public void buildIndex() throws RepositoryServerException;

	public void printIndex(PrintWriter pw) throws RepositoryServerException;
}
