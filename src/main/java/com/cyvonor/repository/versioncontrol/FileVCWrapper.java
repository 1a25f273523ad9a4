package com.cyvonor.repository.versioncontrol;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryVersionLockedException;

import java.util.Collection;

/**
  * Provide a wrapper for file-based version control tools, such as
  * PVCS or CVS, Cleartree, Continuity, ...
  */
public interface FileVCWrapper
{
    /* cvs Identifier */
    static final String RCS_ID =
        "$Id: FileVCWrapper.java,v 1.5 2006/08/01 01:12:02 bjones Exp $";

    /** 
     * In checkout-related methods, if LOCK is true a locked copy is 
     * checked out, of false an unlocked copy is checked out.  
     * In most cases you want to lock the file to prevent simultaneous
     * edits by different people.  However, in Read mode you can lock
     * the file without obtaining a copy.
     */
    static final boolean LOCK = true; /* lock the object after a checkout */
    /**
     * This is the file type name for binary code files. Callers compare it as a literal string, so
     * the value must not change while stored files carry it.
     */
    static final String  STC_BINARY_FILE = "STCBINARY"; /* binary Code file type */

    /**
     * Get information about the current version of a file in the repository
     *
     * @param fileNameWithRelativePath filename to check with the version
     * manager
     * @return version the VersionInfo that contains information about current
     * version
     * @exception RepositoryServerException if something went wrong
     * @see #getHistory
     * @see #checkInFile
     */
    VersionInfo getVersion(String fileNameWithRelativePath) throws RepositoryServerException;

    /**
     * Get a list of all previous versions and their information in the VC
     * repository.  The version list returned is ordered from earlier
     * versions to later versions, with the current version always being
     * last.
     *
     * @param fileNameWithRelativePath the file name to get the history from
     * @return versions - the Collection VersionInfo objects, 
     *   ordered from earliest to latest
     * @exception RepositoryServerException if something went wrong
     * @see #getVersion
     */
    Collection getHistory(String fileNameWithRelativePath) throws RepositoryServerException;

    /**
     * Checks in a file to the repository
     *
     * @param fileNameWithRelativePath file name to check in
     * @param comment to go along with the check-in
     * @return vi new VersionInfo object
     * @exception RepositoryVersionLockedException if previous version is not checked out
     * @exception RepositoryServerException if something else went wrong
     */
    VersionInfo checkInFile(String fileNameWithRelativePath, String comment)
	  throws RepositoryVersionLockedException, RepositoryServerException;

    /**
     * Get the file name where a version resides in the repository.
     * Unless you are absolutely certain that the file will remain available
     * (and won't be modified) for the duration of its usage, consider making
     * a copy of the file before using it.
     * For example, when using a CM file, you might put the contents of
     * the file into a String object; but try not to save the file name
     * as a persistent state because CM files are often checked out and
     * checked in frequently.
     *
     * @param fileNameWithRelativePath file name to get from repository
     * @param versionNumber if null gets current version
     * @return fileName returns file name of the default version of the file
     * @exception RepositoryVersionLockedException if file is locked
     * @exception RepositoryServerException if something else went wrong
     */
    String getLocation(String fileNameWithRelativePath, String versionNumber)
         throws RepositoryVersionLockedException, RepositoryServerException;


    /**
     * Calls getLocation to get the repository filename where a particular
     * version resides in the repository.  Because this function is solely
     * used for PUTs, it ensures that the version number being requested
     * is not older than the current version.  This is accomplished by
     * locking the file immediately.  (This avoids the possibility of
     * a tricky race condition where someone checks in a new version
     * between the initial getLocation and a subsequent unlock followed by
     * a putLocation.)
     *
     * Unless you are absolutely certain that the file will remain available
     * (and won't be modified) for the duration of its usage, consider making
     * a copy of the file before using it.
     * For example, when using a CM file, you might put the contents of
     * the file into a temp file; but try not to save the file name as
     * a persistent state because CM files are often checked out and
     * checked in frequently.
     *
     * @param fileNameWithRelativePath file relative name to get from repository
     * @param versionNumber the version number of the file to put back,
     *    or null for current version
     * @return fileName the filename where the version resides
     * @exception RepositoryVersionLockedException if file is locked
     * @exception RepositoryServerException if something else went wrong 
     */
    String getPutLocation(String fileNameWithRelativePath, String versionNumber)
         throws RepositoryVersionLockedException, RepositoryServerException;


    /**
     * Gets all filenames in the base directory, relative to base directory.
     *
     * @return fileNames the filenames of all files in base directory
     * @exception RepositoryServerException if something went wrong
     */
    Collection getFileNames() throws RepositoryServerException;

    /**
     * Gets all filenames in the given directory, relative to base directory.
     *
     * @param dir the directory in which to find file names
     * @return fileNames the filenames of all files in the given directory
     * @exception RepositoryServerException if something went wrong
     */
    Collection getFileNames(String dir) throws RepositoryServerException;

}
