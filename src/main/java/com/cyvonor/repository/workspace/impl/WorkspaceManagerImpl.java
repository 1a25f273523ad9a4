/*
 * Implements WorkspaceManager by building a new WorkspaceImpl from the base path and user name on
 * every call, with no caching.
 */
package com.cyvonor.repository.workspace.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.workspace.Workspace;
import com.cyvonor.repository.workspace.WorkspaceManager;

public class WorkspaceManagerImpl implements
    WorkspaceManager {
	public static final String RCS_ID = "$Id: WorkspaceManagerImpl.java,v 1.11 2003/04/24 22:32:14 jdoe Exp $";
	
	public Workspace getDefaultWorkspace(String basePath,String userName) throws RepositoryServerException {

	    Workspace workspace = null;

	    // Each call returns a fresh instance, so two calls with the same arguments give distinct
	    // workspaces.
	    workspace = new WorkspaceImpl (basePath,userName);

        return workspace;
	}
}
