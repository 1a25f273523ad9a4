package com.cyvonor.connector.codegen.common;

import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.ISection;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.cme.ProcessingNode;

/**
 * The project information of a connector: where its link is deployed (project, deployment,
 * environment, logical host, integration server, collaboration and the external system, the
 * "component"). Connectors hand it to their runtime as the ProjectInfo configuration, where
 * AppConfigUtil.getExternalSystemId reads EnvironmentName, LogicalHostName and ComponentName.
 */
public class ProjectInfoUtil {

    /** Name of the configuration section that holds the parameters. */
    public static final String SECTION = "ProjectInfo";

    /**
     * Passed as the parameter type to createParameter for every value.
     */
    private static final short STRING = 2;

    private final String projectName;

    private final String deploymentName;

    private final String environmentName;

    private final String logicalHostName;

    private final String integrationServerName;

    private final String collaborationName;

    /**
     * Not set by the constructor; it stays null, written as an empty ComponentName, until
     * setExternalName is called.
     */
    private String externalName;

    public ProjectInfoUtil(ProjectDeployment projectDeploy, ProcessingNode partnerNode) throws Exception {
        projectName = projectDeploy.getParentProject().getName();
        deploymentName = projectDeploy.getName();
        environmentName = projectDeploy.getEnvironment().getName();
        // The cast requires the partner node to be deployed on an integration server in this
        // environment; a null result fails on the next line.
        IntegrationServer is = (IntegrationServer) projectDeploy.getDeployedElement(partnerNode, projectDeploy.getEnvironment());
        integrationServerName = is.getName();
        logicalHostName = is.getParentLogicalHost().getName();
        collaborationName = partnerNode.getName();
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    /** A new configuration holding the project information. */
    public IConfiguration getProjectInfo() {
        // Each call builds a new configuration, so a later setExternalName shows only in
        // configurations built afterwards.
        IConfiguration cfg = Factory.getConfiguration();
        cfg.setName(SECTION);
        ISection s = cfg.createSection(SECTION);
        add(s, "ProjectName", projectName);
        add(s, "DeploymentName", deploymentName);
        add(s, "EnvironmentName", environmentName);
        add(s, "LogicalHostName", logicalHostName);
        add(s, "IntegrationServerName", integrationServerName);
        add(s, "CollaborationName", collaborationName);
        add(s, "ComponentName", externalName);
        return cfg;
    }

    private static void add(ISection s, String name, String value) {
        IParameter p = s.createParameter(name, STRING);
        // Null values become empty strings, so every parameter is always present.
        p.setValue(value == null ? "" : value);
    }
}
