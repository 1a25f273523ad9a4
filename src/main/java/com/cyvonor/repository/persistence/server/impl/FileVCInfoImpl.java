/*
 * Holds one file's version-control data as a flat map, plus typed objects for version info,
 * arguments and server error. The Map constructor rebuilds the typed objects from nested maps
 * stored under fixed keys. toMap writes them back into the same map and returns it, so the two
 * form a round trip for transport. Plain string and collection properties live only in the map,
 * and their setters remove the key on null instead of storing null.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.FileVCInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.VCArgumentImpl;
import com.cyvonor.repository.versioncontrol.impl.VersionInfoImpl;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

 public class FileVCInfoImpl implements FileVCInfo
{
/**
* This Holds The Code Version Information
*/
static final String RCS_ID = "$Id: FileVCInfoImpl.java,v 1.6 2006/08/01 01:12:02 ed Exp $";
/**
 * This holds VersionInfo
 */
private static final String VERSION_INFO_KEY = "VersionInfo";
private static final String VC_ARGUMENT_KEY = "VCArguments";
private static final String SERVER_ERROR_KEY = "ServerError";
private static final String VERSION_HISTORY = "VersionHistory";
/**
 * Defaults to an empty argument object, so toMap writes an arguments entry unless
 * setVCArgument(null) was called.
 */
private VCArgument mVcArgument = new VCArgumentImpl();
private Map mInfo = new Hashtable();
private VersionInfo mVersionInfo = null;
private RepositoryServerError mServerError = null;

  public FileVCInfoImpl() {
  }

  /**
   * Keeps the caller's map itself, so later setters and toMap change that same map.
   */
  public FileVCInfoImpl(Map map) {
    mInfo = map;
    init(mInfo);
  }

  /**
   * Each nested entry is optional; a missing key leaves its field at the default, which is null or
   * the empty arguments.
   */
  private void init(Map map) {
    Map vcArgs = null;
    Map tempMap = null;

    tempMap = (Map)map.get(VERSION_INFO_KEY);
    if (tempMap != null)
        mVersionInfo = new VersionInfoImpl(tempMap);
    
    vcArgs = (Map)map.get(VC_ARGUMENT_KEY);
    if (vcArgs != null)
        mVcArgument = new VCArgumentImpl(null, vcArgs );
    
    tempMap = (Map)map.get(SERVER_ERROR_KEY);
    if (tempMap != null)
        mServerError = new RepositoryServerErrorImpl(tempMap);
  }

  /**
   * Each call overwrites the keys of the typed values that are set; a null field leaves any
   * existing entry for its key in place. Version info is also skipped when its own toMap returns
   * null.
   */
  public Map toMap() {
    Map tempMap = null;
    Map vcArgs = null;
    if (mVersionInfo != null) {
      tempMap = mVersionInfo.toMap();
      if (tempMap != null)
          mInfo.put(VERSION_INFO_KEY, tempMap);
    }
    if (mVcArgument != null) {
        vcArgs = mVcArgument.toMap();
        mInfo.put(VC_ARGUMENT_KEY, vcArgs);
    }
    if (mServerError != null)
        mInfo.put(SERVER_ERROR_KEY, mServerError.toMap());
    return mInfo;
  }
  public String getRemoteFileWithRelativePath() {
    return (String)mInfo.get("RemoteFileWithRelativePath");
  }
  public void setRemoteFileWithRelativePath( String value ) {
    // Removing on null matters because the default backing map is a Hashtable, which rejects null
    // values.
    if (value != null) {
      mInfo.put("RemoteFileWithRelativePath", value);
    }
    else {
      mInfo.remove("RemoteFileWithRelativePath");
    }
  }
  public String getRemoteFileLocation() {
    return (String)mInfo.get("RemoteFileLocation");
  }
  public void setRemoteFileLocation( String value ) {
    if (value != null) {
      mInfo.put("RemoteFileLocation", value);
    }
    else {
      mInfo.remove("RemoteFileLocation");
    }
  }
  public Collection getFileHistory() {
    return (Collection)mInfo.get(VERSION_HISTORY);
  }
  public void setFileHistory( Collection value ) {
    if (value != null) {
      mInfo.put(VERSION_HISTORY, value);
    }
    else {
      mInfo.remove(VERSION_HISTORY);
    }
  }
  
  public VCArgument getVCArgument() {
      return mVcArgument;
  }
  public void setVCArgument(VCArgument value) {
      mVcArgument = value;
  }
  public VersionInfo getVersionInfo() {
    return mVersionInfo;
  }

  public void setVersionInfo(VersionInfo vcInfo) {
    mVersionInfo = vcInfo;
  }
  public void setFileNames( Collection value ) {
    if (value != null) {
      mInfo.put("FileNames", value);
    }
    else {
      mInfo.remove("FileNames");
    }
  }
  public Collection getFileNames() {
    return (Collection)mInfo.get("FileNames");
  }
}
