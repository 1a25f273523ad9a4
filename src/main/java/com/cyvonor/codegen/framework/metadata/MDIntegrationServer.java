package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * XML element convertible class that defines the data model that maps
 * object that surround a environment extracted
 * from the eView Studio project.
 */

public interface MDIntegrationServer extends MDVersion, 
                                    XMLElementConvertible {
    public String getName();

    /**
     * Processing nodes of this server; setProcessingNodes replaces the whole array. The type is a
     * plain string.
     */
    public MDProcessingNode[] getProcessingNodes();

    public String getType();
    
    public void setName(String name);
    
    public void setProcessingNodes(MDProcessingNode[] processingNodes);
    
    public void setType(String type);
}
