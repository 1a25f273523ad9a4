package com.cyvonor.connector.repository;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

/**
 * The type of an environment's external system: holds the template of its configuration.
 */
public interface ExternalSystemType extends RepositoryObject {

    /**
     * Raw template bytes. This interface applies no format or encoding to them.
     */
    byte[] getConfigurationTemplate() throws RepositoryException;
}
