/*
 * A Container that also carries a name, a message type QName and a javax.wsdl Message object, each
 * set through its own setter.
 */
package com.cyvonor.bpms.bpel.model;

import javax.wsdl.Message;
import javax.xml.namespace.QName;

/**
 * Variables structural element defines a variable/variables
 */
public interface Variable extends Container {

    public abstract Message getMessage();

    public abstract QName getMessageType();

    public abstract String getName();

    public abstract void setMessage(Message message);

    public abstract void setMessageType(QName messageType);

    public abstract void setName(String variable);
}
