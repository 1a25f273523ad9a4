package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * The PersistableUtility implements utility methods for traversing and
 * resolving persistable references.
 */
public interface PersistableUtil {
  /**
   * This interface extends nothing, so no inherited field competes with this constant.
   * getDependentObjectsToSave is overloaded on Persistable and Collection, which are unrelated
   * types, so a null literal as the first argument is ambiguous and fails to compile. Cast it to
   * choose. The saved and pending maps and the toSave and toDelete collections are filled by the
   * call, so callers pass mutable instances and read the results afterwards. overWrite also
   * declares the checked IOException, so its callers must handle it beyond RepositoryException.
   */
  static final String RCS_ID = "$Id: PersistableUtil.java,v 1.4 2005/07/22 17:45:34 ebrown Exp $";

  /**
   * Returns all immediate persistable references of the persistable
   * object. Note that this API attempts to resolve all properties so
   * all lazy header resolution done to the object and its components
   * will be lost.
   *
   * @param persistable is the object to get references from.
   * @return a collection of immediate persistable references.
   * @exception RepositoryException on error.
   */
  public Collection getPersistableReferences(Persistable persistable)
      throws RepositoryException;

  /**
   * Returns all persistable references of the persistable object. 
   * Note that this API attempts to resolve all properties so
   * all lazy header resolution done to the object and its components
   * will be lost.
   *
   * @param persistable is the object to get references from.
   * @param recursively if true, will recurse through all references of
   * other persistables.
   * @return a collection of immediate persistable references.
   * @exception RepositoryException on error.
   */
  public Collection getPersistableReferences(Persistable persistable,
					     boolean recursively)
      throws RepositoryException;

  /**
   * Returns all references of the persistable, and contained persistables.
   *
   * @param persistable The persistable to get references from.
   * @return The collection of all reachable persistable references.
   * @exception RepositoryException on error.
   */
  public Collection getAllReachablePersistableReferences(
      Persistable persistable)
      throws RepositoryException;

  /**
   * Do the traversal to find which persistables need to be saved in a
   * single transaction.
   * @param persistable is the persistable to traverse.
   * @param saved is a map of persistables already saved.
   * @param pending is a map of ones that are waiting for their next level
   * persistables to be saved.
   * @param toSave is ther persistables to be saved.
   * @param toDelete is ther persistables to be deleted.
   * @exception RepositoryException on error.
   */
  public void getDependentObjectsToSave(Persistable persistable,
                                        Map saved,
                                        Map pending,
                                        Collection toSave,
                                        Collection toDelete)
      throws RepositoryException;
  /**
   * Same as above except does not trigger dependent traversal.
   * @param persistables are the persistables to traverse.
   * @param saved is a map of persistables already saved.
   * @param pending is a map of ones that are waiting for their next level
   * persistables to be saved.
   * @param toSave is ther persistables to be saved.
   * @param toDelete is ther persistables to be deleted.
   * @exception RepositoryException on error.
   */
  public void getDependentObjectsToSave(Collection persistables,
                                        Map saved,
                                        Map pending,
                                        Collection toSave,
                                        Collection toDelete)
      throws RepositoryException;

  /**
   * Check to see if persistable is a reference of other persistable.
   * @param persistable is the persistable to traverse.
   * @param reference is the reference to check for.
   * @return true if persistable is a reference of reference.
   * @exception RepositoryException on error.
   */
  public boolean isReference(Persistable persistable,
                             Persistable reference)
      throws RepositoryException;
  /**
   * Get all persistables in a repository which reference the given persistable.
   * @param repository is the repository to query.
   * @param persistable is the persistable to pair with.
   * @return the list of all persistables in the repository which references
   * the persistable object.
   * @exception RepositoryException on error.
   */
  public Collection getAllPersistablesReferencing(Repository repository,
                                                  Persistable persistable)
      throws RepositoryException;

  /**
   * Make one object exactly like another. That is, all the properties
   * of the second object are transferred over to the first object. (Any
   * subset, like Identifier and VersionInfo are not overwritten.)
   * Physically, this is implemented by transfering all attributes of the
   * first object over to the second object.
   * This is done by looking at all the fields in the Persistables serialized
   * XML where the "Property" Identifier additional key is in that case pointed
   * to values in the "TMRepositoryClase" corresponding to that additional key. Each of these
   * is labeled as a Property and transfered to the target object. This includes
   * the element Description. All other properties and sub-objects Blob's are not
   * transfered.
   * <p>
   * There are no properties of the properties in the XML model format which are
   * transfered. As a result the target and master copy Repository headers are
   * unmodified and only the contents are transfered.
   * <p>
   * The target object can be any Persistable of the same class and even a
   * lazy proxy reference to the master object. It can be resolved or not. In
   * any case, this method will be able to get a full version of the master,
   * modify it's property list details (not Blob's or subelements) and update
   * the target.
   * <p>@Note: This operation may download the entire Proxy Persistable of the
   * source or target object onto the local drive on the client. This may
   * cause temporary unprepared space shortage on limited size drives.
   * <p>
   * This implementation is critically dependent on the repository implementation details.
   * If the labeling of properties in the ".tmrepx" XML file changes, then the implementation
   * will need to change in the future.
   *
   * @param targetObject of persistable to overwrite.
   * @param masterObject used as typemodel for the targetObject.
   * @exception RepositoryException repository exceptions.
   * @exception IOException file not accessible.
   */
  public void overWrite(Persistable targetObject,
			Persistable masterObject)
      throws RepositoryException, IOException;

  /**
   * Change all instances of oldReference to newReference in the container.
   * @param oldReference is the old reference.
   * @param newReference is the new reference.
   * @param container is the container to modify.
   * @exception RepositoryException on error.
   */
  public void replaceReferences(Persistable oldReference,
                                Persistable newReference,
                                Persistable container)
      throws RepositoryException;
}
