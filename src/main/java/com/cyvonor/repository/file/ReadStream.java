/*
 * Describes one streamed file: name, size, last-modified time and VersionInfo as settable
 * properties, plus getInputStream to open its content, which can fail with RepositoryException.
 * FileManager hands these out from getReadStream and listFiles.
 */
package com.cyvonor.repository.file;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.InputStream;

/**
 * Interface definition for file streaming.
 *
 */
public interface ReadStream {
    public static final String RCS_ID = "";

    public String getName();
    public long getFileSize();
    public long getLastModified();
    public VersionInfo getVersionInfo();
    public InputStream getInputStream() throws RepositoryException;

    public void setName(String pFilename);
    public void setFileSize(long lSize);
    public void setLastModified(long lLastModified);
    public void setVersionInfo(VersionInfo versionInfo);
}
