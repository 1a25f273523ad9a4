package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 * A property represents a "property" used in a correlation sets. Properties can
 * have WSDL types and are used via various property aliases to real data in XML
 * containers such as messages or variables.
 */
public interface Property extends Serializable {
    /**
     * Gets the name of the property
     * 
     * @return the name of the property
     */
    public abstract String getName();

    /**
     * Sets the name of the property
     * 
     * @param name
     *            the name of the property
     */
    public abstract void setName(String name);

    /**
     * Sets the WSDL type of the property
     * 
     * @param type
     *            the WSDL type
     */
    public abstract void setType(QName type);

    /**
     * Gets the WSDL type of the property
     * 
     * @return the WSDL type
     */
    public QName getType();
}
