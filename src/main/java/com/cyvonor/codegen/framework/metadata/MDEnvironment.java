package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDEnvironment extends MDVersion, 
                                    XMLElementConvertible {
    public String getName();
    
    /**
     * An environment groups logical hosts and external systems; each setter replaces its whole
     * array.
     */
    public MDLogicalHost[] getLogicalHosts();
    
    public MDExternalSystem[] getExternalSystems();
    
    public void setName(String name);
    
    public void setLogicalHosts(MDLogicalHost[] logicalHosts);
    
    public void setExternalSystems(MDExternalSystem[] externalSystems);
}
