package com.cyvonor.model.common;

import com.cyvonor.repository.API;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.PackagerSupport;

import java.util.Collection;

 /**
  * Manages projects and sub-projects and resolves name references for the packager.
  */
 public interface ProjectManager extends API, PackagerSupport, NameReferenceResolver {

  public static final String PROJECT_MANAGER_API_NAMESPACE = "ProjectManager/";
  
  public static final String PROJECT_PATH_DELIMETER = "/";
  
  /**
   * Concatenates to "ProjectManager/SBYN700".
   */
  public static final String PROJECT_MANAGER_API_SYSTEM_ID = PROJECT_MANAGER_API_NAMESPACE + "SBYN700";
  
  /**
   * Create a top level project
   */
  public Project createProject(String name) throws RepositoryException;

  /**
   * Create a sub project
   */
  public Project createProject(String name, String parentName) 
                   throws RepositoryException;

  /**
   * Get top level Project
   */
  public Collection getProjects() throws RepositoryException;

  /**
   * Get all projects including sub projects
   */
  public Collection getProjectsInclSubProjects() 
                     throws RepositoryException;

  /**
   * Add a Project
   */
  public void addProject(Project project) throws RepositoryException;

  /**
   * Delete a Project
   */
  public Project deleteProject(Project project) throws RepositoryException;

  /**
   * Get Project by name
   */
  public Project getProject(String name) throws RepositoryException;

  /**
   * Return the project element given a project path
   * @param projectPath path of the element, with names separated by PROJECT_PATH_DELIMETER
   * @return ProjectElement
   */
  public ProjectElement getProjectElementByPath(String projectPath) throws RepositoryException;

  /**
   * return project path
   * @param project project
   * @return String path of the project
   * @see #getProjectElementByPath to lookup element by path.
   */
  public String getProjectPath(Project project) throws RepositoryException;
}
