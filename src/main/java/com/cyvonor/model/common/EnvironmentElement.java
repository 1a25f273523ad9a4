/*
 * Defines a named, described repository object that belongs to a parent Environment and reports
 * its own element-type string. The string constants give a deployment-status key and six status
 * values: three pending actions (install, reconfigure, uninstall) and three matching completed
 * states.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface EnvironmentElement extends RepositoryObject{

  /**
   * Key name for the status values below; this interface declares no accessor that uses it.
   */
  public static final String DEPLOYMENT_STATUS = "deploymentStatus";
  public static final String TO_INSTALL = "toInstall";
  public static final String TO_RECONFIGURE = "toReconfigure";
  public static final String TO_UNINSTALL = "toUninstall";
  public static final String INSTALLED = "installed";
  public static final String CONFIGURED = "configured";
  public static final String UNINSTALLED = "uninstalled";
  
  public String getName() throws RepositoryException;
  public void setName(String name) throws RepositoryException;
  public String getDescription()throws RepositoryException;
  public void setDescription(String description)throws RepositoryException;
  public Environment getParentEnvironment() throws RepositoryException;
  public void setParentEnvironment(Environment parent) throws RepositoryException;
  public String getEnvironmentElementType() throws RepositoryException;
  
}
