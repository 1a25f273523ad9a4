package com.cyvonor.weblogic.repository;

import com.cyvonor.model.common.ObjectTypeDefinition;
import com.cyvonor.model.common.cme.PortType;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * An EJB OTD in a project, also the port type of the collaboration ports it types: besides the
 * OTD it names the jar files (project files) the EJB's classes need and the module of the
 * external application it belongs to.
 */
public interface EjbObjectTypeDefinition extends ObjectTypeDefinition, PortType {

    /**
     * The project files of the jars the EJB's interfaces need (ProjectFile elements).
     */
    Collection getImportJarList() throws RepositoryException;

    /**
     * The name of the module, within the external application, that this EJB belongs to.
     */
    String getModuleName() throws RepositoryException;
}
