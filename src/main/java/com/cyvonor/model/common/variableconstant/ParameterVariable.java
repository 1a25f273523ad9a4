package com.cyvonor.model.common.variableconstant;

import com.cyvonor.repository.RepositoryException;

/**
 * The ParameterVariable allows you to define a parameter that can be supplied a value. The value of a ParameterVariable can be marked as a constant.
 *
 **/

public interface ParameterVariable {
    public static final String RCS_ID = "$Id: ParameterVariable.java,v 1.5 2006/09/18 22:59:01 asmith Exp $";

    public void setCategory(java.lang.String value) throws RepositoryException;

    public java.lang.String getCategory() throws RepositoryException;

    /**
     * The environment bundle marks every variable it creates as constant. Migration may then set
     * this back to false.
     */
    public void setConstant(boolean value) throws RepositoryException;

    public boolean isConstant() throws RepositoryException;

    public void setValue(/** is the value of the ParameterVariable */ java.lang.String value) throws RepositoryException;

    public void setParameterName(
	/**
	 * is the name of the ParameterVariable
	 */
	java.lang.String value)
	throws RepositoryException;

    public void setParameterDescription(
	/**
	 * is the description of the ParameterVariable
	 */
	java.lang.String value)
	throws RepositoryException;
		
    public java.lang.String getValue() throws RepositoryException;

    /**
     * Differs from getName. Bundle lookups by name compare getParameterName, while migration
     * creates the copy from getName.
     */
    public java.lang.String getParameterName() throws RepositoryException;

    public java.lang.String getName() throws RepositoryException;

    public java.lang.String getParameterDescription() throws RepositoryException;

    public void setValueType(/** the type of the value associated with this ParameterVariable */ java.lang.String value) throws RepositoryException;

    public java.lang.String getValueType() throws RepositoryException;

}
