/*
 * Holds for and until strings, one activity and a back reference to its Pick, plus logging and
 * alert text.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface OnAlarm extends Loggable, Alertable, Serializable, BPELElement {

	Pick getPick();
	Activity getActivity();
	java.lang.String getFor();
	java.lang.String getUntil();
	void setActivity(Activity activity);
	void setFor(java.lang.String aFor);
	void setUntil(java.lang.String until);
}
