package com.cyvonor.model.common.cme;

import com.cyvonor.model.common.CallerType;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.repository.RepositoryException;

/**
 * The definition (a collaboration) that a processing node runs, with its named ports.
 */
public interface ProcessingDefinition extends ProjectElement, CallerType {

    /**
     * Ports are found by name. A Java collaboration's ports are
     * JavaCollaborationDefinitionParameters.
     */
    Port getSource(String portName) throws RepositoryException;

    Port getDestination(String portName) throws RepositoryException;
}
