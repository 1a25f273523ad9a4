/*
 * Exposes an API that creates, fetches by name, lists and deletes modules, and offers the same
 * four operations for user-downloadable items. Each delete method returns an object of the type it
 * was given. Every call may throw RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.API;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

public interface ModuleManager extends API{
  public static final String RCS_ID = "$Id: ModuleManager.java,v 1.2 2003/04/11 06:12:46 devone Exp $";
  /**
   * Char separator constant, kept next to the string namespace below.
   */
  public static final char SEPARATOR = '/';

  public static final String MODULE_MANAGER_API_NAMESPACE = "ModuleManager/";
  /**
   * Built by appending a fixed id to the namespace string, so the result always begins with the
   * namespace.
   */
  public static final String MODULE_MANAGER_API_SYSTEM_ID = MODULE_MANAGER_API_NAMESPACE + "SBYN900";

  public Module deleteModule(Module module) throws RepositoryException;
  public Collection getModules() throws RepositoryException;
  public Module getModule(String name) throws RepositoryException;
  public Module createModule(String name) throws RepositoryException;

  public UserDownloadable deleteUserDownloadable(UserDownloadable userDownloadable) 
           throws RepositoryException;

  public Collection getUserDownloadables() throws RepositoryException;
  public UserDownloadable getUserDownloadable(String name) 
           throws RepositoryException;
  public UserDownloadable createUserDownloadable(String name) 
           throws RepositoryException;

}
