/*
 * Describes a repository object whose only state here is a file name with a relative path, read
 * and written as a string.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface UserDownloadable extends RepositoryObject{
  static final String RCS_ID = "$Id: UserDownloadable.java,v 1.2 2003/04/11 06:12:46 devone Exp $";

  public String getFileNameWithRelativePath() throws RepositoryException;
  public void setFileNameWithRelativePath(String fileNameWithRelativePath) throws RepositoryException;
  
}
