/*
 * Provides the environment-element behaviour shared by parameter objects that belong to an
 * Environment. The owner is held as the reference property "owner", the same key that
 * EnvironmentConstantBundleImpl writes, and the module name is kept as a part-of property.
 * setParentEnvironment moves the element to a new Environment through changeOwner. That method
 * removes the element from the old owner, then records the new owner reference and its OID.
 */
package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** 
 * Base implementation of a parameter object that is an element of an Environment.
 *
 **/

public class ParameterEnvironmentElementImpl extends ParameterObjectImpl implements EnvironmentElement
{

    static final String RCS_ID = "$Id: ParameterEnvironmentElementImpl.java,v 1.4 2005/07/22 17:43:47 tgray Exp $";
	ResourceBundle rb=ResourceBundle.getBundle("com.cyvonor.model.common.variableconstant.impl.Bundle");
	/**
	 * Must stay "owner" to match EnvironmentConstantBundleImpl.OWNER, because both classes read
	 * and write this one property.
	 */
	private static final String OWNER = "owner";
    protected static final String MODULE_NAME = "moduleName";

    public ParameterEnvironmentElementImpl() throws RepositoryException {

    }

    public ParameterEnvironmentElementImpl(String name, String moduleName) throws RepositoryException {
        setName(name);
        setModuleName(moduleName);
    }

    /**
     * Only this constructor calls initializeOID directly; the two-argument parent form leaves that
     * to the superclass constructor.
     */
    public ParameterEnvironmentElementImpl(String nameNamePrototype) throws RepositoryException {
	initializeOID();
        setName(nameNamePrototype);
    }

    public ParameterEnvironmentElementImpl(RepositoryObject parent, String nameNamePrototype) throws RepositoryException 
	{
        super(parent, nameNamePrototype);
    }

	public void setModuleName(java.lang.String value) throws RepositoryException {
        setPartOfProperty(MODULE_NAME, value);
    }
	
    public java.lang.String getModuleName() throws RepositoryException {
        return (String)getPartOfProperty(MODULE_NAME);
    }

	 /**
	  * Returns the same string as EnvironmentConstantBundle.TYPE, for every subclass.
	  */
	 public String getEnvironmentElementType() throws RepositoryException {
	        return "variableAndConstants.EnvironmentConstantBundle";
	 }

    public com.cyvonor.model.common.Environment getParentEnvironment() throws RepositoryException {
        return (com.cyvonor.model.common.Environment)getReferenceProperty(OWNER);
    }

    public void setParentEnvironment(com.cyvonor.model.common.Environment value) throws RepositoryException {
        changeOwner(value);
    }

    /**
     * Rejects a null owner with IllegalArgumentException. It returns early when the new owner is
     * the identical object already stored.
     */
    private void changeOwner(com.cyvonor.model.common.Environment newOwner) throws RepositoryException {

	if(newOwner == null)
	{
		throw new IllegalArgumentException(rb.getString("STRING_NEW_OWNER_NULL"));
	}

	com.cyvonor.model.common.Environment oldOwner = getParentEnvironment();

	if (newOwner == oldOwner) 
	{
	    return;
	}

	if (newOwner != null) 
	{
	    // Looks up this element's name in the new Environment. The duplicate-name exception is
	    // thrown only when the element found is itself an Environment.
	    com.cyvonor.model.common.EnvironmentElement projectElement = newOwner.getEnvironmentElement(getName());
	    if (projectElement != null) 
		{
		if (projectElement instanceof com.cyvonor.model.common.Environment) 
		{
		    Object[] objParam = new Object[]{"ProjectElement", getName(), "parent project"};
		    throw new IllegalArgumentException(MessageFormat.format(rb.getString("STRING_NAME_DUP_TEMP"), objParam));
		}
	    }
	}

	// Detaches from the previous owner before the reference is overwritten; the OID is then taken
	// from the new owner.
	if (null != oldOwner && oldOwner instanceof com.cyvonor.model.common.Environment) 
	{
	    oldOwner.removeEnvironmentElement(this);
	}
	setReferenceProperty(OWNER, newOwner);
        setOwnerOID(newOwner.getOID());
    }
}
