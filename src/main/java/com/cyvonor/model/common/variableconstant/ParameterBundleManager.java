package com.cyvonor.model.common.variableconstant;

import com.cyvonor.repository.RepositoryException;

/**
 * This interface represents the container of project variable bundle and environment constant bundle
 * definitions.
 *
 **/

public interface ParameterBundleManager extends com.cyvonor.repository.API
{
    /**
     * Fixed OID given to the manager object. getSystemID returns the same value.
     */
    public static final String PARAMETER_MANAGER_API_SYSTEM_ID = "ParameterManager/SBYN700";
    /**
     * Prefix of every alias written by ParameterBundleManagerImpl.ClassNameMapper, e.g.
     * "ParameterManager/EnvironmentConstantBundle". getClassName takes the text after the first
     * '/', so this must end with its only slash.
     */
    public static final String PARAMETER_MANAGER_API_NAMESPACE = "ParameterManager/";

    /**
     * In the implementation the new bundle is not registered here. Call addProjectVariableBundle
     * to add it.
     */
    public ProjectVariableBundle createProjectVariableBundle(
	com.cyvonor.model.common.Project parent,
	/**
	 * The name of the ProjectVariableBundle
	 */
	java.lang.String name)
	throws RepositoryException;

    public java.util.Collection getProjectVariableBundles() throws RepositoryException;

    /**
     * In the implementation a bundle whose name is already registered is rejected with
     * IllegalArgumentException.
     */
    public void addProjectVariableBundle(
	/**
	 * Specifies the ProjectVariableBundle to be added to this ParameterBundleManager
	 */
	ProjectVariableBundle value)
	throws RepositoryException;

    public ProjectVariableBundle deleteProjectVariableBundle(
	/**
	 * Specifies the ProjectVariableBundle to be deleted from this ParameterBundleManager
	 */
	ProjectVariableBundle value)
	throws RepositoryException;
	
    public ProjectVariableBundle getProjectVariableBundle(
	/**
	 * The name of the ProjectVariableBundle to be returned
	 */
	java.lang.String name)
	throws RepositoryException;
	

    /**
     * As with project bundles, creating does not register. Use addEnvironmentConstantBundle.
     */
    public EnvironmentConstantBundle createEnvironmentConstantBundle(
	com.cyvonor.model.common.Environment parent,
	/**
	 * The name of the EnvironmentConstantBundle
	 */
	java.lang.String name)
	throws RepositoryException;

    public java.util.Collection getEnvironmentConstantBundles() throws RepositoryException;

    public void addEnvironmentConstantBundle(
	/**
	 * Specifies the EnvironmentConstantBundle to be added to this ParameterBundleManager
	 */
	EnvironmentConstantBundle value)
	throws RepositoryException;

    public EnvironmentConstantBundle deleteEnvironmentConstantBundle(
	/**
	 * Specifies the EnvironmentConstantBundle to be deleted from this ParameterBundleManager
	 */
	EnvironmentConstantBundle value)
	throws RepositoryException;
	
    public EnvironmentConstantBundle getEnvironmentConstantBundle(
	/**
	 * The name of the EnvironmentConstantBundle to be returned
	 */
	java.lang.String name)
	throws RepositoryException;

}
