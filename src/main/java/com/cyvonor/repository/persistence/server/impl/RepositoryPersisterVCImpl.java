/*
 * Stores repository objects as files under a base directory and routes each create, read, update,
 * delete, history, tag and unlock request through a per-user workspace and a version control
 * wrapper that the workspace supplies. Every request arrives as a RequestResponseInfo whose
 * VCArgument names the user and the version, tag, check-in and check-out options; results go back
 * into that same object as data bytes, version info, header properties or a server error. Before
 * any version control call, getSourceFileNameWithRelativePath is run to load the object's names
 * into the VCArgument and to compute the user's workspace path. File paths are then resolved
 * against the base directory and rejected if they leave it. Most operations catch their own
 * failures and record an error code on the request, while label, unlock and getFileNames throw
 * instead.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.server.RepositoryPersister;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.LoggerUtil;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VCWrapper;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.NotLatestVersionException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryDuplicateTagException;
import com.cyvonor.repository.versioncontrol.impl.RepositoryVersionLockedException;
import com.cyvonor.repository.versioncontrol.impl.VersionNotLockedException;
import com.cyvonor.repository.workspace.Workspace;
import com.cyvonor.repository.workspace.impl.WorkspaceFileExistsException;
import com.cyvonor.repository.workspace.impl.WorkspaceImpl;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  Persists repository objects through the user workspace and version control.
 */
public final class RepositoryPersisterVCImpl implements RepositoryPersister {

    static final String RCS_ID = "$Id: RepositoryPersisterVCImpl.java,v 1.33 2005/07/22 17:45:35 devuser Exp $";

    /**
     * Starts empty and is replaced once by the constructor; every file path is resolved relative
     * to this directory.
     */
    private String mBaseDirectoryName = "";
    /**
     * Prefix for messages of exceptions wrapped by label and unlock, which append the method name
     * and a closing parenthesis, giving for example "RepositoryPersisterVCImpl (label) Unable to
     * lable" followed by the object name.
     */
    private String mMsgHeader = "RepositoryPersisterVCImpl (";
    /**
     * Taken from the workspace in the constructor, so workspace operations and direct version
     * control calls work on the same wrapper.
     */
    private VCWrapper mVcWrapper = null;

    private Workspace mWorkspace = null;

    /**
     * Static and shared by all instances; messages go to the logger registered under
     * RepositoryControllerServerImpl's class name.
     */
    private static Logger logger = Logger.getLogger(RepositoryControllerServerImpl.class.getName());

    /**
     *  Constructor for the RepositoryPersisterVCImpl object
     *
     * @param  baseDirectoryName  base directory, created if missing
     * @exception  RepositoryServerException  when the argument is invalid or the workspace cannot be set up
     */
    public RepositoryPersisterVCImpl(String baseDirectoryName) throws RepositoryServerException {
        File baseDirFile = null;
        long startTime = System.currentTimeMillis();

        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "<init>");
        }

        // Rejects an unusable directory name before anything is created on disk.
        MethodArgument.validateStringArgument(baseDirectoryName);

        mBaseDirectoryName = baseDirectoryName;
        baseDirFile = new File(mBaseDirectoryName);
        // Missing directories, parents included, are created so the workspace can be set up inside
        // them.
        if (!baseDirFile.exists()) {
            baseDirFile.mkdirs();
        }

        mWorkspace = new WorkspaceImpl(mBaseDirectoryName);
        // Must follow workspace construction, because the wrapper is obtained from it.
        mVcWrapper = mWorkspace.getVCWrapper();
        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.write(File, byte[])", startTime, System
                    .currentTimeMillis());
        }
    }

    /**
     *  Parses the object header into the request's info map, reading either the
     *  workspace copy or the version controlled copy.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     */
    public void addIntrinsicProperties(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        long startTime = System.currentTimeMillis();

        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "addIntrinsicProperties");
        }

        VersionInfo versionInfo = null;
        byte[] dataBytes = null;
        StringBuffer sb = null;
        VCArgument vcArgument = null;
        Map intrinsicPropMap = null;
        RepositoryServerError serverError = null;

        try {
            vcArgument = requestResponseInfo.getVCArgument();
            intrinsicPropMap = requestResponseInfo.getInfoAsMap();

            // Called before any version control use because it also fills the VCArgument with the
            // object's source and target names and marks it as a repository object.
            String sourceFileWithRelativePath = this.getSourceFileNameWithRelativePath(fileNameWithRelativePath,
                    vcArgument);
            // An unversioned object can only come from the user's workspace; if it is not there,
            // sb stays null and the RS001 error below is set.
            if (!mVcWrapper.isVersionedFile(fileNameWithRelativePath)) {
                if (mWorkspace.isFileInWorkspace(vcArgument.getUser(), fileNameWithRelativePath)) {
                    File file = this.getFileInBaseDirectory(sourceFileWithRelativePath);
                    // read returns null for a missing file, in which case the String constructor
                    // throws and the generic handler records RS001.
                    dataBytes = read(file);
                    sb = new StringBuffer(new String(dataBytes, "UTF-8"));
                }
            } else {
                // A non-null result means the workspace already holds a copy matching the request,
                // so the local file is read instead of checking out.
                versionInfo = getVersionInfoFromWorkspace(fileNameWithRelativePath, vcArgument);
                if (versionInfo != null) {
                    File file = this.getFileInBaseDirectory(sourceFileWithRelativePath);
                    dataBytes = read(file);
                    sb = new StringBuffer(new String(dataBytes, "UTF-8"));
                } else {
                    sb = new StringBuffer();
                    // checkOutForRead writes the content into this buffer, which is then parsed
                    // like the file text.
                    vcArgument.setOutputBuffer(sb);
                    versionInfo = mVcWrapper.checkOutForRead(vcArgument);
                }
            }

            // An empty or null header source yields RS001 without an exception; version info is
            // stored only when parsing happens.
            if (sb != null && sb.length() > 0) {
                RepositoryObjectHeaderParser.parseHeader(sb, intrinsicPropMap);
                requestResponseInfo.setVersionInfo(versionInfo);
                sb = null;
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RS001", null);
            }
        } catch (RepositoryServerException e) {
            // A server error already built by a lower layer is kept and extended with the
            // request's name, OID and class alias; otherwise a new one is created with the
            // exception attached.
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RS001");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RS001", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.addIntrinsicProperties", e);
        } catch (Exception e) {
            this.setServerErrorInfo(requestResponseInfo, "RS001", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.addIntrinsicProperties", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.addIntrinsicProperties", startTime, System
                    .currentTimeMillis());
        }
    }

    /**
     *  Writes a new object into the user's workspace and checks it in if requested.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     */
    public void create(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "create");
        }

        File baseDirFile = null;
        File file = null;
        byte[] dataBytes = null;
        VCArgument vcArgument = null;
        RepositoryServerError serverError = null;

        try {
            dataBytes = requestResponseInfo.getData();
            vcArgument = requestResponseInfo.getVCArgument();

            String sourceFileWithRelativePath = this.getSourceFileNameWithRelativePath(fileNameWithRelativePath,
                    vcArgument);

            // Resolving through getFileInBaseDirectory throws IOException for paths that escape
            // the base directory, which is reported as RS002.
            baseDirFile = this.getFileInBaseDirectory(sourceFileWithRelativePath);
            // Creates the parent directories and an empty file so the object exists even when no
            // data is supplied.
            if (!baseDirFile.exists()) {
                if (baseDirFile.getParentFile() != null) {
                    baseDirFile.getParentFile().mkdirs();
                }
                baseDirFile.createNewFile();
            }

            file = this.getFileInBaseDirectory(sourceFileWithRelativePath);
            // Only a request carrying data writes the file and registers it in the user's
            // workspace; with null data the empty file is left unregistered.
            if (dataBytes != null) {
                this.write(file, dataBytes);
                mWorkspace.addFileToWorkspace(vcArgument.getUser(), fileNameWithRelativePath);
            }

            // Check-in runs even if no data was written, using whatever the workspace holds for
            // this argument.
            if (vcArgument.isCheckIn()) {
                VersionInfo versionInfo = mWorkspace.checkInFile(vcArgument);
                requestResponseInfo.setVersionInfo(versionInfo);
            }
        } catch (WorkspaceFileExistsException e) {
            this.setServerErrorInfo(requestResponseInfo, "WS001", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.create", e);
        } catch (RepositoryServerException e) {
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RS002");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RS002", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.create", e);
        } catch (Exception e) {
            serverError = this.setServerErrorInfo(requestResponseInfo, "RS002", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.create", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.create", startTime, System.currentTimeMillis());
        }
    }

    /**
     *  Overwrites the workspace copy of an object and checks it in if requested.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     */
    public void update(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        RepositoryServerError serverError = null;
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "update");
        }

        File file = null;
        byte[] dataBytes = null;
        VCArgument vcArgument = null;

        try {
            dataBytes = requestResponseInfo.getData();
            vcArgument = requestResponseInfo.getVCArgument();

            String sourceFileWithRelativePath = this.getSourceFileNameWithRelativePath(fileNameWithRelativePath,
                    vcArgument);
            // Unlike create, no parent directories are made here; write creates only the file
            // itself.
            file = this.getFileInBaseDirectory(sourceFileWithRelativePath);

            if (dataBytes != null) {
                this.write(file, dataBytes);
            }
            if (vcArgument.isCheckIn()) {
                VersionInfo versionInfo = mWorkspace.checkInFile(vcArgument);
                requestResponseInfo.setVersionInfo(versionInfo);
            }
        } catch (VersionNotLockedException e) {
            this.setServerErrorInfo(requestResponseInfo, "VCW001", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.update", e);
        } catch (RepositoryVersionLockedException e) {
            // VCW002 arguments are the latest version and the user holding the lock.
            serverError = this.setServerErrorInfo(requestResponseInfo, "VCW002", e);
            serverError.addToErrorArguments(e.getLatestVersion());
            serverError.addToErrorArguments(e.getLockedUser());
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.update", e);
        } catch (NotLatestVersionException e) {
            // VCW003 arguments are the version the request was based on and the current latest
            // version.
            serverError = this.setServerErrorInfo(requestResponseInfo, "VCW003", e);
            serverError.addToErrorArguments(vcArgument.getVersionNumber());
            serverError.addToErrorArguments(e.getLatestVersion());
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.update", e);
        } catch (RepositoryDuplicateTagException e) {
            // VCW004 arguments are the tag asked for and the version that already carries it.
            serverError = this.setServerErrorInfo(requestResponseInfo, "VCW004", e);
            serverError.addToErrorArguments(vcArgument.getTag());
            serverError.addToErrorArguments(e.getTagExistsVersioNumber());
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.update", e);
        } catch (RepositoryServerException e) {
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RS003");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RS003", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.update", e);
        } catch (Exception e) {
            serverError = this.setServerErrorInfo(requestResponseInfo, "RS003", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.update", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.update", startTime, System.currentTimeMillis());
        }
    }

    /**
     *  Removes the object from the user's workspace.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     */
    public void delete(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        long startTime = System.currentTimeMillis();
        RepositoryServerError serverError = null;

        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "delete");
        }

        VCArgument vcArgument = null;
        try {
            vcArgument = requestResponseInfo.getVCArgument();
            // Only the user's workspace entry is cleared; no version control call is made here.
            mWorkspace.clearWorkspace(vcArgument.getUser(), fileNameWithRelativePath);
        } catch (RepositoryServerException e) {
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RS004");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RS004", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.delete", e);
        } catch (Exception e) {
            this.setServerErrorInfo(requestResponseInfo, "RS004", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.delete", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.delete", startTime, System.currentTimeMillis());
        }
    }

    /**
     *  Reads the object content into the request, checking it out for write or
     *  read as the version control arguments ask.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     */
    public void get(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        RepositoryServerError serverError = null;
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "get");
        }

        VCArgument vcArgument = null;
        byte[] dataBytes = null;
        VersionInfo versionInfo = null;
        // Shared output buffer for the branches that check out into memory; the version-specific
        // branch clears it on the argument so content is taken from the workspace file.
        StringBuffer sb = new StringBuffer();
        File targetFileWithRelativePath = null;
        try {
            vcArgument = requestResponseInfo.getVCArgument();
            String sourceFileWithRelativePath = this.getSourceFileNameWithRelativePath(fileNameWithRelativePath,
                    vcArgument);
            // Four cases, tested in order: check-out for write, then no version, tag or latest
            // flag, then latest, then a specific version or tag.
            if (vcArgument.isCheckOutForWrite()) {
                // A null version info means nothing is read, so the response carries null data.
                versionInfo = mWorkspace.checkOutFileForWrite(vcArgument);
                if (versionInfo != null) {
                    targetFileWithRelativePath = this.getFileInBaseDirectory(sourceFileWithRelativePath);
                    dataBytes = read(targetFileWithRelativePath);
                }
            } else if (MethodArgument.isEmpty(vcArgument.getVersionNumber())
                    && MethodArgument.isEmpty(vcArgument.getTag())
                    && !vcArgument.isLatestVersion()) {
                vcArgument.setOutputBuffer(sb);
                // no version or tag given: prefer the workspace copy, else read from version control
                if (!mVcWrapper.isVersionedFile(fileNameWithRelativePath)) {
                    // An unversioned file that is not in the workspace leaves data and version
                    // info null without setting any error.
                    if (mWorkspace.isFileInWorkspace(vcArgument.getUser(), fileNameWithRelativePath)) {
                        targetFileWithRelativePath = this.getFileInBaseDirectory(sourceFileWithRelativePath);
                        dataBytes = read(targetFileWithRelativePath);
                    }
                } else {
                    versionInfo = getVersionInfoFromWorkspace(fileNameWithRelativePath, vcArgument);
                    if (versionInfo != null) {
                        targetFileWithRelativePath = this.getFileInBaseDirectory(sourceFileWithRelativePath);
                        dataBytes = read(targetFileWithRelativePath);
                    } else {
                        // No matching workspace copy, so the content is checked out into sb and
                        // encoded as UTF-8.
                        versionInfo = mVcWrapper.checkOutForRead(vcArgument);
                        dataBytes = sb.toString().getBytes("UTF-8");
                    }
                }
            } else if (vcArgument.isLatestVersion()) {
                // The latest version is always fetched from version control, even when the
                // workspace has a copy.
                vcArgument.setOutputBuffer(sb);
                versionInfo = mVcWrapper.checkOutForRead(vcArgument);
                dataBytes = sb.toString().getBytes("UTF-8");
            } else {
                vcArgument.setOutputBuffer(null);
                // The workspace check-out places the requested version in the user's directory,
                // which is read back next.
                versionInfo = mWorkspace.checkOutFileForRead(vcArgument);
                targetFileWithRelativePath = this.getFileInBaseDirectory(sourceFileWithRelativePath);
                dataBytes = read(targetFileWithRelativePath);
            }
        } catch (RepositoryVersionLockedException e) {
            serverError = this.setServerErrorInfo(requestResponseInfo, "VCW002", e);
            serverError.addToErrorArguments(e.getLatestVersion());
            serverError.addToErrorArguments(e.getLockedUser());
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.get", e);
        } catch (NotLatestVersionException e) {
            serverError = this.setServerErrorInfo(requestResponseInfo, "VCW003", e);
            serverError.addToErrorArguments(vcArgument.getVersionNumber());
            serverError.addToErrorArguments(e.getLatestVersion());
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.get", e);
        } catch (RepositoryServerException e) {
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RS005");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RS005", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.get", e);
        } catch (Exception e) {
            this.setServerErrorInfo(requestResponseInfo, "RS005", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.get", e);
        }
        // Runs after the handlers too, so a failed request still gets whatever data and version
        // info were assigned before the failure, or null.
        requestResponseInfo.setData(dataBytes);
        requestResponseInfo.setVersionInfo(versionInfo);
        sb = null;

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.get", startTime, System.currentTimeMillis());
        }
    }

    /**
     *  Gets the versionInfoFromWorkspace attribute of the RepositoryPersisterVCImpl
     *  object
     *
     * @param  fileNameWithRelativePath
     * @param  vcArgument
     * @return                                  The versionInfoFromWorkspace value
     * @exception  RepositoryServerException  when the workspace lookup fails
     */
    public VersionInfo getVersionInfoFromWorkspace(String fileNameWithRelativePath, VCArgument vcArgument)
             throws RepositoryServerException {
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "getVersionInfoFromWorkspace");
        }

        VersionInfo retVersionInfo = null;
        VersionInfo workspaceVersionInfo = null;

        // Called only for its effect of loading the object's names into the VCArgument; the
        // returned path is not needed here.
        getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
        // With a version or tag requested, the workspace copy counts only if its version number
        // equals the requested number; e.g. workspace copy 1.3 and request 1.3 returns it, request
        // 1.2 returns null so callers fall back to version control.
        if (vcArgument.isVersionNumberOrTagExists()) {
            if (mWorkspace.isFileInWorkspace(vcArgument.getUser(), fileNameWithRelativePath)) {
                workspaceVersionInfo = mWorkspace.getFileVersionInfo(vcArgument.getUser(), fileNameWithRelativePath);
                if (workspaceVersionInfo != null
                        && workspaceVersionInfo.getVersionNumber().equals(vcArgument.getVersionNumber())) {
                    retVersionInfo = workspaceVersionInfo;
                }
            }
        } else if (mWorkspace.isFileInWorkspace(vcArgument.getUser(), fileNameWithRelativePath)) {
            workspaceVersionInfo = mWorkspace.getFileVersionInfo(vcArgument.getUser(), fileNameWithRelativePath);
            retVersionInfo = workspaceVersionInfo;
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.getVersionInfoFromWorkspace", startTime, System
                    .currentTimeMillis());
        }
        return retVersionInfo;
    }

    /**
     *  Gets the history attribute of the RepositoryPersisterVCImpl object
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     * @return                          The history value
     */
    public Collection getHistory(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo) {
        RepositoryServerError serverError = null;
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "getHistory");
        }

        Collection retCollection = null;
        VCArgument vcArgument = requestResponseInfo.getVCArgument();
        try {
            getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
            // Unversioned objects return null history and no error is recorded.
            if (mVcWrapper.isVersionedFile(fileNameWithRelativePath)) {
                retCollection = mVcWrapper.getHistoryLogs(vcArgument);
            }
        } catch (RepositoryServerException e) {
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RPVC001");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RPVC001", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.getHistory", e);
        } catch (Exception e) {
            this.setServerErrorInfo(requestResponseInfo, "RPVC001", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.getHistory", e);
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.getHistory", startTime, System.currentTimeMillis());
        }
        return retCollection;
    }

    /**
     *  Tags the object in version control.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     * @exception  RepositoryServerException  when tagging fails
     */
    public void label(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo)
             throws RepositoryServerException {
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "label");
        }

        VCArgument vcArgument = null;
        try {
            vcArgument = requestResponseInfo.getVCArgument();
            getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
            // Failures are thrown rather than recorded on the request; the timing log below is
            // reached only on success.
            mVcWrapper.tag(vcArgument);
        } catch (RepositoryServerException e) {
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.label", e);
            throw e;
        } catch (Exception e) {
            // Non-server exceptions are wrapped with the message header and object name, keeping
            // the original as the cause.
            RepositoryServerException repEx = new RepositoryServerException(mMsgHeader
                    + ("label) Unable to lable")
                     + fileNameWithRelativePath, e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.label", e);
            throw repEx;
        }

        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.label", startTime, System.currentTimeMillis());
        }
    }

    /**
     *  Unlocks a versioned object and returns its checked-in content in the request.
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     * @exception  RepositoryServerException  when unlocking or reading fails
     */
    public void unlock(String fileNameWithRelativePath, RequestResponseInfo requestResponseInfo)
             throws RepositoryServerException {
        long startTime = System.currentTimeMillis();
        byte[] dataBytes = null;
        VersionInfo versionInfo = null;
        StringBuffer sb = new StringBuffer();

        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "unlock");
        }

        VCArgument vcArgument = null;
        try {
            vcArgument = requestResponseInfo.getVCArgument();
            getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
            // Unversioned objects are left untouched and the response gets no data or version
            // info.
            if (mVcWrapper.isVersionedFile(fileNameWithRelativePath)) {
                mWorkspace.unlock(vcArgument);
                vcArgument.setOutputBuffer(sb);
                // Called again after the workspace unlock so the argument carries the object's
                // names before the checkout.
                getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
                // After unlocking, the checked-in content is read into sb and returned, so the
                // caller receives what version control holds.
                versionInfo = mVcWrapper.checkOutForRead(vcArgument);
                dataBytes = sb.toString().getBytes("UTF-8");
                requestResponseInfo.setData(dataBytes);
                requestResponseInfo.setVersionInfo(versionInfo);
            }
        } catch (RepositoryServerException e) {
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.unlock", e);
            throw e;
        } catch (Exception e) {
            RepositoryServerException repEx = new RepositoryServerException(mMsgHeader
                    + ("unlock) Unable to unlock")
                     + fileNameWithRelativePath, e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.unlock", e);
            throw repEx;
        }
        sb = null;
        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.unlock", startTime, System.currentTimeMillis());
        }
    }

    /**
     *  Gets the allCheckedOutObjects attribute of the RepositoryPersisterVCImpl
     *  object
     *
     * @param  fileNameWithRelativePath
     * @param  requestResponseInfo
     * @return                          The allCheckedOutObjects value
     */
    public Collection getAllCheckedOutObjects(String fileNameWithRelativePath,
            RequestResponseInfo requestResponseInfo) {
        RepositoryServerError serverError = null;
        long startTime = System.currentTimeMillis();
        if (logger.isLoggable(Level.FINER)) {
            logger.entering("RepositoryPersisterVCImpl", "getAllCheckedOutObjects");
        }

        Collection retCollection = null;
        VCArgument vcArgument = requestResponseInfo.getVCArgument();
        try {
            getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
            // Failures are recorded on the request under RPVC010 and null is returned.
            retCollection = mWorkspace.getAllCheckedOutObjects(vcArgument);
        } catch (RepositoryServerException e) {
            serverError = e.getServerError();
            if (serverError != null) {
                requestResponseInfo.setServerError(serverError);
                this.setErrorInfo(requestResponseInfo, "RPVC010");
            } else {
                this.setServerErrorInfo(requestResponseInfo, "RPVC010", e);
            }
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.getAllCheckedOutobjects", e);
        } catch (Exception e) {
            this.setServerErrorInfo(requestResponseInfo, "RPVC010", e);
            logger.log(Level.SEVERE, "RepositoryPersisterVCImpl.getAllCheckedOutObjects", e);
        }
        if (logger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(logger, "RepositoryPersisterVCImpl.getAllCheckedOutObjects", startTime, System
                    .currentTimeMillis());
        }
        return retCollection;
    }

    /**
     *  Gets the baseDirectoryName attribute of the RepositoryPersisterVCImpl object
     *
     * @return    The baseDirectoryName value
     */
    public String getBaseDirectoryName() {
        return mBaseDirectoryName;
    }

    /**
     *  Gets the sourceFileWithRelativePath attribute of the
     *  RepositoryPersisterVCImpl object
     *
     * @param  fileNameWithRelativePath
     * @param  vcArgument
     * @return                          The sourceFileWithRelativePath value
     */
    public String getSourceFileNameWithRelativePath(String fileNameWithRelativePath, VCArgument vcArgument) {
        String sourceFileWithRelativePath = null;
        // Joins the user's workspace path and the object name with the platform separator; e.g. a
        // workspace path "ws/u1" and name "a/b.xml" give "ws/u1/a/b.xml" on a system using "/".
        sourceFileWithRelativePath = mWorkspace.getPath(vcArgument.getUser()) + File.separator
                 + fileNameWithRelativePath;
        // Source and target names are set to the plain relative name, not the workspace path, and
        // the argument is flagged as a repository object.
        vcArgument.setSourceFileNameWithPath(fileNameWithRelativePath);
        vcArgument.setTargetFileNameWithRelativePath(fileNameWithRelativePath);
        vcArgument.setRepositoryObject(true);
        return sourceFileWithRelativePath;
    }

    /**
     *  Resolves a relative path against the base directory and makes sure the
     *  result lies inside it.
     *
     * @param  relativePath  path relative to the base directory
     * @return               the resolved file
     * @exception  IOException  when the path resolves outside the base directory
     */
    private File getFileInBaseDirectory(String relativePath) throws IOException {
        // The resolved path is treated as relative to the base directory before being checked.
        File baseDir = new File(this.getBaseDirectoryName());
        File file = new File(baseDir, relativePath);
        String basePath = baseDir.getCanonicalPath();
        // Appending the separator stops a sibling with the same prefix from passing; e.g. base
        // "/data/repo" becomes "/data/repo/", so "/data/repo2/x" is rejected.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve ".." and links, so "../other/x" fails here; the base directory
        // itself also fails because its canonical path lacks the trailing separator.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Path is outside the base directory: " + relativePath);
        }
        return file;
    }

    /**
     * Read file.
     *
     * @param file to be read.
     *
     * @return byte array of file, or null if it does not exist.
     *
     * @exception IOException when failed
     */
    public byte[] read(File file) throws IOException {
        byte[] bytes = null;
        // A missing file yields null rather than an exception; callers treat null data as nothing
        // found.
        if (file.exists()) {
            bytes = FileUtil.readFileIntoByteArray(file);
        }
        return bytes;
    }

    /**
     * Write data into file
     *
     * @param file where data will be written.
     * @param data data for file.
     *
     * @exception IOException when failed
     */
    public void write(File file, byte[] data) throws IOException {
        FileDescriptor fd = null;
        OutputStream bos = null;
        FileOutputStream fos = null;
        DataOutputStream dos = null;

        try {
            // FileOutputStream truncates an existing file, so the new data replaces the old
            // content entirely.
            if (!file.exists()) {
                file.createNewFile();
            }

            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);

            dos = new DataOutputStream(bos);
            // Data must not be null, since its length is read here; callers check this before
            // calling.
            dos.write(data, 0, data.length);
            dos.flush();

            // Flushing pushes buffered bytes to the file, and sync then asks the system to commit
            // them to the device before returning.
            fd = fos.getFD();
            fd.sync();
        } finally {
            if (dos != null) {
                // Closing the outermost stream also closes the buffered and file streams beneath
                // it.
                dos.close();
            }
        }
    }

    /**
     *  Gets the vCWrapper attribute of the RepositoryPersisterVCImpl object
     *
     * @return    The vCWrapper value
     */
    public VCWrapper getVCWrapper() {
        return mVcWrapper;
    }

    /**
     *  Gets the workspace attribute of the RepositoryPersisterVCImpl object
     *
     * @return    The workspace value
     */
    Workspace getWorkspace() {
        return mWorkspace;
    }

    /**
     *  Creates a new server error on the request and fills in its details.
     *
     * @param  request
     * @param  errorKey
     * @param  ex        attached to the error when not null
     * @return           the request's server error
     */
    public RepositoryServerError setServerErrorInfo(RequestResponseInfo request, String errorKey, Exception ex) {
        RepositoryServerError serverError = null;
        // Creates a fresh server error on the request, which the next calls fill and return, so
        // callers can append further arguments afterwards.
        request.setServerError();
        this.setErrorInfo(request, errorKey);
        serverError = request.getServerError();
        // Exception details are attached only when one is given; callers pass null when content
        // was simply empty.
        if (ex != null) {
            serverError.setExceptionInfo(ex);
        }
        return serverError;
    }

    /**
     *  Adds the request's name, OID and class alias to its server error and sets
     *  the error code.
     *
     * @param  request
     * @param  errorKey
     */
    private void setErrorInfo(RequestResponseInfo request, String errorKey) {
        RepositoryServerError serverError = null;
        // The request must already hold a server error; arguments are appended in the order name,
        // OID, class alias.
        serverError = request.getServerError();
        serverError.addToErrorArguments(request.getName());
        serverError.addToErrorArguments(request.getOID());
        serverError.addToErrorArguments(request.getClassNameAlias());
        // A null key leaves any code the error already had.
        if (errorKey != null) {
            serverError.setErrorCode(errorKey);
        }
    }

    /**
     *  Gets the file names under the given relative directory, combining those
     *  from version control and from the user's workspace without duplicates.
     *
     * @param  aRelativeDirectoryName relative directory to list
     * @param  aFileEndsWith - filter for file extensions
     * @param  requestResponseInfo supplies the user
     * @return  a collection of strings, each corresponding to a file name.
     * @exception  RepositoryServerException  thrown for errors from sub-systems
     */
    public Collection getFileNames(String aRelativeDirectoryName, String aFileEndsWith,
            RequestResponseInfo requestResponseInfo) throws RepositoryServerException {
        Collection returnFileNames = null;
        Collection vcList = null;
        Collection wsList = null;

        String user = null;
        Map combineFileNames = new HashMap();
        Iterator iter = null;
        String fileName = null;
        // Exceptions from either listing propagate to the caller instead of being recorded on the
        // request.
        user = requestResponseInfo.getVCArgument().getUser();
        
        	 vcList = this.getVCWrapper().getFileNames(aRelativeDirectoryName, aFileEndsWith);
        	 wsList = this.getWorkspace().getFileNames(user, aRelativeDirectoryName, aFileEndsWith);
        
      
        // A null list from either source is skipped, so either side alone can supply the names.
        if(vcList != null) {
	          iter = vcList.iterator();
	          while(iter.hasNext()) {
	          	fileName = (String) iter.next();
	          	// Keying the map by name collapses duplicates; e.g. version control names a.xml
	          	// and b.xml plus workspace names b.xml and c.xml give three names.
	          	combineFileNames.put(fileName, fileName);
	          }
      }
      if(wsList != null) {
          iter = wsList.iterator();
          while(iter.hasNext()) {
          	fileName = (String) iter.next();
              combineFileNames.put(fileName, fileName);
          }
      }
      // The map's values view is returned, so the order of names is not defined.
      returnFileNames = combineFileNames.values();
        return returnFileNames;
    }
    
	
}
