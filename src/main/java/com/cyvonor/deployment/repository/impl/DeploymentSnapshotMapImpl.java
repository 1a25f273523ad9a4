/*
 * Stores a snapshot's elements as a part-of collection and its comment and branch-created text as
 * part-of properties, each under its own string key. New elements are built by
 * createDeploymentSnapshotElement on the same persistable object with no name; that method makes
 * no add call, and addSnapshotElement is what places an element in the collection.
 */
package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.DeploymentSnapshotElement;
import com.cyvonor.deployment.repository.DeploymentSnapshotMap;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;

/**
 * A named snapshot of a deployment profile: the versions of the deployed objects at one time,
 * stored as part of the deployment.
 */
public class DeploymentSnapshotMapImpl extends DeploymentMarshalableImpl implements DeploymentSnapshotMap {

    /**
     * Keys the stored values are written and read under; getters and setters must use the same
     * key.
     */
    private static final String SNAPSHOT_ELEMENTS = "snapshotElements";
    private static final String COMMENT = "comment";
    private static final String SNAPSHOT_BRANCH_CREATED = "snapshotBranchCreated";

    public DeploymentSnapshotMapImpl() throws RepositoryException {
    }

    public DeploymentSnapshotMapImpl(Persistable persistable, String name) throws RepositoryException {
        super(persistable, name);
    }

    public DeploymentSnapshotElement createDeploymentSnapshotElement() throws RepositoryException {
        // Built on this map's persistable object with a null name, and not added to the collection
        // here.
        return new DeploymentSnapshotElementImpl(getPersistableRepositoryObject(), null);
    }

    public void addSnapshotElement(DeploymentSnapshotElement snapshotElement) throws RepositoryException {
        addPartOfValue(SNAPSHOT_ELEMENTS, snapshotElement);
    }

    public void removeSnapshotElement(DeploymentSnapshotElement snapshotElement) throws RepositoryException {
        // The Object cast fixes which removePartOfValue overload is called.
        removePartOfValue(SNAPSHOT_ELEMENTS, (Object) snapshotElement);
    }

    public Collection getSnapshotElements() throws RepositoryException {
        return getPartOfCollection(SNAPSHOT_ELEMENTS);
    }

    public String getComment() throws RepositoryException {
        // Cast to String, so the value stored under the key must be a String or null.
        return (String) getPartOfProperty(COMMENT);
    }

    public void setComment(String comment) throws RepositoryException {
        setPartOfProperty(COMMENT, comment);
    }

    public void setSnapshotBranchCreated(String snapshotBranchCreated) throws RepositoryException {
        setPartOfProperty(SNAPSHOT_BRANCH_CREATED, snapshotBranchCreated);
    }

    public String getSnapshotBranchCreated() throws RepositoryException {
        return (String) getPartOfProperty(SNAPSHOT_BRANCH_CREATED);
    }
}
