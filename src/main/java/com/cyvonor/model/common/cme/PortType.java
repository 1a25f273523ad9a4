package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

/**
 * The type of the messages that pass a port.
 */
public interface PortType {

    /**
     * The name of the message type.
     */
    String getName() throws RepositoryException;
}
