/*
 * Models an environment as a repository object that is itself an environment element and holds
 * named environment elements, along with a security realm string and one EnvironmentConfiguration.
 * Elements can be added, removed, deleted, listed or fetched by name. It also carries the
 * PackagerSupport and ProjectExportExclude types, and every operation may throw
 * RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.PackagerSupport;

import java.util.Collection;

public interface Environment extends RepositoryObject, EnvironmentElement, PackagerSupport, ProjectExportExclude{

  public static final String RCS_ID = "$Id: Environment.java,v 1.6 2005/07/22 17:43:45 relbot Exp $";

  /**
   * Add environment element to the environment.
   *
   * @param environmentElement
   */
  public void addEnvironmentElement(EnvironmentElement environmentElement) 
                   throws RepositoryException;
  
  public EnvironmentElement removeEnvironmentElement (EnvironmentElement environmentElement) 
                   throws RepositoryException;
  
  public EnvironmentElement deleteEnvironmentElement (EnvironmentElement environmentElement)
                            throws RepositoryException;
  
  /**
   * Returns an untyped Collection; the signature does not fix the entry type, so callers cast each
   * entry.
   */
  public Collection getEnvironmentElements()throws RepositoryException;
  
  public EnvironmentElement getEnvironmentElement(String name)throws RepositoryException;
  
  public String getSecurityRealm() throws RepositoryException;

  public void setSecurityRealm(String securityRealm) throws RepositoryException;
  
  public EnvironmentConfiguration getConfiguration() throws RepositoryException;

  public void setConfiguration(EnvironmentConfiguration configuration) 
                                           throws RepositoryException;
  
}
