package com.cyvonor.codegen.framework.model;

import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.RunnableType;
import com.cyvonor.repository.Repository;

/**
 * This interface is used by the thread run to create the CodeGenFramework. If
 * the user wants to provide his own concrete implementation he can pass along
 * an implementation of this interface to the thread run
 */

public interface CodeGenFrameworkFactory {

	/**
	 * createCodeGenFramework takes repository, deploymentProfile and runnable in that order, which
	 * differs from the order its javadoc lists them.
	 */
	static final String RCS_ID = "$Id$";

	/**
	 * This method is used to create the code generation framework
	 * 
	 * @param repository
	 *            com.cyvonor.repository.Repository
	 * @param runnable
	 *            com.cyvonor.logicalhost.repository.RunnableType
	 * @param deploymentProfile
	 *            com.cyvonor.deployment.repository.ProjectDeployment
	 * @return com.cyvonor.codegen.framework.model.CodeGenFramework
	 */
	public com.cyvonor.codegen.framework.model.CodeGenFramework createCodeGenFramework(
					Repository repository, ProjectDeployment deploymentProfile,
					RunnableType runnable);
}
