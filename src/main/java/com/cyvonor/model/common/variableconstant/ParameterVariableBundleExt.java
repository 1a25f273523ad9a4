package com.cyvonor.model.common.variableconstant;

import com.cyvonor.repository.RepositoryException;

/**
 * Extends ParameterVariableBundle with lookup of a ParameterVariable by its ID.
 *
 **/

public interface ParameterVariableBundleExt extends ParameterVariableBundle
{
    public static final String RCS_ID = "$Id: ParameterVariableBundleExt.java,v 1.3 2007/10/16 19:14:14 jdoe Exp $";

    /**
     * In the environment bundle only ParameterVariableExt entries can match. Null comes back when
     * no ID matches, and the last match wins.
     */
    public ParameterVariable getParameterVariableByID(String id) throws RepositoryException ;

}
