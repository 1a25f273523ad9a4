/*
 * Holds a list of CatchFault handlers and a single CatchAll slot.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface FaultHandlers extends Serializable, BPELElement {
	void addCatchFault(CatchFault catchFault);
	CatchAll getCatchAll();
	java.util.List getCatchFaults();
	void setCatchAll(CatchAll catchAll);
}
