package com.cyvonor.configuration;

/**
 * A boolean parameter. Its value is a Boolean, or (outside runtime) the text read.
 */
public class MBoolean extends Parameter implements IMBoolean {

  public MBoolean(String name) {
    super(name, (short) 1);
  }

  public Class getValueClass() {
    return Boolean.class;
  }

  /**
   * Used for LDAP-resolved text. Any text other than "true" in some letter case gives false.
   */
  protected Object fromText(String text) {
    return Boolean.valueOf(text);
  }
}
