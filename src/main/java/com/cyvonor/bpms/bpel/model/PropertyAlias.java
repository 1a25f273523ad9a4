package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * A property alias is a mapping from a property to some real data in some
 * message or XML container. Property aliases essentialy indicate how to
 * retrieve a property value from a piece of XML.
 */
public interface PropertyAlias extends Serializable {
    /**
     * Gets the name of the property corresponding to this property alias
     * 
     * @return the name of the property
     */
    public abstract QName getPropertyName();

    /**
     * Sets the name of the property corresponding to this property alias
     * 
     * @param propertyName
     *            the name of the property
     */
    public abstract void setPropertyName(QName propertyName);

    /**
     * Gets the name of the message type of the real data for this property
     * 
     * @return the name of the message type of the real data for this property
     */
    public abstract QName getMessageType();

    /**
     * Sets the name of the message type of the real data for this property
     * 
     * @param messageType
     *            the name of the message type of the real data for this
     *            property
     */
    public abstract void setMessageType(QName messageType);

    /**
     * Gets the name of the part for the real data of this property
     * 
     * @return the name of the part of the message
     */
    public abstract String getPart();

    /**
     * Sets the name of the part for the real data of this property. This should
     * be only used when the message type is a WSDL message reference.
     * 
     * @param part
     *            the name of the part of the message
     */
    public abstract void setPart(String part);

    /**
     * Gets the query to use to find the real data in the data to which this
     * property alias points. This should not be defined if part is defined.
     * 
     * @return the BPEL query to retrieve the real data
     */
    public abstract String getQuery();

    /**
     * Sets the query to use to find the real data in the data to which this
     * property alias points. This should not be defined if part is defined.
     * 
     * @param query
     *            the BPEL query to retrieve the real data
     */
    public abstract void setQuery(String query);
}
