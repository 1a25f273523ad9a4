package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentFactory;
import com.cyvonor.repository.RepositoryException;

/**
 * The built-in factory: a new deployment profile with a generated OID and the given name.
 */
public class ProjectDeploymentFactoryImpl extends ProjectDeploymentFactory {

    public ProjectDeploymentFactoryImpl() {
    }

    public ProjectDeployment createProjectDeployment(String defName) throws RepositoryException {
        // Each call builds a new profile. Nothing here checks that the name is not already used.
        return new ProjectDeploymentImpl(defName);
    }
}
