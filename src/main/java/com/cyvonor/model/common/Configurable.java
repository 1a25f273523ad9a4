/*
 * Declares read and write access to configuration data and to template content, plus lookup of the
 * template itself; every call may throw RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;

public interface Configurable {
  
  public String getConfigurationData() throws RepositoryException;
  public void setConfigurationData(String configurationData) throws RepositoryException;

  public ConfigurationTemplate getConfigurationTemplate() throws RepositoryException;

  public String getConfigurationTemplateContent() throws RepositoryException;
  public void setConfigurationTemplateContent(String content) throws RepositoryException;

}
