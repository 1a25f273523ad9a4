/*
 * Holds a configuration header's metadata. The name is not stored but is read from the owning
 * configuration on each call. The creation date is taken when the header is built and has no
 * setter, while the other text fields are plain properties. copyFor builds a header for another
 * owner and carries every field over.
 */
package com.cyvonor.configuration;

import java.util.Date;

/**
 * The header of a configuration; its name is the configuration's name.
 */
public class Header implements IHeader {

  private final IConfiguration owner;
  /**
   * Set once at construction; copyFor carries this moment into the copy instead of taking a new
   * one.
   */
  private Date creationDate = new Date();
  private String user;
  private String version;
  private String revision;
  private String description;
  private String contextValidator;
  private String userComment;

  public Header(IConfiguration owner) {
    this.owner = owner;
  }

  public String getName() {
    // Delegates on each call, so renaming the owner renames the header.
    return owner.getName();
  }

  public Date getCreationDate() {
    // The stored Date object itself is returned.
    return creationDate;
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getRevision() {
    return revision;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getContextValidator() {
    return contextValidator;
  }

  public void setContextValidator(String validator) {
    this.contextValidator = validator;
  }

  public String getUserComment() {
    return userComment;
  }

  public void setUserComment(String comment) {
    this.userComment = comment;
  }

  Header copyFor(IConfiguration owner) {
    Header h = new Header(owner);
    // The Date reference is shared between the two headers, not duplicated.
    h.creationDate = creationDate;
    h.user = user;
    h.version = version;
    h.revision = revision;
    h.description = description;
    h.contextValidator = contextValidator;
    h.userComment = userComment;
    return h;
  }
}
