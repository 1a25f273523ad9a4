package com.cyvonor.configuration;

import java.util.List;

/**
 * A typed configuration parameter.
 */
public interface IParameter extends Cloneable {

  /**
   * Type names by type code: 0 number, 1 boolean, 2 string, 3 path, 4 timer schedule, 5 calendar
   * schedule, 6 date, 7 character, 8 object.
   */
  String[] TYPES = {"number", "boolean", "string", "path", "timerSchedule",
                    "calendarSchedule", "date", "character", "object"};

  String getName();

  /**
   * The code is an index into TYPES. getTypeAsString in Parameter throws for a code outside 0..8.
   */
  short getType();

  String getTypeAsString();

  /**
   * @return The class of the values this parameter holds.
   */
  Class getValueClass();

  ISection getParent();

  String getDisplayName();

  void setDisplayName(String displayName);

  String getDescription();

  void setDescription(String description);

  String getContextValidator();

  void setContextValidator(String validator);

  String getUserComment();

  void setUserComment(String comment);

  boolean isCollection();

  void setIsCollection(boolean collection);

  boolean isChoice();

  void setIsChoice(boolean choice);

  boolean isChoiceEditable();

  void setIsChoiceEditable(boolean editable);

  boolean isWritable();

  void setIsWritable(boolean writable);

  boolean isReadable();

  void setIsReadable(boolean readable);

  boolean isEnabled();

  void setIsEnabled(boolean enabled);

  /**
   * When set, text values are returned as read and never resolved, and booleans get no preset True
   * and False choices.
   */
  boolean isLDAPDisabled();

  void setLDAPDisabled(boolean disabled);

  boolean isReference();

  void setIsReference(boolean reference);

  /**
   * In Parameter this may resolve an LDAP reference at runtime, and it throws
   * IllegalStateException when that fails.
   */
  Object getValue();

  void setValue(Object value);

  /**
   * @return The first default, or null.
   */
  Object getDefault();

  /**
   * Defaults keep insertion order and may repeat. Choices never repeat, because addChoice skips
   * equal values.
   */
  List getDefaults();

  void addDefault(Object value);

  void addChoice(Object value);

  Object clone() throws CloneNotSupportedException;
}
