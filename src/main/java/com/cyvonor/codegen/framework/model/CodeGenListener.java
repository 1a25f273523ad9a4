/*
 * Callback interface through which a code generation run reports its progress. A CodeGenFramework
 * notifies the listeners added through addCodeGenListener. There are callbacks for each kind of
 * codelet being registered and for each stage's work. Start and finish callbacks bracket the run.
 * Every method returns void, so a listener can observe the run but cannot veto a stage.
 */
package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.metadata.base.MetaDataGeneratorCodelet;
import com.cyvonor.logicalhost.repository.IntegrationServer;

import java.io.File;

public interface CodeGenListener {

	public void processingStarted(final File applicationProject);

	public void validationCodeletRegistered(final ValidationCodelet validationCodelet);

	public void systemCodeletRegistered(final SystemCodelet systemCodelet);

	public void fileGeneratorCodeletRegistered(
					final FileGeneratorCodelet fileGeneratorCodelet);

	public void filePackagingCodeletRegistered(final PackagingCodelet packagingCodelet);

	public void packingCodegen(final PackagingCodelet packingCodegen);

	public void deploymentProfileMgrCodeletRegistered(
					final DeploymentProfileMgrCodelet deploymentProfileMgrCodelet);

	public void newFolderCreated(final CodeGenFileSystem.CodeGenFolder folder);

	public void validation(final ValidationCodelet validationCodelet);

	public void addJars(final SystemCodelet systemCodelet);

	public void addMetaObjects(final MetaDataGeneratorCodelet metaDataGeneratorCodelet);

	/**
	 * The pre, main and post callbacks each receive the same codelet. They mirror the
	 * preFileGeneration, generateFiles and postFileGeneration methods of FileGeneratorCodelet.
	 */
	public void preFileGeneration(final FileGeneratorCodelet fileGeneratorCodelet);

	public void fileGeneration(final FileGeneratorCodelet fileGeneratorCodelet);

	public void postFileGeneration(final FileGeneratorCodelet fileGeneratorCodelet);

	/**
	 * These three hooks match DeploymentProfileMgrCodelet's pre, generate and post deployment
	 * profile methods and receive the codelet being worked on.
	 */
	public void preDeploymentProfileGeneration(
					final DeploymentProfileMgrCodelet deploymentProfileMgrCodelet);

	public void deploymentProfileGeneration(
					final DeploymentProfileMgrCodelet deploymentProfileMgrCodelet);

	public void postDeploymentProfileGeneration(
					final DeploymentProfileMgrCodelet deploymentProfileMgrCodelet);

	/**
	 * javac and jar report on a folder, while ear and saveEarToRepository report on an integration
	 * server. So compile and jar events come per folder and EAR events per server.
	 */
	public void javac(final CodeGenFileSystem.CodeGenFolder folder);

	public void jar(final CodeGenFileSystem.CodeGenFolder folder);

	public void ear(final IntegrationServer integrationServer);

	public void saveEarToRepository(final IntegrationServer integrationServer);

	public void processingDone();

}
