/*
 * Describes a directed connectivity-map link between a source end and a destination end. The link
 * also carries a name, a type, an object name and the node it belongs to, with version and XML
 * conversion inherited from MDVersion.
 */
package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * A CM link represents a relationship between two objects.
 */
public interface MDCMLink extends MDVersion, XMLElementConvertible {
    /**
     * String labels for the two ends of a link.
     */
    public static final String SOURCE_LINK = "SOURCE";
    public static final String DESTINATION_LINK = "DESTINATION";
    
    public String getName();
    
    public void setName(String name);

    public String getType();

    public void setType(String type);
    
    public MDCMLinkSource getSource();
    
    public void setSource(MDCMLinkSource source);
    
    public MDCMLinkDestination getDestination();
    
    public void setDestination(MDCMLinkDestination destination);
    
    /**
     * The owning node and the link type can only be read through this interface, because neither
     * has a setter.
     */
    public MDCMNode getCMNode();
    
    public String getLinkType();

    public String getObjectName();
    
    public void setObjectName(String objectName);
}
