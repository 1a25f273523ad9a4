package com.cyvonor.bpms.bpel.extensions;

import java.io.Serializable;

import javax.xml.namespace.QName;

/**
 *
 * Extensibility element interface to store vendor-specific metadata.
 *
 */

public interface ExtensibilityElement extends Serializable {

    /**
     * Get the type of the extensibility element type.
     * @return the qualified type of the extensibility element.
     */
    public QName getElementType();

    /**
     * Sets the type of the extensibility element type.
     * @param type the qualified type of the extensibility element.
     */
    public void setElementType(QName type);

}
