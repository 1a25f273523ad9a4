/*
 * Admin operations against a repository server: fetch a snapshot of its state, or remove a session
 * by its id. Each name constant tells a request which of the two operations to run.
 */
package com.cyvonor.repository.admin;

import com.cyvonor.repository.RepositoryException;

public interface RepositoryAdminManager {
    String RCS_ID = "$Id: RepositoryAdminManager.java,v 1.3 2005/07/22 17:45:32 release Exp $";

    public final static String GET_INFO_METHOD_NAME = "getRepositoryAdminInfo";
    public final static String REMOVE_SESSION_METHOD_NAME = "removeSession";

    public RepositoryAdminInfo getRepositoryAdminInfo() throws RepositoryException;
    public void removeSession(String aSessionId) throws RepositoryException;
}
