package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.impl.RepositoryImpl;
import com.cyvonor.repository.impl.RepositoryMarshalableImpl;
import com.cyvonor.repository.persistence.client.BlobReference;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Represents a reference to the external large blob object's physical data.
 */

public class BlobReferenceImpl extends RepositoryMarshalableImpl implements BlobReference {

    /* XMLDescriptor -- part-of property */
    private static String REPOSITORY_RELATIVE_PATH = "repositoryRelativePath";

    /* Cached local file holding the blob data */
    private String mLocalFileName = null;
    /* Just for cleanup */
    private String mTempBaseDirName = null;

    /**
     * No repository path is set; setRepositoryPath must run before the blob is read or written.
     */
    public BlobReferenceImpl() throws RepositoryException {
    }

    public BlobReferenceImpl(Persistable persistable, String name) throws RepositoryException {
        super(persistable, name);
        // Gives the blob the relative path "<parent OID>/<new NUID>.blob".
        setRepositoryPath(persistable);
    }

    /*
     * Returns the blob object as the input stream.
     * Depending on the situation, either a local temp file or from version control repository
     *
     */
    public InputStream getBlob() throws RepositoryException {
        // Prior versions are streamed from the versioned copy on each call and are never cached.
        // The current version is copied once into the client working directory, and later calls
        // reopen that cached file.
        InputStream ret = null;
        String localFileName = null;
        FileManager fm = null;
        RepositoryControllerClientImpl controller = null;
        boolean isCheckOutForRead = false;
        try {

            PersistableSupportImpl supportImpl = (PersistableSupportImpl) getPersistableRepositoryObject().getPersistableSupport();
            // With no controller, a prior version yields null.
            if (supportImpl.isPriorVersion()) {
                controller = getController();
                if (controller != null) {
                    fm = this.getObjectsFileManager();
                    ReadStream rs = fm.getReadStream(getVersionControlRepositoryPath());
                    ret = rs.getInputStream();
                }
            } else {

                if (mLocalFileName == null) {
                    controller = getController();
                    if (controller != null) {
                        fm = this.getObjectsFileManager();
                        localFileName =
                                new StringBuffer().append(controller.getRepository().getClientWorkingDirectory()).append(File.separator).append(getRepositoryPath()).toString();
                        // Short-Circuit for read-only checked out object
                        VersionInfo versionInfo = getPersistableRepositoryObject().getVersionInfo();
                        if (versionInfo != null && versionInfo.isCheckedOutForRead()) {
                            isCheckOutForRead = true;
                        }
                        // Locked or read-checked-out objects come from the user's workspace copy.
                        // All others come from the versioned copy for the current version number.
                        if (controller.isLocked(getPersistableRepositoryObject()) || isCheckOutForRead) {
                            // Locked or read-checked-out objects are read from the workspace
                            fm.getFileOverwrite(getWorkspaceRepositoryPath(), localFileName);
                        } else {
                            fm.getFileOverwrite(getVersionControlRepositoryPath(), localFileName);
                        }

                        // cache the local file name
                        mLocalFileName = localFileName;
                    }
                }

                // With no controller and no cached file, mLocalFileName is still null here. The
                // failure is then rethrown at 293 as RepositoryException.
                ret = new BufferedInputStream(new FileInputStream(mLocalFileName));
            }

        } catch (RepositoryException ex1) {
            // Rethrown as is so only non-repository exceptions get wrapped.
            throw ex1;
        } catch (Exception ex2) {
            throw new RepositoryException("Can't get blob data for " + getName(), ex2);
        }


        return ret;
    }

    /*
     * Returns the blob object as string
     * Depending on the situation, either a local temp file or from version control repository
     *
     */

    public String getBlobAsString() throws RepositoryException {

        String ret = null;
        try {
            byte[] data = FileUtil.convertToByteArray(getBlob());
            if (data != null) {
                // UTF-8 matches the encoding writeToFile uses for setBlob(String).
                ret = new String(data, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RepositoryException("Can't get blob data for " + getName(), e);
        } catch (RepositoryException e) {
            throw e;
        }
        return ret;
    }

    /**
     * With a controller, the data goes under the client working directory. Without one, it goes
     * into a fresh "<tmpdir>/<hash of a NUID>" directory, recorded so saveToWorkspace can remove
     * the whole tree. The change event fires only after a successful write.
     */
    public void setBlob(InputStream value) throws RepositoryException {
        /* Set the value into physical temporary file */
        RepositoryControllerClientImpl controller = getController();
        if (controller != null) {
            writeToFile(controller.getRepository().getClientWorkingDirectory(), value, null, false);
        } else {
            String tempDir = new StringBuffer().append(System.getProperty("java.io.tmpdir")).append(File.separator).append(Math.abs(IDGen.getNUID().hashCode())).toString();
            File tempFile = new File(tempDir);
            tempFile.mkdirs();
            writeToFile(tempDir, value, null, true);
        }
        ((PersistableSupportImpl) getPersistableRepositoryObject().getPersistableSupport()).fireBlobChangedEvent(getName(), null, this);

    }

    public void setBlob(String value) throws RepositoryException {
        /* Set the value into physical temporary file */
        RepositoryControllerClientImpl controller = getController();
        if (controller != null) {
            writeToFile(controller.getRepository().getClientWorkingDirectory(), null, value, false);
        } else {
            String tempDir = new StringBuffer().append(System.getProperty("java.io.tmpdir")).append(File.separator).append(Math.abs(IDGen.getNUID().hashCode())).toString();
            File tempFile = new File(tempDir);
            tempFile.mkdirs();
            writeToFile(tempDir, null, value, true);
        }
        ((PersistableSupportImpl) getPersistableRepositoryObject().getPersistableSupport()).fireBlobChangedEvent(getName(), null, this);

    }

    /**
     * Requires a resolver. The cached local file is copied to the workspace and then deleted, so
     * the next getBlob fetches it again.
     */
    public void saveToWorkspace() throws RepositoryException {
        /* Called by controller to save the data into workspace */
        /* When this API is called the controller of the parent object is set already */
        RepositoryControllerClientImpl controller = getController();
        if (controller != null) {

            if (mLocalFileName != null) {
                FileManager fm = this.getObjectsFileManager();
                fm.putFileOverwrite(mLocalFileName, getWorkspaceRepositoryPath());

                File localFile = new File(mLocalFileName);
                if (localFile.exists()) {
                    // A temp-dir file sits at "<temp base>/<OID>/<NUID>.blob". Its parent is
                    // emptied, then each directory from there up to and including the temp base is
                    // removed.
                    if (mTempBaseDirName != null && mLocalFileName.startsWith(mTempBaseDirName)) {
                        deleteUp(localFile.getParentFile());
                        deleteDown(new File(mTempBaseDirName), localFile.getParentFile());
                        mTempBaseDirName = null;
                    } else {
                        File parentFile = localFile.getParentFile();
                        // File.delete on the parent returns false and leaves it in place while
                        // other files remain in it.
                        localFile.delete();
                        // parent directory is empty now.
                        parentFile.delete();
                    }
                    // Only cleared when the file existed; otherwise the stale name stays cached.
                    mLocalFileName = null;
                }
            }
        } else
            throw new
                    RepositoryException("Can't save blob data for : " + getName() + " into workspace, set the resolver on the parent persistable before save");
    }

    /**
     * Recursively deletes everything inside dir, but not dir itself.
     */
    private void deleteUp(File dir) {
        String[] listOfFiles = dir.list();
        for (int i = 0; i < listOfFiles.length; i++) {
            File lFile = new File(new StringBuffer().append(dir.getAbsolutePath()).append(File.separator).append(listOfFiles[i]).toString());
            if (lFile.isFile()) {
                lFile.delete();
            } else if (lFile.isDirectory()) {
                deleteUp(lFile);
                lFile.delete();
            }
        }
    }

    /**
     * Deletes plain files and the directory at each level while walking up to baseDir. currentDir
     * must lie under baseDir, and File.equals compares paths, so both must be spelled the same
     * way.
     */
    private void deleteDown(File baseDir, File currentDir) {
        if (baseDir.equals(currentDir)) {
            currentDir.delete();
            return;
        }
        String[] listOfFiles = currentDir.list();
        for (int i = 0; i < listOfFiles.length; i++) {
            File lFile = new File(new StringBuffer().append(currentDir.getAbsolutePath()).append(File.separator).append(listOfFiles[i]).toString());
            if (lFile.isFile()) {
                lFile.delete();
            }
        }
        currentDir.delete();
        deleteDown(baseDir, currentDir.getParentFile());
    }

    /**
     * Only forgets the cached name; the local file is not deleted.
     */
    public void resetBlobCache() throws RepositoryException {
        mLocalFileName = null;
    }

    /*
     * Private method which writes the actual blob data into a physical local file
     */

    private void writeToFile(String aDirectoryName, InputStream aISValue, String aStringValue, boolean tmp) throws RepositoryException {

        OutputStream output = null;
        DataOutputStream dataOutput = null;
        String localFileName = null;

        try {
            // Recorded before writing, so the temp base is remembered even if the write fails.
            if (tmp) mTempBaseDirName = aDirectoryName;

            // Combine the given directory with the object's relative path to get the absolute file name
            localFileName = new StringBuffer().append(aDirectoryName).append(File.separator).append(getRepositoryPath()).toString();

            // Create blob file in the repository
            File localFile = new File(localFileName);

            // Create directory if not exists
            String parentDir = localFile.getParent();
            if (parentDir != null) {
                new File(parentDir).mkdirs();
            }

            if (!localFile.exists()) {
                // Create new blob object file
                localFile.createNewFile();
            }

            // FileOutputStream truncates an existing file, so each write replaces the whole blob.
            output = new BufferedOutputStream(new FileOutputStream(localFile));
            dataOutput = new DataOutputStream(output);

            // Get the blob data
            if (aISValue != null) {
                int noOfBytesRead = -1;
                // here 8K buffer size is a magic number as we don't know any number of buffers to be read so we read as much as possible
                int buffSize = 8192;
                byte[] data = new byte[buffSize];

        /* Read from input stream and write it out to the file */
                while ((noOfBytesRead = aISValue.read(data)) > 0) {
                    dataOutput.write(data, 0, noOfBytesRead);
                }
            } else if (aStringValue != null) {
                byte[] tempDate = aStringValue.getBytes("UTF-8");
                dataOutput.write(tempDate, 0, tempDate.length);
            }

            // Write the data
            dataOutput.flush();
            // The references are cleared after a clean close so the finally block does not close
            // them a second time.
            dataOutput.close();

            // Cache the local file name
            mLocalFileName = localFileName;
            dataOutput = null;
            output = null;
        } catch (Exception ex1) {
            throw new
                    RepositoryException("Can't write the given blob data for " + getName() + " into local file: " + localFileName, ex1);
        } finally {
            try {
                if (dataOutput != null) {
                    dataOutput.flush();
                    dataOutput.close();
                }
                // The caller's input stream is always closed here, whether the write succeeded or
                // not.
                if (aISValue != null) {
                    aISValue.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the parent persistable has no resolver; callers must check.
     */
    private RepositoryControllerClientImpl getController() throws RepositoryException {
        /* Get the controller */
        RepositoryControllerClientImpl temp = (RepositoryControllerClientImpl) getPersistableRepositoryObject().getPersistableSupport().getResolver();
        return temp;
    }

    public String getRepositoryPath() throws RepositoryException {
        return (String) getPartOfProperty(REPOSITORY_RELATIVE_PATH);
    }

    public void setRepositoryPath(Persistable parentPersistable) throws RepositoryException {
        // Always uses "/" here, while the other path joins use File.separator.
        String path = new StringBuffer().append(parentPersistable.getOID()).append("/").append(IDGen.getNUID()).append(".blob").toString();
        setPartOfProperty(REPOSITORY_RELATIVE_PATH, path);
    }

    public void setRepositoryPath(String parentPath) throws RepositoryException {
        setPartOfProperty(REPOSITORY_RELATIVE_PATH, parentPath);
    }

    /**
     * Returns the version control path of the blob file, suffixed with the object's version number
     */
    private String getVersionControlRepositoryPath() throws RepositoryException {

        String path = null;

        String vNumber = this.getPersistableRepositoryObject().getVersionInfo().getVersionNumber();
        // For version "1.2" this gives "versioncontrol/<OID>/<NUID>.blob.1.2".
        path = new StringBuffer().append("versioncontrol").append(File.separator).append(getRepositoryPath()).append(".").append(vNumber).toString();

        return path;
    }

    /**
     * Returns the workspace path of the blob file for the controller's user, without version number
     */
    private String getWorkspaceRepositoryPath() throws RepositoryException {

        String path = null;

        RepositoryControllerClientImpl controller = getController();
        // Gives "workspace/<user>/default/<relative path>", with no version suffix. getController
        // is not null-checked here.
        path = new StringBuffer().append("workspace").append(File.separator).append(controller.getUserName()).append(File.separator).append("default").append(File.separator).append(getRepositoryPath()).toString();

        return path;
    }

    /**
     * Gets the FileManager from client controller for operations on blobs
     */
    private FileManager getObjectsFileManager() throws RepositoryException {
        RepositoryImpl repImpl = (RepositoryImpl) getController().getRepository();
        if (repImpl != null) {
            return repImpl.getObjectsFileManager();
        }
        return null;
    }

}
