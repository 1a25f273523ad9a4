/*
 * A named message holder tied to a WSDL Message and its QName message type. It also keeps, as a
 * string, the id of the scope it belongs to.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Container extends Serializable, BPELElement {
	java.lang.String getScopeid();
	void setScopeid(java.lang.String scopeId);
	javax.wsdl.Message getMessage();
	javax.xml.namespace.QName getMessageType();
	java.lang.String getName();
	void setMessage(javax.wsdl.Message message);
	void setMessageType(javax.xml.namespace.QName messageType);
	void setName(java.lang.String name);

}
