package com.cyvonor.configuration;

/**
 * A path parameter; its value is the path text.
 */
public class MPath extends Parameter implements IMPath {

  /**
   * Keeps Parameter's String value class and its plain-text fromText.
   */
  public MPath(String name) {
    super(name, (short) 3);
  }
}
