/*
 * Declares the operations a repository client uses to manage remote files and directories: listing
 * directory and file names, copying files between a local path and a repository path, deleting,
 * existence checks, history and stream access. Methods that move file content return a
 * VersionInfo, and failures are reported as RepositoryException; only refreshAll and getBaseDir
 * declare no checked exception.
 */
package com.cyvonor.repository.file;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.util.Collection;

/**
 * Interface definition for file/directory management utilities (i.e. WebDAV).
 *
 *
 */
public interface FileManager {
	/**
	 * Interface constants are inherited by every implementer; DAVFileManager declares its own
	 * RCS_ID, which hides this one when read through that class.
	 */
	public static final String RCS_ID = 
		"$Id: FileManager.java,v 1.22 2006/05/02 23:00:57 lgao Exp $";
	
	public Collection getDirectories() throws RepositoryException;
	public Collection getDirectories(String pPath) throws RepositoryException;
	public VersionInfo getFile(String pSourcePath, String pTargetPath) throws RepositoryException;
	public Collection getFileNames() throws RepositoryException;
	public Collection getFileNames(String pPath) throws RepositoryException;
	public VersionInfo getFileOverwrite(String pSourcePath, String pTargetPath) throws RepositoryException;
	public void createDirectory(String pPath) throws RepositoryException;
	public void deleteDirectory(String pPath) throws RepositoryException;
	public void deleteFile(String pPath) throws RepositoryException;
	public boolean exists(String pPath) throws RepositoryException;
	public VersionInfo putFile(String pSourcePath, String pTargetPath) throws RepositoryException;
	public VersionInfo putFileOverwrite(String pSourcePath, String pTargetPath) throws RepositoryException;
	public Collection getHistory(String pPath) throws RepositoryException;
	public ReadStream getReadStream(String pPath) throws RepositoryException;
	public ReadStream[] listFiles(String pPath) throws RepositoryException;
	public void refreshAll();
	public VersionInfo moveFileOverwrite(String pSourcePath, String pTargetPath) throws RepositoryException;
    public String getBaseDir();
}
