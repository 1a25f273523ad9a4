/*
 * Imports an exported repository archive into this server's data directory and adjusts the
 * imported files so they belong to this repository. executeCommand accepts only the importAll
 * command, builds the archive path under a files/import directory beside the server base
 * directory, and calls importRepository, which holds the controller's global lock while
 * extractZipFile walks one or more chained jar archives. Each entry goes through handleFile, which
 * writes it below the data directory and then rewrites some files: the root repository object
 * keeps this repository's name and its OID moves into SBYN00.properties, while catalog.xml URLs
 * and the monitor configuration's host and ports are pointed at the REPOSITORY_URL read from
 * install.info. The controller's version-control flag chooses the file layout and whether object
 * headers are read through the version-control persister. Failures become
 * RepositoryServerException, which executeCommand turns into an error set on the returned request.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.server.CommandProcessor;
import com.cyvonor.repository.utilities.ExImUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.impl.VCArgumentImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class ImportCommandProcessorImpl implements CommandProcessor {
    /**
     * Every FINER message below is guarded by isLoggable, so the log strings are only built when
     * that level is enabled.
     */
    Logger mLogger = Logger.getLogger(ImportCommandProcessorImpl.class.getName());
    /**
     * Supplies the base directory, global lock manager, version-control flag and persister used by
     * every import step; it is null after the no-argument constructor until setContextObject is
     * called.
     */
    private RepositoryControllerServerImpl mRepositoryController = null;
    /**
     * Prefix that is cut from archive entry names to get the path the version-control persister
     * expects, e.g. "objects/versioncontrol/abc.xml,v" becomes "abc.xml,v".
     */
    static final String VC_FILE_PREFIX = "objects/versioncontrol/";
    
    /**
     * Gates the unlock of imported ",v" files in handleFile; it starts false and this class never
     * changes it.
     */
    boolean mfRemoveLocks = false;
    
    /**
     * Marks the opening tag line of the root repository object; only lines containing it have
     * their name attribute rewritten in massageRootRepositoryObjectIfNecessary.
     */
    final String PATTERN = "<object marshaler:alias=\"com.cyvonor.repository.impl.RepositoryImpl\"";
    /**
     * The value replaced runs from the end of this prefix up to the next double quote on the same
     * line.
     */
    final String NAME_PATTERN= "intrinsic:name=\"";
    /**
     * Start of the URL that handleCatalogXML replaces on each catalog line.
     */
    final String HTTP_PATTERN = "http://";

    /**
     * With this constructor setContextObject must run before executeCommand, since the import
     * steps dereference mRepositoryController.
     */
    public ImportCommandProcessorImpl() {
    }
    
    public ImportCommandProcessorImpl(RepositoryControllerServerImpl controllerServerImpl) {
        mRepositoryController = controllerServerImpl;
    }
    
    /**
     * Runs the import command; errors are set on the returned request.
     */
    public RepositoryServerRequestResponse
        executeCommand(RepositoryServerRequestResponse request)
                        throws RepositoryServerException
    {
        // The response is the request object itself, so any error is recorded on the caller's
        // object.
        RepositoryServerRequestResponse response = request;
        Collection commandInfos = null;
        commandInfos = request.getCommandInfos();
        // Only the first CommandInfo is used; an empty collection throws NoSuchElementException
        // here, outside the try, so it propagates instead of becoming a server error.
        CommandInfo cInfo = (CommandInfo)(commandInfos.iterator()).next();
        String command = cInfo.getCommand();
        try {
            // Any other command raises CMP001 with the command as argument, which the catch below
            // places on the response.
            if (! command.equals("importAll")) {
                    RepositoryServerError error = new RepositoryServerErrorImpl("CMP001");
                    error.addToErrorArguments(command);
                    throw new RepositoryServerException(error);
            }
        
            // The "File" argument is a name inside the import directory; with base directory
            // /srv/data/base and File "exp.zip" the path is /srv/data/files/import/exp.zip.
            String fname = 
            (String)cInfo.getCommandArgument().get("File");
            String fileName = getPathToFileManagerDir()+File.separator+fname;
            // The installed API list is passed along with the archive to the manifest check.
            String installedAPIs =
            (String)cInfo.getCommandArgument().get("APIs");
            if (mLogger.isLoggable(Level.FINER)) {
               mLogger.log(Level.FINER,"Importing to repository");
            }
            importRepository(fileName, installedAPIs, request);
        }
        catch (Exception ex) {
            // An exception that already carries a server error keeps its code; anything else is
            // reported as FIP001 with the exception message as argument.
            if (ex instanceof RepositoryServerException &&
                    ((RepositoryServerException)ex).getServerError() != null)
                response.setServerError(((RepositoryServerException)ex).getServerError());
            else {
                RepositoryServerError error = new RepositoryServerErrorImpl(ex);
                error.setErrorCode("FIP001");
                error.addToErrorArguments(ex.getMessage());
                response.setServerError(error);
            }
        }
        
        // Once past the first CommandInfo this method returns normally, with success or failure
        // shown only by the server error on the response.
        return response;
    }
    
    /**
     * Sets the repository controller; the context object must be a RepositoryControllerServerImpl.
     * 
     * @param context object   
     * @exception RepositoryServerException
     */
    public void setContextObject(Object contextObject) throws RepositoryServerException {
        // A context of any other type raises an exception without a server error and leaves the
        // current controller unchanged.
        if (!(contextObject instanceof RepositoryControllerServerImpl)) {
            throw new RepositoryServerException();
        }
        mRepositoryController = (RepositoryControllerServerImpl)contextObject;
    }
    
    
    void importRepository(String fileName, String installedAPIs, RepositoryServerRequestResponse request) throws RepositoryServerException {
        // Records that the lock was taken, so the finally block releases it only after a
        // successful acquire.
        boolean fLocked = false;
        try {
            /**
             * overlay the data directory with the IMPORT.
             */
            /**
             * acquire the global lock (blocking).
             */
            mRepositoryController.mLockManager.acquireGlobalLock();
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.log(Level.FINER,"Acquired lock during import");
            }
            fLocked = true;
            // The data directory is the parent of the server base directory, e.g. base
            // /srv/data/base gives /srv/data; archive entry names are resolved against it.
            String baseDirName = this.mRepositoryController.mServerBaseDirectoryName;
            File baseDirFile = new File(baseDirName);
            String dataDir = baseDirFile.getParentFile().getAbsolutePath();
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.log(Level.FINER, "extracting from import repository");
            }
            extractZipFile(dataDir, fileName, installedAPIs, request);
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.log(Level.FINER, "completed overlay");
            }
            /**
             * XML file should have been massaged for OID and name.
             */
            String sbynProps = mRepositoryController.mServerBaseDirectoryName+File.separator+"SBYN00.properties";
            /**
             * read this repository's SBYN00.properties
             */
            Properties props = new Properties();
            // A missing properties file throws FileNotFoundException here, after extraction has
            // already overlaid the data directory, and the catch reports it as FIP001.
            BufferedInputStream fis = new BufferedInputStream(new FileInputStream(sbynProps));
            props.load(fis);
        }
        catch (Exception ex) {
            // Server exceptions from extraction pass through with their own codes; runtime
            // failures such as a missing install.info are wrapped as FIP001.
            mLogger.log(Level.FINER,"Failed import", ex);
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException)ex;
            }
            RepositoryServerError error = new RepositoryServerErrorImpl("FIP001");
            error.addToErrorArguments(ex.getMessage());
            throw new RepositoryServerException(error);
        }
        finally {
            // Release failures are swallowed so they cannot replace the import's own exception or
            // turn a finished import into a failure.
            if (fLocked) {
                try {
                    mRepositoryController.mLockManager.releaseGlobalLock();
                } catch (Exception ex){}
            }
        }
    }

    /**
     * Extracts every entry of the named archive and of each archive chained after it, in order,
     * validating only the first archive's manifest against this repository's version-control
     * setting.
     */
    void extractZipFile(String dataDir, String zipFilename, String installedAPIs, RepositoryServerRequestResponse request) throws RepositoryServerException{
        try {
            String nextFileName = null;
            String filePath = null;
            boolean moreFiles = false;
            File file = new File(zipFilename);
            JarFile jf = new JarFile(file);
            // Runs before any entry is written, so a manifest mismatch leaves the data directory
            // untouched.
            validateManifest(jf.getManifest(), installedAPIs);
            do {
                moreFiles = false;
                // An entry named ExImUtil.NEXT_ZIP_FILE carries, in its comment, the file name of
                // the next archive; no such entry or no comment ends the chain.
                if (jf.getEntry(ExImUtil.NEXT_ZIP_FILE) != null) {
                    nextFileName = jf.getEntry(ExImUtil.NEXT_ZIP_FILE).getComment();
                    // The next name is read before the entries are handled and the archive closed,
                    // so the loop still knows whether to continue.
                    moreFiles = nextFileName != null;
                }
                Enumeration entries = jf.entries();
                while (entries.hasMoreElements()) {
                    JarEntry jarEntry = (JarEntry)entries.nextElement();
                    String fileName = jarEntry.getName();
                    InputStream is = null;
                    // Directory entries get a null stream; handleFile returns for directories
                    // before it would read one.
                    if (!jarEntry.isDirectory())
                        is = jf.getInputStream(jarEntry);
                    // The chain marker entry is extracted like any other file, which is why it is
                    // deleted from the data directory after the loop.
                    handleFile(dataDir, fileName, jarEntry.isDirectory(), is, request);
                }
                // Each archive is closed before the next one is opened.
                jf.close();
                if (moreFiles) {
                    // The next archive is looked up beside the current one, e.g.
                    // /srv/data/files/import/exp.zip with comment "exp2.zip" opens
                    // /srv/data/files/import/exp2.zip.
                    String nextZipFile = file.getParentFile().getAbsolutePath()+File.separator+nextFileName;
                    file = new File(nextZipFile);
                    jf = new JarFile(file); 
                }
            } while(moreFiles);
            jf = null;
            // Removes the marker file left at the top of the data directory by extraction.
            file = new File(dataDir+File.separator+ExImUtil.NEXT_ZIP_FILE);
            if (file.exists())
                file.delete();
        }
        catch (IOException e) {
            // I/O failures, including the rejection of entries that point outside the data
            // directory, are reported as FIP001 with the exception message.
            mLogger.log(Level.SEVERE,"Failed import", e);
            RepositoryServerError error = new RepositoryServerErrorImpl("FIP001");
            error.addToErrorArguments(e.getMessage());
            throw new RepositoryServerException(error);
        }
    }

    
    /**
     * Writes one archive entry below dataDir, then applies the per-file rewrites; is must be an
     * open stream for file entries and is closed here once used.
     */
    void handleFile(String dataDir, String fileName, boolean isDirectory, InputStream is, RepositoryServerRequestResponse request) throws IOException {
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.log(Level.FINER, "handling file "+fileName);
        }
        // Skips names ending in META-INF or MANIFEST.MF regardless of case, such as
        // "META-INF/MANIFEST.MF".
        if (isIgnorable(fileName)) {
            return ;
        }
        // Both paths are made canonical so ".." parts and links are resolved before the check; an
        // entry such as "../x" is rejected and the whole import fails.
        File targetFile = new File(dataDir+File.separator+fileName);
        if (!isWithinDirectory(new File(dataDir).getCanonicalFile(), targetFile.getCanonicalFile())) {
            if (is != null)
                is.close();
            throw new IOException("Archive entry resolves outside of the data directory: "+fileName);
        }
        // An existing directory is reused, while an existing file is deleted and recreated, so
        // imported files replace local ones rather than merge with them.
        if (targetFile.exists()) {
            /**
             * directories we simply reuse.
             * files we delete and recreate.
             */
            if (isDirectory)
                return ;
            else
                targetFile.delete();
        }
        if (isDirectory) {
            // mkdir creates only the last path element, so directory entries must come before the
            // entries inside them.
            targetFile.mkdir();
            return ;
        }
        targetFile.createNewFile();
        // Copies in 1024-byte chunks until read signals end of stream; the target's parent
        // directory must already exist or FileOutputStream throws.
        byte[] buf = new byte[1024];
        OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
        int len;
        while ((len = is.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        out.close();
        is.close();

        // The rewrites run only after the entry's content is fully written, since they read the
        // file back, directly or through the persister.
        if (mRepositoryController.mRepositoryVersionControlEnabled) {
            if (fileName.startsWith("objects/versioncontrol")) {
                // Finds the second slash and requires that no third follows, so only entries
                // directly under the versioncontrol folder are inspected:
                // "objects/versioncontrol/abc.xml,v" qualifies,
                // "objects/versioncontrol/sub/abc.xml,v" does not.
                int ind1 = fileName.indexOf("/");
                ind1 = fileName.indexOf("/", ind1+1);
                if (mLogger.isLoggable(Level.FINER)) {
                    mLogger.log(Level.FINER,"inspecting "+fileName);
                }
                if (ind1 != -1 && fileName.indexOf("/", ind1+1) == -1) {
                    massageRootRepositoryObjectIfNecessary(targetFile, fileName, request);
                }
            }
            // Lock removal on imported version-control files is best effort; any failure is logged
            // at FINER and the import continues.
            if (fileName.endsWith(",v")) {
                try {
                    Map map = new HashMap();
                    int ind1 = -1;
                    if ((ind1 = fileName.indexOf(VC_FILE_PREFIX)) != -1 && mfRemoveLocks) {
                        // Strips everything up to and including the prefix, so
                        // "objects/versioncontrol/abc.xml,v" is unlocked as "abc.xml,v".
                        String vcFilePath = fileName.substring(ind1+VC_FILE_PREFIX.length());
                        VCArgument versionControlArg = new VCArgumentImpl(request.getUserID(), map);
                        versionControlArg.setUser(request.getUserID());
                        versionControlArg.setSourceFileNameWithPath(fileName);
                        versionControlArg.setTargetFileNameWithRelativePath(fileName);
                        RequestResponseInfo req = new RequestResponseInfoImpl();
                        req.setVCArgument(versionControlArg);
                        mRepositoryController.mVcPersister.unlock(vcFilePath, req);
                    }
                }
                catch (Exception ex) {
                    mLogger.finer("Failed To unlock, ignoring and continuing "+fileName);
                }
            }
        } else if (fileName.startsWith("objects")) {
            // Without version control only XML files directly under objects are inspected:
            // "objects/abc.xml" qualifies, "objects/sub/abc.xml" does not.
            if (fileName.endsWith(".xml")) {
                int ind1 = fileName.indexOf("/");
                if (mLogger.isLoggable(Level.FINER)) {
                    mLogger.log(Level.FINER, "inspecting "+fileName);
                }
                if (ind1 != -1 && fileName.indexOf("/", ind1+1) == -1) {
                    massageRootRepositoryObjectIfNecessary(targetFile, fileName, request);
                }
            }
        }
        // Matches catalog.xml anywhere in the entry path; because of the else-if, a path that also
        // contains the monitor file name gets only the catalog rewrite.
        if (fileName.indexOf("catalog.xml") != -1) {
            /**
             * massage
             * replace url to point to this repository.
             * the repository URL is read from the install.info file.
             */
            String info = dataDir+"/../install.info";
            File infoFile = new File(info);
            if (!infoFile.exists())
                throw new IllegalStateException("install.info in target repository missing");
            Properties props = new Properties();
            BufferedInputStream installIS = new BufferedInputStream(new FileInputStream(infoFile));
            props.load(installIS);
            installIS.close();
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.log(Level.FINER, "Repository url="+props.get("REPOSITORY_URL"));                        
            }
            handleCatalogXML(targetFile, (String)props.get("REPOSITORY_URL"));
        }
        else if (fileName.indexOf("eMonitorConfigurationObject.xml") != -1) {
            String info = dataDir+"/../install.info";
            File infoFile = new File(info);
            if (!infoFile.exists())
                throw new IllegalStateException("install.info in target repository missing");
            Properties props = new Properties();
            BufferedInputStream installIS = new BufferedInputStream(new FileInputStream(infoFile));
            props.load(installIS);
            installIS.close();
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.log(Level.FINER, "Repository url="+props.get("REPOSITORY_URL"));                        
            }
            handleEMonitorConfiguration(targetFile, (String)props.get("REPOSITORY_URL"));
        }
    }
    
    /**
     * For the root repository object only, keeps this repository's name in the imported root file,
     * moves the imported OID into SBYN00.properties and deletes the root file stored under the old
     * OID.
     */
    void massageRootRepositoryObjectIfNecessary(File rootFile, String fileName, RepositoryServerRequestResponse request) throws IOException{
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.log(Level.FINER, "massaging root file "+rootFile.getAbsolutePath());
        }
        String newOID = null;
        // A null map comes back for branch list files, which are left as imported.
        Map map = getIntrinsicInformation(rootFile, fileName, request);
        Properties props = null;
        if (map == null) {
            return;
        }
        newOID = (String)map.get("OID");
        String alias = (String)map.get("Alias");
        // Object files with any other alias, or none, are not changed.
        if (alias != null && alias.equals("com.cyvonor.repository.impl.RepositoryImpl")) {
        
            /**
             * root repository object: keep this repository's name in the root file
             * and store the imported OID in the SBYN00 properties file.
             */
            String rootPath = null;
            // With version control the root file sits one folder deeper, e.g.
            // dataDir/objects/versioncontrol/abc.xml,v gives rootPath dataDir/objects; without it
            // dataDir/objects/abc.xml gives the same rootPath.
            if (mRepositoryController.mRepositoryVersionControlEnabled) {
                rootPath = rootFile.getParentFile().getParentFile().getAbsolutePath();
            } else {
                rootPath = rootFile.getParentFile().getAbsolutePath();
            }
            String sbynProps = rootPath+"/SBYN00.properties";
            /**
             * read the OLD OID
             */
            props = new Properties();
            BufferedInputStream fis = new BufferedInputStream(new FileInputStream(sbynProps));
            props.load(fis);
            fis.close();
            // The old OID is kept so the root file named by it can be deleted once the new OID is
            // stored.
            String oldOID = (String)props.get("OID");
            mLogger.log(Level.FINER, "read old sbyn.properties OID "+oldOID);            
            /**
             * read the old name
             */
            String repositoryName = (String)props.get("Name");
            // A repository with no Name property can't keep its identity, so the import stops here
            // before the root file is changed.
            if (repositoryName == null)
                throw new IllegalStateException("Importing repository invalid");
            /**
             * copy the root file aside, then rewrite it line by line,
             * replacing the name on the line containing PATTERN.
             */
            File copyOfRootFile = new File (rootFile.getAbsolutePath()+".bak");
            if (copyOfRootFile.exists())
                copyOfRootFile.delete();
            copyOfRootFile.createNewFile();
            // The copy is the source for the rewrite below, because the original is emptied and
            // rewritten in place.
            copyFile(rootFile, copyOfRootFile);
            String tempAbsPath = rootFile.getAbsolutePath();
            rootFile.delete();
            rootFile = new File(tempAbsPath);
            rootFile.createNewFile();
            if ( mLogger.isLoggable(Level.FINER) ) {
                mLogger.log(Level.FINER, "zeroed out old root file ");
            }
            BufferedReader copyReader = new BufferedReader(new FileReader(copyOfRootFile));
            BufferedWriter rootWriter = new BufferedWriter(new FileWriter(rootFile));
            String line = null;
            while ((line = copyReader.readLine()) != null) {
                // Only lines containing the full alias tag are rewritten; every other line is
                // copied as read.
                if (line.indexOf(PATTERN) != -1) {
                    StringBuffer sb = new StringBuffer(line);
                    // Example: a line holding intrinsic:name="Other Repo" with repositoryName
                    // "Local Repository" becomes intrinsic:name="Local Repository", because ind1
                    // points just past the opening quote and ind2 at the closing quote.
                    int ind1 = sb.toString().indexOf(NAME_PATTERN);
                    ind1 += NAME_PATTERN.length();
                    int ind2 = sb.toString().indexOf("\"", ind1);
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, repositoryName);
                    line = sb.toString();
                }
                rootWriter.write(line);
                rootWriter.newLine();
            }
            copyReader.close();
            rootWriter.close();
            /**
             * now write out the newOID to the properties file.
             * create a new sbyn properties file.
             */
            if (newOID != null)
                props.put("OID", newOID);
//           _Name must stay the same.
            copyOfRootFile.delete();
            // The properties file is recreated from the loaded values, so keys other than OID keep
            // their local values, Name included; store also writes a comment and timestamp header.
            File sbynPropsFile = new File(sbynProps);
            sbynPropsFile.delete();
            sbynPropsFile.createNewFile();
            OutputStream sbynPropsOS = new BufferedOutputStream(new FileOutputStream(sbynPropsFile));
            props.store(sbynPropsOS, "");
            sbynPropsOS.close();
            if ( mLogger.isLoggable(Level.FINER) ) {
                mLogger.log(Level.FINER, "created NEW sbynPropsFile ");
            }
            /**
             * Delete the OLD OID file (VC and non-VC).
             * we get it from the props file.
             */
            if (oldOID != null && ! oldOID.equals(newOID)) {
                File oldOIDFile = null;
                if (mRepositoryController.mRepositoryVersionControlEnabled) {
                    oldOIDFile = new File(rootPath+"/versioncontrol/"+oldOID+".xml,v");
                } else {
                    oldOIDFile = new File(rootPath+"/"+oldOID+".xml");                    
                }
                if (oldOIDFile.exists())
                    oldOIDFile.delete();
            }
        }
    
    }
    
    /**
     * rewrite the eMonitor configuration for the host and port of the repository URL:
     * replace hostname,
     * replace http://<host>:<port>/eMonitor/index.jsp,
     * set the JMS, RMI and JMX HTTP ports to portNo + 3, + 4 and + 5.
     */
    void handleEMonitorConfiguration(File eMonitorConfig, String repositoryURL) throws IOException {
        final String EMONITOR_HOST_CONFIG = "\"eMonitorConfigurationHostName\" marshaler:class=\"java.lang.String\">";
        final String END_PATTERN = "</property>";
        final String EMONITOR_CONFIG_URI = "\"eMonitorConfigurationURI\" marshaler:class=\"java.lang.String\">";
        final String EMONITOR_JMS_PORT = "\"eMonitorConfigurationJmsPort\" marshaler:class=\"java.lang.String\">";
        // This constant matches the JMXHttpPort property and receives portNo + 5 below.
        final String EMONITOR_JMS_HTTP_PORT = "\"eMonitorConfigurationJMXHttpPort\" marshaler:class=\"java.lang.String\">";
        final String EMONITOR_RMI_PORT = "\"eMonitorConfigurationRMIPort\" marshaler:class=\"java.lang.String\">";

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.log(Level.FINER, "handling eMonitorconfig");
        }

        URL url = new URL(repositoryURL);
        String hostname = url.getHost();
        int portNo = url.getPort();
        // The original is copied aside, emptied and rewritten from the copy, which is deleted once
        // the rewrite finishes.
        File copyOfCatalog = new File (eMonitorConfig.getAbsolutePath()+".bak");
        if (copyOfCatalog.exists())
            copyOfCatalog.delete();
        copyOfCatalog.createNewFile();
        copyFile(eMonitorConfig, copyOfCatalog);
        eMonitorConfig.delete();
        eMonitorConfig.createNewFile();
        if ( mLogger.isLoggable(Level.FINER) ) {
            mLogger.log(Level.FINER, "created new file for eMonitor");
        }
        BufferedReader catalogCopyReader = new BufferedReader(new FileReader(copyOfCatalog));
        BufferedWriter catalogWriter = new BufferedWriter(new FileWriter(eMonitorConfig));
        String line = null;
        while ((line = catalogCopyReader.readLine()) != null) {
            int ind1 = -1;
            // At most one property is replaced per line, tested in the order of this else-if
            // chain.
            if ((ind1 = line.indexOf(EMONITOR_HOST_CONFIG)) != -1) {
                StringBuffer sb = new StringBuffer(line);
                // The value is the text between the property tag and the next </property> on the
                // same line; a property whose closing tag is on another line is written unchanged.
                int ind2 = line.indexOf(END_PATTERN, ind1);
                if (ind2 != -1) {
                    ind1 += EMONITOR_HOST_CONFIG.length();
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, hostname);
                    line = sb.toString();
                }
                
            } else if  ((ind1 = line.indexOf(EMONITOR_CONFIG_URI)) != -1) {
                StringBuffer sb = new StringBuffer(line);
                int ind2 = line.indexOf(END_PATTERN, ind1);
                if (ind2 != -1) {
                    ind1 += EMONITOR_CONFIG_URI.length();
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, "http://"+hostname+":"+portNo+"/eMonitor/index.jsp");
                    line = sb.toString();
                }
            } else if  ((ind1 = line.indexOf(EMONITOR_JMS_PORT)) != -1) {
                StringBuffer sb = new StringBuffer(line);
                int ind2 = line.indexOf(END_PATTERN, ind1);
                if (ind2 != -1) {
                    ind1 += EMONITOR_JMS_PORT.length();
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, portNo+3);
                    line = sb.toString();
                }
            } else if  ((ind1 = line.indexOf(EMONITOR_RMI_PORT)) != -1) {
                StringBuffer sb = new StringBuffer(line);
                int ind2 = line.indexOf(END_PATTERN, ind1);
                if (ind2 != -1) {
                    ind1 += EMONITOR_RMI_PORT.length();
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, portNo+4);
                    line = sb.toString();
                }
            } else if  ((ind1 = line.indexOf(EMONITOR_JMS_HTTP_PORT)) != -1) {
                StringBuffer sb = new StringBuffer(line);
                int ind2 = line.indexOf(END_PATTERN, ind1);
                if (ind2 != -1) {
                    ind1 += EMONITOR_JMS_HTTP_PORT.length();
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, portNo+5);
                    line = sb.toString();
                }
            }
            catalogWriter.write(line);
            catalogWriter.newLine();
        }
        catalogCopyReader.close();
        catalogWriter.close();
        copyOfCatalog.delete();
    
    }
    
    /**
     * Points the URLs in an imported catalog at this repository by rewriting the file in place
     * from a backup copy.
     */
    void handleCatalogXML(File catalogXML, String repositoryURL) throws IOException {
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.log(Level.FINER, "handling catalog");
        }
        int i1 = repositoryURL.lastIndexOf("/");
        StringBuffer sbURL = new StringBuffer(repositoryURL);
        sbURL.insert(i1+1, "repository/");
        repositoryURL = sbURL.toString();
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.log(Level.FINER, "new repository URL="+repositoryURL);
        }
        // Same copy, empty and rewrite sequence as the monitor configuration, reading the old
        // lines from the .bak copy.
        File copyOfCatalog = new File (catalogXML.getAbsolutePath()+".bak");
        if (copyOfCatalog.exists())
            copyOfCatalog.delete();
        copyOfCatalog.createNewFile();
        copyFile(catalogXML, copyOfCatalog);
        catalogXML.delete();
        catalogXML.createNewFile();
        if ( mLogger.isLoggable(Level.FINER) ) {
            mLogger.log(Level.FINER, "created new file for catalog");
        }
        BufferedReader catalogCopyReader = new BufferedReader(new FileReader(copyOfCatalog));
        BufferedWriter catalogWriter = new BufferedWriter(new FileWriter(catalogXML));
        String line = null;
        while ((line = catalogCopyReader.readLine()) != null) {
            int ind1 = -1;
            if ((ind1 = line.indexOf(HTTP_PATTERN)) != -1) {
                StringBuffer sb = new StringBuffer(line);
                int ind2 = line.indexOf("/data", ind1);
                // lines with http:// but without /data are written unchanged
                if (ind2 != -1) {
                    /**
                     * replace everything from http:// up to /data
                     * with the new repository URL.
                     */
                    sb.delete(ind1, ind2);
                    sb.insert(ind1, repositoryURL);
                    line = sb.toString();
                }
            }
            catalogWriter.write(line);
            catalogWriter.newLine();
        }
        catalogCopyReader.close();
        catalogWriter.close();
    }
    
    /**
     * Case is ignored, so "meta-inf" and "Manifest.mf" are skipped as well.
     */
    boolean isIgnorable(String fileName) {
        if (fileName.toUpperCase().endsWith("META-INF") ||
                fileName.toUpperCase().endsWith("MANIFEST.MF")) {
            return true;
        }
        return false;
    }
    /**
     * Returns fileName relative to the data directory using forward slashes, e.g.
     * C:\srv\data\objects\a.xml with data directory C:\srv\data gives "objects/a.xml"; a name that
     * doesn't contain the data directory is returned only normalized.
     */
    String getRelativePath(String fileName) {
        String baseDir = new String(this.mRepositoryController.mServerBaseDirectoryName);
        File baseDirFile = new File(baseDir);
        baseDir = baseDirFile.getParentFile().getAbsolutePath();
        baseDir = baseDir.replace('\\', '/');
        baseDir = removeDoubleForwards(baseDir);
        fileName = fileName.replace('\\', '/');
        fileName = removeDoubleForwards(fileName);
        // lastIndexOf takes the last occurrence, and the extra 1 skips the slash that follows the
        // directory.
        int lastIndex = fileName.lastIndexOf(baseDir);
        if  (lastIndex == -1) 
            return fileName;
        return fileName.substring(lastIndex+baseDir.length()+1);
    }
    
    /**
     * Collapses runs of slashes one character at a time, rescanning from the same index: "a///b"
     * becomes "a//b" and then "a/b", and a leading "//host" becomes "/host".
     */
    String removeDoubleForwards(String baseDir) {
        StringBuffer sBuffer = new StringBuffer(baseDir);
        int index = 0;
        int prevIndex= -1;
        while (index != -1) {
            index = baseDir.indexOf("//", prevIndex);
            prevIndex = index;
            if (index != -1) {
                sBuffer.deleteCharAt(index);
                baseDir = sBuffer.toString();
            }
        }
    
        return sBuffer.toString();
    }
    
    /**
     * mkdir creates only the import level, so the files directory must already exist for import to
     * be created; the path is returned either way.
     */
    String getPathToFileManagerDir(){
        String baseDir = this.mRepositoryController.mServerBaseDirectoryName;
        String filesDir = (new File(baseDir)).getParentFile().getAbsolutePath()+File.separator+"files"+File.separator+"import";
        File filesDirFile = new File(filesDir);
        if (!filesDirFile.exists())
            filesDirFile.mkdir();
        return filesDir;
    }
    /**
     * Accepts only archives whose server attribute trims to 6.0.0 and whose Versionable value
     * agrees with this repository's version-control flag; otherwise FIP002, VSI001 or VSI002 is
     * raised.
     */
    boolean validateManifest(Manifest manifest, String installedAPIs) throws RepositoryServerException{
        String serverVersion = manifest.getMainAttributes().getValue("SeeBeyondRepositoryServer");
        if (serverVersion != null && serverVersion.trim().equals("6.0.0")) {
            String versionable = manifest.getMainAttributes().getValue("Versionable");
            if (versionable == null) {
                RepositoryServerError error = new RepositoryServerErrorImpl("VSI001");
                throw new RepositoryServerException(error);
            }
            // Only the exact values "No" and "Yes" are compared, so any other spelling, such as
            // "yes", passes the check.
            if ((versionable.equals("No") && mRepositoryController.mRepositoryVersionControlEnabled) ||
                    (versionable.equals("Yes") && ! mRepositoryController.mRepositoryVersionControlEnabled)) {
                RepositoryServerError error = new RepositoryServerErrorImpl("VSI002");
                throw new RepositoryServerException(error);
            }
            return true;
        }
        RepositoryServerError error = new RepositoryServerErrorImpl("FIP002");
        throw new RepositoryServerException(error);
    }
    
    /**
     * Checks that each comma-separated API listed in the export is present in the installed list;
     * a null or empty export list raises IMP001 without argument.
     */
    boolean validateAPIs(String fromExportFile, String installedAPIs) throws RepositoryServerException{
        /**
         * crude, just check the fromExportFile apis against the installed apis
         * maybe we should put them in a properties map and use comparison
         * for versions.
         */
        boolean validateAPIMatchEnabled = true;
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.log(Level.FINER, "Validating installed apis");
            mLogger.log(Level.FINER, "From export:"+fromExportFile);
            mLogger.log(Level.FINER, "From this repository:"+installedAPIs);
        }
        if (fromExportFile != null && fromExportFile.length() > 0) {
            if (validateAPIMatchEnabled) {
                StringTokenizer strTok = new StringTokenizer(fromExportFile, ",");
                while (strTok.hasMoreTokens()) {
                    String apiEntry = strTok.nextToken();
                    // The test is a substring match, so an entry matches if it appears anywhere
                    // inside the installed list string, including within a longer name.
                    if (installedAPIs.indexOf(apiEntry) == -1) {
                        RepositoryServerError error = new RepositoryServerErrorImpl("IMP001");
                        error.addToErrorArguments(apiEntry);
                        throw new RepositoryServerException(error);
                    }
                }
            }
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.log(Level.FINER, "Validate for installed api successful.");
            }
            return true;
        }
        RepositoryServerError error = new RepositoryServerErrorImpl("IMP001");
        throw new RepositoryServerException(error);
    }
    
    /**
     * parse the vc file as the repository header.
     * look for the Alias since this is a root file.
     * example header:
     * <object marshaler:lib_version="1.0"
                  marshaler:alias="com.cyvonor.repository.impl.RepositoryImpl"
                  marshaler:class="com.cyvonor.repository.impl.RepositoryImpl"
                  intrinsic:version="1.0.0"
                  intrinsic:name="Local Repository"
                  intrinsic:displayName="Local Repository"
                  intrinsic:oid="21201081177e"
                  intrinsic:onn="SBYN00^Local Repository^21201081177e^0001^COM.stc.repository.impl.RepositoryImpl"
                  intrinsic:version-anno="LU0J7I1N0L647IT813JSN3M4" xmlns="">
            
      object>
     */
    protected Map getIntrinsicInformation(File file, String fileName, RepositoryServerRequestResponse request) throws IOException {
        // Returns the header attributes parsed into a map, or null for branch files; with version
        // control the content is fetched through the persister instead of parsed from the raw
        // file, and any failure, including missing data, becomes an IOException naming the file.
        Map map = new HashMap();
        Map vcMap = new HashMap();
        try {
            if (fileName.endsWith("branches.txt") || fileName.endsWith(RepositorySecurityManager.BRANCHES_ACL_FILE))
                return null;
            if ( mRepositoryController.mRepositoryVersionControlEnabled) {
                int ind1 = -1;
                // Example: "objects/versioncontrol/abc.xml,v" is fetched from the persister as
                // "abc.xml,v".
                ind1 = fileName.indexOf(VC_FILE_PREFIX);
                String vcFilePath = fileName.substring(ind1+VC_FILE_PREFIX.length());
                VCArgument versionControlArg = new VCArgumentImpl(request.getUserID(), vcMap);
                versionControlArg.setUser(request.getUserID());
                RequestResponseInfo req = new RequestResponseInfoImpl();
                req.setVCArgument(versionControlArg);
                mRepositoryController.mVcPersister.get(vcFilePath, req);
                byte [] data = req.getData();
                if (data == null) {
                    throw new IOException("Could not obtain intrinsic information from file "+file);
                }
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                RepositoryObjectHeaderParser.parseHeader(bais, map);
            } else {
                RepositoryObjectHeaderParser.parseHeader(file, map);
            } 
            return map;
    
        } catch (Exception ex) {
            throw new IOException("Could not obtain intrinsic information from file "+file);
        }
    }

    /**
     * Adding the separator keeps sibling names from matching: with dir /srv/data, /srv/data2/x
     * does not start with "/srv/data/" and is rejected, while dir itself counts as inside.
     */
    private boolean isWithinDirectory(File dir, File candidate) {
        String dirPath = dir.getPath();
        String candidatePath = candidate.getPath();
        if (candidatePath.equals(dirPath))
            return true;
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return candidatePath.startsWith(prefix);
    }

    /**
     * Copies src into target through their file channels from offset 0 over the source's size, and
     * closes both streams afterwards.
     */
    private void copyFile(File src, File target) throws IOException {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = new FileOutputStream(target);
        in.getChannel().transferTo(0, in.getChannel().size(), out.getChannel());
        out.close();
        in.close();

    }
}
