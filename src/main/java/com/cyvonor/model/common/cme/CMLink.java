/*
 * Declares a connectivity-map link: the two nodes and the named ports it joins, its connector
 * configuration in both text and object form, an id, its parent map, and sub-links that it can
 * create, add, list and remove.
 */
package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A link between a source and a destination node of a connectivity map, with the ports it uses
 * and the connector configuration that applies to it.
 */
public interface CMLink extends Deployable {

    void setConfiguration(String config) throws RepositoryException;

    String getConfiguration() throws RepositoryException;

    void setConnectorConfiguration(ConnectorConfiguration config) throws RepositoryException;

    ConnectorConfiguration getConnectorConfiguration() throws RepositoryException;

    void setSourceNode(CMNode node) throws RepositoryException;

    CMNode getSourceNode() throws RepositoryException;

    void setDestinationNode(CMNode node) throws RepositoryException;

    CMNode getDestinationNode() throws RepositoryException;

    /**
     * Ports are named by string, unlike the nodes, which are set as CMNode objects.
     */
    void setSourcePort(String source) throws RepositoryException;

    String getSourcePort() throws RepositoryException;

    void setDestinationPort(String dest) throws RepositoryException;

    String getDestinationPort() throws RepositoryException;

    boolean supportsSubLinks() throws RepositoryException;

    CMLink createSubLink(String subLinkName) throws RepositoryException;

    void addSubLink(CMLink subLink) throws RepositoryException;

    /**
     * A sub-link can be removed either by its name or by the object itself, and both forms return
     * a CMLink.
     */
    CMLink removeSubLink(String subLinkName) throws RepositoryException;

    CMLink removeSubLink(CMLink subLink) throws RepositoryException;

    void removeSubLinks() throws RepositoryException;

    Collection getSubLinks() throws RepositoryException;

    ConnectivityMap getParentConnectivityMap() throws RepositoryException;

    /**
     * The id that ConnectivityMap.getCMLinkByCMLinkId looks this link up by.
     */
    String getCMLinkId() throws RepositoryException;
}
