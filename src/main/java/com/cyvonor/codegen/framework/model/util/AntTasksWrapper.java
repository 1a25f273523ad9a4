/*
 * Declares the build steps behind one interface: compiling a source directory into a destination
 * directory, packing jar, war and ear archives, writing a manifest, and expanding a zip file.
 * Overloads add optional inputs such as a manifest file or shared libraries. getBuildErrors
 * returns build error text as a String. manifest is the only method that declares
 * CodeGenException.
 */
package com.cyvonor.codegen.framework.model.util;

import com.cyvonor.codegen.framework.model.CodeGenException;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

public interface AntTasksWrapper {

    public void javac(String destDir, String srcDir);

    /**
     * This form adds extension directories, two separate classpath strings (classPathFromProp and
     * classPathFromProb) and a debug flag to the two-argument form.
     */
    public void javac(String destDir, String srcDir, String extDirs,
        String classPathFromProp, String classPathFromProb,
        boolean debugFlag);

    public void jar(File jarFile, File compiledFilesDir, String jarFileList);

    public void jar(File jarFile, File compiledFilesDir, String jarFileList,
        File manifestFile);

    public void war(File warFile, File docDirFiles,
        File webXmlFile, File manifestFile);

    /**
     * The four ear overloads differ only in the optional sharedLibs array and manifestFile. Each
     * one takes a raw List of jar files and the buildErrorsExist flag.
     */
    public void ear(File earFile, List jarFileList,
        File docDirFiles, File deploymentDescFile,
        boolean buildErrorsExist);

    public void ear(File earFile, List jarFileList,
        File docDirFiles, File deploymentDescFile,
        File manifestFile, boolean buildErrorsExist);
    
    public void ear(File earFile, List jarFileList,
            File docDirFiles, File deploymentDescFile, File[] sharedLibs, 
            boolean buildErrorsExist);
        
    public void ear(File earFile, List jarFileList,
            File docDirFiles, File deploymentDescFile, File[] sharedLibs, File manifestFile, 
            boolean buildErrorsExist);

    public void manifest(File manifestFile, String appName,
        Hashtable attrTable, String version, String vendor)
        throws CodeGenException;

    public String getBuildErrors();

    /**
     * Expand a zip file to destDir directory.
     * @param fileName Absolute path of the zip file.
     * @param destDir Absolute path of the destination directory.
     */
    public void unzip(File fileName, File destDir);

}
