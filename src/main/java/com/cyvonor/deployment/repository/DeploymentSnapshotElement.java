/*
 * Declares the accessors for one entry in a deployment snapshot map. The entry covers the
 * persisted object it points to, that object's id, a version number, a tag name and a comment,
 * each with a getter and a setter. Every accessor can fail with RepositoryException.
 */
package com.cyvonor.deployment.repository;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

public interface DeploymentSnapshotElement {
    static final String RCS_ID = "$Id: DeploymentSnapshotElement.java,v 1.2 2005/07/22 17:46:18 relbot Exp $";

    
    Persistable getSnapshotElement() throws RepositoryException;
    void setSnapshotElement(Persistable persistable) throws RepositoryException;
      
    String getSnapshotElementId() throws RepositoryException;
    void setSnapshotElementId(String id) throws RepositoryException;
    
    String getVersionNumber() throws RepositoryException;
    void setVersionNumber(String version) throws RepositoryException;
    
    String getTagName() throws RepositoryException;
    void setTagName(String name) throws RepositoryException;
    
    String getComment() throws RepositoryException;
    void setComment(String comment) throws RepositoryException;
    
    /**
     * The name is read-only here; unlike the other properties it has no setter in this interface.
     */
    String getName() throws RepositoryException;
    
}
