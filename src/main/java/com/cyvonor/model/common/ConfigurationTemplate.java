/*
 * Describes a repository object whose string content can be read and replaced, with each access
 * able to throw RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface ConfigurationTemplate  extends RepositoryObject{
  public static final String RCS_ID = "$Id: ConfigurationTemplate.java,v 1.2 2003/04/11 06:12:46 devone Exp $";

  public String getContent() throws RepositoryException;
  public void setContent(String content) throws RepositoryException;

}
