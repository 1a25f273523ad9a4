/*
 * Holds a single activity through one getter and setter pair.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface CompensationHandler extends Serializable, BPELElement {
	Activity getActivity();

	void setActivity(Activity activity);

}
