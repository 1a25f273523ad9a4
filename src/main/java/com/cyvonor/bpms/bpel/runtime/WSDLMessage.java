package com.cyvonor.bpms.bpel.runtime;

import java.io.InputStream;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Message instance returned by the factory to
 * support messages with WSDL structure.
 */
public interface WSDLMessage extends PersistentMessage {

    /**
     * WSDL qname of the message.
     */
    QName getMessageName();

    /**
     * Iterator for the parts of this message,
     * which are Objects.
     */
    Iterator parts();

    /**
     * Iterator for the names of the parts of
     * this message which are QNames.
     */
    Iterator names();

    /**
     * Get the root of the document part.
     */
    Object getOTDRoot();

    /**
     * Deserialize
     */
    void deserialize(InputStream input) throws Exception;
}
