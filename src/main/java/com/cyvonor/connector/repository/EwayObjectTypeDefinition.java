package com.cyvonor.connector.repository;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.repository.RepositoryException;

/**
 * An OTD of a connector (eWay) that serves as a collaboration's port type; the module name is
 * that of the connector it belongs to (for example "FILEADAPTER").
 */
public interface EwayObjectTypeDefinition extends ObjectTypeDefinition, PortType {

    /**
     * Both getters read from the repository and can throw RepositoryException.
     */
    String getName() throws RepositoryException;

    String getModuleName() throws RepositoryException;
}
