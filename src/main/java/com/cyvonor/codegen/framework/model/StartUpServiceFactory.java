package com.cyvonor.codegen.framework.model;

/**
 * This interface is a way get startup service. Codelets can get starup services
 * from here
 */
public interface StartUpServiceFactory extends java.io.Serializable {

	/**
	 * Called per deployment, framework and integration server. It returns an untyped Collection of
	 * services.
	 */
	public java.util.Collection createStartUpServices(
		com.cyvonor.deployment.repository.ProjectDeployment dp,
		CodeGenFramework framework,
		com.cyvonor.logicalhost.repository.IntegrationServer is)
		throws StartServiceException;
}
