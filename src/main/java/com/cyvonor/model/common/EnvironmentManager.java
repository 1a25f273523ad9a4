package com.cyvonor.model.common;

import com.cyvonor.repository.API;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.PackagerSupport;

import java.util.Collection;

 /**
  * Manages environments and resolves name references for the packager.
  */
 public interface EnvironmentManager extends API, PackagerSupport, NameReferenceResolver {

  public static final String ENVIRONMENT_MANAGER_API_NAMESPACE = "EnvironmentManager/";
  
  /**
   * Built as the namespace plus its suffix, giving "EnvironmentManager/SBYN701".
   */
  public static final String ENVIRONMENT_MANAGER_API_SYSTEM_ID = ENVIRONMENT_MANAGER_API_NAMESPACE + "SBYN701";
  
  /**
   * Separates the names in a path such as "env/element".
   */
  public static final String ENVIRONMENT_PATH_DELIMETER = "/";
    /**
   * Create Environment
   */
  public Environment createEnvironment(String name) throws RepositoryException;

  /**
   * Get Environments
   */
  public Collection getEnvironments() throws RepositoryException;

  /**
   * Add an Environment
   */
  public void addEnvironment(Environment environment) throws RepositoryException;

  /**
   * Delete an Environment
   */
  public Environment deleteEnvironment(Environment environment) throws RepositoryException;

  /**
   * Get Environment by name
   */
  public Environment getEnvironment(String name) throws RepositoryException;

    /**
   * Return the environment element given an environment path
   * @param environmentPath path of the element, with names separated by ENVIRONMENT_PATH_DELIMETER
   * @return EnvironmentElement
   */
  public EnvironmentElement getEnvironmentElementByPath(String environmentPath) throws RepositoryException;

  /**
   * return environment path
   * @param element environment element
   * @return String path of the environment element
   * @see #getEnvironmentElementByPath to lookup element by path.
   */
  public String getEnvironmentPath(EnvironmentElement element) throws RepositoryException;
}
