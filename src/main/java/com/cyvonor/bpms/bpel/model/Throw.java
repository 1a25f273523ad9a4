/*
 * Models a throw activity by a QName fault name and an associated fault container.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

public interface Throw extends Activity, Serializable {
    public abstract Container getFaultContainer();

    public abstract QName getFaultName();

    public abstract void setFaultContainer(Container container);

    public abstract void setFaultName(QName faultName);
}
