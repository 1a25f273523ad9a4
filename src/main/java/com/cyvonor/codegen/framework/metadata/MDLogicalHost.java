package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDLogicalHost extends MDVersion, XMLElementConvertible {
    public String getName();
    
    /**
     * A logical host keeps integration servers and message servers in two arrays, and each setter
     * replaces its whole array.
     */
    public MDIntegrationServer[] getIntegrationServers();
    
    public MDMessageServer[] getMessageServers();
    
    public void setName(String name);
    
    public void setIntegrationServers(MDIntegrationServer[] integrationServers);
    
    public void setMessageServers(MDMessageServer[] messageServers);
}
