/*
 * Named set of property QNames, added one at a time through addProperties, plus a settable
 * template string.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

public interface CorrelationSet extends Serializable, BPELElement {
	java.lang.String getName();

	java.util.List getProperties();

	void setName(java.lang.String name);

	void addProperties(QName propertyName);

	String getTemplate();

	void setTemplate(String template);

}
