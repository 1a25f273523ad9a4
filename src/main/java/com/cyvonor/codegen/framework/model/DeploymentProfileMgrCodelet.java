package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;

/**
 * Manages the DeploymentProfile (dd) for the deployable object.
 */
public interface DeploymentProfileMgrCodelet extends Codelet {

	static final String RCS_ID = "$Id: DeploymentProfileMgrCodelet.java,v 1.5 2005/08/16 18:52:03 relmgr Exp $";

	/**
	 * Describes a registered deployment profile template: its merged file name, type, and target
	 * server type with EJB and JCA versions.
	 */
	public static interface DPTemplateAttributes {

		public String getMergedFileName();

		public boolean isStandard();

		public String getTargetIntegrationServerType();

		public String getType();

		public String getTargetIntegrationServerEJBVersion();

		public String getTargetIntegrationServerJCAVersion();

	}

	/**
	 * In order to Prevent the complex interface changes to this module, this
	 * interface extends another interface
	 */
	public static interface DPTemplateAttributesExt extends DPTemplateAttributes {

		/**
		 * If this is true, then, CodeGen automatically places this file
		 * template in the META-INF folder in the carResult.
		 * 
		 * @return boolean -- true - put the generated file in META-INF folder
		 *         false - put the file in the root.
		 */
		public boolean isServerSpecificFileInMetaInfFolder();

	}

	/**
	 * This interface simplifies the interface provided to IS
	 */
	public static interface DeployedServiceAttributes {

		public String getClassName();

	}

	/**
	 * A caller holding only DeployedServiceAttributes needs an instanceof check to reach
	 * isStateful.
	 */
	public static interface ExtendedDeployedServiceAttributes extends
		DeployedServiceAttributes {

		public boolean isStateful();

	}

	/**
	 * Returns DeploymentProfileGenerator.MDBAttributes for the entry point. See
	 * isEntryPointToDeployedService.
	 */
	DeploymentProfileGenerator.MDBAttributes getEntryPointAttributes();

	/**
	 * @return boolean
	 */
	public boolean isEntryPointToDeployedService();

	/**
	 * Returns if the codelet represents a deployed service
	 */
	public boolean isDeployedService();

	/**
	 * The result may be an ExtendedDeployedServiceAttributes, which adds isStateful.
	 */
	public DeployedServiceAttributes getDeployedServiceAttributes();

	/**
	 * Will generate the appropriate dd and place them in the generateFiles
	 * folder
	 * 
	 * @param fileSystem
	 * @throws CodeGenException
	 */
	void generateDeploymentProfile(CodeGenFileSystem fileSystem)
		throws CodeGenException;

	/**
	 * This is invoked after mar packaging. This is necessary in order to do merging
	 * correctly. The codelet can append pieces to the packaged files and put them
	 * on cache
	 * 
	 * @param fileSystem
	 * @throws CodeGenException
	 */
	void postDeploymentProfileGeneration(CodeGenFileSystem fileSystem)
		throws CodeGenException;

	/**
	 * This is invoked before mar packaging. This is necessary in order to do merging
	 * correctly. The codelet can move pieces from the packaged files to the
	 * beforePackagingFiles folder in the codegen project
	 * 
	 * @param fileSystem
	 * @throws CodeGenException
	 */
	void preDeploymentProfileGeneration(CodeGenFileSystem fileSystem)
		throws CodeGenException;
}
