/*
 * Pairs a repository object with an anchor string, exposed through two getters.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryObject;

public interface CompositeReference{
  public RepositoryObject getRepositoryObject();
  
  public String getAnchor();
}
