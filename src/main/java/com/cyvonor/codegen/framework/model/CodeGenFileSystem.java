package com.cyvonor.codegen.framework.model;

import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.cme.Deployable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This interface describes the services that a code gen file system object 
 * must provide. 
 *
 */
public interface CodeGenFileSystem 
{
    /**
     * This interface describes the services that can be performed on a 
     * code gen folder. 
     */
    public interface CodeGenFolder
    {
        /**
         * The name to use for the EJB folder.
         */
        public static final String EJB_FOLDER = "ejb";
        /**
         * The name to use for the RA folder;
         */
        public static final String RA_FOLDER = "con";
        /**
         * The name to use for the WEB folder.
         */
        public static final String WEB_FOLDER = "web";
        /**
         * The name to use for the TEMP folder.
         */
        public static final String TEMP_FOLDER = "temp";
        /**
         * The name to use for the JAR folder.
         */
        public static final String JAR_FOLDER = "jar";
        
        /**
         * Set the Compilation attributes that should be used to compile
         * the java files generated in this folder. 
         *
         * @param attrs the compilation attributes that should be used
         */
        public void setCompileAttributes(CompileAttributes attrs);
        
        /**
         * Return the compilation attributes to use to compile the files
         * found in this folder. 
         * 
         * @return CompileAttributes that describe all the compilation 
         *         requirements. 
         */
        public CompileAttributes getCompileAttributes();

        /**
         * Set the deployment profile variables that are available
         * to this EJB.
         *
         * @param profVars the deployment profile variables that are available
         */
        public void setDeploymentProfileVariables(Map profVars);
        /**
         * Get the deployment profile variables that are available
         * to this EJB.
         *
         * @return the deployment profile variables that are available
         */
        public Map getDeploymentProfileVariables();

        /**
         * Get the directory associated with this Code Gen Folder.
         *
         * @return the directory associated with this Code Gen Folder.
         */
        public File getDir();
        
        /**
         * Get the name used to uniquely identify this folder in the
         * filesystem.
         * 
         * @return the name of the folder.
         */
        public String getName();

        /**
         * Get the codelet who owns this folder.
         *
         * @return the Codelet that is used to identify the owner of folder.
         */
        public Codelet getOwner();
        
        /**
         * Get the type of folder. 
         * 
         * @return the string used to identify the type of folder. 
         */
        public String getType();

        /**
         * Set the name of the folder. 
         *
         * @param name the string to use as the folder name. 
         */
        public void setName(String name);

    }
    
    /**
     * This interface describes the attributes that are used to display and
     * compile the sources. 
     *
     */
    public interface CompileAttributes
    {
        /**
         * Get the classpath that should be used to compile this code.
         *
         * @return the classpath to use to compile this code
         */
        public String getClassPath();
        
        /**
         * Get the compiler version to use to compile this code
         *
         * @return the version of the compiler to use
         */
        public String getCompilerVersion();
        
        /**
         * Get the destination directory to use for the java compiler.
         *
         * @return destination directory to use for the java compiler
         */
        public String getDestDir();

        /**
         * Get the extdirs to use using the java compiler.
         *
         * @return extdirs to use using the java compiler.
         */
        public String getExtDirs();
        
        /**
         * Get the source directory to use using the java compiler.
         *
         * @return source directory to use using the java compiler.
         */
        public String getSourceDir();
        /**
         * Whether the J2EE environment is included for compilation.
         *
         * @return true if the J2EE environment is included.
         */
        public boolean includeJ2EEEnvironment();
    }
    
    /**
     * Add the root folder of the app.api repository.
     * 
     * @param srcDir the directory that is the root of the source
     */
    public void addApplicationAPI(File srcDir, Codelet owner);

    /**
     * Add an application API directory from the repository.
     *
     * @param srcDir the application API directory
     */
    public void addApplicationAPI(File srcDir);

    /**
     * Add a file in the classpath for compilation only and not for the 
     * final jar file. 
     *
     * @param dir the directory to add to the classpath
     */
    public void addFileInClassPathForCompilationOnly(File dir);

    /**
     * Add a resource adapter connector folder.
     *
     * @param connectorDir the directory containing the sources
     */
    public void addConnector(File connectorDir, Codelet owner);
	
    /**
     * Add an EJB folder.
     *
     * @param ejbDir the directory containing the EJB sources.
     */
    public void addEJB(File ejbDir, Codelet owner);

	/**
	 * Create an output stream on the named file of the default
	 * source codelet.
	 * 
	 * @param pRelativeFileName The name of the file to be added.
	 */
	public OutputStream addFileToSrc(String pRelativeFileName, Object owner)
	throws java.io.IOException;

    /**
     * Add the web resources/html to the specified folder.
     *
     * @param srcDir  the source directory of web resources for the file system
     * @param owner   the Codelet that is to own this folder
     * @param webId   the String that will be used as the uniqueid of the war
     **/
    public void addWeb(File srcDir, Codelet owner, String webId);

	/**
	 * Clear out the source directory
	 */
	public void clearSrc(Object pOwner);

	/**
	 * Create the named jar file based on the contents of the 
	 * default source codelet directory.
	 * 
	 * @param pJarFileName The name of the jar file to be created.
     *        The *full* pathname should be specified since the
     *        jar files will be created at a special place (generally a temp
     *        directory) and not necessarily the one they were added from.
	 */
	public void createSrcJar(String pJarFileName, Object pOwner)
	throws java.io.FileNotFoundException, java.io.IOException;

    /**
     * Get the directory associated with the specified webId.
     *
     * @param webId the String that will be used as the uniqueid of the war.
     *
     * @return the directory associated with the web folder.
     **/
    public File getWeb(String webId);



    /**
     * Return a folder used to store resource adapter files.
     *
     * @return a folder used to store resource adapter files.
     */
    public CodeGenFolder createConnectorFolder(Codelet owner);
    
    /**
     * Return a folder used to store ejbs.
     *
     * @param owner the codelet that is requesting the directory. This is used
     *  by the file system to tie together the uri in the applicationClient.xml
     *  to the ejb folder.
     *
     * @return a folder used to store ejbs.
     */
    public CodeGenFolder createEJBFolder(Codelet owner);
    
    /**
     * Return a global folder used to store ejb.jar files.
     *
     * @param owner the codelet that owns the new folder.
     * @param deployidkey the key that uniquely identifies the deployment id.
     *
     * @return  the folder used to store ejb.jar files
     **/
    public CodeGenFolder createGlobalEJBFolder(Codelet owner, String deployidkey);

    /**
     * Return a folder used to store dummy stubs for first level ejb compilation.
     *
     * @param owner the codelet that requesting a dummy ejb folder
     *
     * @return a folder used to store the first level dummy stubs
     **/
    public CodeGenFolder createDummyEJBFolder(Codelet owner);

    /**
     * Return a temporary code gen folder.
     *
     * @return a temporary code gen folder.
     */
    public CodeGenFolder createTempFolder();

	/**
	 * Create a Codelet's CodeGenFolder to store the jars that are generated
     * Note: The deploy can still be null.
	 *
     * @param deployID the deployment id of the folder the jar files are added to
	 * @return a newly-created CodeGenFolder where a codelet can put its 
     *  generated files.
	 */
	public CodeGenFolder createJarFoler(String deployID);
    
    /**
     * Create a codegenfolder that will accept jar files. 
     *
     * @param owner the Codelet that will own this jar folder.
     * @param uri the uri that will be used
     *
     * @return the folder
     **/
    public CodeGenFolder createJarFolder(Codelet owner, String uri);
    
    /**
     * Return a folder used to store web resources.
     *
     * @param owner the codelet that is requesting the directory. This is used
     *  by the file system to tie together the web uri in the applicationClient.xml
     *  to the web folder.
     *
     * @return a folder used to store web resources.
     */
    public CodeGenFolder createWebFolder(Codelet owner);
    
    /**
     * Return the jar folder associated with this unique ear entry id.
     *
     * @param earuri the ear entry id that will be used to find the jar folders
     *
     * @return the code gen folder associated with the uri. If none, then it
     *  returns null.
     **/
    public CodeGenFolder findJarFolder(String earuri);
    
    /**
     * Return the resource adapter folder associated with deployable object
     * that is about to be deployed.
     *
     * @param depl the artifact for which the folder is being found
     * @return a code gen folder to use or null if nothing exists.
     */
    public CodeGenFolder findConnectorFolder(Deployable depl);    
    
    /**
     * Return the ejb folder associated with deployinfo object
     * that is about to be deployed.
     *
     * @param depl the deployment information for bean that needs a home
     * @return a code gen folder to use or null if nothing exists.
     */
    public CodeGenFolder findEJBFolder(Deployable depl);
    
    /**
     * Find a global ejb folder. 
     *
     * @param depl the deployment information for bean that needs a home
     * @return a code gen folder to use or null if nothing exists.
     */
    public CodeGenFolder findGlobalEJBFolder(Deployable depl);
    
    /**
     * Return a list of folders that come from packageable artifacts.
     *
     * @return a list of Code Gen Folders that were used or created when the
     *         containing artifacts were packaged.
     */
    public List getFolderList();
    
    /**
     * Return the list of api jar files.
     *
     * @return Map of map of all api files.
     **/
    public Map getApiJarMap();

    // Files added for java compilation whose sources come from the
    // application codelet but which are not to be put in jar files.
    public Set getFilesAddedForCompilation();

    /**
     * Root of the generated file tree.
     */
    public File getRootDir();
    
    /**
     * Archives collected for packaging.
     */
    public Map getArchives();
    
    /**
     * Ear file built for the given integration server.
     */
    public File getEarFile(IntegrationServer server);
    
    /**
     * Creates a folder for a standalone archive of one application and jar id on a server.
     */
    public CodeGenFolder createStandaloneFolder (String appId, String jarid, IntegrationServer is)
	throws Exception;
	
	/**
	 * Files that go into the root META-INF of the archive.
	 */
	public void addRootMetaInfFiles(List idlAddDDFiles);
	
	public List getRootMetaInfFiles();
	
	/**
	 * Meta-inf paths that get an explicit EJB entry in application.xml.
	 */
	public void addExplicitEJBEntryInApplicationXML(String metaInfFilePath);
	
	public List getExplicitEJBEntriesInApplicationXML();
		
	/**
	 * Jar folders kept per integration server.
	 */
	public void addIsSpecificFolder(IntegrationServer is, CodeGenFolder jarfolder);
	
	public List getIsSpecificFolder(IntegrationServer is);
	
	/**
	 * Archives kept per integration server and stored by name.
	 */
	public void addIsSpecificArchive(IntegrationServer is, File archive, String name);
	
	public Map getIsSpecificArchives(IntegrationServer is);
}
