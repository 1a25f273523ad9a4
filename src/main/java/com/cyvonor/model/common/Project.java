/*
 * Models a project as a repository object that is also a project element, so a project can be
 * passed wherever a project element is expected, including another project's add method. It holds
 * project elements that can be added, removed, deleted, listed or fetched by name. It also both
 * resolves name references and can be resolved by them during packaging.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.NameReferenceResolvable;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.PackagerSupport;

import java.util.Collection;

public interface Project extends RepositoryObject, ProjectElement, PackagerSupport, NameReferenceResolver, NameReferenceResolvable{

  public static final String RCS_ID = "$Id: Project.java,v 1.4 2003/07/01 22:40:06 devthree Exp $";

  public void addProjectElement(ProjectElement projectElement) 
              throws RepositoryException;

  public ProjectElement removeProjectElement(ProjectElement projectElement) 
              throws RepositoryException;
  
  public ProjectElement deleteProjectElement(ProjectElement projectElement) 
                            throws RepositoryException;

  public Collection getProjectElements()
                            throws RepositoryException;
  public ProjectElement getProjectElement(String name)
                            throws RepositoryException;
  
}
