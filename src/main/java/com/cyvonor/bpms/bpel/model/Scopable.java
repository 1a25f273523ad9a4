/*
 * Adds fault handlers and a serializable-access flag to anything that is also compensatable.
 */
package com.cyvonor.bpms.bpel.model;

public interface Scopable extends Compensatable {
	public boolean getContainerAccessSerializable();
	public FaultHandlers getFaultHandlers();
	public void setContainerAccessSerializable(boolean containerAccessSerializable);
	public void setFaultHandlers(FaultHandlers faultHandlers);
}
