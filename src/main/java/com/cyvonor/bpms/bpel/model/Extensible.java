/*
 * Adds and lists ExtensibilityElements; Activity redeclares this same pair of signatures.
 */
package com.cyvonor.bpms.bpel.model;

import com.cyvonor.bpms.bpel.extensions.ExtensibilityElement;

public interface Extensible {
	void addExtensibilityElement(ExtensibilityElement extensibilityElement);
	java.util.List getExtensibilityElements();
}
