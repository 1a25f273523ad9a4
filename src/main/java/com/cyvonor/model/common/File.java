/*
 * Describes a marshalable file entry whose only state here is a relative path string, read and
 * written with possible RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Marshalable;

public interface File extends Marshalable{
  public static final String RCS_ID = "$Id: File.java,v 1.2 2003/04/11 06:12:46 devone Exp $";

  public String getRelativePath() throws RepositoryException;
  public void setRelativePath(String relativePath) throws RepositoryException;

}
