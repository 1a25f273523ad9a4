package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.repository.RepositoryException;

import java.util.ResourceBundle;

/**
 * Element owned by an Environment. The owner is held as a reference under "owner", and its OID is
 * also copied into the owner OID.
 */
public abstract class ExternalEnvironmentElementImpl extends ExternalObjectImpl implements EnvironmentElement {

    static final String RCS_ID = "$Id: ExternalEnvironmentElementImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
	ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle");
	private static final String OWNER = "owner"; // ///$NON-NLS-1$
	protected static final String MODULE_NAME = "moduleName"; // ///$NON-NLS-1$

	/**
	 * Assigns no OID or name. The implicit superclass constructor only creates the persistable
	 * support.
	 */
	public ExternalEnvironmentElementImpl() throws RepositoryException { }

	public ExternalEnvironmentElementImpl(String oid, String name) throws RepositoryException {
		super(oid, name);
	}

	public ExternalEnvironmentElementImpl(String oid, String name, String moduleName) throws RepositoryException {
		super(oid, name);
        setName(name);
        // The module name is set after the OID is built, so it never affects the OID.
        setModuleName(moduleName);
	}

	public ExternalEnvironmentElementImpl(String name) throws RepositoryException { super(name);}

	/**
     * Sets the name of the ModuleName.
     */
    public void setModuleName(String value) throws RepositoryException {
        setPartOfProperty(MODULE_NAME, value);
    }


    /**
     * Returns the name of the ModuleName.
     */
    public String getModuleName() throws RepositoryException {
        return (String)getPartOfProperty(MODULE_NAME);
    }

	public abstract String getEnvironmentElementType() throws RepositoryException;

	/**
	 * Retrieve the owner of this environment element
     * @return  the owner
     */
	public Environment getParentEnvironment() throws RepositoryException {
		return (Environment)getReferenceProperty(OWNER);
	}

    /**
	 * Set the owner for this EnvironmentElement, this moves the element to another
     * owner, removing it from its original owner
     * @param     env the owner
     * @exception IllegalArgumentException If the owner is null or already
     *            holds a conflicting element with the same name.
     */
    public void setParentEnvironment(Environment env) throws RepositoryException {
        changeOwner(env);
    }

    private void changeOwner(Environment newOwner) throws RepositoryException
    {
        // A null owner is rejected before any state changes.
        if (newOwner == null) {
            throw new IllegalArgumentException(rb.getString("STR_NEW_OWNER_NULL")); // ///$NON-NLS-1$
        }

        Environment oldOwner = getParentEnvironment();
        // Identity comparison: setting the current owner again changes nothing and notifies no
        // tracker.
        if (newOwner == oldOwner) {
            return;
        }

        if (newOwner != null) {
            EnvironmentElement projectElement = newOwner.getEnvironmentElement(this.getName());
            // Only a same-named element that is itself an Environment blocks the move. Same-named
            // elements of other kinds do not.
            if ((projectElement != null) && (projectElement instanceof Environment))
            {
                throw new IllegalArgumentException(rb.getString("STR_DUP_PROJ_ELEM_ONE") + " " + this.getName() + " " + rb.getString("STR_DUP_PROJ_ELEM_TWO")); // ///$NON-NLS-1$ ///$NON-NLS-2$ ///$NON-NLS-3$
            }
        }
        if (null != oldOwner && oldOwner instanceof Environment) {
            // The element is detached from the old owner first, then the reference and owner OID
            // are set, and each setter notifies the tracker. This method does not add the element
            // to newOwner's element list.
            oldOwner.removeEnvironmentElement(this);
        }
        setReferenceProperty(OWNER, newOwner);
        setOwnerOID(newOwner.getOID());
    }

}
