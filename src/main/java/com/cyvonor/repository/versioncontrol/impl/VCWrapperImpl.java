/*
 * Stores versioned documents as RCS archives (files ending ",v") under one base directory, using
 * the jrcs STCArchive class for parsing, revisions, locks and symbols. Each public service follows
 * the same path: it reads fields from a VCArgument, maps the relative name to an archive path with
 * getTargetFileName, opens the archive with getSTCArchive, resolves a version with getVersions,
 * then reads or changes the archive and saves it. Writing is a protocol: checkOutForWrite (or
 * lock) records the user as locker of the latest version, and checkIn through storePersistedObject
 * refuses unless that same user holds the lock, clears it and adds the next revision. Branches are
 * symbols whose value is a branch number, and removed revisions are nodes in the "dead" state. In
 * binary mode the revision text holds only the name of a separate payload file kept under the base
 * directory. Most failures are rethrown as RepositoryServerException carrying the cause as server
 * error info.
 */
package com.cyvonor.repository.versioncontrol.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.server.RepositoryIndexLoader;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.utilities.TestUtil;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VCWrapper;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.jrcs.diff.PatchFailedException;
import org.apache.commons.jrcs.rcs.BranchNode;
import org.apache.commons.jrcs.rcs.InvalidBranchVersionNumberException;
import org.apache.commons.jrcs.rcs.InvalidFileFormatException;
import org.apache.commons.jrcs.rcs.InvalidVersionNumberException;
import org.apache.commons.jrcs.rcs.Node;
import org.apache.commons.jrcs.rcs.NodeNotFoundException;
import org.apache.commons.jrcs.rcs.ParseException;
import org.apache.commons.jrcs.rcs.STCArchive;
import org.apache.commons.jrcs.rcs.Version;

/**
 * Version control wrapper that keeps RCS archives under a base directory.
 * Services take a <code>VCArgument</code> and mostly return <code>VersionInfo</code>.
 */
public final class VCWrapperImpl implements VCWrapper {
    static final String RCS_ID =
        "$Id: VCWrapperImpl.java,v 1.59 2006/06/08 19:40:26 builder Exp $";

    /**
     * Line separators used when revision lines are joined back into text; fillBuffer and
     * writeTextToFile choose between these two.
     */
    public static final String UNIX_NEW_LINE = "\n";
    public static final String WINDOWS_NEW_LINE = "\r\n";
    /**
     * Archive file suffix; getTargetFileName appends it to every relative name that does not
     * already end with it, so "docs/a.xml" is stored as "docs/a.xml,v".
     */
    public static final String SUFFIX = ",v";

    public static final String REPOSITORY_OBJECT_SUFFIX = ".xml";
    public static final String REPOSITORY_DATA_SUFFIX = ".data";
    /**
     * User name under which collectIndexInfo reads archives; it never takes a lock, so the name
     * only fills the user argument.
     */
    public static final String DEFAULT_USER = "stc";

    /**
     * Passed as fVersion to getVersions and as bLock to retrievePersistedObject; false means
     * "resolve the version the caller asked for" and "read without locking".
     */
    private static final boolean REQUESTED_VERSION = false;
    /**
     * True selects the latest revision of the trunk or branch in getVersions, and in
     * retrievePersistedObject it means checkout for write, which places a lock.
     */
    private static final boolean LATEST_VERSION = true;

    /**
     * Backup extension; isVersionedFile also treats "name,v.old" as proof that a file is under
     * version control.
     */
    private static final String BACK_UP_EXT = ".old";
    public static final String SUFFIX_WITH_OLD = SUFFIX + BACK_UP_EXT;

    /**
     * State given to revisions that mark a removed document; history lists skip such nodes,
     * checkout deletes the local file instead of writing it, and branching ignores them.
     */
    private static final String DEAD_NODE = "dead";
    
    /**
     * Option flag searched as a substring of the options string; without it, a text check-in
     * deletes the source file once the archive is saved.
     */
    public static final String NO_DELETE_AFTER_CHECKIN = "-NoDeleteLocalCopy";
    
    private static Logger mLogger = Logger.getLogger(VCWrapperImpl.class.getName());

    /**
     * Root of all archives, set once by the constructor; every derived path is joined onto this
     * string and then checked against its canonical form by checkInsideBaseDirectory.
     */
    private String baseDirectory = null;
          
    /**
     * Only tested for null in checkIn and checkOutForWrite, where it enables sleeps for a few
     * fixed test user names.
     */
    private TestUtil testUtil = TestUtil.getInstance();


    /**
     * Only a null directory name is rejected; an existing directory is used as is, and a missing
     * one is created with all parents, failing with RepositoryServerException when mkdirs returns
     * false.
     */
    public VCWrapperImpl(String baseDirectory)
    throws RepositoryServerException {
        File rootDir = null;
       
        validateArgument("VCWrapperImpl Constructor", "baseDirectory", baseDirectory);
        rootDir = new File(baseDirectory);
        if (!rootDir.exists()) {
            if (!rootDir.mkdirs()) { //make sure baseDirectory exist
                RepositoryServerException ex = new RepositoryServerException("Constructor unable "
                +"to create base directory "
                +baseDirectory);
                throw ex;
            }
        }
        // The string is stored without canonicalizing, so later path checks resolve it again each
        // time they run.
        this.baseDirectory = baseDirectory;
    }


    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * getHistoryLog() will return VersionInfo for the version requested passed into vcArguments.
     *
     * @param vcArguments
     * @return VersionInfo
     * @throws RepositoryServerException
     */
    public VersionInfo getHistoryLog(VCArgument vcArguments)
    throws RepositoryServerException {
        VersionInfo versionInfo = null;
        String sTargetFileNameWithPath = null;
        String sVersionNumber = null;
        String sBranchName = null;
        STCArchive stcArchive = null;
        Version version = null;
        
        // Only the target name is required; an empty version or branch resolves to the latest
        // trunk revision in getVersions.
        sTargetFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        validateArgument("getHistoryLog", "targetFileNameWithPath", sTargetFileNameWithPath);
        sVersionNumber = vcArguments.getVersionNumber();
        sBranchName = vcArguments.getBranch();
       
        try {
            stcArchive = getSTCArchive(sTargetFileNameWithPath);
            
            // With no branch, an unknown version number comes back as a new Version of that number
            // rather than null, so its absence is detected later when getNewVersionInfo looks it
            // up; null here mostly means an unknown branch tag.
            version = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
            if (null == version) {
                throw new InvalidVersionNumberException("version " + sVersionNumber + " does not exist.");
            }
            
            // Passing the resolved version string, not the raw argument, makes an empty request
            // report the latest revision.
            versionInfo = getNewVersionInfo(stcArchive, version.toString());
        }
        catch (Exception e) {
            // Every failure, including the version error thrown just above, becomes a
            // RepositoryServerException whose message holds the full cause text and whose server
            // error keeps the exception.
            RepositoryServerException ex = new RepositoryServerException("Could not getHistoryLog "
            + "for " + sTargetFileNameWithPath
            + " :\n " + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
        return versionInfo;
    }

    public Collection getHistoryLogs(VCArgument vcArguments)
    throws RepositoryServerException {
        String sTargetFileNameWithPath = null;
        STCArchive stcArchive = null;
        Collection collection = null;
        Version requestedVersion = null;
        Node node = null;
        // Results are appended in walk order, trunk revision first and then that revision's branch
        // revisions.
        List arrayList = new Vector();
        VersionInfo versionInfo = null;
        Node branchNode = null;
        String sBranchName = null;
        String trueBranchName = null;
        
        sTargetFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        validateArgument("getHistoryLog", "targetFileNameWithPath", sTargetFileNameWithPath);
        sBranchName = vcArguments.getBranch();
        // "HEAD" and an empty branch both mean the trunk; any other name must be a branch symbol
        // in the archive.
        if (!MethodArgument.isEmpty(sBranchName) && !sBranchName.equals("HEAD")) {
            trueBranchName = sBranchName;
        }
        
        /**
         * Without a branch the history is taken from the trunk (HEAD).
         * RCSNext is followed down the trunk, and the branches of each node
         * are collected along the way.
         */
        
        try {
            
            stcArchive = getSTCArchive(sTargetFileNameWithPath);
            
            if (!MethodArgument.isEmpty(trueBranchName)) {
                
                // getBranchVersion returns null when the name is not a symbol or does not map to a
                // branch number; the call on the next line then fails with a NullPointerException,
                // which the Throwable handler turns into a RepositoryServerException.
                requestedVersion = getBranchVersion(stcArchive, trueBranchName);
                
                requestedVersion = requestedVersion.newBranch(1);
                node = stcArchive.getNode(requestedVersion);
            }
            else {
                node = stcArchive.getHead();
            }

            while (node != null) {
                // Trunk revisions are reported directly here; branch revisions are only reported
                // through the traverseNode collection below, so each one is listed once.
                if (!node.getVersion().isBranch() && !node.getState().equals(DEAD_NODE)) {
                    versionInfo = getNewVersionInfo(stcArchive, node.getVersion().toString());
                    arrayList.add(versionInfo);
                }
                
                // A fresh collection per node means a branch reachable from two trunk nodes could
                // be listed again for each of them.
                Collection nodes = new Vector();

                traverseNode(nodes, node);
                if (null != nodes) {
                    Object[] objs = nodes.toArray();
                    // Walking the array from the end reports the nodes that traverseNode added
                    // last first.
                    for (int i = objs.length - 1; i >= 0; i--) {
                        branchNode = (Node) objs[i];
                        if (branchNode.getState().equals(DEAD_NODE)) {
                            continue;
                        }
                        versionInfo = getNewVersionInfo(stcArchive, branchNode.getVersion().toString());
                        arrayList.add(versionInfo);
                    }
                }
                
                // stop once the walk has left the trunk
                if (node.getVersion().isBranch()) {
                    break;
                }
                
                // In the RCS format the trunk's next pointer leads from the head to older
                // revisions, so the list runs from newest to oldest trunk revision.
                node = node.getRCSNext();
            }
        }
        catch (Throwable e) {
            // Throwable is caught so that errors such as the NullPointerException from an unknown
            // branch also reach the caller as RepositoryServerException.
            mLogger.log(Level.ALL, "getHistoryLogs failed for : " + sTargetFileNameWithPath, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            RepositoryServerException ex = new RepositoryServerException("Could not getHistory "
                                                                 + "for " + sTargetFileNameWithPath
                                                                 + " : "
                                                                 + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
        collection = arrayList;
        return collection;
    }
    
    /**
     * Collects into col every branch node reachable from node, depth first: branch nodes reached
     * through next pointers are added and explored, the branches hanging off each are added and
     * explored, and once the walk meets a node that is not a BranchNode, that node's own branches
     * are explored. The contains checks stop a node from being added twice and keep the recursion
     * from looping. The returned collection is the one passed in.
     */
    private Collection traverseNode(Collection col, Node node) {
        Node temp = null;
        
        temp = node;
        while (temp != null && ((Object) temp instanceof BranchNode)) {
            //traverse branch node until end of level or hit a duplication of node.
            if (!col.contains(temp)) {
                col.add(temp);
                traverseNode(col, temp);
            }
            if (null != temp && null != temp.getBranches()) {
                Iterator i = temp.getBranches().values().iterator();
                while (i.hasNext()) {
                    Node n = (Node) i.next();
                    if (null != n && !col.contains(n)) {
                        col.add(n);
                        traverseNode(col, n);
                    }
                }
            }
            // Following next from a branch node moves to the following revision on the same
            // branch; the loop ends on null or on a node that is not a BranchNode.
            temp = temp.getRCSNext();
        }
        //RCS Next is null or not a branch node.
        if (null != temp && null != temp.getBranches()) {
            Iterator i = temp.getBranches().values().iterator();
            while (i.hasNext()) {
                Node n = (Node) i.next();
                if (null != n && !col.contains(n)) {
                    col.add(n);
                    traverseNode(col, n);
                }
            }
        }
        return col;
    }
    
    /**
     * Returns the locker of the node for version, or null when the version is null or no node
     * exists; callers treat null and "" alike as unlocked.
     */
    private String getLocker(STCArchive stcArchive,
                             Version version) {
        Node node = null;
        String sLocker = null;
        
        if (null != version) {
            node = stcArchive.getNode(version);
            if (null != node) {
                sLocker = node.getLocker();
            }
        }
        return sLocker;
    }

    /**
     * Builds the version info for the given version of the archived file.
     */
    public VersionInfo getNewVersionInfo(String sFileNameWithRelativePath, String versionNumber)
    throws RepositoryServerException {

        VersionInfo versionInfo = null;
        STCArchive stcArchive = null;

        try {
            stcArchive = getSTCArchive(sFileNameWithRelativePath);
            versionInfo = getNewVersionInfo(stcArchive, versionNumber);
        }
        catch (Throwable e) {
            mLogger.log(Level.ALL, "getNewVersionInfo failed for : "
                    + sFileNameWithRelativePath + " VersionNumber : " + versionNumber, e);
            RepositoryServerException ex = new RepositoryServerException("Could not get VersionInfo"
            + " for " + sFileNameWithRelativePath
            + " : "
            + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }

            throw ex;
        }
        return versionInfo;
    }

    public static String getSuffix() {
        return SUFFIX;
    }

    /**
     * This function will get all your tags (symbols) for the requested file/document.
     *
     * @param vcArguments contain all the arguments for the service.
     */
    public Map getTags(VCArgument vcArguments) throws RepositoryServerException {
        Map tags = null;
        STCArchive stcArchive = null;
        String sFileNameWithPath = null;

        sFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        validateArgument("tag", "targetFileNameWithRelativePath", sFileNameWithPath);

        try {

            stcArchive = getSTCArchive(sFileNameWithPath);
            tags = stcArchive.getTags();
        }
        catch (Exception e) {
            RepositoryServerException ex = new RepositoryServerException("Could not get Tags"
            + " for " + sFileNameWithPath
            + " :\n " + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }

        return tags;
    }

    /**
     * Creates the named branch for every archive below the base directory.
     */
    public void createBranch(String newBranchName, VCArgument vcArguments)
    throws RepositoryServerException {
        String sBranchName = null;
        String sVersionNumber = null;
        String sFileNameWithPath = null;

        if (MethodArgument.isEmpty(newBranchName)) {
            throw new IllegalArgumentException("Branch name cannot be null.");
        }
        
        sFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        sBranchName = vcArguments.getBranch();
        sVersionNumber = vcArguments.getVersionNumber();
        
        try {
            // The walk starts from an empty relative path, which branch resolves to the base
            // directory itself, so every archive in the tree is considered.
            branch(newBranchName, sBranchName, sVersionNumber, "");
        }
        catch (Exception e) {
            
            RepositoryServerException ex = new RepositoryServerException("Could not create Branch "
                                                                 + newBranchName
                                                                 + " :\n "
                                                                 + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
    }
    
    
    /**
     * Recursive over the tree: when path does not name an archive, it is treated as a directory
     * under the base and each entry is visited; archive entries lose their ",v" suffix so the
     * recursive call maps them back to the archive. For an archive, the latest live revision on
     * the current branch gets a new, unnamed branch number and the new name is recorded as a
     * symbol for it.
     */
    private void branch(String sNewBranchName, String sCurrentBranchName, String sVersionNumber, String path)
        throws Exception {
        File file = null;
        File[] files = null;
        STCArchive archive = null;
        Version version = null;
        int i = 0;
        String fileName = null;
        String relativePath = null;
        Map map = null;
        Version nextBranchVersion = null;
        Iterator valuesIterator = null;
        Version existingBranchVersion = null;
        boolean branchTagExists = false;
        boolean foundBranch = false;
        String existingBranchName = null;

        // getTargetFileName appends ",v", so a path naming an archive leads past this block, while
        // a directory or a non-archive file does not.
        file = new File(getTargetFileName(path));
        if (!file.exists() || !file.isFile()) {
            file = new File(this.getBaseDirectory() + File.separator + path);
            checkInsideBaseDirectory(file.getPath());
            if (file.isDirectory()) {
                files = file.listFiles();
                for (i = 0; i < files.length; i++) {
                    fileName = files[i].getName();
                    // Only files lose the suffix; a directory name is passed through unchanged and
                    // is recursed into. A non-archive file such as "x.txt" is looked up as
                    // "x.txt,v", is not found, is not a directory, and the call returns.
                    if (files[i].isFile()) {
                        if (fileName.endsWith(SUFFIX)) {
                            fileName = fileName.substring(0, fileName.length() - SUFFIX.length());
                        }
                    }
                    // With the empty starting path the result begins with a separator, e.g. "" and
                    // "a.xml" give "/a.xml"; getTargetFileName joins that to the base with another
                    // separator, which File treats as one.
                    if (path != null) {
                        relativePath = path + File.separator + fileName;
                    }
                    else {
                        relativePath = fileName;
                    }
                    branch(sNewBranchName, sCurrentBranchName, sVersionNumber, relativePath);
                }
            }
            return;
        }
        
        archive = null;
        try {

            archive = getSTCArchive(path);

            if (null != archive) {

                // skip archives that do not carry the current branch
                if (!MethodArgument.isEmpty(sCurrentBranchName)) {
                    // The map is fetched only when a current branch was given, so the
                    // duplicate-name check below runs only in that case.
                    map = archive.getTags();
                    // Archives that do not carry the current branch symbol are left alone, and
                    // "HEAD" is accepted for every archive.
                    if (!sCurrentBranchName.equals("HEAD") && null != map && !map.containsKey(sCurrentBranchName)) {
                        return;
                    }
                }
                
                // LATEST_VERSION picks the newest revision on the current branch, or on the trunk
                // when none was given; that revision becomes the branch point.
                version = getVersions(archive, sCurrentBranchName, sVersionNumber, LATEST_VERSION);
                if (null == version) {
                    throw new IllegalArgumentException("Could not find the latest version for : " + path);
                }
                
                Node node = archive.getNode(version);

                // Dead revisions are skipped, so a removed document gets no new branch.
                if (null != node && !node.getState().equals(DEAD_NODE)) {
                    // Starts from the branch number jrcs proposes for a new branch off this node;
                    // the loop below then moves past numbers that already have a symbol.
                    nextBranchVersion = node.newBranchVersion().getBranchPoint();

                    if (null != map && map.containsKey(sNewBranchName)) {
                        throw new IllegalArgumentException("Branch name: " + sNewBranchName + " already exists for " + path);
                    }

                    //the first branch number that has no name yet
                    while (!foundBranch) {
                        // getBranchName returns a symbol naming exactly this number, so a
                        // non-empty result means the number is taken and next() moves to the
                        // following one, e.g. 1.2.1 to 1.2.2.
                        existingBranchName = getBranchName(archive, nextBranchVersion);
                        if (MethodArgument.isEmpty(existingBranchName)) {
                            foundBranch = true;
                        }
                        else {
                            nextBranchVersion = nextBranchVersion.next();
                        }
                    }

                    // With a null branch, the string tag overload looks the number up on the trunk
                    // path of getVersions, which returns a new Version of the number when the
                    // branch has no revisions yet, so the symbol is added and the archive saved.
                    tag(archive, sNewBranchName, null, nextBranchVersion.toString());
                }
            }
            else {
                throw new IllegalArgumentException("Cannot open archive: " + path);
            }
        }
        catch (Exception e) {
            // Every failure for this archive, including a duplicate branch name, is rethrown as
            // IllegalStateException, which ends the whole walk and reaches createBranch.
            throw new IllegalStateException("Could not branch : " + path + " :\n " + ExceptionUtil.getAllAsString(e));
        }
    }
    
    /**
     * Reads the file as UTF-8 lines with terminators removed and returns them as an array, one
     * String per line; "a\nb\n" gives ["a", "b"], an empty file gives an empty array. A missing
     * file raises FileNotFoundException before any stream is opened.
     */
    private Object[] getTextFromFile(String value)
    throws FileNotFoundException, IOException {
        String sLine = null;
        ArrayList list = null;
        File file = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        validateArgument("getTextFromFile", "file", value);
        try {
            file = new File(value);
            if (!file.exists()) {
                throw new FileNotFoundException("file: " + value + " does not exist");
            }
            fis = new FileInputStream(file);
            //read as UTF-8 rather than the default locale encoding
            isr = new InputStreamReader(new BufferedInputStream(fis), "UTF-8");
            br = new BufferedReader(isr);

            sLine = br.readLine();
            list = new ArrayList();
            // readLine returns null only at end of file, so a final line without a terminator is
            // still added.
            while (sLine != null) {
                list.add(new String(sLine));
                sLine = br.readLine();
            }
        }
        finally {
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return list.toArray();
    }

    /** This method tests to see if the version file is under control.
     *
     * @param sTargetFileNameWithRelativePath the name of the repository file to be tested.
     */
    public boolean isVersionedFile(String sTargetFileNameWithRelativePath) {
        boolean bIsVersionedFile = false;
        File file = null;

        file = new File(getTargetFileName(sTargetFileNameWithRelativePath));
        if (file.exists()) {
            bIsVersionedFile = true;
        }
        else {
            File backupFile = new File(file.getPath() + BACK_UP_EXT);
            if (backupFile.exists()) {
                bIsVersionedFile = true;
            }
        }
        return bIsVersionedFile;
    }

    /**
     * This method adds a file to version control
     *
     * @param vcArguments - object containing:
     *			sourceFileNameWithPath - name of file containing the text to add to version control.
     *			targetFileNameWithRelativePath - name of the file that will contain the new versioned text.
     *			user - User that is adding to version control.
     *			options - option flags.
     *			version - number to be assigned to this add.
     *			comment - File comment.
     */
    public VersionInfo add(VCArgument vcArguments)
    throws RepositoryServerException {
        VersionInfo versionInfo = null;
        String sSourceFileNameWithPath = vcArguments.getSourceFileNameWithPath();
        String sTargetFileNameWithRelativePath = vcArguments.getTargetFileNameWithRelativePath();
        String sUser = vcArguments.getUser();
        String sOptions = vcArguments.getOptions();
        String sVersionNumber = vcArguments.getVersionNumber();
        String sComment = vcArguments.getComment();
        String sTargetPath = null;
        String sBranchName = null;
        File file = null;
        boolean binaryMode = false;

        try {
            validateArgument("add", "targetFileNameWithRelativePath", sTargetFileNameWithRelativePath);
            sTargetPath = getTargetFileName(sTargetFileNameWithRelativePath);
            file = new File(sTargetPath);
            // add only creates new archives; an existing archive must be changed through checkIn,
            // which requires a lock.
            if (file.exists()) {
                throw new IOException("File already exists under version control. "
                                      + "Could not add " + sTargetFileNameWithRelativePath);
            }
            sBranchName = vcArguments.getBranch();
            // The archive's parent directories are created first because storePersistedObject
            // writes the new archive by path.
            createParentDirectories(sTargetPath);
            binaryMode = vcArguments.isBinaryMode();
            versionInfo = storePersistedObject(sSourceFileNameWithPath,
                                               sTargetFileNameWithRelativePath,
                                               sUser,
                                               sOptions,
                                               sVersionNumber,
                                               sComment,
                                               sBranchName,
                                               binaryMode);
        }
        catch (Throwable e) {
            // Throwable is caught so that argument errors from validateArgument and path errors
            // also come back as RepositoryServerException with the cause attached.
            mLogger.log(Level.ALL, "add failed for : " + sTargetFileNameWithRelativePath, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            RepositoryServerException ex = new RepositoryServerException("Could not add "
                                                                 + sTargetFileNameWithRelativePath
                                                                 + " : "
                                                                 + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
        return versionInfo;
    }

    /**
     * This method checks in the text of the files associatted with the filename targetFileNameWithRelativePath
     *
     * @param vcArguments - object containing:
     *			sourceFileNameWithPath - name of file containing the text to be put into version control.
     *			targetFileNameWithRelativePath - name of the file that contains the versioned text.
     *			user - User that is adding to version control.
     *			options - option flags.
     *			version - number to be assigned to this add.
     *			comment - File comment.
     */
    public VersionInfo checkIn(VCArgument vcArguments)
    throws VersionNotLockedException,
        RepositoryVersionLockedException,
        NotLatestVersionException,
        RepositoryDuplicateTagException,
        RepositoryServerException {
        VersionInfo versionInfo = null;
        String sSourceFileNameWithPath = vcArguments.getSourceFileNameWithPath();
        String sTargetFileNameWithRelativePath = vcArguments.getTargetFileNameWithRelativePath();
        String sUser = vcArguments.getUser();
        String sOptions = vcArguments.getOptions();
        String sVersionNumber = vcArguments.getVersionNumber();
        String sComment = vcArguments.getComment();
        String sBranchName = null;
        boolean binaryMode = false;

        try {
            // The checks here only cover the target; storePersistedObject validates the source
            // file and user and enforces the lock rules.
            validateArgument("checkIn", "targetFileNameWithRelativePath", sTargetFileNameWithRelativePath);
            sBranchName = vcArguments.getBranch();
            createParentDirectories(getTargetFileName(sTargetFileNameWithRelativePath));
            binaryMode = vcArguments.isBinaryMode();
            // Test hook: for one test user name and text mode the check-in sleeps 30 seconds
            // before storing, so concurrent test clients can race on the lock; the inner
            // binaryMode test is always false at that point.
            if (this.testUtil != null) {
                // FOR TEST PURPOSE ONLY
                if (!binaryMode && vcArguments.getUser().equals("USER3__TEST__")) {
                    mLogger.log(Level.ALL, sUser + " ****** GOING TO SLEEP FOR 30 BEFORE CHECKIN ********: "
                            + sTargetFileNameWithRelativePath);
                    Thread.sleep(30L * 1000L);
                    if (binaryMode) {
                        mLogger.log(Level.ALL, sUser + " ****** CHECKIN BINARY Mode is TRUE ******** : "
                                    + sTargetFileNameWithRelativePath);
                    }
                    else {
                        mLogger.log(Level.ALL, sUser + " ******* CHECKIN BINARY Mode is FALSE ******** : "
                                    + sTargetFileNameWithRelativePath);
                    }
                }
            }
            versionInfo = storePersistedObject(sSourceFileNameWithPath,
                                               sTargetFileNameWithRelativePath,
                                               sUser,
                                               sOptions,
                                               sVersionNumber,
                                               sComment,
                                               sBranchName,
                                               binaryMode);
        }

        catch (VersionNotLockedException vnle) {
            mLogger.log(Level.ALL, "checkIn failed for : " + sTargetFileNameWithRelativePath, vnle);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw vnle;
        }
        catch (RepositoryVersionLockedException rvle) {
            mLogger.log(Level.ALL, "checkIn failed for : " + sTargetFileNameWithRelativePath, rvle);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw rvle;
        }
        catch (NotLatestVersionException nlve) {
            mLogger.log(Level.ALL, "checkIn failed for : " + sTargetFileNameWithRelativePath, nlve);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw nlve;
        }
        catch (Throwable e) {
            mLogger.log(Level.ALL, "checkIn failed for : " + sTargetFileNameWithRelativePath, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            RepositoryServerException ex = new RepositoryServerException("Could not checkin "
            + sTargetFileNameWithRelativePath
            + " :\n " + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
        return versionInfo;
    }

    /**
     * Checks out a version for reading, into a file or into the output buffer.
     *
     * @param vcArguments - object containing:
     *			sourceFileNameWithPath - name of file where checked out data will be placed.
     *			targetFileNameWithRelativePath - name of the file that contains the versioned text.
     *			user - User that is checking out.
     *			options - option flags.
     *			version - number of the version to check out.
     *			buffer - Text buffer where text for the file will be located.
     */

    public VersionInfo checkOutForRead(VCArgument vcArguments)
    throws RepositoryServerException {
        VersionInfo versionInfo = null;
        String sSourceFileNameWithPath = null;
        String sTargetFileNameWithRelativePath = null;
        String sUser = null;
        String sOptions = null;
        String sVersionNumber = null;
        StringBuffer stringBuffer = null;
        boolean fRepositoryObject = false;
        String sBranchName = null;
        String sTagName = null;
        boolean binaryMode = false;
        
        sSourceFileNameWithPath = vcArguments.getSourceFileNameWithPath();
        sTargetFileNameWithRelativePath = vcArguments.getTargetFileNameWithRelativePath();
        stringBuffer = vcArguments.getOutputBuffer();
        sBranchName = vcArguments.getBranch();

        // The source file name is only required when no output buffer is supplied, because a
        // buffer receives the text instead of a file.
        validateArgument("checkOutForRead", "targetFileNameWithRelativePath", sTargetFileNameWithRelativePath);

        if (stringBuffer == null) {
            validateArgument("checkOutForRead", "sourceFileNameWithPath", sSourceFileNameWithPath);
        }

        sUser = vcArguments.getUser();
        // The user is required even for reads, although with REQUESTED_VERSION no lock is taken.
        validateArgument("checkOutForRead", "user", sUser);
        sOptions = vcArguments.getOptions();
        sVersionNumber = vcArguments.getVersionNumber();
        fRepositoryObject = vcArguments.isRepositoryObject();
        // A tag, when given, takes precedence over the version number in retrievePersistedObject.
        sTagName = vcArguments.getTag();
        binaryMode = vcArguments.isBinaryMode();
        try {
            if (null != stringBuffer) {
                // Buffer checkout never writes a file and rejects binary mode.
                versionInfo = retrievePersistedObject(stringBuffer,
                        sTargetFileNameWithRelativePath,
                        sUser,
                        sOptions,
                        sVersionNumber,
                        REQUESTED_VERSION,
                        fRepositoryObject,
                        sBranchName,
                        sTagName,
                        binaryMode);
            }
            else {
                // Parent directories of the local output file are created before the revision is
                // written there.
                createParentDirectories(sSourceFileNameWithPath);
                versionInfo = retrievePersistedObject(sSourceFileNameWithPath,
                        sTargetFileNameWithRelativePath,
                        sUser,
                        sOptions,
                        sVersionNumber,
                        REQUESTED_VERSION,
                        fRepositoryObject,
                        sBranchName,
                        sTagName,
                        binaryMode);
            }
        }
        catch (InvalidVersionNumberException ivne) {
            mLogger.log(Level.ALL, "checkOutForRead failed for : " + sTargetFileNameWithRelativePath, ivne);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw ivne;
        }
        catch (Throwable e) {
            mLogger.log(Level.ALL, "checkOutForRead failed for : " + sTargetFileNameWithRelativePath, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            RepositoryServerException ex = new RepositoryServerException("Could not checkout for read "
            + sTargetFileNameWithRelativePath
            + " : "
            + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
        return versionInfo;
    }

    /**
     * Checks out the latest version into a file and locks it for the user.
     *
     * @param vcArguments - object containing:
     *			sourceFileNameWithPath - name of file where checked out data will be placed.
     *			targetFileNameWithRelativePath - name of the file that contains the versioned text.
     *			user - User that is checking out.
     *			options - option flags.
     *			version - number of the version to check out.
     */
    public VersionInfo checkOutForWrite(VCArgument vcArguments)
    throws NotLatestVersionException,
        RepositoryVersionLockedException,
        RepositoryServerException {
        VersionInfo versionInfo = null;
        String sSourceFileNameWithPath = null;
        String sTargetFileNameWithRelativePath = null;
        String sUser = null;
        String sOptions = null;
        String sVersionNumber = null;
        boolean fRepositoryObject = false;
        String sBranchName = null;
        // No tag is read for this service, so sTagName stays null and checkout for write always
        // resolves by branch and version number.
        String sTagName = null;
        boolean binaryMode = false;

        sSourceFileNameWithPath = vcArguments.getSourceFileNameWithPath();
        sBranchName = vcArguments.getBranch();
        validateArgument("checkOutForWrite", "sourceFileNameWithPath", sSourceFileNameWithPath);
        sTargetFileNameWithRelativePath = vcArguments.getTargetFileNameWithRelativePath();
        validateArgument("checkOutForWrite",
                         "targetFileNameWithRelativePath",
                         sTargetFileNameWithRelativePath);
        sUser = vcArguments.getUser();
        validateArgument("checkOutForWrite", "user", sUser);
        sOptions = vcArguments.getOptions();
        sVersionNumber = vcArguments.getVersionNumber();
        fRepositoryObject = vcArguments.isRepositoryObject();
        binaryMode = vcArguments.isBinaryMode();
        
        try {
            // Test hook: two test user names in binary mode sleep 20 seconds and 60 seconds before
            // checkout, to let tests hold competing checkouts open.
            if (this.testUtil != null) {
                // For Test Purposes only
                if (binaryMode && vcArguments.getUser().equals("USER1__TEST__")) {
                    mLogger.log(Level.ALL, sUser + " going to sleep for 20sec min: "
                            + sTargetFileNameWithRelativePath);
                    Thread.sleep(20L * 1000L);
                    if (binaryMode) {
                        mLogger.log(Level.ALL, sUser + " CHECKOUT FOR WRITE  BINARY Mode is TRUE: "
                                    + sTargetFileNameWithRelativePath);
                    }
                    else {
                        mLogger.log(Level.ALL, sUser + " CHECKOUT FOR WRITE  BINARY Mode is FALSE: "
                                    + sTargetFileNameWithRelativePath);
                    }
                }
                if (binaryMode && vcArguments.getUser().equals("USER4__TEST__")) {
                    mLogger.log(Level.ALL, sUser + " going to sleep for 1 min: "
                            + sTargetFileNameWithRelativePath);
                    Thread.sleep(60L * 1000L);
                    if (binaryMode) {
                        mLogger.log(Level.ALL, sUser + " CHECKOUT FOR WRITE BINARY Mode is TRUE: "
                                + sTargetFileNameWithRelativePath);
                    }
                    else {
                        mLogger.log(Level.ALL, sUser + " CHECKOUT FOR WRITE  BINARY Mode is FALSE: "
                                + sTargetFileNameWithRelativePath);
                    }
                }
            }
            createParentDirectories(sSourceFileNameWithPath);
            // LATEST_VERSION makes retrievePersistedObject demand that the requested version is
            // the latest and lock it for the user.
            versionInfo = retrievePersistedObject(sSourceFileNameWithPath,
                                                  sTargetFileNameWithRelativePath,
                                                  sUser,
                                                  sOptions,
                                                  sVersionNumber,
                                                  LATEST_VERSION,
                                                  fRepositoryObject,
                                                  sBranchName,
                                                  sTagName,
                                                  binaryMode);
        }
        catch (InvalidVersionNumberException ivne) {
            mLogger.log(Level.ALL, "checkOutForWrite failed for : "
                    + sTargetFileNameWithRelativePath, ivne);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw ivne;
        }
        catch (RepositoryVersionLockedException rvle) {
            mLogger.log(Level.ALL, "checkOutForWrite failed for : "
                    + sTargetFileNameWithRelativePath, rvle);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw rvle;
        }
        catch (NotLatestVersionException nlve) {
            mLogger.log(Level.ALL, "checkOutForWrite failed for : "
                    + sTargetFileNameWithRelativePath, nlve);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            throw nlve;
        }
        catch (Throwable e) {
            mLogger.log(Level.ALL, "checkOutForWrite failed for : "
                    + sTargetFileNameWithRelativePath, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            RepositoryServerException ex = new RepositoryServerException("Could not checkout for write "
                    + sTargetFileNameWithRelativePath
                    + " : "
                    + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
        return versionInfo;
    }

    /**
     * Deleting a file that does not exist is a no-op; an existing file that cannot be removed
     * raises IOException.
     */
    public void delete(String value)
    throws IOException {
        File file = null;
        boolean bSuccess = false;

        validateArgument("delete", "filename", value);
        file = new File(value);
        if (file.exists()) {
            bSuccess = file.delete();
            if (!bSuccess) {
                throw new IOException("Could not delete file " + value);
            }
        }
    }

    /**
     * Opens the archive for a relative name and applies the tag through the archive-based
     * overload, which saves the archive.
     */
    private void tag(String sFileNameWithRelativePath,
                     String sTag,
                     String sBranchName,
                     String sVersionNumber)
    throws ParseException,
        FileNotFoundException,
        RepositoryDuplicateTagException,
        IOException {
        STCArchive stcArchive = null;

        validateArgument("tag", "targetFileNameWithRelativePath", sFileNameWithRelativePath);
        stcArchive = getSTCArchive(sFileNameWithRelativePath);
        tag(stcArchive, sTag, sBranchName, sVersionNumber);
    }

    /**
     * Tags each file in turn at the revision the branch resolves to, since no version number is
     * passed; the first failure stops the loop and files already tagged keep their tag.
     */
    void tag(Collection fileNamesWithPath,
             String sTag,
             String sBranchName)
    throws RepositoryDuplicateTagException,
        FileNotFoundException,
        ParseException,
        IOException {
        Iterator fileIterator = null;
        
        if (null != fileNamesWithPath) {
            fileIterator = fileNamesWithPath.iterator();
            while (fileIterator.hasNext()) {
                String sFileNameWithPath = (String) fileIterator.next();
                tag(sFileNameWithPath, sTag, sBranchName, null);
            }
        }
    }

    /**
     * Tags a single file, or every file of the target file name list when one is given.
     *
     * @param vcArguments contain all the arguments for the service.
     */
    public void tag(VCArgument vcArguments)
        throws RepositoryDuplicateTagException, RepositoryServerException {
        String sFileNameWithPath = null;
        String sTag = null;
        String sVersionNumber = null;
        String sBranchName = null;
        Collection fileNamesWithPath = null;
        
        sFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        sTag = vcArguments.getTag();
        sVersionNumber = vcArguments.getVersionNumber();
        fileNamesWithPath = vcArguments.getTargetFileNamesWithRelativePath();
        sBranchName = vcArguments.getBranch();
        // Only the tag is validated up front; a missing single file name is rejected inside the
        // string tag overload.
        validateArgument("tag", "tag", sTag);
        try {
            if (null != fileNamesWithPath) {
                tag(fileNamesWithPath, sTag, sBranchName);
            }
            else {
                tag(sFileNameWithPath, sTag, sBranchName, sVersionNumber);
            }
        }
        catch (RepositoryDuplicateTagException rdte) {
            throw (rdte);
        }
        catch (Throwable e) {
            mLogger.log(Level.SEVERE, "tag failed for file: " + fileNamesWithPath, e);
            mLogger.log(Level.SEVERE, "vcArguments = " + vcArguments);
                        
            RepositoryServerException ex =
                new RepositoryServerException("Could not tag "
                + sFileNameWithPath
                + " : "
                + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
    }

    /**
     * @param vcArguments - object containing:
     *			targetFileNameWithRelativePath - name of the file that contains the versioned text.
     *			version - number to be unlocked.
     *			user - who owns the lock.
     */
    public void unlock(VCArgument vcArguments)
    throws RepositoryServerException {
        String sTargetFileName = null;
        String sVersionNumber = null;
        String sUser = null;
        String sBranchName = null;

        sTargetFileName = vcArguments.getTargetFileNameWithRelativePath();
        sVersionNumber = vcArguments.getVersionNumber();
        sUser = vcArguments.getUser();
        sBranchName = vcArguments.getBranch();
        validateArgument("unlock", "targetFileNameWithRelativePath", sTargetFileName);
        try {
            // The private overload clears the lock only when this user holds it; a lock held by
            // someone else is left without an error.
            unlock(sTargetFileName, sBranchName, sVersionNumber, sUser);
        }
        catch (Throwable e) {
            mLogger.log(Level.ALL, "unlock failed for : " + sTargetFileName, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            RepositoryServerException ex =
                new RepositoryServerException("Could not unlock "
                + sTargetFileName
                + " : "
                + e.getMessage());
            ex.setServerError();
            if (e instanceof Exception) {
                ex.getServerError().setExceptionInfo((Exception) e);
            }
            throw ex;
        }
    }

    /**
     * Resolves the requested version, and when its node is locked by sUser, clears the lock by
     * setting an empty locker and saves the archive.
     */
    private void unlock(String sFileNameWithRelativePath,
        String sBranchName, 
        String sVersionNumber,
        String sUser)
        throws ParseException,
            FileNotFoundException,
            InvalidVersionNumberException,
            NodeNotFoundException,
            IOException, Exception {
        STCArchive stcArchive = null;
        Version requestedVersion = null;
        stcArchive = getSTCArchive(sFileNameWithRelativePath);
        // With no branch, a number not in the archive still yields a Version object, so the
        // missing-node case is detected by getNode below.
        requestedVersion = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
        if (null != requestedVersion) {
            Node node = stcArchive.getNode(requestedVersion);
            if (null != node && null != sUser) {
                if (sUser.equals(node.getLocker())) {
                    stcArchive.addLock("", requestedVersion);
                    stcArchive.save();
                }
            } else {
                // a version number was passed in but no node was found for it
                if (!MethodArgument.isEmpty(sVersionNumber)) {
                    throw new InvalidVersionNumberException("Cannot find version: " + sVersionNumber);
                }
            }
        }
    }



    /* (non-Javadoc)
     * @see com.cyvonor.repository.versioncontrol.VCWrapper#lock(com.cyvonor.repository.versioncontrol.VCArgument)
     */
    public void lock(VCArgument vcArguments) throws RepositoryServerException {
        STCArchive stcArchive = null;
        Version latestVersion = null;
        VersionInfo versionInfo = null;
        String sTargetFileName = null;
        String sBranchName = null;
        String sVersionNumber = null;
        String sUser = null;
        sTargetFileName = vcArguments.getTargetFileNameWithRelativePath();
        sVersionNumber = vcArguments.getVersionNumber();
        sUser = vcArguments.getUser();
        sBranchName = vcArguments.getBranch();
        validateArgument("lock", "targetFileNameWithRelativePath", sTargetFileName);
        validateArgument("lock", "sUser", sUser);
        try {
            stcArchive = getSTCArchive(sTargetFileName);
            // LATEST_VERSION means a version number given by the caller only selects the branch;
            // the lock always goes on the newest revision.
            latestVersion = getVersions(stcArchive, sBranchName, sVersionNumber, LATEST_VERSION);
            if (null != latestVersion) {
                Node node = stcArchive.getNode(latestVersion);
                if (null != node) {
                    if (MethodArgument.isEmpty(node.getLocker())) {
                        stcArchive.addLock(sUser, latestVersion);
                        stcArchive.save();
                    }
                    else if (!node.getLocker().equals(sUser)) {
                        throw new RepositoryServerException("Could not checkout for write file: "
                                + sTargetFileName + " the latest version: "
                                + latestVersion.toString() + " has been locked by user: "
                                + node.getLocker());
                    }
                }
            }
        } catch (RepositoryServerException rse) {
            throw rse;
        }catch (Exception e) {
            throw new RepositoryServerException("Lock failed for file: " + sTargetFileName + " for user "
                    + sUser + ":\n" + ExceptionUtil.getAllAsString(e));
        }
    }


    /**
     * This function will remove the tag from the requested file if the tag exists.
     */
    public void untag(VCArgument vcArguments) throws TagNotFoundException, RepositoryServerException {
        String sFileNameWithPath = null;
        String sTag = null;
        String sVersionNumber = null;
        String sBranchName = null;

        Version requestedVersion = null;
        Version tagVersion = null;
        STCArchive stcArchive = null;
        Map tags = null;
        
        sFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        sTag = vcArguments.getTag();
        sVersionNumber = vcArguments.getVersionNumber();
        sBranchName = vcArguments.getBranch();

        try {
            validateArgument("untag", "targetFileNameWithRelativePath", sFileNameWithPath);
            validateArgument("untag", "tag", sTag);

            stcArchive = getSTCArchive(sFileNameWithPath);
            
            // A number absent from a trunk archive still comes back as a Version, so a wrong
            // number surfaces as a tag mismatch rather than the error below.
            requestedVersion = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
            if (null == requestedVersion) {
                throw new IllegalArgumentException(
                    "Could not untag version ["
                            + sVersionNumber
                            + "] does not exist.");
            }

            tags = stcArchive.getTags();
            if (!tags.containsKey(sTag)) {
                throw new TagNotFoundException(requestedVersion.toString());
            }

            tagVersion = (Version) tags.get(sTag);
            if (!tagVersion.equals(requestedVersion)) {
                throw new TagNotFoundException(requestedVersion.toString());
            }

            stcArchive.removeSymbol(sTag, requestedVersion);
            stcArchive.save();

        }
        catch (TagNotFoundException tne) {
            throw tne;
        }
        catch (Exception e) {
            mLogger.log(Level.ALL, "untag failed for : " + sFileNameWithPath, e);
            mLogger.log(Level.ALL, "vcArgs = " + vcArguments);
            // Other failures are wrapped without a message; the cause is only kept in the server
            // error info.
            RepositoryServerException ex = new RepositoryServerException();
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
        
    }


    /**
     * Removes the latest version by appending a dead node after it.
     */
    public void remove(VCArgument vcArguments) throws RepositoryServerException {
        String sFileNameWithPath = null;
        String sVersionNumber = null;
        String sBranchName = null;
        
        Version requestedVersion = null;
        Version latestVersion = null;
        STCArchive stcArchive = null;
        String sComment = "";
        String sUser = "";
        Node oldNode = null;
        Node newNode = null;
        File file = null;
        
        sFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        sVersionNumber = vcArguments.getVersionNumber();
        sBranchName = vcArguments.getBranch();
        sUser = vcArguments.getUser();
        // An empty comment is replaced by "", so the dead node's log is never null.
        if (!MethodArgument.isEmpty(vcArguments.getComment())) {
            sComment = vcArguments.getComment();
        }
        validateArgument("remove", "targetFileNameWithRelativePath", sFileNameWithPath);
        validateArgument("remove", "sUser", sUser);

        /**
         * Only the latest version can be removed. A new node with the next
         * version number (eg. 1.1 -> 1.2) is added and marked as dead.
         */
        try {
            stcArchive = getSTCArchive(sFileNameWithPath);
            
            if (null != stcArchive) {
                requestedVersion = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
                if (null == requestedVersion) {
                    throw new InvalidVersionNumberException(
                        "Version number is not valid for "
                        + sFileNameWithPath
                        + " version: "
                        + sVersionNumber);
                }
                
                latestVersion = getVersions(stcArchive, sBranchName, sVersionNumber, LATEST_VERSION);
                if (null == latestVersion) {
                    throw new InvalidVersionNumberException(
                        "Version number is not valid for "
                        + sFileNameWithPath
                        + " version: "
                        + sVersionNumber);
                }

                // Versions are compared as strings, e.g. requesting 1.3 while the latest is 1.4
                // fails; with no number both resolve to the latest and the check passes.
                if (!requestedVersion.toString().equals(latestVersion.toString())) {
                    throw new InvalidVersionNumberException(
                        "Version number is not valid for "
                        + sFileNameWithPath
                        + " version: "
                        + sVersionNumber);
                }
                
                oldNode = stcArchive.getNode(requestedVersion);
                if (null != oldNode && !oldNode.getState().equals(DEAD_NODE)) {
                    // The dead node takes the next number at the same level, e.g. 1.3 gives 1.4,
                    // and is linked as the next node of the old one.
                    newNode = stcArchive.newNode( requestedVersion.next(), null );
                    oldNode.setRCSNext( newNode );
                }
                
                if (null != newNode) {
                    newNode.setState(DEAD_NODE);
                    newNode.setAuthor(sUser);
                    newNode.setLog(sComment);
                    
                    // The name is checked as given, relative to the process working directory
                    // rather than the base; when such a file exists, removal fails with an
                    // IOException before the archive is saved.
                    file = new File(sFileNameWithPath);
                    if (file.exists()) {
                        throw new IOException();
                    }
                    stcArchive.save();
                }
                else {
                    throw new NodeNotFoundException("Version number is not valid for "
                            + sFileNameWithPath
                            + " version: "
                            + sVersionNumber);
                }
            }
        }
        catch (Exception e) {
            // requestedVersion is still null here when the failure happened while opening the
            // archive or resolving the version.
            throw new RepositoryServerException(
                "Could not remove "
                + sFileNameWithPath
                + " version: "
                + requestedVersion
                + " :\n "
                + ExceptionUtil.getAllAsString(e));
        }
    }
    
        
    /**
     * Parses the archive at the path derived from the relative name; parse and missing-file errors
     * reach the caller. When the archive reports recovery information it is logged at INFO level.
     */
    private STCArchive getSTCArchive(String fileNameWithPath)
    throws ParseException, 
        FileNotFoundException,
        UnsupportedEncodingException {
        STCArchive stcArchive = null;
        String archivePath = null;
        
        archivePath = getTargetFileName(fileNameWithPath);
        stcArchive = new STCArchive(archivePath);
        
        if (null != stcArchive && null != stcArchive.getRecoveryInfoMesg()
                && stcArchive.getRepositoryRecoveryMesg().length() > 0) {
            mLogger.log(Level.INFO, stcArchive.getRecoveryInfoMesg());
        }
        return stcArchive;
    }
    
    
    /**
     * Fills a VersionInfoImpl from the node of the version: author, comment, date, lock holder,
     * the tags pointing at it, and the branch name ("HEAD" on the trunk). It also marks whether
     * the version is the latest of its line, or else records which version is.
     */
    private VersionInfo getNewVersionInfo(STCArchive stcArchive, String versionNumber)
    throws InvalidVersionNumberException {
        VersionInfoImpl versionInfoImpl = null;
        Version version = null;
        Version latestVersion = null;
        Node node = null;
        String branchName = "HEAD";
        
        versionInfoImpl = new VersionInfoImpl();
        
        // A null or empty number means the latest trunk revision; a number with no revision in the
        // archive yields null and the error below.
        version = getVersion(stcArchive, versionNumber);
        if (version == null) {
            throw new IllegalArgumentException("Could not get version info: version "
                    + versionNumber + " does not exist.");
        }
        node = stcArchive.getNode(version);
        
        versionInfoImpl.setAuthor(node.getAuthor());
        if (version.isBranch()) {
            // For a branch revision the branch point is looked up among the symbols; when no
            // symbol names it, the branch is reported as null.
            branchName = getBranchName(stcArchive, version.getBranchPoint());
        }
        versionInfoImpl.setBranch(branchName);
        versionInfoImpl.setComment(node.getLog());
        versionInfoImpl.setDate(node.getDate());
        versionInfoImpl.setLock(node.getLocker());
        versionInfoImpl.setTags(getVersionTags(stcArchive, versionNumber));
        versionInfoImpl.setVersionNumber(version.toString());
        
        // report whether this is the latest version, or else what the latest version is
        if (version.isBranch()) {
            latestVersion = stcArchive.getRevisionVersion(version.getBranchPoint());
        }
        else {
            latestVersion = stcArchive.getRevisionVersion();
        }
        if (null != latestVersion) {
            if (version.compareVersions(latestVersion) == 0) {
                versionInfoImpl.setLatestVersion(true);
            }
            else {
                versionInfoImpl.setMostCurrentVersion(latestVersion.toString());
            }
        }
        return versionInfoImpl;
    }
    
    
    /**
     * Maps a relative name to its archive path and checks that the path stays inside the base
     * directory, e.g. base "/repo" and "docs/a.xml" give "/repo/docs/a.xml,v"; a name already
     * ending in ",v" is not given a second suffix, and "../x" raises IllegalArgumentException.
     */
    private String getTargetFileName(String sFileName) {

        String sRepositoryFileName =
            getBaseDirectory() + File.separator + sFileName;

        if (!sRepositoryFileName.endsWith(SUFFIX)) {
            sRepositoryFileName += getSuffix();
        }

        checkInsideBaseDirectory(sRepositoryFileName);
        return sRepositoryFileName;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first; the target
     * must equal the base or start with base plus a separator. With base "/repo", "/repo/a,v"
     * passes while "/repo2/a,v" fails, because the prefix tested is "/repo/".
     */
    private void checkInsideBaseDirectory(String sPath) {
        try {
            String base = new File(getBaseDirectory()).getCanonicalPath();
            String target = new File(sPath).getCanonicalPath();
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!target.equals(base) && !target.startsWith(basePrefix)) {
                throw new IllegalArgumentException("Path is outside the base directory: " + sPath);
            }
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Could not resolve path: " + sPath);
        }
    }
   
    /**
     * Null or empty asks for the latest trunk revision; otherwise jrcs resolves the number, which
     * callers treat as null when no such revision exists.
     */
    private Version getVersion(STCArchive stcArchive, String sVersionNumber)
    throws InvalidVersionNumberException {
        Version version = null;
        
        if (null != sVersionNumber && sVersionNumber.length() != 0) {
            version = stcArchive.getRevisionVersion(sVersionNumber);
        } else {
            version = stcArchive.getRevisionVersion();
        }
        return version;
    }

    /**
     * Returns the names of all symbols whose version equals the given version exactly, including a
     * branch name when its number matches; a null number means the latest trunk revision, and an
     * unknown version raises IllegalArgumentException.
     */
    private Collection getVersionTags(STCArchive stcArchive, String sVersionNumber)
    throws IllegalArgumentException, InvalidVersionNumberException {
        List ret = null;
        Map symbols = null;
        Collection keyset = null;
        Version ver = null;
        Version current = null;
        Iterator itr = null;
        String key = null;
        String sError = "Could not get tags from archive. archive is null.";
        
        if (stcArchive == null) {
            throw new IllegalArgumentException("VCWrapperImpl (getVersionTags) " + sError);
        }

        if (sVersionNumber == null) {
            ver = stcArchive.getRevisionVersion();
        }
        else {
            ver = getVersion(stcArchive, sVersionNumber);
        }

        if (ver == null) {
            throw new IllegalArgumentException("Version [" + sVersionNumber + "] does not exists.");
        }

        symbols = stcArchive.getTags();
        keyset = symbols.keySet();
        if (symbols != null) {
            ret = new Vector();
            itr = keyset.iterator();
            while (itr.hasNext()) {
                key = (String) itr.next();
                current = (Version) symbols.get(key);
                // compareVersions equal to 0 means the same number, so a tag on 1.2 is not
                // reported for 1.2.1.1.
                if (current.compareVersions(ver) == 0) {
                    ret.add(key);
                }
            }
        }
        return ret;
    }

    /**
     * Creates the parent directories of a file path; a null path or a path without a parent does
     * nothing, and the result of mkdirs is not checked.
     */
    private void createParentDirectories(String sFile)
    throws IOException {
        File file = null;

        if (sFile == null) {
            return;
        }

        file = new File(sFile);
        if ((file.getParentFile()) != null) {
            file.getParentFile().mkdirs();
        }
    }

    /**
     * Appends the lines to the buffer joined by separators: repository objects always use "\n" and
     * get a final "\n", other text uses "\r\n" when the platform separator is a backslash and "\n"
     * otherwise, with no final separator. ["a","b","c"] as a repository object gives "a\nb\nc\n";
     * on Windows as plain text it gives "a\r\nb\r\nc".
     */
    private void fillBuffer(StringBuffer value,
                            Object[] text,
                            boolean fRepositoryObject) {

        if (null != text) {
            for (int i = 0; i < text.length; i++) {
                value.append(text[i]);
                if (i + 1 < text.length) {
                    if (fRepositoryObject) {
                        value.append(UNIX_NEW_LINE);
                    } else if (File.separatorChar == '\\') {
                        value.append(WINDOWS_NEW_LINE);
                    } else {
                        value.append(UNIX_NEW_LINE);
                    }
                }
            }
            if (fRepositoryObject) {
                value.append(UNIX_NEW_LINE);
            }
        }
    }

    /**
     * Shared by both checkout services and collectIndexInfo: it resolves the version from tag,
     * branch and number, enforces the write-lock rules when bLock is true, writes the revision to
     * a file or buffer (or deletes the file for a dead revision), saves the archive when a lock
     * changed, and returns the version info. sourceObject is a file path when it is a String and
     * is otherwise cast to StringBuffer.
     */
    private VersionInfo retrievePersistedObject(Object sourceObject,
            String sTargetFileNameWithRelativePath,
            String sUser,
            String sOptions,
            String sVersionNumber,
            boolean bLock,
            boolean fRepositoryObject,
            String sBranchName,
            String sTagName,
            boolean binaryMode)
            throws NotLatestVersionException,
            RepositoryVersionLockedException,
            Exception {
        /**
         * The source may be a file name or a buffer, so the source file name
         * is not validated here.
         */

        STCArchive stcArchive = null;
        Node node = null;
        String sTargetFilePath = null;
        Version latestVersion = null;
        Version requestedVersion = null;
        String sLocker = "";
        Object[] text = null;
        boolean fIsBuffer = false;
        VersionInfoImpl versionInfo = null;
        boolean fAlreadyCheckedOut = false;
        File file = null;
        String errString = null;
        boolean isDead = false;

        if (sourceObject instanceof String) {
            fIsBuffer = false;
        }
        else {
            fIsBuffer = true;
        }
        stcArchive = getSTCArchive(sTargetFileNameWithRelativePath);
        if (null == stcArchive) {
            throw new IllegalArgumentException("Cannot open archive: " + sTargetFileNameWithRelativePath);
        }
                
        // A tag, when present, names the version directly; an unknown tag falls back to the
        // version number only when one was given.
        if (MethodArgument.isEmpty(sTagName)) {
            requestedVersion = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
        }
        else {
            requestedVersion = (Version) stcArchive.getTags().get(sTagName);
            // the tag is unknown, fall back to the version number
            if (null == requestedVersion && !MethodArgument.isEmpty(sTagName) && !MethodArgument.isEmpty(sVersionNumber)) {
                requestedVersion = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
            }
        }
        
        // a given version number must exist in the archive
        if (!MethodArgument.isEmpty(sVersionNumber) && stcArchive.getNode(new Version(sVersionNumber)) == null ) {
            errString = "checkout failed. file: "
                        + sTargetFileNameWithRelativePath
                        + " version: "
                        + sVersionNumber
                        + " does not exist";
            throw new IllegalArgumentException(errString);
        }

        /**
         * if we have a tag - expect to get a tag or fail.
         */
        if (!MethodArgument.isEmpty(sTagName) && requestedVersion == null) {
            errString = "checkout failed. file: "
            + sTargetFileNameWithRelativePath
            + ", tag: "
            + sTagName
            + " does not exist";
            throw new IllegalArgumentException(errString);
        }

        // nothing exists on the requested branch
        if (null == requestedVersion && !MethodArgument.isEmpty(sBranchName)) {
            versionInfo = new VersionInfoImpl();
            versionInfo.setObjectNotExistOnBranch(true);
            return versionInfo;
        }
        
        // The latest version on the same branch is needed both for the write-lock rule and for the
        // "not newer than latest" test below.
        latestVersion = getVersions(stcArchive, sBranchName, sVersionNumber, LATEST_VERSION);
        
        // A requested version beyond the latest, e.g. 1.7 when the latest is 1.4, skips this block
        // and ends in the "does not exist" error at the end.
        if (null != requestedVersion && !requestedVersion.isGreaterThan(latestVersion)) {
            if (bLock) {

                // only the latest version can be checked out for write
                if (null != latestVersion) {
                    // Checkout for write must target the latest revision; an older request fails
                    // with NotLatestVersionException carrying the latest number.
                    if (latestVersion.isGreaterThan(requestedVersion)) {
                        throw new NotLatestVersionException("Could not checkout for write "
                                + "file: "
                                + sTargetFileNameWithRelativePath
                                + " requested version: "
                                + requestedVersion
                                + " is older"
                                + " than the latest version: "
                                + latestVersion,
                                latestVersion.toString());
                    }
                }   
                    
                // a lock held by another user blocks the checkout
                sLocker = getLocker(stcArchive, latestVersion);
                // Only a lock held by another user blocks the checkout; the lock holder checking
                // out again is allowed and marked as already checked out.
                if (!MethodArgument.isEmpty(sLocker) && !sLocker.equals(sUser)) {
                    throw new RepositoryVersionLockedException("Could not checkout for write "
                        + "file: "
                        + sTargetFileNameWithRelativePath
                        + " the latest version: "
                        + latestVersion
                        + " has been locked by user: "
                        + sLocker, latestVersion.toString(), sLocker);
                }
                else {
                    if (null != sLocker && sLocker.equals(sUser)) {
                        fAlreadyCheckedOut = true;
                    } else {
                        // requestedVersion equals latestVersion at this point, since older
                        // requests were rejected above, so the lock always lands on the latest
                        // revision.
                        stcArchive.addLock(sUser, requestedVersion);
                    }
                }
            }
            
            node = stcArchive.getNode(requestedVersion);
            
            if (!node.getState().equals(DEAD_NODE)) {
                // In binary mode the revision text is only the payload file name, read separately
                // below, so text stays null.
                if (!binaryMode) {
                    text = stcArchive.getRevision(requestedVersion);                    
                }
                
                if (fIsBuffer) {
                    if (binaryMode) {
                        throw new IllegalArgumentException(" Cannot handle binary mode and pass data as string");
                    }
                    if (null != sourceObject && null != text) {
                        fillBuffer((StringBuffer) sourceObject, text, fRepositoryObject);
                    }
                }
                else {
                    // an already checked out file is only written again when it is missing
                    file = new File((String)sourceObject);
                    // A repeat checkout by the lock holder rewrites the local file only when it is
                    // missing, so local edits are not overwritten.
                    if (!fAlreadyCheckedOut || ((fAlreadyCheckedOut) && (!file.exists()))) {
                        if (binaryMode) {                            
                            // The first line of a binary revision names the payload file relative
                            // to the base directory; it is copied over the local file, replacing
                            // any existing one.
                            String blobFile = (String) stcArchive.getRevision(requestedVersion)[0];
                            if (blobFile != null) {
                                String fileName = getBaseDirectory() + "/" + blobFile;
                                copyFile(fileName, (String) sourceObject, true);
                            }                            
                        } 
                        else {
                            // Text mode needs revision lines; a null revision here is reported as
                            // a file with no data.
                            if (text == null) {
                                throw new IllegalArgumentException("file has no data: " + sTargetFileNameWithRelativePath);
                            }
                            writeTextToFile(text, (String) sourceObject, fRepositoryObject);
                        }                        
                    }
                }
                // Saving is only needed when a lock may have been added; a plain read leaves the
                // archive file untouched.
                if (bLock) {
                    stcArchive.save();
                }
            } 
            else {
                isDead = true;
                // A dead revision means the document was removed, so any local copy is deleted; a
                // buffer is just left unchanged.
                if (!fIsBuffer) {
                    file = new File((String)sourceObject);
                    file.delete();
                }
            }
            
            versionInfo = (VersionInfoImpl) getNewVersionInfo(stcArchive, requestedVersion.toString());
            
            if (isDead) {
                versionInfo.setObjectNotExistOnBranch(true);
            }
            
            // Buffer reads get no checkout date; file checkouts and locked checkouts do.
            if (bLock || !fIsBuffer) {
                versionInfo.setCheckedOutDate(new Date(System.currentTimeMillis()));
            }
            return versionInfo;
        }

        // Reached when no version was resolved or the request lies beyond the latest; the message
        // states whether the checkout was for read or for write.
        if (bLock) {
            errString =
                "Could not checkout for write "
                + "file: "
                + sTargetFileNameWithRelativePath
                + " version: "
                + sVersionNumber
                + " does not exist.";
        }
        else {
            errString =
                "Could not checkout for read "
                + "file: "
                + sTargetFileNameWithRelativePath
                + " version: "
                + sVersionNumber
                + " does not exist.";
        }
        throw new IllegalArgumentException(errString);
    }
 

    /**
     * Returns the version a symbol maps to only when that is a branch number; an empty name,
     * unknown symbol or plain revision tag gives null.
     */
    private Version getBranchVersion(STCArchive stcArchive, String sTag) {
        Version retVersion = null;
               
        if (!MethodArgument.isEmpty(sTag)) {
            Map map = stcArchive.getTags();
            if (null != map && map.containsKey(sTag)) {
                Version branchVersion = (Version) map.get(sTag);
                if (branchVersion.isBranch()) {
                    retVersion = branchVersion;
                }
            }
        }
        return retVersion;
    }
        
    /**
     * Resolves the requested version (fVersion false) or the latest version
     * (fVersion true) on the given branch, or on the trunk when no branch is given.
     */
    private Version getVersions(STCArchive archive,  
        String branchName, 
        String versionNumber, 
        boolean fVersion)
        throws InvalidBranchVersionNumberException {
        Map map = null;
        Version branchVersion = null;
        Version branchRevisionVersion = null;
        Version latestVersion = null;
        Version retVersion = null;
        boolean fBranchExists = false;
        String trueBranchName = "";
        
        // As elsewhere, null and "HEAD" both select the trunk path below.
        if (null != branchName && !branchName.equals("HEAD")) {
            trueBranchName = branchName;
        }
        
        if (MethodArgument.isEmpty(trueBranchName)) {           
            
            if (fVersion) {
                if (!MethodArgument.isEmpty(versionNumber)) {
                    branchVersion = new Version(versionNumber);
                    if (branchVersion.even() && branchVersion.isBranch()) {
                        branchVersion = branchVersion.getBase(branchVersion.getNumbers().length - 1);
                    }
                    if (branchVersion.isBranch()) {
                        retVersion = archive.getRevisionVersion(branchVersion);
                    }
                    else {
                        // A trunk number such as 1.3 only means "the trunk", so the trunk head is
                        // returned whatever its number.
                        retVersion = archive.getRevisionVersion();
                    }
                }
                else {
                    retVersion = archive.getRevisionVersion();
                }
            }
            else {
                if (!MethodArgument.isEmpty(versionNumber)) {
                    retVersion = archive.getRevisionVersion(versionNumber);
                    if (null == retVersion) {
                        // An unknown number is returned as a new Version rather than null; callers
                        // that need an existing revision must check the node themselves, as
                        // storePersistedObject relies on this to add a revision at a caller-chosen
                        // number.
                        retVersion = new Version(versionNumber);
                    }
                }
                else {
                    retVersion = archive.getRevisionVersion();
                }
            }
        }
        else { 
            map = archive.getTags();
            // An unknown branch symbol leaves retVersion null, which callers report as a missing
            // branch or missing version.
            if (null != map && map.containsKey(trueBranchName)) {
                branchVersion = (Version) map.get(trueBranchName);
                if (!branchVersion.isBranch()) {
                    throw new InvalidBranchVersionNumberException(
                        branchVersion.toString()
                        + " is not a valid branch version.");
                }
                            
                // A branch can be tagged before any revision exists on it, as createBranch does.
                if (null != archive.getRevisionVersion(branchVersion)) {
                    fBranchExists = true;
                }
                
                // without revisions on the branch, the branch point is the latest version
                if (!fBranchExists) {
                    // Example: branch 1.2.1 with no revisions yet has its branch point 1.2 as
                    // latest version.
                    branchRevisionVersion = branchVersion.getBranchPoint();
                    latestVersion = archive.getRevisionVersion(branchRevisionVersion);
                }
                else {
                    latestVersion = archive.getRevisionVersion(branchVersion.toString());
                }
                
                if (fVersion) {
                    retVersion = latestVersion;
                }
                else {
                    if (!MethodArgument.isEmpty(versionNumber)) {
                        // the version number must lie on the branch
                        if (versionNumber.indexOf(branchVersion.toString()) == -1) {
                            throw new InvalidBranchVersionNumberException();
                        }
                        
                        // On a branch without revisions any accepted number resolves to the branch
                        // point, the same as the latest version.
                        if (fBranchExists) {
                            branchRevisionVersion = archive.getRevisionVersion(versionNumber);
                        } else {
                            branchRevisionVersion = latestVersion;
                        }
                        
                        if (branchRevisionVersion == null) {
                            // As on the trunk, a number not yet in the archive comes back as a new
                            // Version so that a check-in can create it.
                            retVersion = new Version(versionNumber); 
                        } else {
                            retVersion = branchRevisionVersion;
                        }
                    }
                    else {
                        retVersion = latestVersion;
                    }
                }
            }
        }
        return retVersion;
    }

    /**
     * Performs add and checkIn. For an existing archive the latest version on the branch must be
     * locked by sUser; the lock is cleared and the text is added as a new revision, at the
     * requested number when it is newer than the latest, or at the next number when it equals the
     * latest. A missing archive is created, on the trunk or as the first revision of a new branch.
     * Text archives are saved here and the source file deleted unless the option asks otherwise;
     * binary archives are saved by putTextForBinaryFile.
     */
    private VersionInfo storePersistedObject(String sSourceFileNameWithPath,
            String sTargetFileNameWithRelativePath,
            String sUser,
            String sOptions,
            String sVersionNumber,
            String sComment,
            String sBranchName,
            boolean binaryMode)
            throws VersionNotLockedException,
            RepositoryVersionLockedException,
            NotLatestVersionException,
            Exception {
        String sTargetFilePath = null;
        String sLog = "";
        // Binary check-ins never read the source as text, so text keeps this single empty line.
        Object[] text = { "" };
        STCArchive stcArchive = null;
        Node node = null;
        File file = null;
        Version requestedVersion = null;
        Version latestVersion = null;
        Version branchVersion = null;
        String lastLocker = null;
        VersionInfo versionInfo = null;
        boolean fBranchOption = false;
        boolean fBranchExists = false;
        String trueBranchName = "";
        
        validateArgument("checkIn", "sourceFileNameWithPath", sSourceFileNameWithPath);
        validateArgument("checkIn", "user", sUser);
                        
        if (sComment != null) {
            sLog = sComment;
        }

        file = new File(sSourceFileNameWithPath);
        if (!file.exists()) {
            throw new FileNotFoundException("source file does not exist : "
            + sSourceFileNameWithPath);
        }
        
        // The source is read before any archive is opened, so an unreadable source fails without
        // touching the archive.
        if (!binaryMode) {
            text = getTextFromFile(sSourceFileNameWithPath);
        }
        if (!MethodArgument.isEmpty(sVersionNumber)) {
            requestedVersion = new Version(sVersionNumber);

        }
        
        if (!MethodArgument.isEmpty(sBranchName) && !sBranchName.equals("HEAD")) {
            trueBranchName = sBranchName;
        }

        sTargetFilePath = getTargetFileName(sTargetFileNameWithRelativePath);
        file = new File(sTargetFilePath);
        if (file.exists()) {

            stcArchive = getSTCArchive(sTargetFileNameWithRelativePath);
            if (stcArchive == null) {
                throw new IllegalArgumentException("Cannot open archive: "
                                                   + sTargetFileNameWithRelativePath);
                
            }
            // fBranchExists separates a branch that already has revisions from one that is only
            // tagged; the latter gets its first revision number below.
            if (!MethodArgument.isEmpty(trueBranchName)) {
                fBranchOption = true;
                branchVersion = getBranchVersion(stcArchive, trueBranchName);
                // the branch is tagged but may have no revisions yet
                if (null != branchVersion && null != stcArchive.getRevisionVersion(branchVersion)) {
                    fBranchExists = true;
                }
            }
            
            // Both versions resolve on the same branch; with no number the requested version
            // equals the latest, which leads to the "store as next" branch below.
            requestedVersion = getVersions(stcArchive, trueBranchName, sVersionNumber, REQUESTED_VERSION);
            latestVersion = getVersions(stcArchive, trueBranchName, sVersionNumber, LATEST_VERSION);
            // A named branch must resolve to something; a null latest here means the branch symbol
            // is absent from this archive.
            if (fBranchOption && null == latestVersion) {
                throw new IllegalArgumentException("Branch: " + trueBranchName
                                                   + " does not exist for "
                                                   + sTargetFileNameWithRelativePath);
            }

            // the latest version must be locked by the checking in user
            if (null != latestVersion) {
                lastLocker = getLocker(stcArchive, latestVersion);
                // Check-in requires a prior lock: an empty locker gives VersionNotLockedException,
                // another user's lock gives RepositoryVersionLockedException.
                if (null == lastLocker || lastLocker.length() == 0) {
                    throw new VersionNotLockedException("Could not check in "
                    + "file: "
                    + sTargetFileNameWithRelativePath
                    + " the latest version: "
                    + latestVersion
                    + " has not been locked.", latestVersion.toString());
                }
                else if (lastLocker.compareTo(sUser) != 0) {
                    throw new RepositoryVersionLockedException("Could not check in "
                    + "file: "
                    + sTargetFileNameWithRelativePath
                    + " the latest version: "
                    + latestVersion
                    + " has been locked by user: "
                    + lastLocker, latestVersion.toString(), lastLocker);
                }
                
                node = stcArchive.getNode(latestVersion);
                // The lock is cleared in memory before the revision is added; it becomes permanent
                // when the archive is saved.
                node.setLocker("");
                    
                if (null == latestVersion) {
                    throw new InvalidVersionNumberException("Could not find latest version. file: "
                                                            + sTargetFileNameWithRelativePath);
                }
            
                // first revision on the branch
                if (!fBranchExists && fBranchOption) {
                    if (null != branchVersion) {
                        // Example: tagged branch 1.2.1 with no revisions yet receives its first
                        // revision as 1.2.1.1.
                        requestedVersion = branchVersion.newBranch(1);
                    }
                    else {
                        requestedVersion = requestedVersion.newBranch(1);
                    }
                }
                
                // Example: latest trunk 1.3 and requested "1.5" (not in the archive, so
                // getVersions returned it as given) stores the text as 1.5; requested "1.2" raises
                // NotLatestVersionException; requested "1.3" or no number stores it as 1.4.
                if (requestedVersion.isGreaterThan(latestVersion)) {
                    
                    if (binaryMode) {
                        Version binaryFileVersion = requestedVersion;
                        if (!requestedVersion.isRevision()) {
                        	binaryFileVersion = requestedVersion.newBranch(1);
                        }
                        stcArchive = putTextForBinaryFile(stcArchive, sSourceFileNameWithPath,
                        		sTargetFileNameWithRelativePath, binaryFileVersion, sUser, sLog);
                        // The revision added for the binary payload is looked up again so the
                        // returned info refers to it.
                        requestedVersion = stcArchive.getRevisionVersion(binaryFileVersion);
                    } else {
                        requestedVersion = stcArchive.addRevision(text, requestedVersion, sLog);
                    }
                    
                } else if (requestedVersion.isLessThan(latestVersion)) {
                    throw new NotLatestVersionException("Could not checkin "
                                                        + "file: "
                                                        + sTargetFileNameWithRelativePath
                                                        + " requested version: "
                                                        + requestedVersion
                                                        + " is older"
                                                        + " than the latest version: "
                                                        + latestVersion,
                                                        latestVersion.toString());
                    
                } else {
                    
                    // same as the latest version: store as the next version
                    if (binaryMode) {
                        stcArchive = putTextForBinaryFile(stcArchive, sSourceFileNameWithPath,
                                sTargetFileNameWithRelativePath, requestedVersion.next(), sUser, sLog);
                        requestedVersion = stcArchive.getRevisionVersion(requestedVersion.next());
                    } else {   
                        requestedVersion = stcArchive.addRevision(text, requestedVersion.next(), sLog);
                    }
                }
            }
        } else {
            
            // A new archive on a branch needs a trunk revision to branch from; it is created with
            // one empty line and marked dead, so the trunk does not show the document.
            Object[] dummyText = { "" };

            // new file on a branch: a dead trunk node plus the branch tag
            if (!MethodArgument.isEmpty(trueBranchName)) {
                stcArchive = new STCArchive(dummyText, sLog);
                if (null == stcArchive) {
                    throw new IllegalArgumentException("Cannot open archive: "
                    + sTargetFileNameWithRelativePath);
                }
                stcArchive.setFileName(sTargetFilePath);
                node = stcArchive.getNode(stcArchive.getRevisionVersion());
                node.setAuthor(sUser);
                node.setState(DEAD_NODE);
                
                // The branch number comes from the caller's version when given, otherwise it is
                // the first branch off the initial trunk revision.
                if (null != requestedVersion) {
                    if (requestedVersion.isBranch()) {
                        branchVersion = requestedVersion.getBranchPoint();
                    } else {
                        branchVersion = requestedVersion.newBranch(1);
                    }
                } else {
                    branchVersion = node.getVersion().newBranch(1);
                }
                
                // The branch symbol is added and saved before the first branch revision exists, so
                // getVersions can find the branch afterwards.
                tag(stcArchive, trueBranchName, "", branchVersion.toString());
                
                if (binaryMode) {
                	stcArchive = putTextForBinaryFile(stcArchive, sSourceFileNameWithPath,
                            sTargetFileNameWithRelativePath, branchVersion.newBranch(1), sUser, sLog);
                	requestedVersion = stcArchive.getRevisionVersion(branchVersion);
                } else {
                	requestedVersion = stcArchive.addRevision(text, branchVersion, sLog);
                }
            } else {
                // With a null archive, putTextForBinaryFile creates the archive itself, moves the
                // source file into the base directory as the payload and saves the archive.
                if (binaryMode) {
                    stcArchive = putTextForBinaryFile(stcArchive, sSourceFileNameWithPath, sTargetFileNameWithRelativePath, requestedVersion, sUser, sLog);
                    requestedVersion = stcArchive.getRevisionVersion();
                } else {
                    
                    // A requested number sets the first revision; otherwise the jrcs default
                    // initial number is used.
                    if (requestedVersion != null) {
                        stcArchive = new STCArchive(text, sLog, requestedVersion);    
                    } else {
                        stcArchive = new STCArchive(text, sLog);
                    }
                    if (null == stcArchive) {
                        throw new IllegalArgumentException(
                            "Cannot open archive: "
                            + sTargetFileNameWithRelativePath);
                    }
                    // A newly built archive has no file name yet; setting it lets save() below
                    // write to the archive path.
                    stcArchive.setFileName(sTargetFilePath);
                    requestedVersion = stcArchive.getRevisionVersion();
                }       
            }
            
        }
        
        
        if (null != requestedVersion) {
            
            // In binary mode putTextForBinaryFile has already set the author and saved, so only
            // text revisions are adjusted here.
            if (!binaryMode) {
                node = stcArchive.getNode(requestedVersion);
                
                if (null == node) {
                    throw new InvalidVersionNumberException();
                }
                node.setAuthor(sUser);
            }
             
            versionInfo = getNewVersionInfo(stcArchive, requestedVersion.toString());

        }
        else {
            // A null number asks getNewVersionInfo for the latest trunk revision.
            versionInfo = getNewVersionInfo(stcArchive, null);
        }

        // Only text check-ins are saved here; binary archives were saved by putTextForBinaryFile,
        // and their source was copied or moved there instead of deleted.
        if (stcArchive != null && !binaryMode) {
            stcArchive.save();
            
            // The source file is deleted after a successful save unless the options contain
            // NO_DELETE_AFTER_CHECKIN.
            if (sOptions == null || sOptions.indexOf(NO_DELETE_AFTER_CHECKIN) == -1) {
                delete(sSourceFileNameWithPath);
            }                
        }
        return versionInfo;
    }

    /**
     * Adds the symbol sTag to the version resolved from the branch and number and saves the
     * archive. When a branch is named it must resolve ("HEAD" means the trunk head), have at least
     * one revision and differ from the tag name. Tagging the same version again is a no-op; the
     * same tag on another version raises RepositoryDuplicateTagException.
     */
    private void tag(STCArchive stcArchive,
                     String sTag,
                     String sBranchName,
                     String sVersionNumber)
    throws RepositoryDuplicateTagException, IOException {
        Map tags = null;
        Version symbolVersion = null;
        Version branchVersion = null;
        Version requestedVersion = null;

        if (!MethodArgument.isEmpty(sBranchName)) {
            // For a non-empty name this reduces to "not HEAD": a branch symbol is looked up, while
            // "HEAD" uses the trunk head.
            if (!MethodArgument.isEmpty(sBranchName) 
                && !(MethodArgument.isEmpty(sBranchName) || sBranchName.equals("HEAD")) 
                ) {
                branchVersion = getBranchVersion(stcArchive, sBranchName);
            }
            else {
                branchVersion = stcArchive.getRevisionVersion();
            }
            
            if (null == branchVersion) {
                throw new IllegalArgumentException("Branch: "
                + sBranchName
                + " does not exist.");
            }
            
            if (null == stcArchive.getRevisionVersion(branchVersion)) {
                throw new IllegalArgumentException("Could not tag on branch: "
                + sBranchName
                + ", no revisions exist on this"
                + " branch.");
            }
            
            if (sTag.equals(sBranchName)) {
                throw new IllegalArgumentException("Could not tag on branch: "
                + sBranchName
                + ", with tag: "
                + sTag
                + ".");
            }
        }
        
        // With a branch and no number this is the newest revision on that branch; with neither it
        // is the trunk head.
        requestedVersion = getVersions(stcArchive, sBranchName, sVersionNumber, REQUESTED_VERSION);
        if (null == requestedVersion) {
            throw new IllegalArgumentException(
                "Could not tag version: "
                + sVersionNumber
                + " does not exist on"
                + " branch :"
                + sBranchName);
        }
             
        boolean bHasTag = false;
        tags = stcArchive.getTags();
        // Re-tagging the version that already carries the tag leaves the archive unsaved and
        // unchanged.
        if (tags.containsKey(sTag)) {
            bHasTag = true;
            symbolVersion = (Version) tags.get(sTag);
            if (!requestedVersion.equals(symbolVersion)) {
                throw new RepositoryDuplicateTagException(
                    "Tag: "
                    + sTag
                    + " already exists for version: "
                    + requestedVersion.toString(),
                    requestedVersion.toString());
            }
        }
        
        if (!bHasTag) {
            stcArchive.addSymbol(sTag, requestedVersion);
            stcArchive.save();
        }
    }

    /**
     * Rejects only null; an empty string passes and is handled, if at all, by the caller.
     */
    private void validateArgument(String sMethodName,
                                  String sIdentifierName,
                                  String sString)
    throws IllegalArgumentException {

        if (sString == null) {
            String sException =
                "VCWrapperImpl, "
                + sMethodName
                + ", Missing String Argument ["
                + sIdentifierName
                + "] cannot be null.";
            throw new IllegalArgumentException(sException);
        }
    }

    /**
     * Writes the lines as UTF-8 to the file, replacing its contents, joined by the same separator
     * rules as fillBuffer: repository objects get "\n" between and after lines, other text gets
     * the platform separator only between lines.
     */
    private void writeTextToFile(Object[] text,
                                 String value,
                                 boolean fRepositoryObject)
    throws IOException {
        File file = null;
        OutputStream fos = null;
        Writer out = null;

        try {
            if (text == null) {
                throw new IllegalArgumentException("text cannot be null");
            }
            validateArgument("writeTextToFile", "filename", value);
            file = new File(value);
            //written as UTF-8
            fos = new BufferedOutputStream(new FileOutputStream(file));
            out = new OutputStreamWriter(fos, "UTF-8");
            for (int i = 0; i < text.length; i++) {
                out.write(text[i].toString());
                if (i + 1 < text.length) {
                    if (fRepositoryObject) {
                    	out.write(UNIX_NEW_LINE);
                    } else if (File.separator.compareTo("\\") == 0) {
                        out.write(WINDOWS_NEW_LINE);
                    } else {
                        out.write(UNIX_NEW_LINE);
                    }
                }
            }
            if (fRepositoryObject) {
            	out.write(UNIX_NEW_LINE);
            }
        } finally {
            // Closing the writer also closes the buffered and file streams beneath it; a failure
            // before the writer exists leaves no stream to close.
            if (null != out) {
                out.flush();
                out.close();
            }
        }
    }

    /** 
     * This method examines all files under the location baseDirectory.  
     * @param   filetype, indexLoader
     */

    public void collectIndexInfo(String filetype, RepositoryIndexLoader indexLoader) throws RepositoryServerException {
        collectIndexInfo(null, filetype, indexLoader);
    }

    /** 
     * This method examines all files under the location baseDirectory + / + path.  
     * This will collect data from subdirectories. 
     * @param   path, filetype, indexLoader
     */
    public void collectIndexInfo(String path, String filetype, RepositoryIndexLoader indexLoader) throws RepositoryServerException {
        File baseDir = null;
        String finalPath = null;
        String subDirPath = null;
        File[] fileList = null;
        String exceptionString = "VCWrapperImpl (CollectIndexInfo) Could not CollectIndexInfo.";
        String fileName = null;
        StringBuffer buffer = null;
        String targetPath = null;

        finalPath = this.baseDirectory;
        if (null != path) {
            finalPath += (File.separator + path);
        }
        
        // The directory is checked against the base before it is opened, so a path with ".."
        // cannot leave the base.
        checkInsideBaseDirectory(finalPath);
        baseDir = new File(finalPath);
        if (!baseDir.exists()) {
            throw new IllegalArgumentException(exceptionString
                                               + " Directory ["
                                               + path
                                               + "] does not exist.");
        }

        if (!baseDir.isDirectory()) {
            throw new IllegalArgumentException(exceptionString
                                               + " Directory ["
                                               + path
                                               + "] is not a valid directory.");
        }

        if (null == indexLoader) {
            throw new IllegalArgumentException(exceptionString
                                               + " IndexLoader"
                                               + " is null.");
        }

        fileList = baseDir.listFiles();
        try {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isFile()) {
                    fileName = fileList[i].getName();
                    // The filetype must occur after the first character, e.g. ".xml" matches
                    // "a.xml,v" (index 1) but not ".xml,v" (index 0).
                    if (fileName.indexOf(filetype) > 0) {
                        if (fileName.endsWith(SUFFIX)) {
                            fileName = fileName.substring(0, fileName.length() - SUFFIX.length());
                        }
                        if (path != null) {
                            targetPath = path + File.separator + fileName;
                        } else {
                            targetPath = fileName;
                        }

                        buffer = new StringBuffer();
                        // Reads the trunk head without a lock and as a repository object, so the
                        // buffer ends with "\n" and every line is separated by "\n".
                        this.retrievePersistedObject(buffer, targetPath, DEFAULT_USER, null, null, false, true, null, null, false);
                        indexLoader.loadIndexInfo(targetPath, buffer);
                    }
                }
                else if (fileList[i].isDirectory()) {
                    if (path != null) {
                        subDirPath = path + File.separator + fileList[i].getName();
                    } else {
                        subDirPath = fileList[i].getName();
                    }
                    collectIndexInfo(subDirPath, filetype, indexLoader);
                }
            }
        }
        catch (NotLatestVersionException nlve) {
        }
        catch (RepositoryVersionLockedException rvle) {
        }
        catch (Exception e) {
            RepositoryServerException ex = new RepositoryServerException("Could not collectIndexInfo"
                                                                 + ":\n "
                                                                 + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
    }

    /** 
      * Returns a collection of fileNames for the given directory pattern
      * where directory pattern is the directory that contains all the files
      * and the fileNameEndsWith is the pattern used for get the files names.
      * For example aRelativeDirectoryName could be JMS and fileNameEndsWith be I.
      * The fileNameEndsWith could be JMSI, I, or IJMSI 
      * @param   aRelativeDirectoryName, fileNameEndsWith
      * @return  Collection 
      */
    public Collection getFileNames(String aRelativeDirectoryName, String aFileEndsWith) throws RepositoryServerException {
        Collection returnFileNames = null;
        String fileNameEndsWith = null;
        File baseDir = null;
        String exceptionString = "VCWrapperImpl (getFileNames) Could not get file names.";

        try {
            /** 
             * Add SUFFIX to  fileNameEndsWith
             */
            fileNameEndsWith = aFileEndsWith + SUFFIX;
            baseDir = new File(this.baseDirectory, aRelativeDirectoryName);
            // The directory is checked against the base before listing, so "../other" raises
            // IllegalArgumentException, which is then wrapped.
            checkInsideBaseDirectory(baseDir.getPath());
            returnFileNames = FileUtil.getFileNames(baseDir, fileNameEndsWith, exceptionString);
        }
        catch (Exception e) {
            RepositoryServerException ex = new RepositoryServerException(exceptionString + 
                                                                 ":\n "
                                                                 + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
        return returnFileNames;
    }


    /**
     * Adds sTag at an already resolved version. Re-tagging the same version is a no-op, the tag on
     * a different version raises IllegalArgumentException, and fOnlyTag true leaves saving to the
     * caller.
     */
    private void tag(STCArchive stcArchive,
                     String sTag,
                     Version version,
                     boolean fOnlyTag)
    throws RepositoryServerException, IOException {
        Map tags = null;
        Version symbolVersion = null;
        String sFileWithPath = null;

        tags = stcArchive.getTags();
        sFileWithPath = stcArchive.getFileName();

        boolean bHasTag = false;
        if (tags.containsKey(sTag)) {
            bHasTag = true;
            symbolVersion = (Version) tags.get(sTag);
            if (!version.equals(symbolVersion)) {
                throw new IllegalArgumentException("Tag already exists for version "
                                                   + version.toString());
            }
        }
        if (!bHasTag) {
            stcArchive.addSymbol(sTag, version);
            if (!fOnlyTag) {
                stcArchive.save(sFileWithPath);
            }
        }
    }

    /**
     * Resolves a binary revision to its payload: the revision's first line names a file under the
     * base directory, whose lines are returned; an empty first line returns the revision text
     * unchanged.
     */
    private Object[] getTextForBinaryFile(STCArchive archive, Version requestedVersion)
    throws InvalidFileFormatException, PatchFailedException, IOException {
        Object[] text = null;
        String fileName = null;
        
        text = archive.getRevision(requestedVersion);
        if (null != text && ((String) text[0]).length() > 0) {
            fileName = (String) text[0];
            text = getTextFromFile(this.getBaseDirectory() + "/" + fileName);
        }
        return text;
    }

    /**
     * Stores a binary payload and records its file name as the revision text. With an existing
     * archive the source is copied to "<relative name>.<version>" under the base and added as a
     * revision at latestVersion. With a null archive a new archive is created and the source file
     * is moved there instead. The archive is saved to the target path either way and returned.
     */
    private STCArchive putTextForBinaryFile(STCArchive aArchive, 
            String sourceFileNameWithPath,
            String remoteFileNameWithRelativePath, 
        	Version latestVersion, 
            String sUser, 
            String sLog) throws Exception {
        Object[] fileText = { "" };
        String fullPath = null;
        File file = null;
        Node node = null;
        Version version = null;
        STCArchive archive = null;
        String sTargetFilePath = null;
        String log = "";
        
        if (!MethodArgument.isEmpty(sLog)) {
            log = sLog;
        }
        
        sTargetFilePath = getTargetFileName(remoteFileNameWithRelativePath);
        
        if (null != aArchive) {
            archive = aArchive;
            // Example: relative name "docs/img.png" and version 1.3 give payload
            // "docs/img.png.1.3", stored at base/docs/img.png.1.3.
            fileText[0] = remoteFileNameWithRelativePath + "." + latestVersion.toString();
            fullPath = this.getBaseDirectory() + File.separator + fileText[0].toString();
            
            file = new File(sourceFileNameWithPath);
            if (file.exists()) {
                FileUtil.copyFile(file.getPath(), fullPath);
            }
            
            archive.addRevision(fileText, latestVersion, log);
            // The author is set on the node returned by getRevisionVersion() after the addition.
            version = archive.getRevisionVersion();
                                    
            node = archive.getNode(version);
            if (null == node) {
                throw new InvalidVersionNumberException("Version number not valid : " + latestVersion);
            }
            node.setAuthor(sUser);
            archive.save(sTargetFilePath);
        } else {
            if (null == latestVersion) {
                // A new archive without a requested number names its payload after version 1.1.
                version = new Version("1.1");
            }
            else {
                version = latestVersion;
            }
            
            fullPath = this.getBaseDirectory() + File.separator + remoteFileNameWithRelativePath + "." + version.toString();
            fileText[0] = remoteFileNameWithRelativePath + "." + version.toString();
            file = new File(sourceFileNameWithPath);
            if (file.exists()) {
                // renameTo moves the source into the base directory, so the caller's source file
                // no longer exists afterwards.
                file.renameTo(new File(fullPath));
            }
            
            // The archive is built from latestVersion, which may be null; the node lookup below
            // then uses the 1.1 name chosen above.
            archive = new STCArchive(fileText, "", latestVersion);
            if (null == archive) {
                throw new IllegalArgumentException("Cannot open archive: " + remoteFileNameWithRelativePath);
            }
            
            node = archive.getNode(version);
            if (null != node) {
                node.setAuthor(sUser);
                node.setLog(log);
                
                // keep the archive's file name for binary files
                archive.setFileName(sTargetFilePath);
            }
            archive.save(sTargetFilePath);
        }
        return archive;
    }


    /**
     * Copies through a temporary file created in the destination directory and then renames it
     * onto the destination, so the rename stays within one directory. An existing destination is
     * deleted when overWrite is true and is an error otherwise.
     */
    protected void copyFile(String from, String to, boolean overWrite)
    throws IOException, RepositoryServerException {
        String path = ".";
        File tmpFile = null;
        File toFile = null;
        FileInputStream in = null;
        FileOutputStream out = null;
        int slashPos = -1;
        File dir = null;
        toFile = new File(to);

        if (toFile.exists()) {
            if (overWrite) {
                toFile.delete();
                if (toFile.exists()) {
                    throw new RepositoryServerException("Could not delete destination file: "
                                                 + toFile.getAbsolutePath());
                }
            }
            else {
                throw new RepositoryServerException("File already exist: "
                                                 + toFile.getAbsolutePath());
            }
        }
        // Both separators are accepted when finding the directory, e.g. "/repo/out/a.bin" gives
        // "/repo/out"; a name without a separator uses the current directory ".".
        slashPos = Math.max(to.lastIndexOf("/"), to.lastIndexOf("\\"));
        if (slashPos >= 0) {
            path = to.substring(0, slashPos);
        }

        dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }

        // copy into a temporary file in the target directory, then rename it
        tmpFile = File.createTempFile("forCopy", ".tmp", dir);

        try {
            // Separators of the other platform are replaced by the local separator, e.g. on
            // Windows "a/b" becomes "a\b".
            from = from.replace(File.separatorChar == '\\' ? '/' : '\\', File.separatorChar);
            in = new FileInputStream(from);
            out = new FileOutputStream(tmpFile);

            FileChannel cin = in.getChannel();
            FileChannel cout = out.getChannel();
            
            // transferTo is called once for the whole size of the source.
            cin.transferTo(0, cin.size(), cout);
        }
        catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception ex) {
                // do nothing
            }
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ex) {
                // do nothing
            }
            tmpFile.delete();            
            throw new RepositoryServerException("Copy file failed. from: " + from + " to: " + to + " "
                                                + ":\n "
                                                + ExceptionUtil.getAllAsString(e), e);
       }
       finally {
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (Exception ex) {
                // do nothing
            }
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (Exception ex) {
                // do nothing
            }
       }  
        try {
            tmpFile.renameTo(toFile);
        }catch(Exception e){
            try {
                tmpFile.delete();
            }catch(Exception ex){
                // do nothing
            }
            throw new RepositoryServerException("Rename failed. "
                                + "file: " + tmpFile
                                + " new name : " + toFile.getName()
                                + " :\n " + ExceptionUtil.getAllAsString(e), e);
        }
        finally {
            //remove the tmp file if it is still there
            tmpFile.delete();
        }
    }

    //returns the first tag mapped to the given version, or null.
	private String getBranchName(STCArchive archive, Version version) {
	    String branchName = null;
	    
	    Map map = archive.getTags();
        Iterator keyIterator = map.keySet().iterator();
        while (keyIterator.hasNext()) {
	        String key = (String) keyIterator.next();
	        Version keyVersion = (Version) map.get(key);
	        if (keyVersion.compareVersions(version) == 0) {
	            branchName = key;
	            break;
	        }
	    }
	    
	    return branchName;
	}
	
	/**
     * This function does the exact thing for tag did, only changed a little on the
     * return parameter - Version info.
     *
     * @param vcArguments contain all the arguments for the service.
     */
    public VersionInfo createTag(VCArgument vcArguments)
        throws RepositoryDuplicateTagException, RepositoryServerException {
	    VersionInfo versionInfo = null;
	    
        String sFileNameWithPath = null;
        String sTag = null;
        String sVersionNumber = null;
        String sBranchName = null;
        
        sFileNameWithPath = vcArguments.getTargetFileNameWithRelativePath();
        sTag = vcArguments.getTag();
	    sVersionNumber = vcArguments.getVersionNumber();
        sBranchName = vcArguments.getBranch();
        validateArgument("tag", "tag", sTag);
        try {
            // The target file name is not validated here; a null name is rejected by the string
            // tag overload and comes back wrapped.
            tag(sFileNameWithPath, sTag, sBranchName, sVersionNumber);
            versionInfo = getNewVersionInfo(sFileNameWithPath, sVersionNumber);
        }
        catch (RepositoryDuplicateTagException rdte) {
            throw (rdte);
        }
        catch (Exception e) {
            RepositoryServerException ex =
                new RepositoryServerException("Could not tag "
                + sFileNameWithPath
                + " :\n "
                + ExceptionUtil.getAllAsString(e));
            ex.setServerError();
            ex.getServerError().setExceptionInfo(e);
            throw ex;
        }
	    return versionInfo;
	}    

}
