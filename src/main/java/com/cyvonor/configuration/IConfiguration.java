package com.cyvonor.configuration;

/**
 * A configuration: a header and a tree of sections holding typed parameters.
 */
public interface IConfiguration extends ISectionContainer, Cloneable {

  void setName(String name);

  String getDisplayName();

  void setDisplayName(String displayName);

  IHeader getHeader();

  /**
   * @return The first parameter of that name found in the sections (depth first), or null.
   */
  IParameter getParameter(String name);

  /**
   * @return The configuration written as an instance document.
   */
  String getAsString();

  /**
   * Declared here so callers can clone through the interface, since Object.clone itself is
   * protected.
   */
  Object clone() throws CloneNotSupportedException;
}
