/*
 * Pairs a condition string with a single activity and reports an activity path the same way
 * Activity does.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface CaseClause extends Serializable, BPELElement {
	
	Activity getActivity();

	java.lang.String getCondition();

	void setActivity(Activity activity);

	void setCondition(java.lang.String condition);

	String getActivityPath(); 

}
