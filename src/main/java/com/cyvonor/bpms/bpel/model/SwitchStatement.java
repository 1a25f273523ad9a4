/*
 * Statement-level counterpart of a switch: it collects case statements and a single otherwise
 * statement, not activities.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

public interface SwitchStatement extends Statement, Serializable, BPELElement {
  public void addCase(CaseStatement caseStmt);
  public List getCases();
  public OtherwiseStatement getOtherwise();
  public void setOtherwise(OtherwiseStatement otherwiseStmt);
}
