package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

import java.util.Vector;

/**
 * Interface with additional APIs to support Project ACL
 */
public interface RepositoryControllerClient52 extends RepositoryControllerClient  
{

    /**
     * Retrieve the list of branches(packages), and their associated ACL information 
     */
    public Vector getBranchesACLInfos() throws RepositoryException;
    
    /**
     * Update the branches(package) with their associated ACLInfos
     */
    public void updateBranchesACLInfos(Vector aclInfos) throws RepositoryException;
    
    /**
     * Reconnect the JNDI context
     * @param repositoryName if not null, then this API will attempt to reconnect to that specific name
     * @param user
     * @param persistable
     * @param password
     * @throws RepositoryException
     */
    public void reconnect(String repositoryName, String user, Persistable persistable, String password)
        throws RepositoryException;

    /**
     * Ping the JNDI context
     * @throws RepositoryException
     */
    public long ping() throws RepositoryException;


}
