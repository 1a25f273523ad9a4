/*
 * Defines a named, described repository object that belongs to a parent Project and reports its
 * own element-type string.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface ProjectElement extends RepositoryObject{


  public String getName() throws RepositoryException;
  public void setName(String name) throws RepositoryException;
  public String getDescription()throws RepositoryException;
  public void setDescription(String description)throws RepositoryException;
  /**
   * Project itself extends this interface, so the parent link can lead from one project to
   * another.
   */
  public Project getParentProject() throws RepositoryException;
  public void setParentProject(Project parent) throws RepositoryException;
  public String getProjectElementType() throws RepositoryException;
  
}
