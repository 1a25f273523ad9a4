package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

/**
 * A node that places a connectable (external application, queue, topic) on a connectivity map.
 */
public interface ConnectorNode extends CMNode {

    /**
     * The element this node places on the map.
     */
    Connectable getConnectable() throws RepositoryException;
}
