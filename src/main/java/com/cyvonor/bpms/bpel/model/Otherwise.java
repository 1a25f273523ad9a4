/*
 * Holds a single activity, in the same shape as CatchAll.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Otherwise extends Serializable, BPELElement {
	Activity getActivity();

	void setActivity(Activity activity);

}
