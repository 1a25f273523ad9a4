/*
 * Stores one project variable or constant as a part of its bundle. Each attribute is a part-of
 * property, written with setPartOfProperty and read back with getPartOfProperty under one of the
 * key constants below. The parent bundle is held as the persistable repository object rather than
 * as a property. The bundle's create methods construct the variable with a name and then fill
 * these properties; stored values stay readable only while the keys stay the same.
 */
package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.model.common.variableconstant.ParameterVariableBundle;
import com.cyvonor.model.common.variableconstant.ParameterVariableExt;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * A variable or constant stored as part of its bundle (the persistable that holds it). Its
 * parent bundle is that holding persistable, which the unmarshaller links back on load.
 */
public class ParameterVariable51Impl extends ParameterMarshalableImpl implements ParameterVariableExt {

    /**
     * Property keys under which each attribute is stored; values saved under a key that is later
     * renamed would no longer be found by these accessors.
     */
    private static final String CATEGORY = "category";
    private static final String CONSTANT = "constant";
    private static final String VALUE = "value";
    private static final String PARAMETER_NAME = "parameterName";
    private static final String PARAMETER_DESCRIPTION = "parameterDescription";
    private static final String VALUE_TYPE = "valueType";
    private static final String PARAMETER_VARIABLE_ID = "parameterVariableID";

    public ParameterVariable51Impl() throws RepositoryException {
    }

    /**
     * The bundle is handed to the superclass as the holding persistable, together with the name.
     * The ID, the flags and the parent link are set by the caller afterwards, as
     * ProjectVariableBundleImpl does.
     */
    public ParameterVariable51Impl(ParameterVariableBundle bundle, String name) throws RepositoryException {
        super(bundle, name);
    }

    public void setCategory(String value) throws RepositoryException {
        setPartOfProperty(CATEGORY, value);
    }

    public String getCategory() throws RepositoryException {
        return (String) getPartOfProperty(CATEGORY);
    }

    public void setConstant(boolean value) throws RepositoryException {
        // Stored boxed as a Boolean so that isConstant can compare it against Boolean.TRUE.
        setPartOfProperty(CONSTANT, Boolean.valueOf(value));
    }

    public boolean isConstant() throws RepositoryException {
        // Compares with Boolean.TRUE instead of unboxing, so an unset or non-Boolean value reads
        // as false rather than throwing.
        return Boolean.TRUE.equals(getPartOfProperty(CONSTANT));
    }

    public void setValue(String value) throws RepositoryException {
        setPartOfProperty(VALUE, value);
    }

    public String getValue() throws RepositoryException {
        return (String) getPartOfProperty(VALUE);
    }

    public void setParameterName(String value) throws RepositoryException {
        setPartOfProperty(PARAMETER_NAME, value);
    }

    public String getParameterName() throws RepositoryException {
        return (String) getPartOfProperty(PARAMETER_NAME);
    }

    public void setParameterDescription(String value) throws RepositoryException {
        setPartOfProperty(PARAMETER_DESCRIPTION, value);
    }

    public String getParameterDescription() throws RepositoryException {
        return (String) getPartOfProperty(PARAMETER_DESCRIPTION);
    }

    public void setValueType(String value) throws RepositoryException {
        setPartOfProperty(VALUE_TYPE, value);
    }

    public String getValueType() throws RepositoryException {
        return (String) getPartOfProperty(VALUE_TYPE);
    }

    public void setParentBundle(ParameterVariableBundle value) throws RepositoryException {
        // The parent link is the persistable repository object, not a part-of property, so the
        // argument must also be a Persistable or the cast fails; ProjectVariableBundleImpl passes
        // itself here.
        setPersistableRepositoryObject((Persistable) value);
    }

    public ParameterVariableBundle getParentBundle() throws RepositoryException {
        // Casts whichever persistable was linked back, for example by the unmarshaller on load, to
        // the bundle type.
        return (ParameterVariableBundle) getPersistableRepositoryObject();
    }

    /**
     * The bundle sets this to a fresh NUID at creation; getParameterVariableByID in the bundle
     * matches on this value.
     */
    public void setParameterVariableID(String id) throws RepositoryException {
        setPartOfProperty(PARAMETER_VARIABLE_ID, id);
    }

    public String getParameterVariableID() throws RepositoryException {
        return (String) getPartOfProperty(PARAMETER_VARIABLE_ID);
    }
}
