package com.cyvonor.projectfile.repository;

import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

/**
 * A file kept in a project (such as an EJB's jar); its content lives in the repository's file
 * store under its repository path.
 */
public interface ProjectFile extends ProjectElement {

    /**
     * Declared to throw RepositoryException, so every caller must handle a failed lookup.
     */
    String getRepositoryPath() throws RepositoryException;
}
