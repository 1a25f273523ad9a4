/*
 * Base for repository project elements that stores the module name as a part-of property and the
 * owning project as a reference property under the owner key. Moving an element to another project
 * goes through changeOwner, which checks for a clashing entry, detaches the element from its old
 * project and then records both the new owner reference and its OID.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

import java.util.ResourceBundle;

public abstract class ExternalProjectElementImpl extends ExternalObjectImpl implements ProjectElement {

	 static final String RCS_ID = "$Id: ExternalProjectElementImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
	 ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle");
	 /**
	  * Read by getParentProject and written by changeOwner; protected so subclasses share the same
	  * key.
	  */
	 protected static final String OWNER = "owner"; // ///$NON-NLS-1$
     protected static final String MODULE_NAME = "moduleName";
	
	/**
	 * Runs only the no-argument superclass constructor, so neither a name nor an OID is set here.
	 */
	public ExternalProjectElementImpl() throws RepositoryException { }

	public ExternalProjectElementImpl(String name) throws RepositoryException { super(name);}

	public ExternalProjectElementImpl(String oid, String name) throws RepositoryException {
		super(oid, name);
	}
	
	/**
	 * The superclass skips a null name, but the setName call that follows stores it anyway; the
	 * module name is stored as given, null included.
	 */
	public ExternalProjectElementImpl(String oid, String name, String moduleName) throws RepositoryException {
		super(oid, name);
        setName(name);
        setModuleName(moduleName);
	}
    
	public abstract String getProjectElementType() throws RepositoryException;
	
	public void setModuleName(String value) throws RepositoryException {
		setPartOfProperty(MODULE_NAME, value);
	}
 
	public String getModuleName() throws RepositoryException {
		return (String)getPartOfProperty(MODULE_NAME);
	}
	
    /**
     * Retrieve the Project Container holding this child
     * @return  the Project
     */
	public Project getParentProject() throws RepositoryException {
		// The reference lookup hands this object's tracker to the returned project before it comes
		// back.
		return (Project)getReferenceProperty(OWNER);
	}

    /**
	 * Set the owner for this ProjectElement, this moves the projectElement to another
     * owner, removing it from its original owner
     * @param     project the owner
     * @exception IllegalArgumentException If the owner is null or already
     *            holds a conflicting element with the same name.
     */
    public void setParentProject(Project project) throws RepositoryException {
        changeOwner(project);
    }

    private void changeOwner(Project newOwner) throws RepositoryException
    {
        // Null is refused up front because the new owner's OID is read at the end of the move.
        if (newOwner == null) {
            throw new IllegalArgumentException(rb.getString("STR_NEW_OWNER_NULL")); // ///$NON-NLS-1$
        }

        Project oldOwner = getParentProject();
        // Compared by reference: passing the same project instance again changes nothing and
        // reports no update.
        if (newOwner == oldOwner) {
            return;
        }

        if (newOwner != null) {
            // Only a same-named entry that is itself a Project blocks the move; a same-named
            // ordinary element does not.
            ProjectElement projectElement = newOwner.getProjectElement(this.getName());
            if ((projectElement != null) && (projectElement instanceof Project))
            {
                throw new IllegalArgumentException(rb.getString("STR_DUP_PROJ_ELEM_ONE") + " " + this.getName() + " " + rb.getString("STR_DUP_PROJ_ELEM_TWO")); // ///$NON-NLS-1$ ///$NON-NLS-2$ ///$NON-NLS-3$
            }
        }
        if (null != oldOwner && oldOwner instanceof Project) {
            // The old project drops this element before the owner reference changes.
            oldOwner.removeProjectElement(this);
        }
        // Each of these two writes reports an update when a tracker is set, so the tracker sees
        // two updates for one move.
        setReferenceProperty(OWNER, newOwner);
        setOwnerOID(newOwner.getOID());
    }

}
