/*
 * Holds one string per log level (debug, error, fatal, information and warning), each with a
 * getter and a setter that takes a String.
 */
package com.cyvonor.bpms.bpel.model;

public interface Loggable {
  java.lang.String getLogger_Debug();
  java.lang.String getLogger_Error();
  java.lang.String getLogger_Fatal();
  java.lang.String getLogger_Information();
  java.lang.String getLogger_Warning();
  void setLogger_Debug(java.lang.String b);
  void setLogger_Error(java.lang.String b);
  void setLogger_Fatal(java.lang.String b);
  void setLogger_Information(java.lang.String b);
  void setLogger_Warning(java.lang.String b);
}
