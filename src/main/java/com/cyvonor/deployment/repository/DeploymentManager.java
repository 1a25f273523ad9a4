package com.cyvonor.deployment.repository;

import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * API for locating project deployments across the projects of a repository. Every lookup takes the
 * repository to search, so one manager instance can serve more than one repository.
 */
public interface DeploymentManager extends API {
    static final String RCS_ID = "$Id: DeploymentManager.java,v 1.5 2004/03/05 18:52:08 jdoe Exp $";

    static final String DEPLOYMENT_MANAGER_API_NAMESPACE = "DeploymentManager/";
    /**
     * System id under which this API is registered. It shares the namespace prefix that class
     * aliases use, so it must start with DEPLOYMENT_MANAGER_API_NAMESPACE.
     */
    static final String DEPLOYMENT_MANAGER_API_SYSTEM_ID = DEPLOYMENT_MANAGER_API_NAMESPACE + "SBYN04";

    /**
     * Get the ProjectDeploymentFactory for this API.
     */
    ProjectDeploymentFactory getProjectDeploymentFactory()
        throws RepositoryException;

    /**
     * retreive Project Deployment -- traverses projects under project repo
     */
    ProjectDeployment getProjectDeployment(String projDepName, String projectName, Repository repo)
        throws RepositoryException;
        
    /**
     * retreive Project Deployment -- traverses projects under project repo
     * doesnt assume single project name .. searches as per project path
     * path from Projects folder
     */
    ProjectDeployment getProjectDeploymentWithPrjTraversal(String projDepName, String projectPath, Repository repo)
        throws RepositoryException;

    /**
     * retreive All ProjectDeployments marked as Active
     */
    Collection getActiveProjectDeployments(Repository repo)
        throws RepositoryException;

    /**
     * retreive ProjectDeployments marked as Active for a given Logical Host and Environment
     */
    Collection getActiveProjectDeployments(String logicalHostName, String environmentName, Repository repo)
        throws RepositoryException;

    /**
     * retreive All ProjectDeployments ( both Active and Inactive )
     */
    Collection getAllProjectDeployments(Repository repo)
        throws RepositoryException;
        
    /** retreive All ProjectDeployments ( both Active and Inactive )
     *  & the SubProjDeps in these ProjDeps
     */
    Collection getAllProjectDeploymentsInclSubProjDeps(Repository repo)
        throws RepositoryException;

    /**
     * retreive All ProjectDeployments ( both Active and Inactive ) for a given Logical Host 
     * and Environment
     */
    Collection getAllProjectDeployments(String logicalHostName, String environmentName, Repository repo)
        throws RepositoryException;
        
    /**
     * RetrieveAll ProjectDeployments ( both Active and Inactive ) for a given Logical Host
     * and Environment & the SubProjDeps in these ProjDeps
     */
    Collection getAllProjectDeploymentsInclSubProjDeps(String logicalHostName, String environmentName, Repository repo)
        throws RepositoryException;

    
}
