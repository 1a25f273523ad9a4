package com.cyvonor.deployment.repository;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * Named set of snapshot elements that belongs to a project deployment. Elements are created here
 * but only belong to the map once they are passed to addSnapshotElement.
 */
public interface DeploymentSnapshotMap {
    
    /**
     * Constructs a DeploymentSnapshotElement and the caller is responsible for
     * initializing all attributes of the element.
     * Use addSnapshotElement methods to add the element to this Snapshot map
     * @return the newly created DeploymentSnapshotElement
     * @throws RepositoryException Repository exception with error message.
     */
    DeploymentSnapshotElement createDeploymentSnapshotElement()
        throws RepositoryException;
    /**
     * Add a DeploymentSnapshotElement to this map
     * @param snapshotElement snapshot element to be added
     * @throws RepositoryException repository exception
     */
    void addSnapshotElement(
        DeploymentSnapshotElement snapshotElement)
        throws RepositoryException;
        
    /**
     * remove specific element from this map
     * @param snapshotElement snapshot element to be removed
     * @throws RepositoryException repository exception
     */
    void removeSnapshotElement(
        DeploymentSnapshotElement snapshotElement)
        throws RepositoryException;

        
    /**
     * Gets a collection of DeploymentSnapshotElements from this map
     * @return Collection of snapshot elements for this map
     */
    Collection getSnapshotElements()
        throws RepositoryException;
    /**
     * Returns a comment associated with this Snapshot map.
     */
    public String getComment()
        throws RepositoryException;
        
    /**
     * Set a comment for this Snapshot map.
     */
    public void setComment(String comment)
        throws RepositoryException;
        
    /**
     * retrieve the name for this Snapshot map
     */
    public String getName()
        throws RepositoryException;
        
    /**
     * Set the snapshot branch created value
     * @see #getSnapshotBranchCreated
     */
    public void  setSnapshotBranchCreated(String  snapshotBranchCreated)
         throws RepositoryException;
         
    /**
     * Returns the value stored by setSnapshotBranchCreated. It is kept as a String, not a boolean.
     */
    public String   getSnapshotBranchCreated()
 		throws RepositoryException;
    
    
}
