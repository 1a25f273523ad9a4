package com.cyvonor.bpms.common.repository;

import com.cyvonor.bpms.common.model.XMLNode;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.ProcessingDefinition;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A business process as a repository object: the processing definition of a business-process
 * node, with the repository objects (OTDs, web services) it calls and its BPEL model.
 */
public interface BusinessProcessRepositoryObject extends ProcessingDefinition {

    /**
     * The callable repository objects (OTDs, web services) the process uses; each can be given to
     * findBPELElements as the callable.
     */
    Collection getBPMSCallableRepositoryObjects() throws RepositoryException;

    /**
     * The BPEL model of the business process.
     */
    XMLNode getConcreteModel() throws RepositoryException;

    /**
     * The BPEL activities (Receive, Invoke ...) of the model that use the given callable object.
     */
    Collection findBPELElements(XMLNode model, ProjectElement callable) throws RepositoryException;
}
