package com.cyvonor.model.common.cme;

import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A project's connectivity map: its nodes, the links between them and the connector
 * configurations of those links, each found by its id.
 */
public interface ConnectivityMap extends ProjectElement {

    Collection getAllNodes() throws RepositoryException;

    /**
     * Links call this on every endpoint read. It returns whichever node holds the id at the time
     * of the call.
     */
    CMNode getCMNodeByNodeId(String nodeId) throws RepositoryException;

    void addLink(CMLink link) throws RepositoryException;

    CMLink removeLink(String linkName) throws RepositoryException;

    /**
     * Sub-link lists hold only ids, and ids this cannot resolve are skipped by links.
     */
    CMLink getCMLinkByCMLinkId(String linkId) throws RepositoryException;

    /**
     * Add registers a new configuration under its configuration id. Update is used once the link
     * already resolves one.
     */
    void addConnectorConfiguration(ConnectorConfiguration config) throws RepositoryException;

    void updateConnectorConfiguration(ConnectorConfiguration config) throws RepositoryException;

    /**
     * A link finds its configuration here by the id stored on it.
     */
    ConnectorConfiguration getConnectorConfigurationById(String configId) throws RepositoryException;

    /** The map's drawing as SVG text. */
    String getCMESVG() throws RepositoryException;
}
