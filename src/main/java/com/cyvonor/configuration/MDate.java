package com.cyvonor.configuration;

import java.util.Date;

/**
 * A date parameter; its value is a Date.
 */
public class MDate extends Parameter implements IMDate {

  public MDate(String name) {
    super(name, (short) 6);
  }

  /**
   * For this type the factory stores a Date built from a millisecond count.
   */
  public Class getValueClass() {
    return Date.class;
  }
}
