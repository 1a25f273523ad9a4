/*
 * Describes the destination of a copy in an assignment, which can name a container or variable, a
 * message part, a partner, a property QName or a query string. A reset-destination boolean is set
 * and read separately from these targets.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * Copy assign to.
 */

public interface To extends Serializable, BPELElement {
    public abstract Container getContainer();

    public abstract Variable getVariable();

    public abstract String getPart();

    public abstract Partner getPartner();

    public abstract QName getProperty();

    public abstract String getQuery();

    public abstract void setContainer(Container container);

    public abstract void setVariable(Variable inputContainer);

    public abstract void setPart(String part);

    public abstract void setPartner(Partner partner);

    public abstract void setProperty(QName property);

    public abstract void setQuery(String query);

    public abstract void setResetDestination(boolean readOnly);

    public abstract boolean getResetDestination();
}
