/*
 * Creates a message for a QName, implementation type and part, or rebuilds one from a stream.
 */
package com.cyvonor.bpms.bpel.runtime;

import java.io.InputStream;

import javax.xml.namespace.QName;

public interface MessageFactory {

    Object createMessage(QName name, String implType, String partName);

    Object recreateMessage(QName name, String implType, String partName, InputStream stream);
}
