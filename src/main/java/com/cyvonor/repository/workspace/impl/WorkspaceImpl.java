package com.cyvonor.repository.workspace.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.utilities.TestUtil;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VCWrapper;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.NotLatestVersionException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryDuplicateTagException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryVersionLockedException;
import com.cyvonor.repository.versioncontrol.impl.VCArgumentImpl;
import com.cyvonor.repository.versioncontrol.impl.VCWrapperImpl;
import com.cyvonor.repository.versioncontrol.impl.VersionInfoImpl;
import com.cyvonor.repository.versioncontrol.impl.VersionNotLockedException;
import com.cyvonor.repository.workspace.Workspace;
import com.cyvonor.repository.workspace.WorkspaceObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

  /**
   * Manages the files in a workspace. Checks in and out files from version
   * control system. Performs all operations related to the files' properties
   * that are stored in the workspace
   */
  public final class WorkspaceImpl implements Workspace
  {

    public static final String RCS_ID = "$Id: WorkspaceImpl.java,v 1.30 2007/06/29 00:00:40 devuser Exp $";

    /**
     * Path for all version control files
     */
      private String versionControlPath = null;
  
    /**
     * Base directory of the repository files
     */
    private String baseDirectory = null;

    /**
     * Used to invoke all of the version control methods
     */
    private VCWrapper vcWrapper = null;

    /**
     * Default workspace name
     */
    public static final String DEFAULT_WORKSPACE_NAME = "default";

    /**
     * Used for logging exceptions and other events
     */
  
    private static Logger logger = Logger.getLogger(WorkspaceImpl.class.getName()); 

  /**
     * Test helper; when present, check-ins by test users are delayed
     */
    private TestUtil testUtil = TestUtil.getInstance();

    public static String getDefaultWorkspaceName()
    {
        return DEFAULT_WORKSPACE_NAME;
    }

    /**
     * Returns the version control manager
     * 
     * @return the version control manager
     */
    public VCWrapper getVCWrapper()
    {
        return vcWrapper;
    }

    /**
     * Create the workspace object to interact with the version control system
     * 
     * @param sBaseDirectory
     *            base directory of this repository
     * @param sWorkspaceName
     *            workspace name
     * @exception RepositoryServerException
     *                Failed to retrieve settings for the version control system
     */
    public WorkspaceImpl(String sBaseDirectory, String sWorkspaceName)
      throws RepositoryServerException
    {
      super();
      
      MethodArgument.validateStringArgument(sBaseDirectory);
      MethodArgument.validateStringArgument(sWorkspaceName);
      
      baseDirectory = sBaseDirectory;
     
      // Archive root for this workspace, for example base "/repo" gives "/repo/versioncontrol".
      // Both the default wrapper and removeFileFromVersionControl build paths under it.
      versionControlPath = baseDirectory + File.separator + "versioncontrol"; 

      Object retobj;
      // default vcs impl class name
      String vcsImplClassName = "com.cyvonor.repository.versioncontrol.impl.VCWrapperImpl";
      // Kept so a configured name equal to the default still goes through the one-String
      // constructor below, which needs versionControlPath.
      String defaultVCSClassName = vcsImplClassName;
      FileInputStream fis = null; 
      Properties prop = null; 

      try

      {   
        prop = new Properties();
        logger.log(Level.INFO," In WorkspaceImpl : loading version control properties file ");
       
        // The file is resolved against the JVM working directory, not baseDirectory. Starting the
        // server from another directory means the properties file is not found.
        File initialFile = new File(System.getProperty("user.dir")+"/server/webapps/versioncontrol.properties");  
        fis = new FileInputStream(initialFile);
        prop.load(fis); 
 
        // key name 
        if(prop.getProperty("REPOSITORY_VCS_IMPL_CLASS_NAME")!= null)
            vcsImplClassName = prop.getProperty("REPOSITORY_VCS_IMPL_CLASS_NAME");
        else
            logger.log(Level.INFO," In WorkspaceImpl : key or value is missing in properties file ");
          
      }
      catch (Exception e) {
         
          // fis is null only when opening the file failed. A failure after opening, such as a bad
          // load, falls back to the default class without the "not found" message.
          if(fis == null)
              logger.log(Level.INFO," In WorkspaceImpl : versioncontrol.properties file not found ");
           
          logger.log(Level.INFO," In WorkspaceImpl : Default implementation class is loaded ");
          //default 
          vcsImplClassName = "com.cyvonor.repository.versioncontrol.impl.VCWrapperImpl";
      } 
    
      // A key present with an empty value passes the null check above. An empty value would also
      // make Class.forName fail, so it is caught here first.
      if(vcsImplClassName.equals(""))
      {
	  logger.log(Level.INFO," In WorkspaceImpl : value is missing in properties file ");
          vcsImplClassName = "com.cyvonor.repository.versioncontrol.impl.VCWrapperImpl";
      }   
      
      try{
    
          Class clazz = Class.forName(vcsImplClassName);
        
      
          //for parameters in the constructor of Class.
          if(clazz.getName().equals(defaultVCSClassName)){
	   Class partypes[] = new Class[1];
	   partypes[0] = new String().getClass();

           Constructor ct =clazz.getConstructor(partypes);
           Object arglist[] = new Object[1];
           arglist[0] = new String(versionControlPath);
           // create new retobj using versionControlPath.
           retobj = ct.newInstance(arglist);    
            
           vcWrapper = (com.cyvonor.repository.versioncontrol.VCWrapper) retobj;
               
          }
          else
          { 
           retobj = Class.forName(vcsImplClassName).newInstance(); 
           vcWrapper = (com.cyvonor.repository.versioncontrol.VCWrapper) retobj;   
          }
        
      }
      
      catch(Exception e){
         // Any failure in loading, constructing or casting falls back to the default wrapper. A
         // misconfigured class name therefore never stops the workspace from being created.
         logger.log(Level.INFO, "In WorkspaceImpl : Implementaiton class name is not given properly, Default implementation class is loaded ");
  
         vcWrapper = new VCWrapperImpl(versionControlPath);
 
      }
    }
    
    
    /**
     * Only the base directory is needed; the workspace name is always "default".
     */
    public WorkspaceImpl(String sBaseDirectory)
      throws RepositoryServerException 
    { 
      this(sBaseDirectory, getDefaultWorkspaceName());
    }

    /**
     * Returns the workspace path relative to the base directory, creating the
     * workspace directory if it does not exist yet
     * 
     * @param sUser the user name
     * @return the workspace path
     */

  // User is needed since each user has its own workspace 
    public String getWorkspacePath(String sUser)
    {
     // Rejects names such as ".." or "a/b" so the path cannot climb out of the workspace tree. A
     // null user passes this check and gives the segment "null".
     checkUserName(sUser);
     
     String workspacePath = null;
     File file = null;
     String tempPath = null;
  
     tempPath =  "workspace" + 
      File.separator + sUser + File.separator + getDefaultWorkspaceName() + File.separator; 
    
     workspacePath = baseDirectory +  File.separator + tempPath;   

     file = new File(workspacePath);

     if (!file.exists()) {
            if (file.getParentFile() != null && !file.getParentFile().exists())
              file.getParentFile().mkdirs();
            file.mkdir();

        }
    
       return tempPath;
    }

    /**
     * Returns the workspace path relative to the base directory
     * 
     * @param sUser the user name
     * @return the workspace path
     */

  // Should not call "WorkspaceImpl.getWorkspacePath" inside
    public String getPath(String sUser)
    {
     checkUserName(sUser);
     
     String tempPath = null;
    
     tempPath =  "workspace" + File.separator +
      sUser + File.separator + getDefaultWorkspaceName(); 
    
     return tempPath;
    }


    /**
     * Returns the full path of the workspace
     * 
     * @return the full path of the workspace
     */

    public String getWorkspaceFullPath(String sUser) {
      String path = null;
      
      // Every per-user operation resolves files against this path. It does not create the
      // directory.
      path = baseDirectory + File.separator + getPath(sUser); 
      return path;
    }


    /**
     * Returns the base directory for the repository
     * 
     * @return the base directory for the repository
     */
    public String getBaseDirectory()
    {
        return baseDirectory;
    }
  
  
  
    /**
     * Returns the path for all version control files
     * 
     * @return the path for all version control files
     */
    public String getVersionControlPath()
    {
        return versionControlPath;
    }

  /**
     * Adds a file to workspace, the file is not checked in. A workspace properties
     * file is created and will hold certain characteristics of the file
     * Throws an exception if the file already exists
     * 
     * @param sUser
     *            user adding the file
     * @param sFileNameWithRelativePath
     *            relative path to the file
     * @throws WorkspaceFileExistsException
     *             The file being added already exists in the workspace
     * @throws RepositoryServerException
     *             Failed to add the file
     */

    public void addFileToWorkspace(String sUser, String sFileNameWithRelativePath) 
      throws WorkspaceFileExistsException, RepositoryServerException
    {
      Date date = null;
      String workspacePath = null;
      String sFullFilePath = null;
      WorkspaceObject workspaceObject = null;

      workspacePath = getWorkspaceFullPath(sUser);

      // pathInside throws IllegalArgumentException when the relative path resolves outside the
      // user's workspace.
      sFullFilePath = pathInside(workspacePath, sFileNameWithRelativePath);
      workspaceObject = new WorkspaceObjectImpl(sFullFilePath);

	if(isFileExists(sFullFilePath)) {

	  if(isFileExists(WorkspaceObjectImpl.getPropertiesFilePath(sFullFilePath))) {
  
	    workspaceObject.loadFileProperties(); 
        if (workspaceObject.getNew())
          return;
        else
          throw new WorkspaceFileExistsException("File already exists in workspace, cannot add again : " 
                                                          + sFileNameWithRelativePath);
      }
	  else { // Workspace properties file does not exist, create it

	    workspaceObject.createDefaultProperties();
	    date = new Date(System.currentTimeMillis());
	    workspaceObject.setNewDate(date);
    	workspaceObject.storeFileProperties();
      }


    }

  }

  /**
     * Deletes a file from the workspace
     * 
     * @param sUser
     *            user deleting the file
     * @param sFileNameWithRelativePath
     *            the path of the file in relation to the workspace path
     * @exception RepositoryServerException
     *                Failed to delete a file from the workspace
     */
    public void deleteFileFromWorkspace(String sUser, String sFileNameWithRelativePath, boolean fDeleteMainFileOnly)
      throws RepositoryServerException
    {
      
      if(isFileInWorkspace(sUser, sFileNameWithRelativePath)) {
        // fDeleteMainFileOnly is not passed on. The object's blob directory is always removed
        // along with the main file.
        deleteWorkspaceFile(sUser, sFileNameWithRelativePath, false);
      }  
  }



    /**
     * Check in a file into version control system
     * 
     * @param sUser
     *            the name of the user
     * @param sFileNameWithRelativePath
     *            the name of the file to be checked in
     * @return The new version number for this object
     * @exception RepositoryServerException
     *                Could not check in the file
     * 
     * @exception VersionNotLockedException      
     *            Failed to get exclusive write access to the file. The file needs to  
     *            be acquired with write mode lock(by calling checkOutForWrite) first
     *            before calling this method
     *
     * @exception RepositoryVersionLockedException
     *            Could not get exclusive write access for the file
     *            
     */
   
    
     public VersionInfo checkInFile(String sUser, String sFileNameWithRelativePath)
      throws RepositoryServerException, VersionNotLockedException, RepositoryVersionLockedException, NotLatestVersionException, RepositoryDuplicateTagException
    {
    
      VCArgument vcArgs = new VCArgumentImpl();

      // The wrapper arguments use the same relative name for source and target.
      // checkInFile(VCArgument) later replaces the source with the full workspace path.
      if (vcArgs!=null) {  
        vcArgs = new VCArgumentImpl();
 
        vcArgs.setSourceFileNameWithPath(sFileNameWithRelativePath);
        vcArgs.setTargetFileNameWithRelativePath(sFileNameWithRelativePath);
        vcArgs.setUser(sUser);
      }
     
      return checkInFile(vcArgs);
    }

    /**
     * Check in a file into version control system
     * 
     * @param vcArgs
     *            the values needed for checkin
     * @return The new version number for this object
     * @exception RepositoryServerException
     *                Could not check in a file for read
     * 
     * @exception VersionNotLockedException      
     *            Failed to get exclusive write access to the file. The file needs to  
     *            be acquired with write mode lock(by calling checkOutForWrite) first
     *            before calling this method
     *
     * @exception RepositoryVersionLockedException
     *            Could not get exclusive write access for the file
     *            
     */
    public VersionInfo checkInFile(VCArgument vcArgs)
      throws RepositoryServerException, VersionNotLockedException, RepositoryVersionLockedException, NotLatestVersionException, RepositoryDuplicateTagException
    {
 
      boolean bAdded = false;
      boolean bCheckedOut = false;
      WorkspaceObject workspaceObject = null;
      String sSourceFileNameWithPath = null;
      String sFileNameWithRelativePath = null;
      VersionInfo versionInfo = null;
      
      String sUser = null;
      File [] files = null;
      String filePath = null;
      boolean hasBlob = false;
      String currentVersionNumber = null;

      // vcArgs cannot be null 

      sFileNameWithRelativePath = vcArgs.getSourceFileNameWithPath();
      sUser = vcArgs.getUser();
      sSourceFileNameWithPath = pathInside(getWorkspaceFullPath(sUser), sFileNameWithRelativePath);
     
      // vcArgs is modified in place. After the call, the caller's source path is the absolute
      // workspace path, and the options and binary mode may have changed.
      vcArgs.setSourceFileNameWithPath(sSourceFileNameWithPath);
      workspaceObject = new WorkspaceObjectImpl(sSourceFileNameWithPath);
  
      if (workspaceObject != null) {
         
         workspaceObject.loadFileProperties();
         bCheckedOut = workspaceObject.getCheckedOut();
         bAdded = workspaceObject.getNew();
	   
	  // Check for blob files
	   files = checkBinary(sSourceFileNameWithPath);
	   
	   if (files != null) {
	     hasBlob = true;	     
	   }
       
           if (hasBlob) {
	     // Tells the wrapper to keep the local main file so the blob loop below can still find the
	     // blob directory next to it.
	     vcArgs.setOptions("-NoDeleteLocalCopy");
		 if (!bAdded) {
		   // Records the archive's current version before check-in. If check-in returns the same
		   // number, the main object was not changed.
		   versionInfo = vcWrapper.getNewVersionInfo(sFileNameWithRelativePath, null);
		   currentVersionNumber = versionInfo.getVersionNumber();
		   }
		 }
	       
		if (bAdded)
			versionInfo = vcWrapper.add(vcArgs);
		else
			versionInfo = vcWrapper.checkIn(vcArgs);
	       
		vcArgs.setOptions("");
       
       if (hasBlob) {
		// Blobs are tagged with the main object's version, so they cannot be checked in unless the
		// main object got a new version.
		if (currentVersionNumber != null
		     && (versionInfo.getVersionNumber().equals(currentVersionNumber)))
			   throw new IllegalStateException("Cannot check in blob files because main object has not been changed. file: "
			        + sFileNameWithRelativePath);
       
 		// Check-ins by user IDs containing "__TEST__" pause for 20 seconds here. An interruption
 		// is printed and ignored.
 		if (testUtil != null) {
              try {
				if (isTestUser(vcArgs.getUser())) {
                   Thread.sleep(20000);
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
        
           for (int i= 0; i < files.length; i++) {
             // indexOf finds the first ".xml" in the full path. A directory name containing ".xml"
             // earlier in the path would cut the path short.
             filePath = sSourceFileNameWithPath.substring(0, sSourceFileNameWithPath.indexOf(".xml"))
		   + File.separator
		   + files[i].getName();

             vcArgs.setBinaryMode(true);
             
             vcArgs.setSourceFileNameWithPath(filePath);
             vcArgs.setVersionNumber(versionInfo.getVersionNumber());
         
	       filePath = sFileNameWithRelativePath.substring(0, sFileNameWithRelativePath.indexOf(".xml"))
	     	  + File.separator + files[i].getName();
			  
	       vcArgs.setTargetFileNameWithRelativePath(filePath);
	       if (bAdded)
                  vcWrapper.add(vcArgs);
	       else
	          vcWrapper.checkIn(vcArgs);

             vcArgs.setBinaryMode(false);
           }
       }

	  
      // Runs even when nothing was checked in, as long as the main check-in did not throw. Removes
      // the main file, its properties and the blob directory.
      deleteWorkspaceFile(vcArgs.getUser(), sFileNameWithRelativePath, false);

    }

      return versionInfo;
    }

    /**
     * Check in all the files for a specific user
     * 
     * @param sUser
     *            the user name
     * @return map of each file to its new version or the error message
     */
    public Map checkIn(String sUser)
    {
      File file = null;
      String path = null;
      Map result = new Hashtable();
  
      path = getWorkspaceFullPath(sUser);
    
      file = new File (path);

    checkIn(sUser, file, result);
   
      return result;

    }

    /**
     * Check in all the files for a specific user
     * 
     * @param sUser
     *            the user name
     * @param file
     *            the current directory we are working on
     * @param map
  *            the result map for the result of each file checkin
     */
    private void checkIn(String sUser, File file, Map map)
    {
      VersionInfo versionInfo = null;
      String sFileNameWithRelativePath = null;
      String sPath = null;
      File[] files = null;
      int fileCount = 0;
      int index = 0;
      
      
      MethodArgument.validateObjectArgument(map);
      MethodArgument.validateObjectArgument(file);

      files = file.listFiles();
      if (files != null)
      {
        for (fileCount = 0; fileCount < files.length; fileCount++)
        {
          if (files[fileCount].isFile())
          {
            File tempFile = null;
            
            sPath = files[fileCount].getAbsolutePath();
            // Strips the workspace prefix. The first substring drops the prefix's first character
            // and the second drops the rest, leaving a leading separator, for example "/a/b.xml".
            index = sPath.indexOf(getWorkspaceFullPath(sUser));
            sFileNameWithRelativePath = sPath.substring(index + 1, sPath.length());
            sFileNameWithRelativePath = sFileNameWithRelativePath.substring(getWorkspaceFullPath(sUser).length(), sFileNameWithRelativePath.length());

            tempFile = new File(sFileNameWithRelativePath);
            sPath = tempFile.getName();
        
            // Properties files travel with their main file, so they are skipped rather than
            // checked in on their own.
            if (!WorkspaceObjectImpl.isWorkspaceObjectPropertiesFileName(sPath)) {
              try {
                versionInfo = checkInFile(sUser,  sFileNameWithRelativePath);
                map.put(sFileNameWithRelativePath, versionInfo);
              }
              
              catch (Exception e) {
                map.put(sFileNameWithRelativePath, e.getMessage());
              }
            }
          }
          else
          { 
             // "locks" directories are not walked. "." and ".." are not returned by listFiles, so
             // those checks never match.
             if (!files[fileCount].getName().equals(".") && !files[fileCount].getName().equals("..") && 
                    !files[fileCount].getName().equals("locks"))              

              checkIn(sUser, files[fileCount], map);
           
          }
        }
      }
         
     
    }

    /**
     * Clears all files from the workspace without properly checking each file in
     * 
     * @param sUser
     *            the user name
     * @param sFileNameWithRelativePath
     *            the file name
     * @exception RepositoryServerException
     *                Could not clear the workspace of checked out files
     */
    public void clearWorkspace(String sUser, String sFileNameWithRelativePath)
      throws RepositoryServerException
    {
      File file = null;
      String path = null;
      
      if (MethodArgument.isEmpty(sUser))
        throw new IllegalArgumentException("clearWorkspace called without user name.");
      
      if ((MethodArgument.isNull(sFileNameWithRelativePath)) || (MethodArgument.isEmpty(sFileNameWithRelativePath)) )
        path = this.getWorkspaceFullPath(sUser);
      else 
        path = sFileNameWithRelativePath;        
          
      file = new File (path);
      
      try {
          
        clearWorkspaceFiles(sUser, file);
        
      }
      catch (Exception e) {
         throw new RepositoryServerException("Unable to clear workspace files. path: " + sFileNameWithRelativePath
                + " : " + ExceptionUtil.getAllAsString(e));
      }
      
    }
    /**
     * Clears all files from the workspace without properly checking each file in
     * 
     * @param sUser
     *            the user name
     * @param file
     *            the current directory we are working on
     * @exception RepositoryServerException
     *                Could not clear workspace
     */
    private void clearWorkspaceFiles(String sUser, File file)
      throws Exception
    {
      String sFileNameWithRelativePath = null;
      String sPath = null;
      File[] files = null;
      int fileCount = 0;
      int index = 0;
      VCArgument vcArgs  = null;
      String workspacePath;
      String relativePath = null;

      MethodArgument.validateObjectArgument(file);

      files = file.listFiles();
      if (files != null)
      {
        for (fileCount = 0; fileCount < files.length; fileCount++)
        {
           
          if (files[fileCount].isFile())
          {
            workspacePath = getWorkspaceFullPath(sUser);
            // Slashes are normalised on both sides so the prefix match works with either
            // separator.
            workspacePath = workspacePath.replace('\\', '/');
            
            sPath = files[fileCount].getAbsolutePath();
            sPath = sPath.replace('\\', '/');
            index = sPath.indexOf(workspacePath);
            
            if (index > -1) {
              sFileNameWithRelativePath = sPath.substring(index + workspacePath.length(), sPath.length());

              if (WorkspaceObjectImpl.isWorkspaceObjectPropertiesFileName(sFileNameWithRelativePath))
                relativePath = WorkspaceObjectImpl.getFilePathFromPropertiesFilePath(sFileNameWithRelativePath);
              else
                relativePath = sFileNameWithRelativePath;        

              vcArgs = new VCArgumentImpl();

              vcArgs.setTargetFileNameWithRelativePath(relativePath);
              vcArgs.setUser(sUser);
              vcArgs.setBinaryMode(false);
            
              unlock(vcArgs);
            }
          }
          else if (files[fileCount].isDirectory()) {
            clearWorkspaceFiles(sUser, files[fileCount]);
          }
         
        }
      }
      else {
         // It is not a directory, no files in the directory
         if (file != null) {
            // listFiles returned null because the path is not a directory or cannot be read. The
            // path itself is then unlocked as a relative object name.
            if (vcArgs == null)
               vcArgs = new VCArgumentImpl();
              vcArgs.setTargetFileNameWithRelativePath(file.getPath());
              vcArgs.setUser(sUser);
              vcArgs.setBinaryMode(false);
            
              unlock(vcArgs);
         }
         
      }
     
    }
 

    /**
     * Removes the read-only file in the workspace. If the file is checked out properly
     * then it is not removed
     * 
     * @param sUser
     *            user removing the folder
     * @param sFileNameWithRelativePath
     *            the relative path of the file from the user workspace folder
     * @exception IOException
     *                Could not delete the given file
     */
    void removeWorkspaceReadOnlyFile(String sUser, String sFileNameWithRelativePath)
      throws IOException 
    {
      
      try {
        String sPath;
        File file = null;
        WorkspaceObjectImpl workspaceObjectImpl = null;
          
        sPath = pathInside(getWorkspaceFullPath(sUser), sFileNameWithRelativePath);
        sPath = sPath.replace('\\', '/');
        
        file = new File (sPath);
        
        if ((file.exists()) && (sPath.endsWith(".xml"))) {
          workspaceObjectImpl = new WorkspaceObjectImpl(sPath);
      
          if (workspaceObjectImpl!=null){
            workspaceObjectImpl.loadFileProperties();
            
            if (!workspaceObjectImpl.getCheckedOut())
              deleteFileFromWorkspace(sUser, sFileNameWithRelativePath, true);
          }
        }
      }
      catch (Exception e) {
        throw new IOException("Could not remove file: " + sFileNameWithRelativePath + " : " + e.getMessage());
      }
    }


  /**
     * Check out a file from the version control system, using the write mode
     * already set in the given arguments
     * 
     * @param vcArgs
     *            the values needed for checkout
     * @return information on the version checked out
     * @exception RepositoryServerException
     *                Could not check out a file
     * 
     * @exception RepositoryVersionLockedException
     *            Could not get exclusive write access
     *            to the requested version
     *            
     * @throws NotLatestVersionException
     *            File is not latest version
     *            
     */
  public VersionInfo checkOutFileForWrite(VCArgument vcArgs)
    throws RepositoryServerException, NotLatestVersionException, RepositoryVersionLockedException
  {
    // The write mode already set in vcArgs is used as-is. If it is false, this performs a read
    // checkout.
    VersionInfo versionInfo = null;

    versionInfo  = checkOutFileToWorkspace(vcArgs);

    return versionInfo;
  }

  /**
   * Check out a file from the version control system specifying the write 
     * mode. 
     * 
     * @param sUser
     *            the user name
     * @param sFileNameWithRelativePath
     *            the name of the file to be checked out
     *            
     * @return information on the versionInfo checked out
     * 
     * @exception RepositoryServerException
     *                Could not check out a file for write
     *                
     * @exception RepositoryVersionLockedException
     *            Could not get exclusive write access
     *            to the requested version
     *            
     * @throws NotLatestVersionException
     *            File is not latest version
     */
    public VersionInfo checkOutFileForWrite(String sUser, String sFileNameWithRelativePath)
      throws RepositoryServerException, NotLatestVersionException, RepositoryVersionLockedException

    {
      VersionInfo versionInfo = null;
      VCArgument vcArgs = new VCArgumentImpl();

      if (vcArgs!=null) 
      {
        vcArgs = new VCArgumentImpl();
 
        vcArgs.setSourceFileNameWithPath(sFileNameWithRelativePath);
        vcArgs.setTargetFileNameWithRelativePath(sFileNameWithRelativePath);
        vcArgs.setUser(sUser);
        vcArgs.setCheckOutForWrite(true);
      }
      versionInfo = checkOutFileToWorkspace(vcArgs);
      return versionInfo;
    }

    /**
     * Check out a file from the version control system for read
     * 
     * @param sUser
     *            the user name
     * @param sFileNameWithRelativePath
     *            the name of the file to be checked out
     * @exception RepositoryServerException
     *                Could not check out a file for read
     */
  public VersionInfo checkOutFileForRead(String sUser,
                                         String sFileNameWithRelativePath)
                    throws RepositoryServerException 
  {
    VCArgument vcArgs = new VCArgumentImpl();
    VersionInfo versionInfo = null;

    if (vcArgs!=null)
    {
      vcArgs = new VCArgumentImpl();
 
      vcArgs.setSourceFileNameWithPath(sFileNameWithRelativePath);
      vcArgs.setTargetFileNameWithRelativePath(sFileNameWithRelativePath);
      vcArgs.setUser(sUser);
      vcArgs.setCheckOutForWrite(false);
    }
    // A locked or stale version is swallowed during a read checkout, and null is returned instead.
    try {
    	versionInfo = checkOutFileToWorkspace(vcArgs);
    } catch (NotLatestVersionException nlve) {
    } catch (RepositoryVersionLockedException rvle) {
    }

    return versionInfo;
  }

  /**
     * Check out a file from the version control system for read
     * 
     * @param vcArgs
     *            command for version control system
     * @exception RepositoryServerException
     *                Could not check out a file for read
     */
  public VersionInfo checkOutFileForRead(VCArgument vcArgs)
    throws RepositoryServerException
  {
    VersionInfo versionInfo = null;

    try {
    	versionInfo = checkOutFileToWorkspace(vcArgs);
    } catch (NotLatestVersionException nlve) {
    } catch (RepositoryVersionLockedException rvle) {
    }

    return versionInfo;
  }


    /**
     * Retrieve a file from the version control system to the workspace
   * If there is no properties file, it is created with default values
     * 
     * @param vcArgs
     *            command for version control system
     * @return information of the version checked out
     * @exception RepositoryServerException
     *                Could not check out a file
   * @throws NotLatestVersionException
   *           Version requested is not the latest
     */
  private VersionInfo checkOutFileToWorkspace(VCArgument vcArgs)
    throws RepositoryServerException, NotLatestVersionException, RepositoryVersionLockedException
  {

    VersionInfo versionInfo = null;
    String targetFileNameWithRelativePath = null;
    WorkspaceObjectImpl workspaceObjectImpl = null;
    Date date = null;
    String sWorkspacePath = null;
    File [] files = null;
    String filePath = null;

    sWorkspacePath = getWorkspaceFullPath(vcArgs.getUser());

     
    targetFileNameWithRelativePath = pathInside(sWorkspacePath, vcArgs.getTargetFileNameWithRelativePath());
    // The VC source is the absolute workspace path. The target stays relative so it can name the
    // archive.
    vcArgs.setSourceFileNameWithPath(targetFileNameWithRelativePath);

		  if (vcArgs.isLockOnly()) {
			 vcWrapper.lock(vcArgs);
		  }
		  else {
		      if (vcArgs.isCheckOutForWrite()) {
		        versionInfo = vcWrapper.checkOutForWrite(vcArgs);
		        ((VersionInfoImpl)versionInfo).setCheckedOutForRead(false);
		        ((VersionInfoImpl)versionInfo).setInWorkspace(true);
		      }
		      else  {
	            versionInfo = vcWrapper.checkOutForRead(vcArgs);
	            ((VersionInfoImpl)versionInfo).setCheckedOutForRead(true);
	            ((VersionInfoImpl)versionInfo).setInWorkspace(true);
		      }
		    
		      date = new Date(System.currentTimeMillis());
		    
		      workspaceObjectImpl = new WorkspaceObjectImpl(targetFileNameWithRelativePath);
		      workspaceObjectImpl.createDefaultProperties();
		    
		      if(vcArgs.isCheckOutForWrite()) {
		        workspaceObjectImpl.setCheckedOut(true);
		      }
		      else { 
		        workspaceObjectImpl.setCheckedOut(false);
		      }
		    
		      workspaceObjectImpl.setCheckOutDate(date);
		      workspaceObjectImpl.setVersionInfo(versionInfo);
		      workspaceObjectImpl.setNew(false);
		      workspaceObjectImpl.storeFileProperties();
		   }
    
    String origFilePath = new String(vcArgs.getTargetFileNameWithRelativePath());
    // Blob archives are found under the wrapper's own base directory, not the workspace. Only ",v"
    // entries count.
    filePath = vcWrapper.getBaseDirectory() + "/"
						  + origFilePath; 
    files = checkBinary(filePath);
	   
   
    if (files != null) {
    	   VersionInfo tempVersion = null; 
    	   
    	   for (int i= 0; i < files.length; i++) {  
    	   	  if (files[i].getName().endsWith(",v")) {
			filePath = origFilePath;
    	   	       filePath = filePath.substring(0, filePath.indexOf(".xml")) + File.separator + files[i].getName();
	 	       // Strips the archive suffix, so "a/b.xml" with archive "img.png,v" gives
	 	       // "a/b/img.png".
	 	       filePath = filePath.substring(0, filePath.indexOf(",v"));
	 	       vcArgs.setBinaryMode(true);
		 	       
                // With a tag, blobs are fetched at the main object's resolved version rather than
                // by tag. With lockOnly there is no resolved version, so the tag is used as given.
                if (vcArgs.getTag() != null && versionInfo != null)
                    vcArgs.setVersionNumber(versionInfo.getVersionNumber());

               vcArgs.setTargetFileNameWithRelativePath(filePath);
                filePath = sWorkspacePath + "/" + filePath;
	 	       vcArgs.setSourceFileNameWithPath(filePath);
	 	           
			if (vcArgs.isLockOnly()) {
			  vcWrapper.lock(vcArgs);
			}  
	 	       else  {
	 	        	if (vcArgs.isCheckOutForWrite()) {	   
                 tempVersion = vcWrapper.checkOutForWrite(vcArgs);	      }      
                else  {
                    tempVersion = vcWrapper.checkOutForRead(vcArgs);
                }

                // When the latest version was taken, each blob's version must equal the main
                // object's version. Otherwise the pair is inconsistent and the checkout stops.
                if (versionInfo.isLatestVersion()
                        && ! versionInfo.getVersionNumber().equals(tempVersion.getVersionNumber()))
                    throw new IllegalStateException("Blob " + filePath
                            + " version " + tempVersion.getVersionNumber()
                            + " does not match with object " 
                            + targetFileNameWithRelativePath + " version "
                            + versionInfo.getVersionNumber());
	 	       }
	 	   }
	 	      
	 	   vcArgs.setBinaryMode(false); 
	   } 
	}
	
    // Blob checkouts leave vcArgs' target and source pointing at the last blob.
    return versionInfo;
  }


  /*
     * Retrieve all checked in versions for given path
   * 
   * @param sUser
   *          the user name 
     * @param sFileNameWithRelativePath
  *          the name of the file
     *
     * @return Vector containing a Map for each version
     */

  public Collection getFileHistory(String sUser,
                                         String sFileNameWithRelativePath)
                    throws RepositoryServerException 

      {

      VCArgument vcArgs = null;
      Collection historyLogs = null;
      List ret = new Vector();
     
      MethodArgument.validateStringArgument(sFileNameWithRelativePath);
      vcArgs = new VCArgumentImpl();

      vcArgs.setTargetFileNameWithRelativePath(sFileNameWithRelativePath);

      historyLogs = vcWrapper.getHistoryLogs(vcArgs);
   
       if (historyLogs != null) {
         
      Iterator iter = historyLogs.iterator();

      while (iter.hasNext()) {
         VersionInfo element = (VersionInfo) iter.next();
     
            Map table = element.toMap(); 
            ret.add(table);
      }
     }
      return ret;
      }


  /**
   * Removes a file containing the version control information from the repository directory
   * 
   * @param sFileNameWithRelativePath
   *          the relative path of the file
   */
    public void removeFileFromVersionControl(String sFileNameWithRelativePath)
    {
      File file = null;
      String sFullPath = null;

      // The archive is the relative path plus ",v" under versionControlPath. If it is missing,
      // nothing happens, and a failed delete is ignored.
      sFullPath = pathInside(getVersionControlPath(), sFileNameWithRelativePath + ",v");
     
      file = new File(sFullPath);
      
      if (file.exists()) 
        file.delete();
    
    }

  /**
   * Checks if file under version control or not
   *  
   * @param sUser
   *              the user name
   * @param sFileNameWithRelativePath 
   *              the name of the file
   * @return true if file ever checked in before
   * @exception RepositoryServerException
   *            could not determine file is under version control
   */
    private boolean isFileUnderVersionControl(String sUser, String sFileNameWithRelativePath)
      throws RepositoryServerException 
      {
      
      VersionInfo versionInfo = null;
      boolean bIsFileUnderVersionControl = false;
      String sArchive = null;
      File file = null;

      sArchive = pathInside(getVersionControlPath(), sFileNameWithRelativePath + ",v");
      file = new File(sArchive);

      if(file.exists()){
            // getNewVersionInfo is called only when the archive file exists, so files never
            // checked in report false without calling the wrapper.
            versionInfo = vcWrapper.getNewVersionInfo(sFileNameWithRelativePath, null);
      }

       if (versionInfo != null && versionInfo.getVersionNumber() != null )
       {
         bIsFileUnderVersionControl = true;
       }

      return bIsFileUnderVersionControl;
      }

    /**
     * Retrieves version of a file checked into the workspace
     * 
     * @param sUser
     *            the user name
     * @param sFileNameWithRelativePath
     *            the name of the file
     * @return the version the file checked out to workspace, or null
     * @exception RepositoryServerException
     *                Could not get the version details for the file
     */
  public VersionInfo getFileVersionInfo(String sUser, String sFileNameWithRelativePath)
    throws RepositoryServerException
  {
    VersionInfo versionInfo = null;
      String sArchive = null;
      File file = null;
      String sFilePath = null;
    WorkspaceObjectImpl workspaceObjectImpl = null;
 

    sFilePath = pathInside(getWorkspaceFullPath(sUser), sFileNameWithRelativePath);
    file = new File(sFilePath);
  
     if(file.exists()){ 
         workspaceObjectImpl = new WorkspaceObjectImpl(sFilePath);
    
         if (workspaceObjectImpl != null && isFileExists(WorkspaceObjectImpl.getPropertiesFilePath(sFilePath))){
         workspaceObjectImpl.loadFileProperties();
       
         versionInfo = workspaceObjectImpl.getVersionInfo();
         }
       
       }
   


    return versionInfo;
  }

    /**
   * Sets the object as modified in the workspace
     * 
     * @param sUser
     *            the user name
     * @param sFileNameWithRelativePath
     *            the name of the file
     * @exception RepositoryServerException
     *                Could not update the properties of the file
     */
  public void setFileModified (String sUser, String sFileNameWithRelativePath)
    throws RepositoryServerException
  {
    String sFullPath = null;
    WorkspaceObjectImpl workspaceObjectImpl = null;


    sFullPath = pathInside(getWorkspaceFullPath(sUser), sFileNameWithRelativePath);
    workspaceObjectImpl = new WorkspaceObjectImpl(sFullPath);
    // Loads and then stores the properties, so all other stored values are kept and only the
    // modified flag changes.
    workspaceObjectImpl.loadFileProperties();
    workspaceObjectImpl.setModified(true);
    workspaceObjectImpl.storeFileProperties();
  }

    /**
     * Returns a collection of all checked out objects for the given user
     * 
     * @param vcArgs
     *            arguments holding the user name
     * @return collection of strings, each representing an object
     * @exception RepositoryServerException
     *                Could not get the list of checked out objects
     */
    public Collection getAllCheckedOutObjects(VCArgument vcArgs)
      throws RepositoryServerException
    {
    
    Collection coll = null;
    String path = null;
    String sUser = null;

    sUser = vcArgs.getUser();

    if (!MethodArgument.isEmpty(sUser)) {
       path = getWorkspaceFullPath(sUser);
       coll = new Vector();

       getAllCheckedOutObjects(path, coll, sUser);
    
    return coll;
    }
    else
       throw new IllegalArgumentException("getAllCheckedOutObjects: user cannot be null");
    }
    /**
     * Collects all checked out objects for the given user
     * 
     * @param path
     *            the current path of the traversal, exclude root
     * @param coll
     *            the collection of strings of file names to which match found will be added
     * @param sUser
     *            the name of the user
     * @exception RepositoryServerException
     *                Could not get the list of checked out objects
     */
    private void getAllCheckedOutObjects(String path, Collection coll, String sUser)
      throws RepositoryServerException
    {

    File file = null;
    File[] files = null;
    String filePath = null;
    String fileName = null;
    String relativePath = null;
    int i = 0;
    WorkspaceObjectImpl workspaceObject = null;

      file = new File(path);

      if (file.exists()) {
    
         if (file.isFile()) {

        if ((file.getName().endsWith(".properties") ) && (file.getName().startsWith("_"))) {
                workspaceObject = new WorkspaceObjectImpl(file.getAbsolutePath());
                workspaceObject.loadFileProperties();

                if (!workspaceObject.getNew()) {
            
            fileName = file.getName();
            int index1 = fileName.length() - ".properties".length();
               // Drops the leading "_" and the trailing ".properties", so "_b.xml.properties"
               // becomes "b.xml".
               fileName = fileName.substring("_".length(), index1);
               // indexOf finds the first occurrence of the properties file name in path. That is
               // correct only if the name does not also appear earlier in a directory name.
               index1 = path.indexOf(file.getName());
            filePath = path.substring(0, index1) + fileName;
          
            file = new File(filePath); 
          
            if (!file.exists())
             throw new RepositoryServerException("Properties file exists, but not the actual file. " +
                               "file name :" + filePath);

               relativePath = getWorkspaceFullPath(sUser);
            filePath = filePath.substring(relativePath.length() + 1, filePath.length());
            // Assumes every tracked object ends in ".xml". Any other suffix would lose its last
            // four characters.
            filePath = filePath.substring(0, filePath.length() - ".xml".length());
            filePath = filePath.replace('\\', '/');
                        
                coll.add(filePath);
          }
               
         
        }
 
          
         }
         else if (file.isDirectory()) {
        
        files = file.listFiles();
          
        // listFiles can return null for an unreadable directory, which throws NullPointerException
        // here.
        for (i = 0; i < files.length; i++) {
           
           getAllCheckedOutObjects(files[i].getAbsolutePath(), coll, sUser);
        }
         }
 
      }
      
    
     
    }

    /**
     * Checks if the given file exists
     * 
     * @param sQualifiedFileName
     *          the fully qualified file path name of the file
     * @return true if object exists
     */
    private boolean isFileExists(String sQualifiedFileName)
    {
    boolean bIsExists = false;
    File f = new File(sQualifiedFileName);


        if (f.exists()) {
      bIsExists = true;
        }     
    return bIsExists;
    }
  
    /**
     * Checks if the given file exists in the workspace
     * 
     * @param sUser
     *            the user name
     * @param sFileNameWithRelativePath
     *            the name of the file, relative to the workspace path
     * @return true if the file exists in the workspace
     */
    
  public boolean isFileInWorkspace(String sUser, String sFileNameWithRelativePath)
    {
      boolean bIsFileInWorkspace = false;
        String sQualified = pathInside(getWorkspaceFullPath(sUser), 
                            sFileNameWithRelativePath);
        
        if (isFileExists(sQualified))
        {
           bIsFileInWorkspace = true;
        }
        return bIsFileInWorkspace;
    }

    /**
     * Removes the file and all files under the same directory
     * 
     * @param sUser
     *            user deleting the file
     * @param sFileNameWithRelativePath
     *              the relative path of the file from this object path
     * @param fOnlyMain
     *          if true, only delete the main file, else delete all files for this object
     */

    void deleteWorkspaceFile(String sUser, String sFileNameWithRelativePath, boolean fOnlyMain)
    {

    File file = null;
    WorkspaceObjectImpl workspaceObject = null;
    String sFilePath = null;
   
    sFilePath = pathInside(getWorkspaceFullPath(sUser), sFileNameWithRelativePath);

      workspaceObject = new WorkspaceObjectImpl(sFilePath);

      if (workspaceObject != null)
         workspaceObject.delete();

      file = new File(sFilePath);
    if (file.exists()) {
          if (!file.delete()) // main file
                logger.log(Level.SEVERE,"delete file failed for: " + sFilePath);
    }
    
    if (!fOnlyMain) {
          // delete the secondary/blob files
      String fileName = sFilePath.substring(0, sFilePath.length() - ".xml".length());
      file = new File(fileName);
      if (file.isDirectory() && file.exists()) {
    	  deleteDir(file);
        }
      }
    }

  // Returns the blob files stored in the directory named after the given .xml file, or null
  private File [] checkBinary (String sFileNameWithRelativePath) {
    
	File file = null;
    File [] files = null;
    String filePath = null;
	 
	 if ((!MethodArgument.isEmpty(sFileNameWithRelativePath)) && sFileNameWithRelativePath.endsWith(".xml"))  {
       // The first ".xml" is cut, not the last, so "x.xml.bak/y.xml" would look in "x".
       filePath = sFileNameWithRelativePath.substring(0, sFileNameWithRelativePath.indexOf(".xml"));
	   file = new File (filePath);
	   if (file.isDirectory())
       {
         files = file.listFiles();
        }
     }
    
    return files;
  }
    

  private boolean isTestUser(String aUserID) {
	return aUserID.indexOf("__TEST__") >= 0;
   }

  // Joins the relative path to the base path and checks that the result stays under the base path
  private static String pathInside(String sBase, String sRelative) {
    String sPath = sBase + File.separator + sRelative;
    try {
      String canonicalBase = new File(sBase).getCanonicalPath();
      String canonicalPath = new File(sPath).getCanonicalPath();
      // The separator is appended so a sibling such as "/ws/bob2" does not pass as inside
      // "/ws/bob".
      String prefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
      if (!canonicalPath.equals(canonicalBase) && !canonicalPath.startsWith(prefix))
        throw new IllegalArgumentException("Path is outside of " + sBase + " : " + sRelative);
    }
    catch (IOException e) {
      throw new IllegalArgumentException("Invalid path: " + sRelative + " : " + e.getMessage());
    }
    return sPath;
  }

  // A user name must be a single path element
  private static void checkUserName(String sUser) {
    if (sUser != null
        && (sUser.equals(".") || sUser.equals("..") || !new File(sUser).getName().equals(sUser)))
      throw new IllegalArgumentException("Invalid user name: " + sUser);
  }

  public void unlock(VCArgument vcArgs)
	  throws RepositoryServerException
	  {
		    
	    String targetFileNameWithRelativePath = null;
	    WorkspaceObjectImpl workspaceObjectImpl = null;
	    Date date = null;
	    String sWorkspacePath = null;
	    File [] files = null;
	    String filePath = null;
        
	    String origFilePath = new String(vcArgs.getTargetFileNameWithRelativePath());

	    sWorkspacePath = getWorkspaceFullPath(vcArgs.getUser());

	    targetFileNameWithRelativePath = pathInside(sWorkspacePath, vcArgs.getTargetFileNameWithRelativePath());
	    
	    vcArgs.setSourceFileNameWithPath(targetFileNameWithRelativePath);
      // The test uses the relative target name, which the wrapper resolves against its own base.
      if (vcWrapper.isVersionedFile(vcArgs.getTargetFileNameWithRelativePath())) {
    		    
	 		    filePath = vcWrapper.getBaseDirectory() + "/"
	 							  + origFilePath; 
	 		    files = checkBinary(filePath);
        
	 		    if (files != null) {
	 		    	   VersionInfo tempVersion = null; 
	 		    	   
	 		    	   for (int i= 0; i < files.length; i++) {  
	 		    	   	  if (files[i].getName().endsWith(",v")) {
					        filePath = origFilePath;
	 		    	   	       filePath = filePath.substring(0, filePath.indexOf(".xml")) + File.separator + files[i].getName();
	 				       filePath = filePath.substring(0, filePath.indexOf(",v"));
	 					   vcArgs.setBinaryMode(true);

					       vcArgs.setTargetFileNameWithRelativePath(filePath);
					       filePath = sWorkspacePath + "/" + filePath;
	 				       vcArgs.setSourceFileNameWithPath(filePath);
				    
	 				       vcWrapper.unlock(vcArgs);
	 					   vcArgs.setBinaryMode(false);
	 				   }
	 				}  
	 		    } 
            
            // The blob loop overwrote target and source, so both are restored before the main
            // object is unlocked.
            vcArgs.setTargetFileNameWithRelativePath(origFilePath);
   	        vcArgs.setSourceFileNameWithPath(targetFileNameWithRelativePath);
	        vcWrapper.unlock(vcArgs);
            // delete the main file 
		    deleteWorkspaceFile(vcArgs.getUser(), origFilePath, false);
       }




  }

  /**
   * Walks depth-first so directories are empty before their own delete. Entries whose name
   * contains exclude are kept, which also makes their parent directory's delete fail. The root is
   * always attempted, and its failure is not logged.
   */
  public void deleteDir(File file, String exclude) {

    if (file.isDirectory()) {
    
       File files[] = file.listFiles();
  
    // files is null if the directory becomes unreadable or is removed between the checks, which
    // throws NullPointerException.
    for(int ii=0;ii<files.length;ii++){
           if (files[ii].isDirectory() && ((exclude == null) || (files[ii].getName().indexOf(exclude) <= -1)))
              deleteDir(files[ii], exclude);
    
           if ((exclude == null)
            || (files[ii].getName().indexOf(exclude) <= -1)) {
      if (!files[ii].delete())
        logger.log(Level.SEVERE,"delete failed for : " + files[ii].getPath());
           }
      }
    }
    file.delete();
  }
 
  public void deleteDir(File file) {
       deleteDir(file, null);
  }

    /**
     * Only objects marked new, meaning never checked in, may be discarded this way. Versioned
     * objects must go through unlock. A missing file is a no-op. An existing file without
     * properties throws.
     */
    public void removeNewObjectFromWorkspace(String sUser, String sFileNameWithRelativePath)
      throws Exception
    {
      String sFullFilePath = null;

      WorkspaceObject workspaceObject = null;
    
     
      sFullFilePath = pathInside(getWorkspaceFullPath(sUser), sFileNameWithRelativePath);

      if(isFileExists(sFullFilePath)) {
      
        workspaceObject = new WorkspaceObjectImpl(sFullFilePath);
        if (isFileExists(WorkspaceObjectImpl.getPropertiesFilePath(sFullFilePath))) {

      	  workspaceObject.loadFileProperties(); 
          if (workspaceObject.getNew())
            deleteWorkspaceFile(sUser, sFileNameWithRelativePath, false);
          else
            throw new IllegalStateException("Object is versioned already. Need to call unlock for " + sFileNameWithRelativePath);
        }
        else
          throw new IllegalStateException("Properties file not found for " + sFullFilePath);
      }
    }
  
  /**
   * Retrieves the list of files under the given directory that match the given filter
   * 
   * @param sUser
   *          the user name
   * @param aRelativeDirectoryName
   *          the relative path to the workspace directory
   * @param aFileEndsWith
   *          the string filter to match
   * @return collection of all matching files
   * @exception RepositoryServerException
   *                Could not get the file names
   */
  public Collection getFileNames(String sUser, String aRelativeDirectoryName, String aFileEndsWith)
    throws RepositoryServerException 
  {

    Collection returnFileNames = null;

    String finalPath = null;

    File baseDir = null;
    String exceptionString = "WorkspaceImpl (getFileNames) Could not get file names.";
    
    try {
    
      // aRelativeDirectoryName must stay inside the user's workspace. Any error, including a path
      // that escapes, is wrapped as a RepositoryServerException carrying the server error details.
      finalPath = pathInside(getWorkspaceFullPath(sUser), aRelativeDirectoryName);
      
      baseDir = new File(finalPath);
    
      returnFileNames = FileUtil.getFileNames(baseDir, aFileEndsWith, exceptionString);
    
    }
    catch (Exception e) {
      RepositoryServerException ex = new RepositoryServerException(exceptionString + ":\n " +
                        ExceptionUtil.getAllAsString(e));
      ex.setServerError();
      ex.getServerError().setExceptionInfo(e);
      
      throw ex;
    }
    return returnFileNames;

  }

    /**
     * Returns a collection of all new uncommitted objects for the given user
     * 
     * @param vcArgs
     *            arguments holding the user name
     * @return collection of strings, each representing an object
     * @exception RepositoryServerException
     *                Could not get the list of new objects
     */
    public Collection getAllNewObjects(VCArgument vcArgs)
      throws RepositoryServerException
    {
    
    Collection coll = null;
    String path = null;
    String sUser = null;

    sUser = vcArgs.getUser();

    if (!MethodArgument.isEmpty(sUser)) {
       path = getWorkspaceFullPath(sUser);
       coll = new Vector();

       getAllNewObjects(path, coll, sUser);
    
    return coll;
    }
    else
       throw new IllegalArgumentException("getAllNewObjects: user cannot be null");
    }


  /**
     * Collects all new objects for the given user
     * 
     * @param path
     *            the current path of the traversal, exclude root
     * @param coll
     *            the collection of strings of file names to which match found will be added
     * @param sUser
     *            the name of the user
     * @exception RepositoryServerException
     *                Could not get the list of new objects
     */
    private void getAllNewObjects(String path, Collection coll, String sUser)
      throws RepositoryServerException
    {

    File file = null;
    File[] files = null;
    String filePath = null;
    String fileName = null;
    String relativePath = null;
    int i = 0;
    WorkspaceObjectImpl workspaceObject = null;

      file = new File(path);

      if (file.exists()) {
    
         if (file.isFile()) {

        if ((file.getName().endsWith(".properties") ) && (file.getName().startsWith("_"))) {



                workspaceObject = new WorkspaceObjectImpl(file.getAbsolutePath());
                workspaceObject.loadFileProperties();

                if (workspaceObject.getNew()) {
            
            fileName = file.getName();
            int index1 = fileName.length() - ".properties".length();
               fileName = fileName.substring("_".length(), index1);
               index1 = path.indexOf(file.getName());
            filePath = path.substring(0, index1) + fileName;
          
            file = new File(filePath); 
          
            if (!file.exists())
             throw new RepositoryServerException("Properties file exists, but not the actual file. " +
                               "file name :" + filePath);

               relativePath = getWorkspaceFullPath(sUser);
            filePath = filePath.substring(relativePath.length() + 1, filePath.length());
            filePath = filePath.substring(0, filePath.length() - ".xml".length());
            filePath = filePath.replace('\\', '/');
                        
                coll.add(filePath);
          }
               
         
        }
 
          
         }
         else if (file.isDirectory()) {
        
        files = file.listFiles();
          
        for (i = 0; i < files.length; i++) {
           
           getAllNewObjects(files[i].getAbsolutePath(), coll, sUser);
        }
         }
 
      }
      
    
     
    }
    

}
