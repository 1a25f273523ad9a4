package com.cyvonor.configuration;

import java.util.Map;

/**
 * A named section holding parameters and nested sections.
 */
public interface ISection extends ISectionContainer, Cloneable {

  String getDisplayName();

  void setDisplayName(String displayName);

  String getDescription();

  void setDescription(String description);

  String getContextValidator();

  void setContextValidator(String validator);

  String getUserComment();

  void setUserComment(String comment);

  boolean isEnabled();

  void setIsEnabled(boolean enabled);

  boolean isReadable();

  void setIsReadable(boolean readable);

  /**
   * A dynamic section holds template parameters; its subsections are the instances made from them.
   */
  boolean isDynamic();

  /**
   * In an instance document, the subsections of a dynamic section are created by the factory
   * rather than filled.
   */
  void setIsDynamic(boolean dynamic);

  /**
   * Creates a parameter of the type code (see IParameter.TYPES) under this section, replacing
   * any parameter of the same name.
   *
   * @return The new parameter, or null for an unknown type code.
   */
  IParameter createParameter(String name, short type);

  /**
   * Looks only at this section's own parameters, not at nested sections.
   */
  IParameter getParameter(String name);

  /**
   * @return The parameters by name, in the order they were added.
   */
  Map getParameters();

  /**
   * A parameter with the same name replaces the earlier one, and it keeps the earlier one's
   * position in the order.
   */
  void addParameter(IParameter parameter);

  /** Takes the parameter out of this section. */
  void removeParameter(IParameter parameter);

  Object clone() throws CloneNotSupportedException;
}
