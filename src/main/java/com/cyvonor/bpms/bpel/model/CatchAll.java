/*
 * Holds a single activity, with no fault name or fault container, unlike CatchFault.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface CatchAll extends Serializable, BPELElement {

	Activity getActivity();

	void setActivity(Activity activity);

}
