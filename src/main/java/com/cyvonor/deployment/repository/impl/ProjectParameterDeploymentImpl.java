package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.ProjectParameterDeployment;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.model.common.variableconstant.ParameterVariableBundle;
import com.cyvonor.model.common.variableconstant.ParameterVariableBundleExt;
import com.cyvonor.model.common.variableconstant.ParameterVariableExt;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Implements the ProjectParameterDeployment interface
 *
 */
public class ProjectParameterDeploymentImpl extends DeploymentMarshalableImpl implements ProjectParameterDeployment
{
	static final String RCS_ID = "$Id: ProjectParameterDeploymentImpl.java,v 1.3 2006/11/21 02:10:24 devuser Exp $";
    /**
     * Name of the ProjectParameterVariable property
     */
    private static final String PROJECT_PARAMETER_VARIABLE = "projectParameterVariable"; //$NON-NLS-1$

    /**
     * Name of the DomainParameterVariable property
     */
    private static final String DOMAIN_PARAMETER_VARIABLE = "domainParameterVariable"; //$NON-NLS-1$

    /**
     * Name of the Value property
     */
    private static final String VALUE = "value"; //$NON-NLS-1$

    /**
     * Reference property holding the parent ParameterVariableBundle of the project ParameterVariable
     */
    public static final String PROJECT_PARAMETER_PARENT = "projectParameterParent"; //$NON-NLS-1$

    /**
     * Property holding the ID of the project ParameterVariable within its parent ParameterVariableBundle
     */
    public static final String PROJECT_PARAMETER_ID = "projectParameterID"; //$NON-NLS-1$

    /**
     * Reference property holding the parent ParameterVariableBundle of the environment ParameterVariable
     */
    public static final String ENVIRONMENT_PARAMETER_PARENT = "environmentParameterParent"; //$NON-NLS-1$

    /**
     * Property holding the ID of the environment ParameterVariable within its parent ParameterVariableBundle
     */
    public static final String ENVIRONMENT_PARAMETER_ID = "environmentParameterID"; //$NON-NLS-1$

    public ProjectParameterDeploymentImpl()
        throws RepositoryException
    {
    }

    public ProjectParameterDeploymentImpl(Persistable pers, String relationName)
        throws RepositoryException
    {
        // Binds this object to an existing persistable through the named relation, so properties
        // are read from the stored data.
        super(pers, relationName);
    }

    /**
     * Constructs an ProjectParameterDeploymentImpl with the given values.
     *
     * @param projParamVar
     * @throws RepositoryException
     */
    public ProjectParameterDeploymentImpl(ParameterVariable projParamVar)
        throws RepositoryException
    {
        // Set the properties
        setProjectParameterVariable(projParamVar);
    }

    /**
     * Constructs an ProjectParameterDeploymentImpl with the given values.
     *
     * @param persistable
     *            A persistable instance
     * @param projParamVar
     * @throws RepositoryException
     */
    public ProjectParameterDeploymentImpl(Persistable persistable, ParameterVariable projParamVar)
        throws RepositoryException
    {
        // Set the persistable based repository object
        setPersistableRepositoryObject(persistable);

        // Set the properties
        setProjectParameterVariable(projParamVar);
    }

    /**
     * Returns the environment ParameterVariable. May be null.
     *
     * @return the environment ParameterVariable. May be null.
     * @throws RepositoryException
     * @see com.cyvonor.deployment.repository.ProjectParameterDeployment#getDomainParameterVariable()
     */
    public ParameterVariable getDomainParameterVariable()
        throws RepositoryException
    {
        // The parent is stored as a reference and the variable as an ID inside it, so both must be
        // present to resolve it. A reference that is not a ParameterVariableBundle makes this cast
        // throw ClassCastException.
        ParameterVariableBundle parentBundle = (ParameterVariableBundle)getReferenceProperty(ENVIRONMENT_PARAMETER_PARENT);
        ParameterVariable ret = null;

        if (parentBundle != null) {
	        // A bundle that is not a ParameterVariableBundleExt cannot look up by ID, so the
	        // result stays null.
	        if (parentBundle instanceof ParameterVariableBundleExt) {
	        	String id = (String)getPartOfProperty(ENVIRONMENT_PARAMETER_ID);
	        	// A missing ID yields null rather than an error, even when the parent bundle is
	        	// set.
	        	if (id != null) {
	        		ret = ((ParameterVariableBundleExt)parentBundle).getParameterVariableByID(id);
	        	}
	        }
        }

        return ret;
    }

    /**
     * Returns the project ParameterVariable. May be null.
     *
     * @return the project ParameterVariable. May be null.
     * @throws RepositoryException
     * @see com.cyvonor.deployment.repository.ProjectParameterDeployment#getProjectParameterVariable()
     */
    public ParameterVariable getProjectParameterVariable()
        throws RepositoryException
    {
        // Mirrors getDomainParameterVariable, but reads the project parent and ID properties. A
        // variable stored under PROJECT_PARAMETER_VARIABLE is never read here.
        ParameterVariableBundle parentBundle = (ParameterVariableBundle)getReferenceProperty(PROJECT_PARAMETER_PARENT);
        ParameterVariable ret = null;

        if (parentBundle != null) {
	        // Only an extended bundle can resolve the stored ID; any other bundle gives null.
	        if (parentBundle instanceof ParameterVariableBundleExt) {
	        	String id = (String)getPartOfProperty(PROJECT_PARAMETER_ID);
	        	if (id != null) {
	        		ret = ((ParameterVariableBundleExt)parentBundle).getParameterVariableByID(id);
	        	}
	        }
        }

        return ret;
    }

    /**
     * @return value
     * @throws RepositoryException
     */
    public String getValue()
        throws RepositoryException
    {
        // The stored value is cast to String, so anything else stored under this name would throw
        // ClassCastException.
        return (String)getPartOfProperty(VALUE);
    }

    /**
     * @param value
     * @throws RepositoryException
     * @see com.cyvonor.deployment.repository.ProjectParameterDeployment#setDomainParameterVariable(ParameterVariable)
     */
    public void setDomainParameterVariable(ParameterVariable value) throws RepositoryException {
        // An extended variable is stored as its parent bundle plus its ID, which is the only form
        // the getter reads. Null fails instanceof and falls to the else branch.
        if (value instanceof ParameterVariableExt) {
            setReferenceProperty(ENVIRONMENT_PARAMETER_PARENT, ((ParameterVariableExt)value).getParentBundle());
            setPartOfProperty(ENVIRONMENT_PARAMETER_ID, ((ParameterVariableExt)value).getParameterVariableID());
        } else {
            // Any other variable, including null, is written as a direct reference under
            // DOMAIN_PARAMETER_VARIABLE. getDomainParameterVariable does not read this property,
            // so it returns null for values set this way.
            setReferenceProperty(ENVIRONMENT_PARAMETER_PARENT, (ParameterVariableBundle)null);
            setPartOfProperty(ENVIRONMENT_PARAMETER_ID, (String)null);
            setReferenceProperty (DOMAIN_PARAMETER_VARIABLE, value);
        }
    }

    /**
     * @param value
     * @throws RepositoryException
     * @see com.cyvonor.deployment.repository.ProjectParameterDeployment#setProjectParameterVariable(ParameterVariable)
     */
    public void setProjectParameterVariable(ParameterVariable value)
        throws RepositoryException
    {
        // Same split as setDomainParameterVariable. Only the parent and ID form can be read back
        // through getProjectParameterVariable.
        if (value instanceof ParameterVariableExt) {
            setReferenceProperty(PROJECT_PARAMETER_PARENT, ((ParameterVariableExt)value).getParentBundle());
            setPartOfProperty(PROJECT_PARAMETER_ID, ((ParameterVariableExt)value).getParameterVariableID());
        } else {
            // Null and non-extended variables go here, and the project getter does not read this
            // property.
            setReferenceProperty(PROJECT_PARAMETER_PARENT, (ParameterVariableBundle)null);
            setPartOfProperty(PROJECT_PARAMETER_ID, (String)null);
            setReferenceProperty (PROJECT_PARAMETER_VARIABLE, value);
        }
    }

    /**
     * @param value
     * @throws RepositoryException
     * @see com.cyvonor.deployment.repository.ProjectParameterDeployment#setValue(String)
     */
    public void setValue(String value)
        throws RepositoryException
    {
        // Null is passed straight through to the part-of property.
        setPartOfProperty(VALUE, value);
    }

    /**
     * Returns the non-property value for the given relation, as provided by
     * the superclass.
     *
     * @param relation
     * @param prop
     * @param name
     * @return The Marshalable value.
     */
    @Override
    public Marshalable getValue(String relation, String prop, String name)
    {
        // This only delegates to the superclass. It is kept as an explicit override beside the
        // String getValue() property accessor.
        return super.getValue(relation, prop, name);
    }
}
