package com.cyvonor.model.common.variableconstant;

import com.cyvonor.repository.RepositoryException;

/**
 * The ParameterVariableBundle allows you to define one or more ParameterVariable definitions inside of it. This class defines the functionality common across <b>ProjectVariableBundle</b> and <b>EnvironmentConstantBundle</b>
 *
 **/

public interface ParameterVariableBundle extends com.cyvonor.repository.RepositoryObject
{
	/**
	 * In EnvironmentConstantBundleImpl, a lookup by name compares parameter names. It returns null
	 * when none match and the last match when several do. Every create method rejects a name
	 * already in use with IllegalArgumentException before anything is built, and always marks the
	 * new variable constant.
	 */
	public static final String RCS_ID = "$Id: ParameterVariableBundle.java,v 1.4 2003/10/02 01:40:44 bkent Exp $";

	/**
	 * Gets parameterVariable with a given name
	 * @param name Name of ParameterVariable
	 * @return ParameterVariable
	 * @exception RepositoryException
	 */
	public ParameterVariable getParameterVariable(	java.lang.String name) throws RepositoryException;

	/**
	 * Gets Collection of ParameterVariable of current bundle
	 * @return Collection of ParameterVariable
	 * @exception RepositoryException
	 */
	public java.util.Collection getParameterVariables() throws RepositoryException;

	/**
	 * Creates a new ParameterVariable based on a declaration. The name of the
	 * new ParameterVariable should not already exist.
	 * @param declaration Name of ParameterVariable
	 * @return ParameterVariable
	 * @exception RepositoryException
	 */
	public ParameterVariable createParameterVariable(java.lang.String declaration) throws RepositoryException;

	/**
	 * Creates a new ParameterVariable, name should not already exist.
	 * @param name Name of ParameterVariable
	 * @param category Category of ParameterVariable
	 * @param description Description of ParameterVaraible
	 * @param constant Is (true) or Is not (false) Constant
	 * @return ParameterVariable
	 * @exception RepositoryException
	 */	
	public ParameterVariable createParameterVariable(
		java.lang.String name,
		java.lang.String category,
		java.lang.String description,
		boolean constant)
		throws RepositoryException;

	/**
	 * Creates a new ParameterVariable, name should not already exist.
	 * @param name Name of ParameterVariable
	 * @param category Category of ParameterVariable
	 * @param description Description of ParameterVaraible
	 * @param valueType Value type of ParameterVariable (e.g. String)
	 * @param constant Is (true) or Is not (false) Constant
	 * @return ParameterVariable
	 * @exception RepositoryException
	 */
	public ParameterVariable createParameterVariable(
		java.lang.String name,
		java.lang.String category,
		java.lang.String description,
		java.lang.String valueType,
		boolean constant)
		throws RepositoryException;

	/**
	 * Deletes a ParameterVariable. Returns the deleted value
	 * @param value The ParameterVariable to delete
	 * @return ParameterVariable, the deleted value
	 * @exception RepositoryException
	 */
	public ParameterVariable deleteParameterVariable(ParameterVariable value) throws RepositoryException;

}
