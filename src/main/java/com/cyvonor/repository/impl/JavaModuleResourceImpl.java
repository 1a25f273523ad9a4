package com.cyvonor.repository.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class definition of Repository Java Module.  This structure is defined for
 * an aggregate of jar files and 3rd party jar files for 
 * a given module. The client side API is defined in the JavaModuleManagerImpl class.
 * 
 * <PRE>
 *  
 *  &lt;JAVA_MODULES moduleName="" factoryClassName="">
 *  	&lt;JAR_FILES>
 *  		&lt;JAR_FILE path="">&lt;/JAR_FILE>
 *  	&lt;/JAR_FILES>
 *  	&lt;JAR_FILES>
 *  		&lt;JAR_FILE path="">&lt;/JAR_FILE>
 *  	&lt;/JAR_FILES>
 *  &lt;/JAVA_MODULES>
 *  
 * </PRE>
 */
public class JavaModuleResourceImpl extends RepositoryMarshalableImpl {
    
    /**
     * RCS Id.
     */
    final static String RCS_ID = "$Id: JavaModuleResourceImpl.java,v 1.5 2006/01/04 03:43:05 cmbuild Exp $";

	private static final String MODULE_NAME = "moduleName";
	private static final String JAR_FILES_WITH_RELATIVE_PATH = "jarFilesWithRelativePath";
	private static final String FACTORY_CLASS_NAME = "factoryClassName";	
	
	public static final String RELATIVE_PATH_JAR_FILES = "InstallManager/javamodules";
	
	public static final String SHARED_NBM_FILE_PATH = "InstallManager/edesigner/modules";
	
    /**
     * The logger is registered under the APIResourceImpl name, so warnings from this class show up
     * under that category.
     */
    private static  Logger mLogger =  Logger.getLogger(APIResourceImpl.class.getName());

	public JavaModuleResourceImpl() throws RepositoryException
	{
		super();
	} 
	
	
	/**
	 * Creates a Java Module resource and stores its jar files in the repository.
	 * 
	 * @param aRepository
	 * @param aJavaModuleName
	 * @param aFactoryClassName
	 * @param jarFilesWithFullPaths
	 * @param fileManager
	 * @throws RepositoryException
	 */
	public JavaModuleResourceImpl(final Repository aRepository, final String aJavaModuleName, final String aFactoryClassName, final Collection jarFilesWithFullPaths, final FileManager fileManager) throws RepositoryException
	{
		super(aRepository);
		
		if(aJavaModuleName == null || aJavaModuleName.equals("")){
			throw new RepositoryException("Java Module Name is empty.");
		}
			
			
		this.setPartOfProperty(MODULE_NAME, aJavaModuleName);
		this.setPartOfProperty(FACTORY_CLASS_NAME, aFactoryClassName);
		
		String fullpath = null;
		String relativePath = null;
		File file = null;
		boolean bNBMModule = false;
		if(jarFilesWithFullPaths != null){
			Iterator iterator = jarFilesWithFullPaths.iterator();
			while(iterator.hasNext()){
				fullpath = (String)iterator.next();
				relativePath = null;
				bNBMModule = false;
				file = new File(fullpath);
				// check if it is nbm file
				if (file.getName().toUpperCase().endsWith("NBM")) {
					bNBMModule = true;
					// NBM files go to one shared directory for all modules, without the module
					// name, so same-named NBMs from different modules are one file.
					relativePath = SHARED_NBM_FILE_PATH + File.separator + file.getName();
				} else {
					relativePath = RELATIVE_PATH_JAR_FILES + File.separator + aJavaModuleName + File.separator + file.getName();
				}
				// shared nbm files are only uploaded if not yet present
				if (!bNBMModule || (bNBMModule && !fileManager.exists(relativePath)))
					fileManager.putFileOverwrite(fullpath, relativePath);
				this.addPartOfValue(JAR_FILES_WITH_RELATIVE_PATH, relativePath);
			}
		}		
	}

	
	/**
	 * @return Returns the aJavaModuleName.
	 */
	public String getJavaModuleName() {
		return (String)this.getPartOfProperty(MODULE_NAME);
	}
	
	
	/**
	 * @return Returns the aFactoryClassName.
	 */
	public String getFactoryClassName() {
		return (String) this.getPartOfProperty(FACTORY_CLASS_NAME);
	}
		
	
	/**
	 * Get the resource repository file names.
	 * @return
	 */
	public Collection getJarFilesWithRelativePath()
	{
		return this.getPartOfCollection(JAR_FILES_WITH_RELATIVE_PATH);
	}
	
	
	/**
	 * Download the module resources and append them to the class loader.
	 * @param tempDirectoryName
	 * @param repositoryClassLoader
	 * @param fileManager
	 * @throws RepositoryException
	 */
	public void loadResources(final String tempDirectoryName, RepositoryClassLoader repositoryClassLoader, final FileManager fileManager) throws RepositoryException{
		
		String localFullFileName = null;
		String relativeFileName = null;
		Collection resources = getJarFilesWithRelativePath();
		
		String relativeRepositoryFileName = RELATIVE_PATH_JAR_FILES;
		
		if(resources != null){
			Iterator iter = resources.iterator();
			while(iter.hasNext()){
				relativeFileName = (String)iter.next();
				relativeRepositoryFileName = RELATIVE_PATH_JAR_FILES;
				// checking if it is nbm file
				if (relativeFileName.toUpperCase().endsWith("NBM"))
					relativeRepositoryFileName = SHARED_NBM_FILE_PATH;
				
				// Strips the base prefix and keeps the leading separator, e.g.
				// "InstallManager/javamodules/m/a.jar" becomes "<temp>/" followed by "/m/a.jar";
				// NBMs land directly under the temp directory.
				localFullFileName = tempDirectoryName + File.separator + (relativeFileName.substring(relativeRepositoryFileName.length()));
				try{
					//Download from sever to client cache.
					fileManager.getFileOverwrite(relativeFileName, localFullFileName);	
				}catch(RepositoryException ex){
			        throw ex;
				}
			    catch(Exception e){      
			        // Other failures are wrapped with the module name so the failing download can
			        // be traced.
			        throw new RepositoryException("Unable to download file: "+relativeFileName +" from repository server to client file: " + localFullFileName + " for Java Module Name: " + this.getJavaModuleName(),e);
			    }
				
				try{
					localFullFileName = localFullFileName.replace('\\','/');
				    repositoryClassLoader.appendFile(localFullFileName);
				}
				catch(MalformedURLException e){
				    // An append failure is only logged; the remaining jars are still loaded.
				    mLogger.log(Level.WARNING, localFullFileName + " append file failed.");
					 
                }
				
			}
		}
		
	}
	
}
