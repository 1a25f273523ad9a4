/*
 * Also a StartActivity; it holds both container and variable slots, one activity and a back
 * reference to its Pick.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface OnMessage extends Loggable, Alertable, Serializable, StartActivity, BPELElement {

	Pick getPick();
	Activity getActivity();
	Container getContainer();
	Variable getVariable();
	void setActivity(Activity activity);
	void setContainer(Container container);
	void setVariable(Variable variable);
}
