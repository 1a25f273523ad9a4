/*
 * Messaging activity whose input and output are held both as containers and as variables, with its
 * own catch handlers and compensation handler. It also carries pass-by-value, continuation and
 * fault-string settings; isOneWay has no setter here.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Invoke extends MessagingActivity, Activity, Serializable, Compensatable {
	void addCatchFault(CatchFault catchFault);

	CatchAll getCatchAll();

	java.util.List getCatchFaults();

	Container getInputContainer();

	Variable getInputVariable();

	Container getOutputContainer();

	Variable getOutputVariable();

	void setCatchAll(CatchAll catchAll);

	/**
	 * Repeats Compensatable's setter with the same signature, so one implementing method satisfies
	 * both interfaces.
	 */
	void setCompensationHandler(CompensationHandler handler);

	void setInputContainer(Container inputContainer);

	void setOutputContainer(Container outputContainer);

	void setInputVariable(Variable inputVariable);

	void setOutputVariable(Variable outputVariable);

	boolean getPassByValue();

	void setPassByValue(boolean passByValue);

	boolean isOneWay();

	public void setContinuation(boolean continuation);

	public boolean getContinuation();

	public String getFault();

	public void setFault(String fault);
}
