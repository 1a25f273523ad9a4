/*
 * Holds one activity; unlike its neighbours, it does not extend BPELElement.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface FinallyClause extends Serializable {

	Activity getActivity();

	void setActivity(Activity activity);

}
