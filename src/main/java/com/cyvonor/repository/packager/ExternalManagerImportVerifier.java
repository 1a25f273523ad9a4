/*
 * Declares one check, run against a package jar file, that returns a collection of missing
 * products.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;
import java.util.jar.JarFile;

public interface ExternalManagerImportVerifier{
    public Collection getMissingProducts(JarFile jarFile) throws PackagerException, RepositoryException;
}
