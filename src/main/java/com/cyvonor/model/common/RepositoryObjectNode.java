package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryObject;

/**
 * Links a node to the repository object behind it.
 */
public interface RepositoryObjectNode{
  /**
   * @return the repository object of this node
   */
  public RepositoryObject getRepositoryObject();
}
