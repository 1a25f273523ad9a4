/*
 * Creates jar files for an object type definition from the repository, given a cache directory.
 */
package com.cyvonor.codegen.framework.model;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.repository.Repository;

public interface OTDGenerator {
   public java.io.File[] createOTDJars(Repository repository, java.io.File cacheDir, ObjectTypeDefinition otd)
      throws CodeGenException;

}
