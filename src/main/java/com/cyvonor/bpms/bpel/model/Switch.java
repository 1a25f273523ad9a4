/*
 * Models a switch activity as a list of case clauses plus a single otherwise branch set through
 * setOtherwise.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

public interface Switch extends Activity, Serializable, BPELElement {
    public abstract void addCaseClause(CaseClause caseClause);

    public abstract List getCaseClauses();

    public abstract Otherwise getOtherwise();

    public abstract void setOtherwise(Otherwise otherwise);
}
