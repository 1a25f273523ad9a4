/*
 * Runs a file version-control request by dispatching on the method name it carries to one of five
 * operations, all backed by a FileVCWrapper rooted at the user-files directory. Each operation
 * walks the request's FileVCInfo entries, reads each remote relative path, calls the wrapper,
 * writes the result back into that entry, and returns the same request object as the response. An
 * unknown name is reported by attaching an RS006 server error to the request, not by throwing. A
 * RepositoryServerException from the wrapper propagates and stops the loop, leaving earlier
 * entries already updated.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.FileVCInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.versioncontrol.FileVCWrapper;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.FileVCWrapperImpl;

import java.util.Collection;
import java.util.Iterator;

public class FileVCWrapperMethodHandler
{
    /**
     * Created once in the constructor and shared by every operation of this handler.
     */
    FileVCWrapper mFileVCWrapper = null;
    public FileVCWrapperMethodHandler(String aUserFilesDirectoryName) throws RepositoryServerException
    {
      mFileVCWrapper = new FileVCWrapperImpl(aUserFilesDirectoryName);
    }
    public RepositoryServerRequestResponse executeFileVCWrapperMethod(RepositoryServerRequestResponse request) throws RepositoryServerException
    {
      RepositoryServerRequestResponse response = null;
      String methodName = null;

      // A null method name throws NullPointerException here, because equals is called on it.
      methodName = request.getFileVCWrapperMethodName();
      if (methodName.equals("getPutLocation")) {
        response = getPutLocation(request);
      }
      else if (methodName.equals("getLocation")) {
        response = getLocation(request);
        }
      else if (methodName.equals("checkInFile")) {
        response = checkInFile(request);
      }
      else if (methodName.equals("getHistory")) {
        response = getHistory(request);
      }
      else if (methodName.equals("getFileNames")) {
        response = getFileNames(request);
      }
      else {
          // The error arguments are the unknown name followed by the request's string form, in
          // that order.
          RepositoryServerError tempEx = new RepositoryServerErrorImpl();
          tempEx.setErrorCode("RS006");
          tempEx.addToErrorArguments(methodName);
          tempEx.addToErrorArguments(request.toString());
          request.setServerError(tempEx);
          response = request;
        }
      return response;
    }
    private RepositoryServerRequestResponse getPutLocation(RepositoryServerRequestResponse request) throws RepositoryServerException
    {
      // The response is the request itself; results are delivered by changing the FileVCInfo
      // objects it holds.
      RepositoryServerRequestResponse response = request;
      String user = null;
      String remoteFileWithRelativePath = null;
      String remoteLocation = null;
      try {
        user = request.getUserID();
        Collection vcInfos = request.getFileVCInfos();
        // A null collection returns the request unchanged, with no error; every element must be a
        // FileVCInfo or the cast fails.
        if (vcInfos != null) {
          Iterator iter = vcInfos.iterator();
          while (iter.hasNext()) {
            FileVCInfo fileVCInfo = (FileVCInfo)iter.next();
            remoteFileWithRelativePath = fileVCInfo.getRemoteFileWithRelativePath();
            // Each entry is resolved on its own with the same user ID, and only its remote
            // location is set.
            remoteLocation = mFileVCWrapper.getPutLocation(remoteFileWithRelativePath, user);
            fileVCInfo.setRemoteFileLocation(remoteLocation);
          }
        }
        return response;
      } catch( RepositoryServerException ex1 ) {
  				throw ex1;
  			}
  	}
    private RepositoryServerRequestResponse getLocation(RepositoryServerRequestResponse request) throws RepositoryServerException
    {
    RepositoryServerRequestResponse response = request;
    String user = null;
    String remoteFileWithRelativePath = null;
    String remoteLocation = null;
    try {
      user = request.getUserID();
      Collection vcInfos = request.getFileVCInfos();
      if (vcInfos != null) {
        Iterator iter = vcInfos.iterator();
        while (iter.hasNext()) {
          FileVCInfo fileVCInfo = (FileVCInfo)iter.next();
          remoteFileWithRelativePath = fileVCInfo.getRemoteFileWithRelativePath();
          remoteLocation = mFileVCWrapper.getLocation(remoteFileWithRelativePath, user);
          fileVCInfo.setRemoteFileLocation(remoteLocation);
          // Unlike getPutLocation, this also records the current version, and that lookup takes
          // only the path, not the user.
          fileVCInfo.setVersionInfo(mFileVCWrapper.getVersion(remoteFileWithRelativePath));
        }
      }
      return response;
    } catch( RepositoryServerException ex1 ) {
            throw ex1;
        }
  }
  private RepositoryServerRequestResponse checkInFile(RepositoryServerRequestResponse request) throws RepositoryServerException
  {
    RepositoryServerRequestResponse response = request;
    String user = null;
    String remoteFileWithRelativePath = null;
    VersionInfo versionInfo = null;
    try {
      user = request.getUserID();
      Collection vcInfos = request.getFileVCInfos();
      if (vcInfos != null) {
        Iterator iter = vcInfos.iterator();
        while (iter.hasNext()) {
          FileVCInfo fileVCInfo = (FileVCInfo)iter.next();
          remoteFileWithRelativePath = fileVCInfo.getRemoteFileWithRelativePath();
          // The check-in result replaces the entry's version info; if a later file throws, files
          // earlier in the collection stay checked in and their entries keep the new versions.
          versionInfo = mFileVCWrapper.checkInFile(remoteFileWithRelativePath, user);
          fileVCInfo.setVersionInfo(versionInfo);
        }
      }
      return response;
    } catch( RepositoryServerException ex1 ) {
            throw ex1;
        }
  }
  /**
   * No user ID is read here, since the history lookup takes only the path.
   */
  private RepositoryServerRequestResponse getHistory(RepositoryServerRequestResponse request) throws RepositoryServerException
  {
    RepositoryServerRequestResponse response = request;
    String remoteFileWithRelativePath = null;
    Collection versionInfos = null;
    try {
      Collection vcInfos = request.getFileVCInfos();
      if (vcInfos != null) {
        Iterator iter = vcInfos.iterator();
        while (iter.hasNext()) {
          FileVCInfo fileVCInfo = (FileVCInfo)iter.next();
          remoteFileWithRelativePath = fileVCInfo.getRemoteFileWithRelativePath();
          versionInfos = mFileVCWrapper.getHistory(remoteFileWithRelativePath);
          // A null history from the wrapper removes the entry's history key, because
          // setFileHistory clears on null.
          fileVCInfo.setFileHistory(versionInfos);
        }
      }
      return response;
    } catch( RepositoryServerException ex1 ) {
            throw ex1;
        }
  }
  private RepositoryServerRequestResponse getFileNames(RepositoryServerRequestResponse request) throws RepositoryServerException
  {
    RepositoryServerRequestResponse response = request;
    String remoteFileWithRelativePath = null;
    try  {
      Collection vcInfos = request.getFileVCInfos();
      if (vcInfos != null) {
        Iterator iter = vcInfos.iterator();
        while (iter.hasNext()) {
          FileVCInfo fileVCInfo = (FileVCInfo)iter.next();
          remoteFileWithRelativePath = fileVCInfo.getRemoteFileWithRelativePath();
          // As with history, a null result removes the entry's file-names key, and no user ID is
          // involved.
          fileVCInfo.setFileNames(mFileVCWrapper.getFileNames(remoteFileWithRelativePath));
        }
      }
      return response;
    } catch( RepositoryServerException ex1 ) {
            throw ex1;
        }
  }
}
