package com.cyvonor.repository.packager;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;

/**
 * PackagerSupport provides an interface to marker persistable objects that need support packing and unpacking of background objects.
 * Detach and Attach remove extra objects associated to the detaching and attaching persistable respectively.
 */
public interface PackagerSupport {

    public final static String RCS_ID = "$Id: PackagerSupport.java,v 1.8 2005/07/22 17:45:33 builder Exp $";

    /**
     * Return the <code>PackagerInfo</code> object of this packager support
     * 
     * @param rep -
     *            Server respository
     */
    public PackagerInfo getPackagerInfo(Repository rep) throws RepositoryException;;

    /**
     * Special function to un-populate nested elements specified in its model prior to attaching original model element. This function
     * should be called for attaching a child of packager node that are populated from "Property" but not "Element" for example: composite
     * model/path model/...
     * 
     * @param childToAttach -
     *            PackagerSupport
     */
    public void attachPackagerSupport(PackagerSupport childToAttach) throws RepositoryException;

    /**
     * Special function to populate nested elements specified in its model prior to detaching original model element. This function should
     * be called before detaching a child of packager node that are populated from "Property" but not "Element" for example: composite
     * model/path model/...
     * 
     * @param childToDetach -
     *            PackagerSupport
     */
    public void detachPackagerSupport(PackagerSupport childToDetach) throws RepositoryException;

    /**
     * Return the complete <code>ExternalReferenceInfo</code> objects of this packager support
     * 
     * @param rep -
     *            Server respository
     */
    public Collection getExternalReferences(Repository rep) throws RepositoryException;

    /**
     * Expected to return one of the package type constants in PackagerManager.
     */
    public String getPackageType();

    /**
     * Both the getPackagerInfo and getOID lines end with a stray second semicolon, which Java
     * accepts here as an empty declaration.
     */
    public String getOID() throws RepositoryException;;

    /**
     * check if a conflict exists for the given name
     * 
     * @throws PackagerException
     */
    public boolean isAttachConflict(String name) throws PackagerException;

    /**
     * Together with isAttachConflict, used to spot name clashes before attaching.
     */
    public String getName() throws RepositoryException;

    /**
     * Adds an imported persistable under this node.
     */
    public void addElement(Persistable persistable) throws RepositoryException;

}
