/*
 * Builds the two metadata objects for one deployment: connectivity-map metadata and
 * deployment-plan metadata, each from its own helper. createMetaDataObjects creates both helpers
 * from the deployment, repository and framework fields as they stand at call time. It returns them
 * in a HashMap keyed by the CM_FILE_NAME and DP_FILE_NAME paths. The setters can swap the
 * deployment or repository between calls, and the next call picks up the new values. A repository
 * or code-generation failure in either helper is logged and rethrown as MetaDataCreationException,
 * so callers see one exception type.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDDeploymentPlan;
import com.cyvonor.codegen.framework.metadata.MDEMMetaData;
import com.cyvonor.codegen.framework.metadata.base.MetaDataCreationException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataGeneratorCodelet;
import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.frameworkImpl.metadata.util.ConnectivityMapMetaDataHelper;
import com.cyvonor.codegen.frameworkImpl.metadata.util.DeploymentPlanMetaDataHelper;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class EMConnectivityMapGeneratorCodelet implements MetaDataGeneratorCodelet
{
	/**
	 * Key under which the connectivity-map metadata is stored in the map returned by
	 * createMetaDataObjects.
	 */
	public static final String CM_FILE_NAME	= "em/EM_ConnectivityMap.xml";
	/**
	 * Key under which the deployment-plan metadata is stored in the same result map.
	 */
	public static final String DP_FILE_NAME	= "em/DeploymentPlan.xml";
	
	protected Deployable 			deployable;
	protected ProjectDeployment 	deployment;
	protected Repository 			repository;
	protected CodeGenFramework 		framework = null;
	
	private static Logger	logger 			= null;
	private static boolean 	isDebugEnabled 	= false;
	
	static {
		logger 			= Logger.getLogger(EMConnectivityMapGeneratorCodelet.class.getName());
		// The debug flag is read once when the class loads, so a later change to the logger level
		// does not update it.
		isDebugEnabled 	= logger.isDebugEnabled();
	}
	
	public EMConnectivityMapGeneratorCodelet(Deployable deployable, ProjectDeployment deployment, Repository repository, CodeGenFramework framework)
	{
		this.deployable 	= deployable;
		this.deployment 	= deployment;
		this.repository		= repository;
		this.framework		= framework;
	}
	
	public String getDebugName() 
	{
		return this.getClass().getName();
	}

	/**
	 * Returns the same deployable field as getDeployable.
	 */
	public Deployable getOwner() 
	{
		return deployable;
	}

	public HashMap createMetaDataObjects() throws MetaDataCreationException 
	{
		HashMap mdObjs 	= new HashMap(1);
		MDEMMetaData emmd = null;
		MDDeploymentPlan emdp = null;
		
		// Both helpers are built fresh on each call, so a setter called before this method takes
		// effect here.
		ConnectivityMapMetaDataHelper cmhelper 	= new ConnectivityMapMetaDataHelper(deployment, repository, framework);
		DeploymentPlanMetaDataHelper dphelper 	= new DeploymentPlanMetaDataHelper(deployment, repository, framework);
		try
		{
			// Both fetches share one try block: if the connectivity-map fetch fails, the
			// deployment plan is not fetched and no partial map is returned.
			emmd = cmhelper.getMDMetaData();
			emdp = dphelper.getMDMetaData();
		}
		catch (RepositoryException e)
		{
			logger.error("Unable to create MetaDataObject.", e);
			throw new MetaDataCreationException("Unable to create MetaDataObject.", e);
		}
		catch (CodeGenException e)
		{
			logger.error("Unable to create MetaDataObject.", e);
			throw new MetaDataCreationException("Unable to create MetaDataObject.", e);
		}
		
		// Whatever the helpers return is stored as is; java.util.HashMap accepts a null value, so
		// a null result would appear under its key rather than fail.
		mdObjs.put(CM_FILE_NAME, emmd);
		mdObjs.put(DP_FILE_NAME, emdp);
		return mdObjs;
	}

	public Deployable getDeployable()
	{
		return deployable;
	}

	public void setDeployable(Deployable deployable)
	{
		this.deployable = deployable;
	}

	public ProjectDeployment getDeployment()
	{
		return deployment;
	}

	public void setDeployment(ProjectDeployment deployment)
	{
		this.deployment = deployment;
	}

	public Repository getRepository()
	{
		return repository;
	}

	public void setRepository(Repository repository)
	{
		this.repository = repository;
	}

}
