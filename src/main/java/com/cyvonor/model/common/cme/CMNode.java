package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A node of a connectivity map; links join two nodes.
 */
public interface CMNode {

    String getName() throws RepositoryException;

    /** The links that start or end at this node. */
    Collection getLinks() throws RepositoryException;

    ConnectivityMap getParentConnectivityMap() throws RepositoryException;

    /**
     * Links store this id and resolve the node from it through the map.
     */
    String getCMNodeId() throws RepositoryException;

    /**
     * This tells whether a link may join the given node to this one.
     */
    boolean isLinkableFrom(CMNode cmNode) throws RepositoryException;

    int getNodeType();

    /**
     * The two remove forms take the link itself or the link's name.
     */
    void addLinkReference(CMLink cmLink) throws RepositoryException;

    CMLink removeLinkReference(CMLink cmLink) throws RepositoryException;

    CMLink removeLinkReference(String linkName) throws RepositoryException;
}
