/*
 * Declares a factory that returns the default Workspace for a base path and user name, and may
 * fail with RepositoryServerException.
 */
package com.cyvonor.repository.workspace;

import com.cyvonor.repository.persistence.RepositoryServerException;

public interface WorkspaceManager {
    public static final String RCS_ID = "$Id: WorkspaceManager.java,v 1.11 2003/04/24 22:32:14 jdoe Exp $";

	public Workspace getDefaultWorkspace(String basePath,String userName) throws RepositoryServerException;
}
