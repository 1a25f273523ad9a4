/*
 * Models a reply activity whose message comes from a container or a variable, with a fault name
 * that can be set as a QName.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Reply sends a message.
 * 
 */
public interface Reply extends Activity, MessagingActivity, Serializable {
    public Container getContainer();

    public Variable getVariable();

    public QName getFaultName();

    public void setContainer(Container container);

    public void setVariable(Variable inputContainer);

    public void setFaultName(QName faultName);
}
