/*
 * Declares one mapping inside a project deployment: a Deployable paired with the
 * EnvironmentElement it is targeted at, plus a read-only id and name.
 */
package com.cyvonor.deployment.repository;

import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.RepositoryException;

public interface ProjectDeploymentElement {
    static final String RCS_ID = "$Id: ProjectDeploymentElement.java,v 1.3 2005/07/22 17:46:18 relbot Exp $";

    void setTargetEnvironmentElement(EnvironmentElement eve)
        throws RepositoryException;
    /**
     * DeploymentManagerImpl filters deployments by this value, counting only targets that are
     * LogicalHostElement instances whose parent logical host has the requested name.
     */
    EnvironmentElement getTargetEnvironmentElement()
        throws RepositoryException;

    void setDeployable(Deployable deployable)
        throws RepositoryException;
    Deployable getDeployable()
        throws RepositoryException;

    /**
     * The same kind of id that ProjectDeployment.getProjectDeploymentElementById takes as its
     * argument.
     */
    String getProjectDeploymentElementId()
        throws RepositoryException;

    String getName()
        throws RepositoryException;

}
