package com.cyvonor.codegen.framework.model.util;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.RepositoryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Map;

/**
 * Shared helpers and constants for locating jars and resources and for shaping names and
 * classpaths during generation.
 */
public interface CodeGenHelper {

    /**
     * Resource names passed to a ClassLoader use '/' as the separator on every platform, so this
     * is not the file separator.
     */
    public static final String RES_SEP = "/";
    public static final String CODEGEN_REP_DIR = "CodeGen";
    public static final String CLASS_EXT = ".class";
    public static final String JAVA_EXT = ".java";
    public static final String JAR_EXT = ".jar";
    public static final String RAR_EXT = ".rar";
    public static final String MAR_EXT = ".mar";
    public static final String EAR_EXT = ".ear";
    public static final String CODELET_FACTORY_ATTRIBUTE = "CodeletFactoryAttribute";
    public static final String CODELET_FACTORY_ATTRIBUTE_VALUE = "CodeletFactoryAttributeValue";
    /**
     * Ceiling of 8192 characters, the 8K classpath length that optimizeClassPathAndExtDirs keeps
     * the classpath under.
     */
    public static final int CP_SIZE_LIMIT = 8192;
    
    /** AppServer Config Value String: if total character string length of
        both classpath & extDirs is greater than value set for this parameter 
        at deploy time almost all Jars will be AppServer-ized (i.e, make all 
        Jars simple Jars & copy them all to composite folder) */
    public static final String CP_OPT_SIZE = "classpath.optimize.size";
    
    /**
     * Names of the two path values that optimizeClassPathAndExtDirs works on.
     */
    public static final String CLASSPATH = "classpath";
    public static final String EXTDIRS   = "extDirs";
    
    /**
     * Get Jarfile of resource specified by passed parm
     * @param loader Optional Class Loader to use (use this ClassLoader for its classpath)
     * @param resource Resource to get Jarfile of
     * @return File File for Jar (null if none found)
     */
    public File getJar( ClassLoader loader, Class resource );

    /**
     * Get Jarfile of resource specified by passed parm
     * @param loader Optional Class Loader to use (use this ClassLoader for its classpath)
     * @param resource Resource to get Jarfile of
     * @return File File for Jar (null if none found)
     */
    public File getJar( ClassLoader loader, String resource );

    /** convert pkg name to dir structure is containing dir */
    public String convertPkgToPath( final String pkg );

    /** convert pkg name to resource name in package */
    public String convertPkgToResPath( final String pkg );

    /**
     * get the named java class resource as bytes, save to "dest".
     *
     * @param name       class resource name
     * @param loader     classloader to use to load the class
     * @param dest       saved to this name if found and retrieved
     * @exception java.io.FileNotFoundException thrown if name is not found
     * @exception java.io.IOException thrown if trouble w/ output or input files
     */
    public void copyJavaClassToFile( final String name, final ClassLoader loader,
                                     final File dest
                                   ) throws FileNotFoundException, IOException;
    /**
     * get the named resource as bytes, save to "dest".
     *
     * @param name       class resource name
     * @param loader     classloader to use to load the class
     * @param dest       saved to this name if found and retrieved
     * @exception java.io.FileNotFoundException thrown if name is not found
     * @exception java.io.IOException thrown if trouble w/ output or input files
     */
    public void copyResourceToFile( final String            name, final ClassLoader  loader,
                                    final File              dest
                                  ) throws FileNotFoundException, IOException;

    /** Create a hierarchical list of dirs, as a child of RelBase */
    public File createFileHierarchy(final String relBase);

    /**
     * Maps a name to one without disallowed characters. The percent variant is a separate mapping,
     * and callers must pick the one their target expects.
     */
    public String convertString(final String unconvertedString);

    public String convertStringPercent(final String unconvertedString);

    public String getDisplayName(final Deployable deployable);
    
    public ConnectivityMap getParentConnectivityMap(final Deployable deployable);
    
    public ConnectivityMap getConnectivityMap(final Project project) throws RepositoryException;
    
    /**
     * Like getJar, but the lookup key is a file name rather than a class or resource name.
     */
    public File getJarForFile(ClassLoader classLoader, String file);
    
    /**
     * Third getJar overload, for a resource URL that has already been resolved. Like the others it
     * returns null when no jar holds the resource.
     */
    public File getJar(ClassLoader loader, URL resource);
    
    /**
     * Checks if the name conforms with the application standards.
     */
    public boolean checkNameValid(String name)
                        throws CodeGenException;

    /**
     * Optimize both classpath & extDir such that classpath doesn't
     * exceed J2EE limit of 8K length.
     * 
     * @param  classpath
     * @param  extDirs
     * @returns Changed classpath & extDirs values in a Map
     */
    public Map optimizeClassPathAndExtDirs(String classpath,
        String extDirs, CodeGenFileSystem cgfs) ;
    
    /** @returns Classpath optimize max size allocated to us */
    public int getClasspathOptimizeSize() ;
    
}
