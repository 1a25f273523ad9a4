/*
 * Makes WSMessage instances, either new from a message QName, implementation type and part name,
 * or rebuilt from an input stream.
 */
package com.cyvonor.bpms.bpel.runtime;

import java.io.InputStream;

import javax.xml.namespace.QName;

/**
 * Provides a message factory.
 */
public interface WSMessageFactory {

    public WSMessage createMessage(QName message, String implType, String partName);
    public WSMessage recreateMessage(QName name, String implType, String partName, InputStream stream);
}
