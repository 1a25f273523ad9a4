package com.cyvonor.deployment.repository;

import com.cyvonor.repository.RepositoryException;

/**
 * Pluggable factory for project deployments. The implementation class is chosen at run time from a
 * system property.
 */
public abstract class ProjectDeploymentFactory {
    static final String RCS_ID = "$Id: ProjectDeploymentFactory.java,v 1.2 2003/04/11 06:13:35 bjones Exp $";

    /**
     * creates a new instance using default System property keys, falls back to
     * internal defaults if not defined in properties. this lets us offer a
     * different factory implementation, if necessary.
     */
    public static ProjectDeploymentFactory newInstance()
            throws RepositoryException {
        // The lookup uses the system property named after this class. A null or empty value falls
        // back to the built-in implementation.
        ProjectDeploymentFactory ret = null;
        String factoryClassName = System.getProperty("com.cyvonor.deployment.repository.ProjectDeploymentFactory");

        if (factoryClassName == null || factoryClassName.equals("")) {
            factoryClassName = "com.cyvonor.deployment.repository.impl.ProjectDeploymentFactoryImpl";
        }

        // Class.forName plus newInstance needs a public no-argument constructor. Any failure,
        // including a failed cast, is wrapped in a RepositoryException that names the class.
        try {
            ret = (ProjectDeploymentFactory) Class.forName(factoryClassName)
                    .newInstance();
        } catch (Exception e) {
            throw new RepositoryException("Unable to use " + factoryClassName + " as factory: " + e.getMessage(), e);
        }

        return ret;
    } // newInstance()

    protected ProjectDeploymentFactory() {
    }

    public abstract ProjectDeployment createProjectDeployment(String defName)
        throws RepositoryException;
}
