package com.cyvonor.repository.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.impl.FileManagerProxy;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class definition of a Repository API resource. This structure is defined for the server side but can be used enhance the client side plug-ins.
 * 
 * <PRE>
 *  
 *  &lt;REPOSITORY_JAVA_MODULES systemID="" namespace="">
 *  	&lt;JAR_FILES>
 *  		&lt;JAR_FILE path="">&lt;/JAR_FILE>
 *  	&lt;/JAR_FILES&gt;
 *  	&lt;JAR_FILES>
 *  		&lt;JAR_FILE path="">&lt;/JAR_FILE>
 *  	&lt;/JAR_FILES>
 *  	&lt;JAR_FILES>
 *  		&lt;JAR_FILE type="api" path="">&lt;/JAR_FILE>
 *  	&lt;/JAR_FILES>
 *  &lt;/REPOSITORY_JAVA_MODULES>
 *  
 * </PRE>
 */
public class APIResourceImpl  extends RepositoryMarshalableImpl {
		
    /**
     * RCS Id.
     */
    final static String RCS_ID = "$Id: APIResourceImpl.java,v 1.16 2006/05/02 23:01:09 devuser Exp $";

	private static final String SYSTEM_ID = "systemID";
	private static final String NAMESPACE = "namespace";	
	private static final String IMPL_JAR_FILES_WITH_RELATIVE_PATH = "jarFilesWithFullPath";
	private static final String API_JAR_FILES_WITH_RELATIVE_PATH = "apiJarFilesWithRelativePath";
	private static final String UPDATE_TIMESTAMP = "updateTimestamp";
	
	
	public static final String RELATIVE_PATH_JAR_FILES = "InstallManager/repositoryapis";
	public static final String PATH_API_RESOURCES = "apis";
	
    private static  Logger mLogger =  Logger.getLogger(APIResourceImpl.class.getName());

	public APIResourceImpl() throws RepositoryException
	{
		super();
	} 
	
	
	/**
	 * Creates an API resource and stores its jar files in the repository.
	 * 
	 * @param aRepository
	 * @param api
	 * @param anApiJarFilesWithFullPaths
	 * @param anImplJarFilesWithFullPaths
	 * @param fileManager
	 * @throws RepositoryException
	 */
	public APIResourceImpl(final Repository aRepository, final API api, final Collection anApiJarFilesWithFullPaths, final Collection anImplJarFilesWithFullPaths, final FileManager fileManager) throws RepositoryException
	{
		super(aRepository);
		
		String systemID = api.getSystemID();
		
		if(systemID == null || systemID.equals("")){
			throw new RepositoryException("System ID is empty.");
			
		}
			
			
		this.setPartOfProperty(SYSTEM_ID,systemID);
		// The timestamp is taken once at construction, before any jar is uploaded, so it marks
		// when the resource was built rather than when the uploads finished.
		this.setPartOfProperty(UPDATE_TIMESTAMP, new Long(System.currentTimeMillis()));
		
		//System ID is in the format of Namespace/Name, we can use NAMESPACE to relocate the API resource
		int pos = systemID.indexOf("/");
		// If the system ID has no '/', indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException, so a bare name without a namespace cannot be stored.
		this.setPartOfProperty(NAMESPACE,systemID.substring(0,pos));
		
		String fullpath = null;
		String relativePath = null;
		File file = null;
		if(anApiJarFilesWithFullPaths != null){
			Iterator iterator = anApiJarFilesWithFullPaths.iterator();
			while(iterator.hasNext()){
				fullpath = (String)iterator.next();
				file = new File(fullpath);
				relativePath = RELATIVE_PATH_JAR_FILES + File.separator + systemID + File.separator + file.getName();
				//Make sure overwite is ok
				fileManager.putFileOverwrite(fullpath, relativePath);
				// Recorded only after the upload returns, so a failed put leaves the remaining
				// jars neither uploaded nor listed.
				this.addPartOfValue(API_JAR_FILES_WITH_RELATIVE_PATH, relativePath);
			}
		}
		
		if(anImplJarFilesWithFullPaths != null){
			Iterator iterator = anImplJarFilesWithFullPaths.iterator();
			while(iterator.hasNext()){
				fullpath = (String)iterator.next();
				file = new File(fullpath);
				// Impl jars share the directory of the API jars, so an impl jar named like an API
				// jar replaces it on the server.
				relativePath = RELATIVE_PATH_JAR_FILES + File.separator + systemID + File.separator + file.getName();
				//Make sure overwite is ok
				fileManager.putFileOverwrite(fullpath, relativePath);
				this.addPartOfValue(IMPL_JAR_FILES_WITH_RELATIVE_PATH, relativePath);
			}
		}
			
	}

	/**
	 * @return Returns the systemID.
	 */
	public String getSystemID() {
		return (String)this.getPartOfProperty(SYSTEM_ID);
	}
	
	/**
	 * @return Returns the namespace.
	 */
	public String getNamespace() {
		return (String)this.getPartOfProperty(NAMESPACE);
	}
	
	
	/**
	 * @return Returns the last update time stamp.
	 */
	public Long getUpdateTimestamp() {
		return (Long) this.getPartOfProperty(UPDATE_TIMESTAMP);
	}
		
	
	/**
	 * Get the Impl resource repository file names.
	 * @return
	 */
	public Collection getImplJarFilesWithRelativePath()
	{
		return this.getPartOfCollection(IMPL_JAR_FILES_WITH_RELATIVE_PATH);
	}
	
	
	/**
	 * Get the API resource repository file names.
	 * @return
	 */
	public Collection getApiJarFilesWithRelativePath()
	{
		return this.getPartOfCollection(API_JAR_FILES_WITH_RELATIVE_PATH);
	}
	
	
	/**
	 * Load the Impl resources from the Repository into the class loader.
	 * @param tempDirectoryName
	 * @param repositoryClassLoader
	 * @param fileManager
	 * @param needDownload
	 * @throws RepositoryException
	 */
	public void loadImplResources(final String tempDirectoryName, RepositoryClassLoader repositoryClassLoader, final FileManager fileManager, boolean needDownload) throws RepositoryException{
		
		Collection resources = getImplJarFilesWithRelativePath();
		
		loadResources(resources, tempDirectoryName, repositoryClassLoader, fileManager, needDownload);
	}	
		
		

	/**
	 * Load the API resources from the Repository into the class loader.
	 * @param tempDirectoryName
	 * @param repositoryClassLoader
	 * @param fileManager
	 * @param needDownload
	 * @throws RepositoryException
	 */
	public void loadApiResources(final String tempDirectoryName, RepositoryClassLoader repositoryClassLoader, final FileManager fileManager, boolean needDownload) throws RepositoryException{
		Collection resources = getApiJarFilesWithRelativePath();
		
		loadResources(resources, tempDirectoryName, repositoryClassLoader, fileManager, needDownload);
		
	}
	
	/**
	 * Download resources from Repository.
	 * @param resources
	 * @param tempDirectoryName
	 * @param repositoryClassLoader
	 * @param fileManager
	 * @param needDownload
	 * @throws RepositoryException
	 */
	private void loadResources(Collection resources, final String tempDirectoryName, RepositoryClassLoader repositoryClassLoader, final FileManager fileManager, boolean needDownload) throws RepositoryException{
		String localFullFileName = null;
		String relativeFileName = null;
		
		// The cast requires the file manager to be a FileManagerProxy; any other implementation
		// fails here with ClassCastException.
		FileManagerProxy fm = (FileManagerProxy)fileManager;

		if(resources != null){
			Iterator iter = resources.iterator();
			while(iter.hasNext()){
				relativeFileName = (String)iter.next();
				if (fm.isRemote()) {
					// Strips the repositoryapis prefix and puts "apis" in its place, e.g.
					// "InstallManager/repositoryapis/ns/x/a.jar" becomes "<temp>/apis/ns/x/a.jar";
					// the entry must start with that prefix or the path comes out wrong.
					localFullFileName = tempDirectoryName + File.separator + PATH_API_RESOURCES + relativeFileName.substring(RELATIVE_PATH_JAR_FILES.length());
					//Download from sever to client cache.
					try {
						// With needDownload false a cached copy from an earlier download is
						// assumed to be present; the path is still appended to the class loader.
						if(needDownload)
							fileManager.getFileOverwrite(relativeFileName, localFullFileName);
					} catch(RepositoryException ex) {
						// Rethrown unchanged so repository errors are not wrapped a second time by
						// the generic handler below.
						throw ex;
					} catch(Exception e) {
						throw new RepositoryException("Unable to download file: "+relativeFileName +" from repository server to client file: " + localFullFileName + " for API System ID: " + this.getSystemID(),e);
					}
				} else {   // it is local, no need to download, just append the file from the base directory to the classloader
					// Local mode appends the stored file in place; this relies on the base
					// directory ending in a separator, since the relative name is joined without
					// one.
					localFullFileName = fm.getBaseDir() + relativeFileName;
				}
				
				try {
					// Backslashes are turned into forward slashes before the path becomes a class
					// loader entry, so Windows paths from File.separator still form a usable file
					// URL.
					localFullFileName = localFullFileName.replace('\\', '/');
					repositoryClassLoader.appendFile(localFullFileName);
				}
				catch(MalformedURLException e){
					// A jar that cannot be appended is only logged; loading goes on, and classes
					// from it surface later as ClassNotFoundException.
					mLogger.log(Level.WARNING, localFullFileName + " append file failed.");
				}
			}
			
		}
		
	}
	
	
}
