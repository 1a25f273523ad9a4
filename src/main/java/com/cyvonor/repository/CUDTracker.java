package com.cyvonor.repository;

import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;

/** Interface for keeping track of created, updated and deleted objects during and offline session.
 */
public interface CUDTracker
{
  /**
   * The RCS id for this interface.
   */
  public static final String RCS_ID =
      "$Id: CUDTracker.java,v 1.17 2003/07/10 00:55:18 jdoe Exp $";

  /**
   * Objects recorded through objectCreated.
   */
  Collection getCreatedObjects()
      throws RepositoryException;

  /**
   * Objects recorded through objectDeleted.
   */
  Collection getDeletedObjects()
      throws RepositoryException;

  /**
   * Objects recorded through objectUpdated.
   */
  Collection getUpdatedObjects()
      throws RepositoryException;

  /**
   * Records that an object was created, so getCreatedObjects can report it.
   */
  void objectCreated(RepositoryObject pObject)
      throws RepositoryException;

  /**
   * Records that an object was deleted, so getDeletedObjects can report it.
   */
  void objectDeleted(RepositoryObject pObject)
      throws RepositoryException;

  /**
   * Records that an object was updated, so getUpdatedObjects can report it.
   */
  void objectUpdated(RepositoryObject pObject)
      throws RepositoryException;

  /**
   * Tests whether the supplied Persistable is locked.
   *
   * @param p the Persistable to be tested.
   * @return true if the supplied Persistable is locked, false otherwise.
   * @throws RepositoryException if this method could not be executed for any reason.
   */
  public boolean isLocked(Persistable p)
      throws RepositoryException;

  /**
   * Return a reference to the VersionManager implementation.
   * @return VersionManager
   * @throws RepositoryException
   */
  VersionManager getVersionManager()
      throws RepositoryException;

}
