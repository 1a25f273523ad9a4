package com.cyvonor.connector.repository;

import com.cyvonor.model.common.Configurable;
import com.cyvonor.repository.RepositoryException;

/**
 * An environment's external system with its type and its environment configuration.
 */
public interface ExternalSystem extends com.cyvonor.model.common.externalsystem.ExternalSystem {

    ExternalSystemType getExternalSystemType() throws RepositoryException;

    /**
     * This is the system's configuration in its environment. The template is held by the type's
     * getConfigurationTemplate.
     */
    Configurable getConfiguration() throws RepositoryException;
}
