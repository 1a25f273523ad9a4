package com.cyvonor.jce.repository;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.cme.Port;
import com.cyvonor.repository.RepositoryException;

/**
 * A port of a Java collaboration: a parameter of its business rule, typed by an OTD (the port
 * type) and the OTD's root element that the parameter holds.
 */
public interface JavaCollaborationDefinitionParameter extends Port {

    /**
     * The OTD that is this port's type.
     */
    ObjectTypeDefinition getObjectTypeDefinition() throws RepositoryException;

    /**
     * The name of the root element of that OTD which the parameter holds.
     */
    String getRootElementName() throws RepositoryException;
}
