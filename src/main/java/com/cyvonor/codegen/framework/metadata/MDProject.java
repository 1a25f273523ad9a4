/*
 * Holds a project's name, path, deployment, environment, EAR name and connectivity maps, and nests
 * child projects under a parent to form a tree.
 */
package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * Holds eInsight Project MetaData.
 */
public interface MDProject extends MDVersion, 
                                    XMLElementConvertible {

    public String getName();

    public String getDeployment();

    public String getEnvironment();

    public String getProjectPath();

    public String getEarName();

    public MDConnectivityMap[] getConnectivityMaps();

    /**
     * Only the child list has a setter, so the parent link can only be read through this
     * interface.
     */
    public MDProject[] getSubProjects();

    public MDProject getParentProject();

    public void setName(String name);

    public void setDeployment(String deployment);

    public void setEnvironment(String environment);

    public void setProjectPath(String projectPath);

    public void setConnectivityMaps(MDConnectivityMap[] connectivityMaps);

    public void setSubProjects(MDProject[] subProjects);

    public void setEarName(String earName);
}
