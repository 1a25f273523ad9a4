/*
 * Stand-in for the designer shell's repository manager (the designer, a host, is not part of this
 * tree). The designer keeps the repository session the user logged in to; design-time code (the
 * WSDL and EJB code generators, the connector codelets) asks it for that session. Here the session
 * is the one set with setActiveRepository, none at first.
 */
package com.cyvonor.guirepositorymanager;

import com.cyvonor.repository.Repository;

public class GUIRepositoryManager {

    private static Repository activeRepository;

    /**
     * The designer's repository session, or null when the user is not logged in.
     */
    public static synchronized Repository getActiveRepository() throws GUIRepositoryManagerException {
        return activeRepository;
    }

    public static synchronized void setActiveRepository(Repository repository) {
        activeRepository = repository;
    }
}
