/*
 * Declares a Marshalable binding for a parameter in a project deployment: a project-level
 * ParameterVariable, a domain-level ParameterVariable and a String value, each with a getter and a
 * setter.
 */
package com.cyvonor.deployment.repository;

import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Marshalable;

public interface ProjectParameterDeployment extends Marshalable {
    public static final String RCS_ID = "$Id: ProjectParameterDeployment.java,v 1.2 2003/06/23 22:44:49 cwhite Exp $";
    
    /**
     * ProjectDeployment creates these from a ParameterVariable and looks them up by one in
     * getProjectParameterDeployment.
     */
    void setProjectParameterVariable(ParameterVariable pv)
        throws RepositoryException;
    ParameterVariable getProjectParameterVariable()
        throws RepositoryException;

    void setDomainParameterVariable(ParameterVariable pv)
        throws RepositoryException;
    ParameterVariable getDomainParameterVariable()
        throws RepositoryException;

    String getValue()
        throws RepositoryException;
    void setValue(String value)
        throws RepositoryException;

}
