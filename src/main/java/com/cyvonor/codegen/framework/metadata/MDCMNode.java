/*
 * Describes a connectivity-map node, such as a topic, queue or external application, with a name,
 * type, object name, project path and links to other nodes.
 */
package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * A node of a connectivity map, connected to other nodes by CM links.
 */
public interface MDCMNode extends MDVersion, XMLElementConvertible {
    public static final String TOPIC_TYPE = "TOPIC";
    public static final String QUEUE_TYPE = "QUEUE";
    public static final String EXTERNAL_APPLICATION_TYPE = "ExternalApplication";

    public String getName();
    
    public void setName(String name);
    
    public String getType();
    
    public void setType(String type);
    
    /**
     * Links are read back split into source and destination arrays but are written together
     * through the single setCmLinks array.
     */
    public MDCMLink[] getCmSourceLinks();
    
    public MDCMLink[] getCmDestinationLinks();
    
    public MDConnectivityMap getConnectivityMap();
    
    public void setCmLinks(MDCMLink[] cmLinks);
    
    public String getObjectName();
    
    public void setObjectName(String objectName);
    
    public String getProjectPath();
    
    public boolean isEwayNode();
}
