package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

/**
 * A DependentMap represents a 1-to-M dependent relationship between two {@link
 * Persistable Persistables}: a master (a.k.a. referencing) Persistable and a
 * dependent (a.k.a. referenced) Persistable. Instances of DependentMap will be
 * used internally as the value part of a {@link java.util.Map map} where the
 * key being the {@link Persistable#getOID OID} of the dependent/referenced
 * Persistable. A Map is restricted from having more than 1 master Persistables
 * thus reflecting that dependent Persistable can only be written to one and
 * only one master Persistable.
 *
 */

public interface DependentMap {

  /**
   * Gets the dependent (or referenced) Persistable.
   *
   */

  public Persistable getDependentReferenceObject() throws RepositoryException;

  /**
   * Gets the current version number of the dependent (or referenced)
   * Persistable.
   *
   */

  public String getVersionNumber() throws RepositoryException;

  /**
   * Gets the user's comment associated with the map.
   *
   */

  public String getComment() throws RepositoryException;
}
