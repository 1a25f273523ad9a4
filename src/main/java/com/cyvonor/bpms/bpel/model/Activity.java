/*
 * Declares the common contract for process activities. It combines logging and alert text,
 * extensibility and an element type code with link sources and targets, a join condition, a
 * message string, an activity path and a back reference to the owning process.
 */
package com.cyvonor.bpms.bpel.model;

import com.cyvonor.bpms.bpel.extensions.ExtensibilityElement;

import java.io.Serializable;

public interface Activity extends Loggable, Alertable, Serializable, Extensible, BPELElement {
	void addExtensibilityElement(ExtensibilityElement extensibilitytElement);
	void addSource(Source source);
	void addTarget(Target target);
	/**
	 * Raw List, so callers cast each element. The same pair of signatures also satisfies
	 * Extensible.
	 */
	java.util.List getExtensibilityElements();
	java.lang.String getJoinCondition();
	java.lang.String getName();
	java.util.List getSources();
	boolean getSuppressJoinFailure();
	java.util.List getTargets();
	void setJoinCondition(java.lang.String joinCondition);
	void setName(java.lang.String name);
	void setSuppressJoinFailure(boolean b);
	String getMessage();
	void setMessage(String message); 
	String getActivityPath(); 
	BPELProcess getBPELProcess();

}
