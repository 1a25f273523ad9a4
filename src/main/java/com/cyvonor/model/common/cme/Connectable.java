package com.cyvonor.model.common.cme;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.repository.RepositoryException;

/**
 * A project element that a connector node places on a connectivity map.
 */
public interface Connectable {

    String getName() throws RepositoryException;

    /** The element's kind on the map, for example "Queue.Connectable". */
    String getConnectivityMapElementType() throws RepositoryException;

    /**
     * Builds a configuration instance for this element from the given template.
     */
    ConnectorConfiguration createConnectorConfiguration(ConfigurationTemplate template) throws RepositoryException;

    /**
     * The configuration used when none has been given on a link.
     */
    void setDefaultConfiguration(ConnectorConfiguration config) throws RepositoryException;

    ConnectorConfiguration getDefaultConfiguration() throws RepositoryException;
}
