package com.cyvonor.logicalhost.repository;

import com.cyvonor.repository.RepositoryException;

/**
 * The server of a logical host that runs deployed collaborations and connectors.
 */
public interface IntegrationServer extends LogicalHostElement, RunnableType {

    /**
     * The type of this server, as stored on it.
     */
    String getIntegrationServerType() throws RepositoryException;

    String getIntegrationServerJCAVersion() throws RepositoryException;
}
