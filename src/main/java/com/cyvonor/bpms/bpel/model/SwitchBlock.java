/*
 * Holds case clauses and one otherwise branch, plus a lenient setting typed as String, not
 * boolean.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

public interface SwitchBlock extends Activity, Serializable, BPELElement {
    String getLenient();

    void setLenient(String lenient);

    void addCase(CaseClause caseClause);

    List getCases();

    Otherwise getOtherwise();

    void setOtherwise(Otherwise otherwise);
}
