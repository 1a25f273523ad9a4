/*
 * One assignment statement taking a value From a source To a destination, with its own
 * extensibility elements and a lenient flag.
 */
package com.cyvonor.bpms.bpel.model;

import com.cyvonor.bpms.bpel.extensions.ExtensibilityElement;

import java.io.Serializable;

public interface Copy extends Statement, Serializable, BPELElement {
	void addExtensibilityElement(ExtensibilityElement extElement);

	java.util.List getExtensibilityElements();

	From getFrom();

	To getTo();

	void setFrom(From from);

	void setTo(To to);

	void setLenient(boolean lenient);

	boolean getLenient();

}
