/*
 * Narrows LocalizedInfo by adding access to the ObjectTypeDefinition that owns this localized
 * info.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;

public interface OTDLocalizedInfo extends LocalizedInfo{
  public static final String RCS_ID = "$Id: OTDLocalizedInfo.java,v 1.2 2003/04/11 06:12:46 devone Exp $";

  public ObjectTypeDefinition getOwner() throws RepositoryException;
}
