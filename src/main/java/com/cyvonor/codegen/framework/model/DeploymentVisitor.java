/*
 * Driver contract for a deployment run. Setters supply the repository credentials, URL and root
 * location. loadRepository loads the repository, optionally through a given class loader.
 * traverseDeployment then processes a project's named deployment profile, using a
 * CodeGenFrameworkFactory to create the framework. getGeneratedEARFiles returns the EAR files.
 */
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.Project;

import java.io.File;

/**
 * represents a deployment Visitor
 */
public interface DeploymentVisitor {

	static final String RCS_ID = "$Id: DeploymentVisitor.java,v 1.4 2007/11/16 00:47:35 devfour Exp $";

	public void setRepositoryPassword(String repositoryPassword);

	public void setRepositoryUrl(String repositoryUrl);

	public void setRepositoryUser(String repositoryUser);

	public void setRootLocation(File rootLocation);

	public void loadRepository() throws com.cyvonor.repository.RepositoryException,
		CodeGenException;

	public void loadRepository(ClassLoader loader)
		throws com.cyvonor.repository.RepositoryException, CodeGenException;

	public void traverseDeployment(Project theProject,
					String deploymentProfileName,
					com.cyvonor.codegen.framework.model.CodeGenFrameworkFactory fwFactory)
		throws com.cyvonor.repository.RepositoryException, CodeGenException;

	public File[] getGeneratedEARFiles();
}
