/*
 * Project element for parameter objects that stores its parent project as the "owner" reference
 * property. setParentProject moves it between projects through changeOwner. changeOwner rejects a
 * null owner, returns early when the owner is unchanged, rejects a name already used by a Project
 * in the new owner, removes this element from the old owner, and then records the new reference
 * and owner OID.
 */
package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class ParameterProjectElementImpl extends ParameterObjectImpl implements ProjectElement {
    static final String RCS_ID = "$Id: ParameterProjectElementImpl.java,v 1.3 2005/07/22 17:43:47 cmbuild Exp $";

     ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.variableconstant.impl.Bundle");

    //---------- Constructors
    public ParameterProjectElementImpl() throws RepositoryException {
    }

    public ParameterProjectElementImpl(RepositoryObject owner, String name) throws RepositoryException {
        super(owner, name);
    }

    /**
     * The implicit no-arg super constructor runs first; the OID is then generated from the class
     * alias before the name is set.
     */
    public ParameterProjectElementImpl(String name) throws RepositoryException {
        initializeOID();
        setName(name);
    }

    /**
     * Returns the current type of the ProjectElement.
     *
     * @return String
     */
    public String getProjectElementType() throws RepositoryException {
        return "variableAndConstants.ProjectVariableBundle";
    }

    protected static final String OWNER = "owner";

    public Project getParentProject() throws RepositoryException {
        // getReferenceProperty also gives the returned project this object's tracker.
        return (Project)getReferenceProperty(OWNER);
    }

    public void setParentProject(Project project) throws RepositoryException {
        changeOwner(project);
    }

    private void changeOwner( Project newOwner ) throws RepositoryException {
        if ( newOwner == null ){
            throw new IllegalArgumentException( rb.getString("STRING_NEW_OWNER_NULL"));
        }
        Project oldOwner = getParentProject();

        // The comparison is by identity, so an equal but separate Project instance still goes
        // through the move.
        if (newOwner == oldOwner) {
            return;
        }
        // reject a name that clashes with a project in the new owner
        if (newOwner != null) {
            ProjectElement projectElement = newOwner.getProjectElement(getName());
            if (projectElement != null) {
                // Only a Project with the same name blocks the move; other element types with that
                // name do not.
                if (projectElement instanceof Project) {
                    Object[] args = { "ProjectElement", getName(), "parent project" };
                    throw new IllegalArgumentException(MessageFormat.format(rb.getString("STRING_NAME_DUP_TEMP"),args));
                }
             }
        }
        if (null != oldOwner) {
            if (oldOwner instanceof Project) {
                oldOwner.removeProjectElement( this );
            }
        }

        // The reference is stored before the owner OID; each setter reports an update when a
        // tracker is present.
        setReferenceProperty(OWNER, newOwner);
        setOwnerOID(newOwner.getOID());

    }
}
