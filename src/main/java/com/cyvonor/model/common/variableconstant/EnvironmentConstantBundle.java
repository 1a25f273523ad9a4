/*
 * Declares a parameter-variable bundle that is also an environment element, with lookup by ID
 * inherited from ParameterVariableBundleExt, getOwner returning the owning Environment, and TYPE
 * as its type string.
 */
package com.cyvonor.model.common.variableconstant;

import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.repository.RepositoryException;

/**
 * This interface represents a bundle of environment constants.
 *
 **/

public interface EnvironmentConstantBundle extends ParameterVariableBundleExt, EnvironmentElement
{
    public static final String RCS_ID = "$Id: EnvironmentConstantBundle.java,v 1.3 2006/11/21 02:09:38 jdoe Exp $";
    public static final String TYPE = "variableAndConstants.EnvironmentConstantBundle";

    public com.cyvonor.model.common.Environment getOwner() throws RepositoryException;

}
