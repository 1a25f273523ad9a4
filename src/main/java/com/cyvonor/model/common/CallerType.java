/*
 * Defines three int caller-type codes, 0 to 2, and a getter returning the caller's code.
 */
package com.cyvonor.model.common;

public interface CallerType{
  public static final int JAVA = 0;
  public static final int BPEL = 1;
  public static final int RAW = 2;

  public int getCallerType();
}
