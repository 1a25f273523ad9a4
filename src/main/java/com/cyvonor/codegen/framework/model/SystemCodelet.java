package com.cyvonor.codegen.framework.model;

/**
 * Defines system libs, and other artifacts such as descriptors
 */
public interface SystemCodelet extends Codelet {

   /**
   *  Add jars to the fileSystem.
   *  Adds prescribed properties and descriptions
   *
   *  @param  fileSystem
   *  
   */
   void addJars(CodeGenFileSystem fileSystem);

}
