package com.cyvonor.configuration;

/**
 * A parameter holding any object; read from a file, its value is text.
 */
public class MObject extends Parameter implements IMObject {

  public MObject(String name) {
    super(name, (short) 8);
  }

  /**
   * Any object is accepted, and setValue makes no type check.
   */
  public Class getValueClass() {
    return Object.class;
  }
}
