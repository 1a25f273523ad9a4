package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

/**
 * A named source or destination of a processing definition.
 */
public interface Port {

    /**
     * Getters of ProcessingDefinition find ports by this name.
     */
    String getName() throws RepositoryException;

    PortType getPortType() throws RepositoryException;
}
