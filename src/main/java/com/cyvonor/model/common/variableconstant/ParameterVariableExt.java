/*
 * Adds to ParameterVariable a link back to the bundle that holds it and a string ID. The bundle
 * implementations set both when they create a variable, and getParameterVariableByID matches on
 * that ID.
 */
package com.cyvonor.model.common.variableconstant;

import com.cyvonor.repository.RepositoryException;

/**
 * Extends ParameterVariable with access to its parent bundle and its ID.
 *
 **/

public interface ParameterVariableExt extends ParameterVariable
{
    public static final String RCS_ID = "$Id: ParameterVariableExt.java,v 1.3 2007/10/16 19:14:14 jdoe Exp $";

    public void setParentBundle(ParameterVariableBundle value) throws RepositoryException;

    public ParameterVariableBundle getParentBundle() throws RepositoryException;

    public void setParameterVariableID(String id) throws RepositoryException ;

    public String getParameterVariableID() throws RepositoryException ;

}
