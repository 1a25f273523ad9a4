package com.cyvonor.model.common.cme;

import com.cyvonor.model.common.Configurable;
import com.cyvonor.repository.RepositoryException;

/**
 * The configuration instance of a connector on a link, found in its map by its id.
 */
public interface ConnectorConfiguration extends Configurable {

    /**
     * A link sets this to its own link id before the map registers the configuration.
     */
    String getConfigurationId() throws RepositoryException;

    void setConfigurationId(String id) throws RepositoryException;
}
