/*
 * Holds one string per alert severity (critical, major, minor, warning and information), each with
 * a getter and setter pair; no default or validation is declared here.
 */
package com.cyvonor.bpms.bpel.model;

public interface Alertable {
  java.lang.String getAlert_Critical();
  java.lang.String getAlert_Information();
  java.lang.String getAlert_Major();
  java.lang.String getAlert_Minor();
  java.lang.String getAlert_Warning();
  void setAlert_Critical(java.lang.String critical);
  void setAlert_Information(java.lang.String information);
  void setAlert_Major(java.lang.String major);
  void setAlert_Minor(java.lang.String minor);
  void setAlert_Warning(java.lang.String warning);
}
