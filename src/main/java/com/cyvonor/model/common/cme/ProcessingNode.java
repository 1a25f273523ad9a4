package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A node that runs a processing definition (a collaboration) on a connectivity map.
 */
public interface ProcessingNode extends CMNode, Deployable {

    /**
     * The definition whose ports getLinks(Port) takes.
     */
    void setProcessingDefinition(ProcessingDefinition value) throws RepositoryException;

    ProcessingDefinition getProcessingDefinition() throws RepositoryException;

    /** The links attached to the given port of the processing definition. */
    Collection getLinks(Port port) throws RepositoryException;

    void setIconURL(String iconURL) throws RepositoryException;

    String getIconURL() throws RepositoryException;

    /**
     * The node's position on the map drawing.
     */
    void setXCoordinate(int x) throws RepositoryException;

    int getXCoordinate() throws RepositoryException;

    void setYCoordinate(int y) throws RepositoryException;

    int getYCoordinate() throws RepositoryException;

    /**
     * Unlike the other getters, this one declares no RepositoryException.
     */
    String getModule();
}
