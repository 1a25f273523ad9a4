/*
 * Holds a fault QName, a fault container and the activity to run for that fault, plus the Loggable
 * text fields.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

public interface CatchFault extends Serializable, BPELElement, Loggable {

	Activity getActivity();

	Container getFaultContainer();

	QName getFaultName();

	void setActivity(Activity activity);

	void setFaultContainer(Container faultContainer);

	void setFaultName(QName faultName);

}
