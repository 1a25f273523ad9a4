package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

import java.util.Map;

/**
 * Connectivity Map Meta Data is the root of all eInsight CM Metadata
 */
public interface MDEMMetaData extends MetaDataObject, 
                                    XMLElementConvertible {

    /**
     * This project is the root from which the rest of the metadata is reached.
     */
    public MDProject getProject();

    public void setProject(MDProject project);
    
    /**
     * Get the GUID for a given object id
     */
    public String getGUID(String objectId) throws PathNotFoundException;
    
    /**
     * Get the object name for a given object id
     */
    public String getObjectName(String objectId) throws PathNotFoundException;
    
    /**
     * Get the object name for a given GUID
     */
    public String getObjectNameByGuid(String guid) throws PathNotFoundException;

    /**
     * Get the CM node for a given project path
     */
    public MDCMNode getCMNode(String projectPath) throws PathNotFoundException;

    /**
     * Project paths are resolved to links here as they are for nodes; a path that cannot be
     * resolved is reported through PathNotFoundException.
     */
    public MDCMLink getCMLink(String projectPath) throws PathNotFoundException;

    /**
     * Raw Map, so its key and value types are not fixed by this signature.
     */
    public Map getLinkObjectNames(String guid) throws PathNotFoundException;
}
