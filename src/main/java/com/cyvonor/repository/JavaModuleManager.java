package com.cyvonor.repository;

import java.util.Collection;

/**
 * Registers Java modules by name, each a collection of jars, and builds class loaders over them.
 */
public interface JavaModuleManager
{
  /**
   * The RCS id for this interface.
   */
  public static final String RCS_ID =
      "$Id: JavaModuleManager.java,v 1.2 2003/08/04 19:35:11 jdoe Exp $";

  /**
   * Registers a module under a name with its jars and no version.
   */
  void addJavaModule(String pName,
                     Collection pJars)
      throws RepositoryException;

  /**
   * Registers a module under a name and version with its jars.
   */
  void addJavaModule(String pName,
                     String pVersion,
                     Collection pJars)
      throws RepositoryException;

  /**
   * Returns a loader for the named module that delegates to the supplied parent.
   */
  ClassLoader getClassLoader(String pName,
                             ClassLoader pParentClassLoader)
      throws RepositoryException;

  /**
   * Get the java modules
   * @return The Java Modules
   */
  public Collection getJavaModules()
      throws RepositoryException;

  /**
   * Get the name of the jar file (with relative pathname)
   * @param pName Name of the jar
   * @return Name of the jar file (with relative pathname)
   */
  public Collection getJarFileNamesWithRelativePath(String pName)
      throws RepositoryException;

  /**
   * Given the class name get the java class from the java module
   * @param pClassName the name of the java class
   * @param pClassLoader the class loader to use
   * @return the java class
   */
  public Class getFactoryClass(String pClassName, ClassLoader pClassLoader)
      throws RepositoryException, ClassNotFoundException;

  /**
   * Given the name of the version get the classname from the java module
   * @param pVersionName the version of the java classname
   * @return the java classname
   */
  public String getFactoryClassName(String pVersionName)
      throws RepositoryException;
}
