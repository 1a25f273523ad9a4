/*
 * Abstract project element that stores its parent Project as the "owner" reference property and
 * keeps the owner OID in step with it; subclasses supply getProjectElementType. Reparenting goes
 * through changeOwner, which rejects a null owner, returns early when the owner is unchanged, and
 * blocks the move when the new parent already holds a Project element with this name. It then
 * detaches from the old parent and records the new reference and owner OID, reporting each write
 * to the tracker if one is attached.
 */
package com.cyvonor.deployment.repository.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

public abstract class DeploymentProjectElementImpl extends DeploymentObjectImpl implements ProjectElement
{

    static final String RCS_ID = "$Id: DeploymentProjectElementImpl.java,v 1.2 2003/04/11 06:13:36 asmith Exp $";

    private static final String OWNER = "owner";

    public abstract String getProjectElementType() throws RepositoryException;

    /**
     * Creates a new <code>DeploymentProjectElementImpl</code> instance.
     */
    public DeploymentProjectElementImpl() throws RepositoryException
    {;}
    
    public DeploymentProjectElementImpl(String name) throws RepositoryException
    {
         // The implicit super() has already created the support, so the OID can be generated from
         // the class alias before the name is set.
         initializeOID();
         setName(name);
    }

   
    /**
     * Get the owner (parent) Project for this element.
     * @return the parent project
     */
    public Project getParentProject() throws RepositoryException
    {
        return (Project) getReferenceProperty(OWNER);
    }
    

    /**
     * Change the owner (parent) Project for this element.
     * @param project the new parent Project
     */
    public void setParentProject(Project project) throws RepositoryException
    {
        changeOwner(project);
    }
    

    /**
     * Change the owner of this element to the given project.
     */
    private void changeOwner(Project newOwner) throws RepositoryException
    {
        if (newOwner == null) {
            throw new IllegalArgumentException ("new owner cannot be null.");
        }
        Project oldOwner = this.getParentProject();

        // Compares identity: a distinct but equal project object is treated as a change.
        if (newOwner == oldOwner) {
            return;
        }
        if (newOwner != null) {
            ProjectElement projectElement = newOwner.getProjectElement(getName());
            // Only a name clash with a Project element blocks the move; an element of another type
            // with the same name does not.
            if (projectElement != null && projectElement instanceof Project) { 
                throw new IllegalArgumentException
                    ("Already a ProjectElement with that name " + getName() 
                    + " already exists in " + "the given parent project");
            }
        }
        if (null != oldOwner && oldOwner instanceof Project) {
            oldOwner.removeProjectElement(this);
        }
        setReferenceProperty(OWNER, newOwner);
        setOwnerOID(newOwner.getOID());         
    }
}
