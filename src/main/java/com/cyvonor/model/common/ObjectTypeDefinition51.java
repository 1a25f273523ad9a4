/*
 * Extends ObjectTypeDefinition with two extra string properties, head and lead, each readable and
 * writable.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;

public interface ObjectTypeDefinition51 extends ObjectTypeDefinition{

  public String getHead() throws RepositoryException;
  public void setHead(String head) throws RepositoryException;

  public void setLead(String lead) throws RepositoryException;
  public String getLead() throws RepositoryException;
}
