/*
 * Declares the operations on a user's working area of version-controlled files: adding, checking
 * out for read or write, checking in, unlocking, deleting, and reading version info, history and
 * file lists. Most file calls name a file by a directory and an fqn string, and check-in and both
 * check-outs also have a form taking a single VCArgument.
 */
package com.cyvonor.repository.workspace;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VCWrapper;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.NotLatestVersionException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryDuplicateTagException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryVersionLockedException;
import com.cyvonor.repository.versioncontrol.impl.VersionNotLockedException;
import com.cyvonor.repository.workspace.impl.WorkspaceFileExistsException;

import java.util.Collection;
import java.util.Map;

public interface Workspace {
    public static final String RCS_ID = "$Id: Workspace.java,v 1.16 2005/07/22 17:45:36 ciagent Exp $";

	public String getWorkspacePath(String fqn);

	/**
	 * Callers must handle WorkspaceFileExistsException, which is declared for a file that is
	 * already present.
	 */
	public void addFileToWorkspace(String fileDir, String fqn)
        throws RepositoryServerException, WorkspaceFileExistsException;

	/**
	 * Besides the server error, check-in can fail over lock state, a duplicate tag or a stale
	 * version, as its declared exceptions show, so callers must handle each one.
	 */
	public VersionInfo checkInFile(String fileDir, String fqn)
        throws RepositoryServerException, VersionNotLockedException,
               RepositoryVersionLockedException, NotLatestVersionException, 
			   RepositoryDuplicateTagException;
        
    /**
     * Declared without the public modifier, yet it is public like every interface method.
     */
    VersionInfo checkInFile(VCArgument arg) throws RepositoryServerException, VersionNotLockedException,
    												RepositoryVersionLockedException, NotLatestVersionException, 
    												RepositoryDuplicateTagException;

	public void clearWorkspace(String string,String checkedOutFile) throws RepositoryServerException;

	/**
	 * Unlike the other operations, it declares no checked exception, and the returned Map is raw,
	 * so callers must know its key and value types.
	 */
	public Map checkIn(String fileDir);

	public VersionInfo checkOutFileForRead(String fileDir, String fqn)
        throws RepositoryServerException;
        
    VersionInfo checkOutFileForRead(VCArgument arg) throws RepositoryServerException;

	public VersionInfo checkOutFileForWrite(String fileDir,String fqn)
        throws RepositoryServerException, NotLatestVersionException, 
        RepositoryVersionLockedException;

    VersionInfo checkOutFileForWrite(VCArgument arg) throws RepositoryServerException, NotLatestVersionException,
															RepositoryVersionLockedException;

	public VersionInfo getFileVersionInfo(String fileDir, String fqn)
        throws RepositoryServerException;

	public Collection getFileHistory(String fileDir, String fqn)
        throws RepositoryServerException;

	public void setFileModified(String fileDir, String fqn) throws RepositoryServerException;

	public VCWrapper getVCWrapper();

    public String getPath(String fqn);

    /**
     * The flag chooses whether the removal also reaches the repository.
     */
    public void deleteFileFromWorkspace(String fileDir, String fqn,
        boolean deleteFromRepository)
        throws RepositoryServerException;

    public boolean isFileInWorkspace (String fileDir, String fqn);

    public Collection getAllCheckedOutObjects(VCArgument arg) throws RepositoryServerException;

	public void unlock (VCArgument arg) throws RepositoryServerException;

	public Collection getAllNewObjects (VCArgument arg) throws RepositoryServerException;

	/**
	 * Declares plain Exception, so callers must catch the general type.
	 */
	public void removeNewObjectFromWorkspace (String fileDir, String fqn) throws Exception;

	Collection getFileNames(String rootPath, String subPath, String id) throws RepositoryServerException;
}
