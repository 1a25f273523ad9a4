/*
 * Models a connectivity-map link that stores its endpoints, connector configuration and sub-links
 * as reference properties holding the objects themselves, instead of ids looked up in a map. No
 * parent map is stored. getParentConnectivityMap derives it from whichever endpoint node is set,
 * so it returns null until an endpoint exists. Sub-links live in the SUB_LINKS reference
 * collection, where they are checked and removed by name.
 */
package com.cyvonor.model.common.cme.impl;

import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;
import java.util.ResourceBundle;

public class CMLinkImpl extends DeployableImpl implements com.cyvonor.model.common.cme.CMLink {
	
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.cme.impl.Bundle");
	
    //properties
    public static final String SOURCES = "sources";
    public static final String DESTINATIONS = "destinations";
    public static final String CONFIGURATIONS = "configurations";
    public static final String CONNECTOR_CONFIGURATION = "connectorConfiguration";
    public static final String SOURCE_PORT = "sourcePort";
    public static final String DESTINATION_PORT = "destinationPort";
    public static final String SUPPORTS_SUB_LINKS = "supportsSubLinks";
    public static final String SUB_LINKS = "subLinks";
    
    public CMLinkImpl() throws RepositoryException {
    }
    
    /**
     * Links built this way may hold sub-links.
     */
    public CMLinkImpl(String name) throws RepositoryException {
        this(name, Boolean.TRUE);

    }
    
    public CMLinkImpl(String name, Boolean supportsSubLinks) throws RepositoryException {
        super(name);
        // supportsSubLinks() unboxes this value, so a null flag, or the no-arg constructor leaving
        // it unset, makes that call throw NullPointerException.
        setPartOfProperty(SUPPORTS_SUB_LINKS, supportsSubLinks);
    }

    public String getClassNameAlias() {
        return CMEMapperProvider.ClassNameMapper.getInstance().getAlias(getClass());
    }

    public String getClassNameAlias(Class aClazz) {
        return CMEMapperProvider.ClassNameMapper.getInstance().getAlias(aClazz);
    }

    public void setConfiguration(String pConfig) throws RepositoryException {
        setPartOfProperty(CONFIGURATIONS, pConfig);
    }

    public String getConfiguration() throws RepositoryException {
        return (String) getPartOfProperty(CONFIGURATIONS);
    }
    
    public void setConnectorConfiguration(ConnectorConfiguration config) throws RepositoryException {
        // The object is held directly as a reference, and no map is involved.
        setReferenceProperty(CONNECTOR_CONFIGURATION, config);
    }
    
    public ConnectorConfiguration getConnectorConfiguration() throws RepositoryException {
        return (ConnectorConfiguration) getReferenceProperty(CONNECTOR_CONFIGURATION);
    }    

    public void setDestinationNode(CMNode cmNode) throws RepositoryException {
        setReferenceProperty(DESTINATIONS, cmNode);
    }

    public CMNode getDestinationNode() throws RepositoryException {
        return (CMNode) getReferenceProperty(DESTINATIONS);
    }

    public void setDestinationPort(String dest) throws RepositoryException {
        setPartOfProperty(DESTINATION_PORT, dest);
    }

    public String getDestinationPort() throws RepositoryException {
        return (String) getPartOfProperty(DESTINATION_PORT);
    }
    
    public void setSourceNode(CMNode pNode) throws RepositoryException {
        setReferenceProperty(SOURCES, pNode);
    }

    public CMNode getSourceNode() throws RepositoryException {
        return (CMNode) getReferenceProperty(SOURCES);
    }

    public void setSourcePort(String source) throws RepositoryException {
        setPartOfProperty(SOURCE_PORT, source);
    }

    public String getSourcePort() throws RepositoryException {
        return (String) getPartOfProperty(SOURCE_PORT);
    }

    public boolean supportsSubLinks() throws RepositoryException {
        return ((Boolean) getPartOfProperty(SUPPORTS_SUB_LINKS)).booleanValue();
    }
    
    public CMLink createSubLink(String subLinkName) throws RepositoryException {
        // Sub-link support is off, so sub-links cannot have their own sub-links. The new link
        // stays detached until it is passed to addSubLink.
        CMLink subLink = new CMLinkImpl(subLinkName, Boolean.FALSE);
        return subLink;
    }
    
    public void addSubLink(CMLink subLink) throws RepositoryException {
        if (!supportsSubLinks()) {
            throw new RepositoryException(rb.getString("STR_LINK_NOT_SUP_SUB"));
        }
        
        // Uniqueness is checked by name within the SUB_LINKS collection. A repeated name is
        // rejected before anything is changed.
        if (getReferenceValue(SUB_LINKS, subLink.getName()) != null) {
            throw new RepositoryException(rb.getString("STR_SUBLINK_EXIST"));
        }
        
        //the sub-link takes over this link's source and destination nodes
        subLink.setSourceNode(getSourceNode());
        subLink.setDestinationNode(getDestinationNode());        
        // The sub-link is added only after its endpoints are copied, so it is stored with the same
        // source and destination as this link.
        addReferenceValue(SUB_LINKS, subLink);
    }
    
    public CMLink removeSubLink(String subLinkName) throws RepositoryException {
        // Returns whatever removeReferenceValue hands back for that name, cast to CMLink.
        return (CMLink) removeReferenceValue(SUB_LINKS, subLinkName);
    }
    
    public Collection getSubLinks() throws RepositoryException {
        return getReferenceCollection(SUB_LINKS);
    }
    
    /**
     * The source node is tried first and the destination second. Example: with only a destination
     * set, that node's map is returned, and with neither set the result is null.
     */
    public ConnectivityMap getParentConnectivityMap() throws RepositoryException {
        CMNode node = getSourceNode();
        if (node == null) {
            node = getDestinationNode();
        }
        
        if (node == null) {
            return null;
        }
        
        return node.getParentConnectivityMap();
    }

    @Override
    public CMLink removeSubLink(CMLink subLink) throws RepositoryException {
        return null;
    }

    @Override
    public void removeSubLinks() throws RepositoryException {
    }

    @Override
    public String getCMLinkId() throws RepositoryException {
        return null;
    }

}
