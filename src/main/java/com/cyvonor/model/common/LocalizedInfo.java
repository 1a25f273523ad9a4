/*
 * Describes a repository object holding raw byte data together with a language string and a
 * relative file name. Each has a getter and a setter, and every call may throw
 * RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface LocalizedInfo extends RepositoryObject{
  public static final String RCS_ID = "$Id: LocalizedInfo.java,v 1.2 2003/04/11 06:12:46 devone Exp $";

  public void setData(byte[] data) throws RepositoryException;
  public byte[] getData() throws RepositoryException;
  public void setLanguage(String language) throws RepositoryException;
  public String getLanguage() throws RepositoryException;
  public void setRelativeFileName(String relativeFileName) throws RepositoryException;
  public String getRelativeFileName() throws RepositoryException;
}
