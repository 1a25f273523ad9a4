/*
 * Command-line tool that exports projects and environments from a repository into a package file,
 * or imports such a file under chosen project and environment roots. main fills static option
 * fields through setMainFrameArguments, checks the required ones and calls packageExport or
 * packageImport; each of these connects, makes the connection the default repository, optionally
 * selects a branch and disconnects in a finally block. Export expands the chosen elements with the
 * PackagerManager's transitive closure, gives each object the repository as CUD tracker if it
 * lacks one, drops nested projects and writes the file. Import settles each name conflict as keep
 * or replace from the -kr choice and an exclude list, or writes the conflicting paths to a
 * duplicate list file and stops. packageImport also reads the static krmode and crDupFile fields,
 * so its behaviour depends on the last parse as well as on its parameters.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.EnvironmentManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerManager;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.persistence.client.Persistable;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * 
 * Example:
 * 
 * <p>
 * <code>java com.cyvonor.model.common.impl.PackagerUtil 
 *   -url &lt;repository URL&gt; -u &lt;user&gt; -p &lt;password&gt; 
 *   -pList "/Tesla_SAMP+/Tesla_SAMP1" -f "allProjects.zip"
 *   -e</code>
 * </p>
 * <p>
 * <code>java com.cyvonor.model.common.impl.PackagerUtil 
 *   -url &lt;repository URL&gt; -u &lt;user&gt; -p &lt;password&gt;
 *   -pRoot Tesla_SAMP
 *   -eRoot ESBLibs/currentenv
 *   -f "allProjects.zip"
 *   -kr keepAll
 *   -exList "excludedlist.txt"
 *   -i</code>
 * </p>
 * <p>
 * <code>java com.cyvonor.model.common.impl.PackagerUtil 
 *   -url &lt;repository URL&gt; -u &lt;user&gt;
 *   -p &lt;password&gt;
 *   -eList &quot;/environments/RealJMSRouterTest/store4&quot;
 *   -f foo
 *   -e</code>
 * </p>
 * 
 */
public class PackagerUtil
{
	/** RCS revision info. */
    final static String RCS_ID = "$Id: PackagerUtil.java,v 1.23 2007/09/06 22:34:26 jdoe Exp $";

    /**
     * Loaded when the class initializes; if the bundle is absent, getBundle throws
     * MissingResourceException and the class fails to initialize.
     */
    static ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
    
    /**
     * Holds the -url value; url, userName, password and fileName must all be non-empty, or main
     * prints a "Missing" message and runs nothing.
     */
    private static String url = "";
    private static String userName = "";
    private static String password = "";
    /**
     * Raw "+" separated path lists from -pList and -eList; StringTokenizer skips empty tokens, so
     * "/A++/B" yields two paths and an empty list contributes nothing to the export.
     */
    private static String projPathNames = "";
    private static String envPathNames = "";
    private static String branchName = "";
    /**
     * Import roots from -pRoot and -eRoot, where empty means the top level; setMainFrameArguments
     * does not reset these, so within one JVM they keep values from an earlier parse.
     */
    private static String projectImportRoot = "";
    private static String envImportRoot = "";
    private static String fileName = "";
    private static String newProjectName = "";
    /**
     * Either "e" or "i" after parsing, with the later of -e and -i winning; any other value makes
     * main print the help text.
     */
    private static String mode = "";
    /**
     * Raw -kr value, used only in the import summary; its meaning is carried by the three flags
     * below, and an unrecognised value sets none of them.
     */
    private static String krmode = "";

    // Flag that is set when Keep All Option is selected
    private static boolean keepAll = false;

    // Flag that is set when Replace All Option is selected
    private static boolean replaceAll =  false;
    
    // Flag that is set when Create Duplicate List Option is selected
    private static boolean crDupFile = false;
    
    /**
     * Path read as the exclude list on a keepAll or replaceAll import, or written as the duplicate
     * list when createDuplicateList is chosen.
     */
    private static String excludeListFile = "";
   
    /**
     * Uses Packager Manager API to export projects.
     * @param URL The Repository URL.
     * @param userName Repository user name.
     * @param password Repository user password.
     * @param projPathNames "+" separated project paths,
     * e.g. "/Tesla_SAMP+/Tesla_SAMP1"
     * @param envPathNames "+" separated environment paths.
     * @param fileName The export file to create.
     */
    public static void packageExport(
        String URL,
        String userName,
        String password,
        String projPathNames,
        String envPathNames,
        String fileName) 
    {
        // Delegates with an empty branch name, so no branch is selected and the current one is
        // used.
        packageExport(URL, userName, password, "", projPathNames, envPathNames, fileName);
    }
    
    /**
     * Uses Packager Manager API to export projects.
     * @param URL The Repository URL.
     * @param userName Repository user name.
     * @param password Repository user password.
     * @param branchName Branch to select before exporting, empty for the current one.
     * @param projPathNames "+" separated project paths,
     * e.g. "/Tesla_SAMP+/Tesla_SAMP1"
     * @param envPathNames "+" separated environment paths.
     * @param fileName The export file to create.
     */
    public static void packageExport(
        String URL,
        String userName,
        String password,
        String branchName,
        String projPathNames,
        String envPathNames,
        String fileName) 
    {
        // Declared outside the try so the finally block can disconnect any connection made,
        // including after an early return on a bad path.
        Repository repo = null;
        try  {
            // Echoes the options before connecting; the password is not printed.
            System.out.println("URL:              " + URL);
            System.out.println("User Name:        " + userName);
            System.out.println("Branch name:      " + branchName);
            System.out.println("Project List:     " + projPathNames);
            System.out.println("Environment List: " + envPathNames);
            System.out.println("Export to file:   " + fileName);
            System.out.println();

            // Connect to a repository
        	repo = RepositoryFactory.getRepository(URL);
            // Connects with a local "./temp" working directory and a RepositoryClassLoader built
            // over the loader that loaded Repository.
            repo.connect(
                userName, 
                password,
                "./temp", 
                new RepositoryClassLoader(Repository.class.getClassLoader()));

            System.out.println("Connected to " + URL);
            System.out.println();

            // Set default repository 
            RepositoryFactory.setDefaultRepository(repo);
            
            // The branch is switched only for a non-empty name and before any lookup, so every
            // path below is resolved on that branch.
            if (branchName != null && !(branchName.equals("")))
            {
                repo.getVersionManager().selectCurrentBranch(branchName);
            }

            // Initialize an StringTokenizer with project paths, path1+path2+...pathn
            StringTokenizer strTok = new StringTokenizer(projPathNames, "+");

            // Collects both projects and environments, which are passed together to
            // getTransitiveClosure.
            List input = new ArrayList();

            // Get the ProjectManager API and verify the project paths
            // by cycling through the the given project paths
            ProjectManager projectAPI = null;
            ProjectElement exportingProject = null;
            System.out.println("\nExporting the following Project(s):\n");
            // Fetched once; its package type is reused below to tell projects from environments in
            // the closure.
            projectAPI = (ProjectManager) repo.getAPI("ProjectManager/SBYN700");
            while (strTok.hasMoreTokens())
            {
                String pathName = strTok.nextToken();
                exportingProject = projectAPI.getProjectElementByPath(pathName);
                // Any unknown path or non-project element aborts the whole export before anything
                // is written; the finally block still disconnects.
                if (exportingProject == null)
                {
                    System.out.println("\nError: Cannot find the Project by path: " + pathName);
                    return;
                }

                if (!(exportingProject instanceof Project))
                {
                    System.out.println("\nError: The path specified is not a Project.");
                    return;
                }

                input.add((PackagerSupport)exportingProject);
                System.out.println("\t" + exportingProject.getName());
            }

            // Initialize an StringTokenizer with environment paths, path1+path2+...pathn
            StringTokenizer strTokEnv = new StringTokenizer(envPathNames, "+");

            // Get the EnvironmentManager API and verify the environment paths
            // by cycling through the the given environment paths
            EnvironmentElement exportingEnv = null;
            System.out.println("\nExporting the following Environment(s):\n");
            while (strTokEnv.hasMoreTokens())
            {
                String epathName = strTokEnv.nextToken();
                // Looked up again for each environment token; with an empty environment list no
                // EnvironmentManager is fetched at all.
                EnvironmentManager environmentAPI =
                    (EnvironmentManager) repo.getAPI("EnvironmentManager/SBYN701");
                exportingEnv = environmentAPI.getEnvironment(epathName);
                if (exportingEnv == null)
                {
                    System.out.println("\nError: Cannot find the Environment by path: " + epathName);
                    return;
                }

                if (!(exportingEnv instanceof Environment))
                {
                    System.out.println("\nError: The path specified is not an Environment:" + epathName);
                    return;
                }

                input.add((PackagerSupport)exportingEnv);
                System.out.println("\t" + exportingEnv.getName());
            }

            // Get Packager Manager API, and using the given transitive closure options
            // get a transitive closure for the given projects.
            PackagerManager packMgr = repo.getPackagerManager();
            // The closure, not just the named elements, is what gets exported; its elements are
            // handled below as PackagerSupport.
            Collection transClosure = packMgr.getTransitiveClosure(input);

            // An empty closure stops the export with a message instead of writing an empty
            // package.
            if (transClosure != null && transClosure.isEmpty())
            {
                System.out.println("\nError: Nothing to export.");
                return;
            }

            // Iterate through the collection to set the repository in the objects that
            // belong to it.
            Iterator iter = null;
            Project p = null;
            Environment e = null;
            iter = transClosure.iterator();
            while (iter.hasNext())
            {
                PackagerSupport pSup = (PackagerSupport) iter.next();

                // Elements whose package type equals the ProjectManager's are cast to Project and
                // every other element to Environment, so the closure is expected to hold only
                // these two kinds.
                if (pSup.getPackageType().equals(projectAPI.getPackageType()))
                {
                	p = (Project) pSup;
                    // Only objects without a tracker get the repository as one; existing trackers
                    // are left in place.
                    if (p.getCUDTracker() == null)
                    {
                        p.setCUDTracker((CUDTracker) repo);
                    }
                }
                else
                {
                	e = (Environment)pSup;
                    if (e.getCUDTracker() == null)
                    {
                        e.setCUDTracker((CUDTracker)repo);
                    }
                }
            }
            
            // Drops projects that sit under another project in the closure before writing; see
            // filtersubProjects.
            Collection filteredProjects = filtersubProjects(transClosure);
            
            // Exporting to a file of the transitive closure projects.
            packMgr.exportPackage(fileName, filteredProjects, null);
            System.out.println("Export file created: " + fileName);
        }
        catch (PackagerException pae)
        {
            // Failures are only printed and the method returns normally, so main and other callers
            // cannot tell a failed export from a successful one.
            System.out.println("Error --> " + pae.getDetail());
            pae.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // be nice and disconnect!
            try
            {
                // Disconnect errors are swallowed so they do not hide the outcome already
                // reported.
                if (repo != null)
                {
                    repo.disconnect();
                }
            }
            catch (RepositoryException e){}
        }
    }

    /**
     * Same as the full packageImport with an empty branch name, so the current branch is used.
     */
    public static void packageImport(
        String URL,
        String userName,
        String password,
        String projectImportRoot,
        String envImportRoot,
        String fileName,
        boolean keepAll,
        boolean replaceAll,
        String excludeListFile)
    {
    	packageImport(URL, userName, password, "", projectImportRoot, envImportRoot, fileName, keepAll, replaceAll, excludeListFile);
    }

    /**
     * Uses Packager Manager API to import projects.
     * @param URL The Repository URL.
     * @param userName Repository user name.
     * @param password Repository user password.
     * @param projectImportRoot The root to import to:
     * Null or empty string for top level, or a specific project path to import
     * under (ie, /Tesla_SAMP or /Tesla_SAMP/Module1)
     * @param envImportRoot The environment to import under, null or empty for the top level.
     * @param fileName The file to import.
     */
    public static void packageImport(
        String URL,
        String userName,
        String password,
        String branchName,
        String projectImportRoot,
        String envImportRoot,
        String fileName,
        boolean keepAll,
        boolean replaceAll,
        String excludeListFile)
    {
        // Import targets: the project and environment attach points, the destination project
        // object (left null for the top level) and the object CmdLineImportExportUtil persists to.
        Repository repo = null;
        PackagerSupport importingProjectTarget = null;
        RepositoryObject mDestProjRepObj = null;
        PackagerSupport importingEnvTarget = null;
        Persistable mDestinationEnv = null;
        Object persistTarget = null;
        
        try
        {
            // Label for the printed summary only; "Top level" stands for a null or empty project
            // root.
            String temp = null;
            if (projectImportRoot != null&& 
                projectImportRoot.equals("") == false)
            {
            	temp = projectImportRoot;
            }
            else
            {
            	temp = "Top level";
            }
            System.out.println("URL:               " + URL);
            System.out.println("User Name:         " + userName);
            System.out.println("Branch Name        " + branchName);
            System.out.println("Root Project:      " + temp);
            System.out.println("Import from file:  " + fileName);
            // Prints the static krmode rather than a parameter, so a direct call shows whatever
            // the last parse left there.
            System.out.println("Keep/Replace Mode: " + krmode);
            System.out.println();

            // Check if the fileName exists, otherwise print an error saying 
            // file doesn't exist and asking to import again.
            File fileToImport = new File(fileName);
            // The file is checked before connecting, so a missing file costs no repository
            // connection.
            if (!fileToImport.exists())
            {
               System.out.println("Error: Cannot find the file : " + fileName);
               System.out.println("Please specify the correct file and Import again.");
               return;
            }
            
            // Connect to a repository
            repo = RepositoryFactory.getRepository(URL);
            repo.connect(
                userName, 
                password,
                "./temp",
                new RepositoryClassLoader(Repository.class.getClassLoader()));

            // Set default repository 
            RepositoryFactory.setDefaultRepository(repo);
            
            System.out.println("Connected to " + URL);
            System.out.println();
            
            // As in export, the branch is selected before any root or conflict lookup.
            if (branchName != null && !(branchName.equals("")))
            {
                repo.getVersionManager().selectCurrentBranch(branchName);
            }
            
            List exList = new ArrayList();
            // Uses the static crDupFile; with createDuplicateList the same path names the output
            // file instead, so nothing is read. excludeListFile must be non-null here because
            // length() is called on it, and an empty path means no exclusions.
            if (!crDupFile && excludeListFile.length() != 0)
            {
            	File excludeFile = new File(excludeListFile);
                if (!excludeFile.exists())
                {
                    System.out.println(
                    	 "Error: Cannot find the exclude file : " + excludeListFile);
                    System.out.println(
                    	"Please specify the correct exclude file and Import again.");
                    return;
                }
                // This stream is closed by readExcludeObjectsToList when it closes its
                // BufferedReader.
                InputStream is = new FileInputStream(excludeFile);
                readExcludeObjectsToList(is, exList);
            }
            
            // Get Project Manager and Environment Manager APIs
            ProjectManager projectAPI = null;
            ProjectElement pe = null;
            projectAPI = (ProjectManager) repo.getAPI("ProjectManager/SBYN700");
            EnvironmentManager envAPI = null;
            EnvironmentElement ee = null;
            envAPI = (EnvironmentManager) repo.getAPI("EnvironmentManager/SBYN701");
            // A named project root must resolve to a Project; otherwise the import stops before
            // anything is changed.
            if (projectImportRoot != null && 
                !(projectImportRoot.equals("")))
            {
            	importingProjectTarget = null;
                pe = projectAPI.getProjectElementByPath(projectImportRoot);
                importingProjectTarget = (PackagerSupport)pe;
                mDestProjRepObj          = (RepositoryObject)pe;
                
                if (importingProjectTarget == null)
                {
                    System.out.println("Error: The given Project does not exist: " +
                                       projectImportRoot);
                    return;
                }

                if (!(importingProjectTarget instanceof Project))
                {
                    System.out.println("Error: The project path specified is not a Project.");
                    return;
                }
            }  
            else
            {
            	// For the top level the ProjectManager itself is the attach point, and
            	// mDestProjRepObj stays null.
            	importingProjectTarget = projectAPI;
            }
            
            if (envImportRoot != null &&
                !(envImportRoot.equals("")))
            {
            	importingEnvTarget = null;
                ee = envAPI.getEnvironment(envImportRoot);
                importingEnvTarget = (PackagerSupport)ee;
                // The resolved environment is both the attach point and the persist target.
                persistTarget = ee;

                if (importingEnvTarget == null)
                {
                    System.out.println("Error: The given Env does not exist: " +
                                       envImportRoot);
                    return;
                }

                if (!(importingEnvTarget instanceof Environment))
                {
                    System.out.println("Error: The root specified is not a Environment.");
                    return;
                }
            }
            else
            {
            	// At the top level the EnvironmentManager is the attach point and the repository
            	// itself is the persist target.
            	importingEnvTarget = envAPI;
                persistTarget = repo;
            }

            PackagerManager packMgr = repo.getPackagerManager();
            // Maps each package type to the object that imported content of that type is attached
            // under; the project target's type and the environment target's type are the two keys.
            Map attachRoots = new HashMap();
            attachRoots.put(importingProjectTarget.getPackageType(),importingProjectTarget); 
            attachRoots.put(importingEnvTarget.getPackageType(),importingEnvTarget); 
            CmdLineImportExportUtil util;
            try 
            {
            	// Any failure building the conflict helper is printed and ends the import before
            	// packageImport is called.
            	util =  new CmdLineImportExportUtil(mDestProjRepObj,                                                
                                                    (Persistable) persistTarget, 
                                                    fileName,
                                                    repo);
            }
            catch (Exception ex)
            {
        	     ex.printStackTrace();
        	     return;
            }
            Map filterMap = new HashMap();
            // Keyed by the project package type with a null value; it is passed to importPackage
            // only in keep/replace mode.
            filterMap.put(importingProjectTarget.getPackageType(),null);
            // Project-side and environment-side conflicts are combined into one collection so a
            // single pass can set keep or replace on each.
            Collection models = util.getConflictedObjectsOnProjSide();
            models.addAll(util.getConflictedObjectsOnEnvSide());
            if (models != null) 
            {
            	// In createDuplicateList mode the conflicts are only listed: the method returns
            	// after writing the file, and no import happens.
            	if (crDupFile)
            	{
            		// Sort the conflicting models and write their paths into
            		// the duplicate list file.
            		CmdLineImportExportUtil.KeepReplaceModel[] modelsArray = null;
            		modelsArray = CmdLineImportExportUtil.getSortedKeepReplaceModels(models);
            		
            		// Written to the -exList path; an existing file there is overwritten.
            		File duplicateFile = new File(excludeListFile);
            		writeDuplicateObjectsList(modelsArray, duplicateFile);
            		System.out.println("Created the Duplicate List File " +
            				            excludeListFile + " successfully");
            		return;
            	}
            	else
            	{
                    CmdLineImportExportUtil.KeepReplaceModel model = null;
                    Iterator iter = models.iterator();  
                    while (iter.hasNext())
                    {
                        model = (CmdLineImportExportUtil.KeepReplaceModel)iter.next();
                        
                        // Root objects are always set to replace mode.
                        if (CmdLineImportExportUtil.getRootPackagerSupportOIDs().contains(model.getSource().getOID()))
                        {
                            model.setReplaceMode(true);
                        }
                        else
                        {
                           // Conflicts are matched against the exclude list by the destination's
                           // absolute path, and a listed path inverts the chosen default. Example
                           // with keepAll and list ["/P/a", "/P/b"]: a conflict at /P/a is
                           // replaced and removed from the list, a conflict at /P/c is kept, and
                           // /P/b stays in the list, which later aborts the import.
                           String destObjPath = CmdLineImportExportUtil.getAbsolutePath(model.getDestination(),true);
                           // keepAll is tested first, so it wins if both flags are set; with
                           // neither set the model keeps whatever mode CmdLineImportExportUtil
                           // gave it.
                           if (keepAll)
                           {
                               // If the conflicting object does not exist in the exclude list 
                               // then keep all
                               if (exList.contains(destObjPath))
                               {
                               	   model.setReplaceMode(true);
                                   // Removing the match marks the entry as used; an entry that
                                   // matches no conflict is left behind for the check below.
                                   exList.remove(destObjPath);
                               }
                               else
                               {
                                   model.setReplaceMode(false);                        	
                               }
                           }
                           else if (replaceAll)
                           {
                               // If the conflicting object does not exist in the exclude list 
                               // then replace all
                               if (exList.contains(destObjPath))
                               {
                                   model.setReplaceMode(false);
                                   exList.remove(destObjPath);
                               }
                               else
                               {
                                   model.setReplaceMode(true);                        	
                               }                        	
                           }
                       }                    
                    }
            	}
            }
            
            // Hand the updated Keep/Replace settings back to the CmdLineImportExportUtil.
            util.setConflictedObjectsOnProjSide(util.getConflictedObjectsOnProjSide());
            util.setConflictedObjectsOnEnvSide(util.getConflictedObjectsOnEnvSide());

            // Warn the user about the non-matching operation and ask to import again
            // with correct list of objects in exclude list.
            if (!exList.isEmpty())
            {
                // Leftover entries abort the run before importPackage is called, so nothing is
                // imported when the list names a path that had no conflict.
                System.out.println("Following elements from the exclude list not found:"); 
                for (int i = 0; i< exList.size(); i++)
                {
                    System.out.println(exList.get(i));                	
                }
                System.out.println(
                		"\nPlease check the element names and import again."); 
                return;
            }

            // In keep/replace mode the import also gets the filter map and the objects to keep or
            // replace from both sides; otherwise it uses only the attach roots.
            if (util.isKeepReplaceMode())
            {
                packMgr.importPackage(fileName, attachRoots, filterMap, null, util.getObjectsToKeepReplaceFromBothProjEnv() );
            }
            else
            {
                packMgr.importPackage(fileName, attachRoots, null);
            }
            
            System.out.println("Imported successfully."); 
        }
        catch (PackagerException pae)
        {
            // As in export, errors are printed and the method returns normally.
            System.out.println("Error --> " + pae.getDetail());
            pae.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Disconnect to Repository and clean up
            try
            {
    	        // Runs on every exit path, including the early returns above, once a connection
    	        // exists.
    	        if (repo != null)
    	        {
                    repo.disconnect();        
            	}
            }
            catch (RepositoryException e){}
        }
    }

    /** Main entry method */
    public static void main(String[] args)
    {
        // Parses into the static fields; "-h" prints help and exits the JVM during this call.
        setMainFrameArguments(args);

        // Required options are checked in this order, and only the first missing one is reported.
        if (url == null || url.equals(""))
        {
            System.out.println("Missing URL.");
        }
        else if (userName == null || userName.equals(""))
        {
            System.out.println("Missing user name.");
        }
        else if (password == null || password.equals(""))
        {
            System.out.println("Missing password.");
        }
        else if (fileName == null || fileName.equals(""))
        {
            System.out.println("Missing file name.");
        }
        else
        {
            if (mode.equals("e"))
            {
                packageExport(url, userName, password, branchName, projPathNames, envPathNames, fileName);
            }
            else if (mode.equals("i"))
            {
            	// Import needs a recognised -kr choice; an unknown -kr value sets no flag and ends
            	// here.
            	if (!keepAll && !replaceAll && !crDupFile)
            	{
                    System.out.println("Missing Keep All/Replace All/CreateDuplicateList option.");
                    return;
            	}
               	packageImport(url, userName, password, branchName, projectImportRoot, envImportRoot, fileName,
                               keepAll, replaceAll, excludeListFile);
            }
            else
            {
                // Any other mode re-enters main with only "-h", which prints the help text and
                // calls System.exit(0).
                main(new String[] { "-h" });
            }
        }
    }

    /**
     * Resets and parses the options from the command line.
     * @param args Command line arguments.
     */
    public static void setMainFrameArguments(String[] args)
    {
        // Only these seven fields are reset; import roots, mode, krmode, the three flags and
        // excludeListFile keep any value from an earlier call in the same JVM.
        url = "";
        userName = "";
        password = "";
        projPathNames = "";
        envPathNames = "";
        fileName = "";
        branchName = "";

        // Options may come in any order, and an unrecognised argument is skipped without a
        // message.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-h"))
            {
                System.out.println("To Run: java com.cyvonor.model.common.impl.PackagerUtil <command options> [-i|-e]");

                System.out.println("Command options:");
                System.out.println("-url\tRepository URL");
                System.out.println("-u\tUser name");
                System.out.println("-p\tPassword");
                System.out.println("-bn\tRepository branch name where imports or exports will be placed.");
                System.out.println("-pList\tList of Projects to export (\"+\" separated)");
                System.out.println("-eList\tList of Environments to export (\"+\" separated)");
                System.out.println("-pRoot\tThe parent Project object to import under, \"\" if parent is the root ");
                System.out.println("-eRoot\tThe parent Environment object to import under, \"\" if parent is the root ");
                System.out.println("-f\tFile name to be exported/imported");
                System.out.println("-e\tExport mode");
                System.out.println("-i\tImport mode");
                System.out.println("-h\tThis help");
                // Exits as soon as "-h" is seen, so later arguments are never parsed.
                System.exit(0);
            }

            else if (args[i].equals("-url"))
            {
                // Each option that takes a value advances i past it, so the value is never read as
                // an option itself.
                i++;
                url = args[i];
            }
            else if (args[i].equals("-u"))
            {
                i++;
                userName = args[i];
            }
            else if (args[i].equals("-p"))
            {
                i++;
                password = args[i];
            }
            else if (args[i].equals("-bn"))
            {
                i++;
                branchName = args[i];
            }
            else if (args[i].equals("-pList"))
            {
                i++;
                projPathNames = args[i];
            }
            else if (args[i].equals("-eList"))
            {
                i++;
                envPathNames = args[i];
            }
            else if (args[i].equals("-pRoot"))
            {
                i++;
                projectImportRoot = args[i];
            }
            else if (args[i].equals("-eRoot"))
            {
                i++;
                envImportRoot = args[i];
            }
            else if (args[i].equals("-f"))
            {
                i++;
                fileName = args[i];
            }
            else if (args[i].equals("-kr"))
            {
                i++;
                krmode = args[i];
                // Matched case-insensitively; repeating -kr can set more than one flag, and
                // packageImport then honours createDuplicateList first, then keepAll, then
                // replaceAll.
                if ("keepAll".equalsIgnoreCase(krmode))
                {
                	keepAll = true;
                }
                else if ("replaceAll".equalsIgnoreCase(krmode))
                {
                	replaceAll = true;
                }
                else if ("createDuplicateList".equalsIgnoreCase(krmode))
                {
                	crDupFile = true;
                }
            }
            else if (args[i].equals("-exList"))
            {
            	i++;
            	excludeListFile = args[i];
            }
            else if (args[i].equals("-i"))
            {
            	mode = "i";
            }
            else if (args[i].equals("-e"))
            {
                mode = "e";
            }
        }
    }
    
   /**
    * Removes from the given collection every project whose ancestor project
    * is also in the collection.
    * @param origProjects the exported objects; modified in place.
    * @return a new Collection with the remaining objects.
    */
    private static Collection filtersubProjects(Collection origProjects)
    {
        // Result list the pruned input is copied into after the scan.
        Collection filtered = new ArrayList();

        Project proj = null;
        Project proj2 = null;

        Iterator iter = origProjects.iterator();
        while (iter.hasNext())
        {
            Object obj = iter.next();
            // Only Project elements are tested; environments and other objects always stay.
            if (obj instanceof Project)
            {
              proj = (Project) obj;
              try
              {
                // Projects with no parent are kept without scanning.
                if (proj.getParentProject() != null)
                {
                  // A second iterator looks for any project in the collection that is an ancestor
                  // of proj; the first hit removes proj through the outer iterator and ends the
                  // scan. Example: with /A, /A/B and /A/B/C present, /A/B and /A/B/C are both
                  // removed because /A is an ancestor of each, leaving /A.
                  Iterator iter2 = origProjects.iterator();
                  while (iter2.hasNext())
                  {
                    Object obj2 = iter2.next();
                    if (obj2 instanceof Project)
                    {
                        proj2 = (Project) obj2;
                        if (isDescendant(proj2, proj))
                        {
                          iter.remove();
                          break;
                        }
                    }
                  }
                }
              } 
              catch (RepositoryException ex)
              {
                 // If the parent lookup fails the project is kept in the result.
                 ex.printStackTrace();
              }
            }
        }
        // The returned ArrayList holds the same elements that remain in origProjects after
        // pruning.
        filtered.addAll(origProjects);
        return filtered;
    }

    /**
     * Walks up child's parent chain and returns true when parent appears in it, compared by
     * reference, not by equals; a project is not its own descendant, and null arguments give
     * false.
     */
    private static boolean isDescendant(Project parent, Project child)
    {
        boolean descendant = false;

        if (child == null || parent == null)
        {
        	return descendant;
        }

        try
        {
            Project childParent = null;
            if (child != null)
            {
                childParent = child.getParentProject();

                while (childParent != null)
                {
                  if (childParent == parent)
                  {
                     descendant = true;
                     break;
                  }
                  childParent = childParent.getParentProject();
                }
            }

        } catch (RepositoryException ex)
        {
           // On a failed parent lookup the walk stops and false is returned, since a match would
           // already have ended the loop.
           ex.printStackTrace();
        }

        return descendant;
    }

   /**
    * @param is stream with one element path per line to exclude during the
    * import; reading stops at the first empty line.
    * @param exList list that receives the paths.
    */
    private static void readExcludeObjectsToList(InputStream is, List exList)
    throws IOException 
    {
        InputStreamReader ir = null;
        BufferedReader br = null;
        String line = null;
        try 
        {
            // The list is cleared first, so it holds only this stream's paths.
            if (exList.size() > 0) 
            {
            	exList.clear();
            }
            ir = new InputStreamReader(is);
            br = new BufferedReader(ir);
            // Stops at end of stream or at the first empty line, so paths after a blank line are
            // ignored; lines are kept as read, including spaces, and decoded with the platform
            // default charset.
            while((line=br.readLine())!=null && line.length() >0) 
            { 
                exList.add(line); 
            } 	
        }
        catch (Exception e) 
        {
            String message = "ERROR: Reading list of exclude elements from the file failed";
            // Any read failure is rethrown as an IOException carrying only the original message.
            throw new IOException(message + " : " + e.getMessage());
        }
        finally 
        {
        	try
        	{
        		if (br!=null)
        		{
        			// Closing the BufferedReader also closes the wrapped reader and the caller's
        			// stream; close errors are ignored.
        			br.close();
        		}
        	}
        	catch (Exception e) 
        	{
           	}
        }
    }

    /**
     * Writes one absolute source path per line, each ending in "\n", for every model whose source
     * is not a Project, in array order; project conflicts are left out of the list.
     */
    private static void writeDuplicateObjectsList(
    		CmdLineImportExportUtil.KeepReplaceModel[] modelsArray, File excludeFile) 
    throws Exception 
    {
    	FileOutputStream fos = null;
    	BufferedWriter bw = null;
    	try 
    	{
    		if (!excludeFile.exists()){
    			excludeFile.createNewFile();
    		} 	
    		// FileOutputStream truncates an existing file, so the list replaces any earlier
    		// content; text uses the platform default charset.
    		fos = new FileOutputStream(excludeFile);
    		bw = new BufferedWriter(new OutputStreamWriter(fos));
    		CmdLineImportExportUtil.KeepReplaceModel model = null;
    		for (int i = 0; i< modelsArray.length; i++)
    		{
    			model = modelsArray[i];
    			if ( !(model.getSource() instanceof Project) )
    			{
    			    String srcPath = CmdLineImportExportUtil.getAbsolutePath(model.getSource(),true)+ "\n";
    			    bw.write(srcPath);
    			}
    		}
    	} 
    	catch (Exception e) 
    	{
    		String message = 
    			"ERROR: Writing Duplicate Objects to " + excludeFile.getName();
    		// Any write failure is rethrown as a plain Exception naming the file.
    		throw new Exception(message + " : " + e.getMessage());
    	}
    	finally 
    	{
    		try 
    		{
    			if (bw != null) 
    			{
    				// Flushing before close pushes the buffered paths to disk; a failure here is
    				// rethrown and replaces any exception from the try block.
    				bw.flush();
    				bw.close();
    			}
    		}
    		catch (Exception e) 
    		{
    			String message = 
    				"ERROR: Writing DuplicateList File failed. file: " + excludeFile.getName();
    			throw new Exception(message + " : " + e.getMessage());
    		}
    	}
    }
}
