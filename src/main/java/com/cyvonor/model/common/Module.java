/*
 * Models a repository object that owns files and configuration templates. Files are created by
 * name, listed and removed. Templates can also be fetched by name or added when built elsewhere.
 * All calls may throw RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

import java.util.Collection;

public interface Module extends RepositoryObject{
  public static final String RCS_ID = "$Id: Module.java,v 1.2 2003/04/11 06:12:46 devone Exp $";

  /**
   * Returns a raw Collection; callers cast each entry.
   */
  public Collection getFiles() throws RepositoryException;
  public File createFile(String name) throws RepositoryException;
  public void removeFile(File file) throws RepositoryException;
  public ConfigurationTemplate createConfigurationTemplate(String name) throws RepositoryException;
  public Collection getConfigurationTemplates() throws RepositoryException;
  public ConfigurationTemplate getConfigurationTemplate(String name) throws RepositoryException;
  public void removeConfigurationTemplate(ConfigurationTemplate configurationTemplate) throws RepositoryException;
  public void addConfigurationTemplate(ConfigurationTemplate configurationTemplate) throws RepositoryException;
}
