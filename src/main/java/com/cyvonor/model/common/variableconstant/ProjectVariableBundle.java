/*
 * Declares a parameter-variable bundle that is also a project element, with lookup by ID inherited
 * from ParameterVariableBundleExt, getOwner returning the owning Project, and TYPE as its type
 * string.
 */
package com.cyvonor.model.common.variableconstant;

import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

/**
 * This interface represents a bundle of project variables.
 *
 **/

public interface ProjectVariableBundle extends ParameterVariableBundleExt, ProjectElement
{
    public static final String RCS_ID = "$Id: ProjectVariableBundle.java,v 1.3 2006/11/21 02:09:38 jdoe Exp $";
    public static final String TYPE = "variableAndConstants.ProjectVariableBundle";

    public com.cyvonor.model.common.Project getOwner() throws RepositoryException;

}
