/*
 * Header metadata of a configuration: a read-only name and creation date, plus settable user,
 * version, revision, description, context validator and user comment.
 */
package com.cyvonor.configuration;

import java.util.Date;

/**
 * The header of a configuration.
 */
public interface IHeader {

  String getName();

  Date getCreationDate();

  String getUser();

  void setUser(String user);

  String getVersion();

  void setVersion(String version);

  String getRevision();

  void setRevision(String revision);

  String getDescription();

  void setDescription(String description);

  String getContextValidator();

  void setContextValidator(String validator);

  String getUserComment();

  void setUserComment(String comment);
}
