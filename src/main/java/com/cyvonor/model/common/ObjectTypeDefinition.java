/*
 * Models a project element that describes an object type. It has string properties for access,
 * documentation, origin, serial, structure and a meta container, plus an int top node id. It keeps
 * external object type definitions that can be added, removed, listed, fetched by name or tested
 * with isExternal. It also keeps localized infos that can be created, deleted, listed and fetched
 * by name. Each call may throw RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

public interface ObjectTypeDefinition extends ProjectElement{
  public static final String RCS_ID = "$Id: ObjectTypeDefinition.java,v 1.3 2003/10/01 02:44:39 devtwo Exp $";

  public String getAccess() throws RepositoryException;
  public void setAccess(String access) throws RepositoryException;

  /**
   * Separate from getExternalObjectTypeDefinitions below. Both return raw Collections, and the
   * signatures do not say how their contents differ.
   */
  public Collection getAllExternalObjectTypeDefinitions() throws RepositoryException;

  public void setDocumentation(String documentation) throws RepositoryException;
  public String getDocumentation()throws RepositoryException;
  public boolean isExternal(ObjectTypeDefinition otd)throws RepositoryException;
  public boolean isMessageable() throws RepositoryException;

  public ObjectTypeDefinition getExternalObjectTypeDefinition(String name) throws RepositoryException;
  public Collection getExternalObjectTypeDefinitions() throws RepositoryException;
  public OTDLocalizedInfo getOTDLocalizedInfo(String name) throws RepositoryException;
  public Collection getOTDLocalizedInfos() throws RepositoryException;

  public void setOrigin(String origin) throws RepositoryException;
  public String getOrigin() throws RepositoryException;

  public void setSerial(String serial) throws RepositoryException;
  public String getSerial() throws RepositoryException;

  public void setStructure(String structure) throws RepositoryException;
  public String getStructure() throws RepositoryException;

  /**
   * Stored as an int, unlike the other properties, which are all strings.
   */
  public void setTopNodeId(int topNodeId) throws RepositoryException;
  public int getTopNodeId() throws RepositoryException;

  public void addExternalObjectTypeDefinition(ObjectTypeDefinition externalObjectTypeDefinition) throws RepositoryException;
  public OTDLocalizedInfo createOTDLocalizedInfo(String name) throws RepositoryException;
  public OTDLocalizedInfo deleteOTDLocalizedInfo(OTDLocalizedInfo otdLocalizedInfo) throws RepositoryException;
  public ObjectTypeDefinition removeExternalObjectTypeDefinition(ObjectTypeDefinition externalObjectTypeDefinition) throws RepositoryException;
  
  public String getOtdMetaContainer() throws RepositoryException;
  public void setOtdMetaContainer(String container) throws RepositoryException;
}
