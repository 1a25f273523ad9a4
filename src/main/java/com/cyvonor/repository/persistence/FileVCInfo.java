/*
 * Carries version-control data for one file between client and server: a remote relative path and
 * location, file history, file names, a VCArgument and a VersionInfo. The string constants are the
 * keys of the map form that toMap produces, together with operation names.
 */
package com.cyvonor.repository.persistence;

import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.util.Collection;
import java.util.Map;

/**
 * This entity is required to exchange additional Information between Client and Server
 * required for efficient VersionController
 */
public interface FileVCInfo
{
    static final String RCS_ID = "$Id: FileVCInfo.java,v 1.4 2004/01/26 23:14:27 asmith Exp $";
    
    /**
     * Map keys for the file fields; FILENAMES further down is one more key of this kind.
     */
    static final String REMOTE_FILE_WITH_RELATIVE_PATH = "RemoteFileWithRelativePath";
    static final String REMOTE_FILE_LOCATION = "RemoteFileLocation";
    static final String FILE_HISTORY = "FileHistory";
    /**
     * Operation names held as plain strings; unlike the keys above, they name calls rather than
     * map entries.
     */
    static final String GET_PUT_LOCATION_METHOD_NAME = "getPutLocation";
    static final String GET_LOCATION_METHOD_NAME = "getLocation";
    static final String GET_HISTORY_METHOD_NAME = "getHistory";
    static final String CHECK_IN_METHOD_NAME = "checkInFile";
    static final String GET_FILENAMES_METHOD_NAME = "getFileNames";

	static final String FILENAMES = "FileNames";
    
    public String getRemoteFileWithRelativePath();
    public void setRemoteFileWithRelativePath(String remoteFileWithRelativePath);
    
    public String getRemoteFileLocation();
    public void setRemoteFileLocation(String remoteFileLocation);
    
    public Collection getFileHistory();
    public void setFileHistory(Collection fileHistory);
    
    public VCArgument getVCArgument();
    public void setVCArgument(VCArgument vcArgument);
    
    public Map toMap();
    
    public VersionInfo getVersionInfo();
    public void setVersionInfo(VersionInfo versionInfo);
        
    public Collection getFileNames();
    public void setFileNames(Collection fileNames);
    
}
