/*
 * Models a link in a connectivity map, where endpoints, connector configuration and sub-links are
 * stored as string ids in part-of properties and turned back into objects on every read through
 * the parent connectivity map. That map is the persistable passed to the constructor. Sub-links
 * are ordinary links registered in the same map, and this link keeps only their ids under
 * SUB_LINKS. The link's own id is created lazily by getCMLinkId and then stored. Methods that
 * register or resolve anything through the map depend on it, so the link must be built with a
 * ConnectivityMap persistable.
 */
package com.cyvonor.model.common.cme.impl;

import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class CMLink51Impl extends Deployable51Impl implements CMLink {

    /**
     * Supplies the localized messages for the exceptions thrown by addSubLink.
     */
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.cme.impl.Bundle");

    //properties managed by this class
    public static final String SOURCES = "sources";
    public static final String DESTINATIONS = "destinations";
    public static final String CONFIGURATIONS = "configurations";
    public static final String CONNECTOR_CONFIGURATION = "connectorConfiguration";
    public static final String SOURCE_PORT = "sourcePort";
    public static final String DESTINATION_PORT = "destinationPort";
    public static final String SUPPORTS_SUB_LINKS = "supportsSubLinks";
    public static final String SUB_LINKS = "subLinks";
    public static final String LINK_ID = "linkID";
    
    public CMLink51Impl() throws RepositoryException {
    }

    /**
     * Links built this way may hold sub-links.
     */
    public CMLink51Impl(Persistable persistable, String name) throws RepositoryException {
        this(persistable, name, Boolean.TRUE);
    }

    /**
     * The flag is stored as a property, and supportsSubLinks() unboxes it. A null flag, or the
     * no-arg constructor leaving it unset, makes that call throw NullPointerException.
     */
    public CMLink51Impl(Persistable persistable, String name, Boolean supportsSubLinks) throws RepositoryException {
        super(persistable, name);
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
    
    /**
     * If a configuration already resolves for this link, the map updates it and the stored id
     * stays as it is. Otherwise the link's own id is written both as the stored reference and as
     * the configuration id, so the link and its configuration share one key. getCMLinkId may
     * create that id on its first call, and the later call returns the same value.
     */
    public void setConnectorConfiguration(ConnectorConfiguration config) throws RepositoryException {
        if (getConnectorConfiguration() != null) {
            getParentConnectivityMap().updateConnectorConfiguration(config);
        } else {
            setPartOfProperty(CONNECTOR_CONFIGURATION, getCMLinkId());
            config.setConfigurationId(getCMLinkId());
            getParentConnectivityMap().addConnectorConfiguration(config);
        }
    }
    
    /**
     * Only the id is stored, and the map resolves it on every call. When no configuration was ever
     * set, the map is asked for a null id.
     */
    public ConnectorConfiguration getConnectorConfiguration() throws RepositoryException {
        String configId = (String) getPartOfProperty(CONNECTOR_CONFIGURATION);
        ConnectivityMap connMap = getParentConnectivityMap();
        ConnectorConfiguration config = connMap.getConnectorConfigurationById(configId);
        return config;
    }    

    public void setDestinationNode(CMNode node) throws RepositoryException {
        setPartOfProperty(DESTINATIONS, node.getCMNodeId());
    }

    /**
     * The node is looked up by its stored id on every call, so the result reflects whatever the
     * map holds now.
     */
    public CMNode getDestinationNode() throws RepositoryException {
        String nodeId = (String) getPartOfProperty(DESTINATIONS);
        return getParentConnectivityMap().getCMNodeByNodeId(nodeId);
    }

    public void setDestinationPort(String dest) throws RepositoryException {
        setPartOfProperty(DESTINATION_PORT, dest);
    }

    public String getDestinationPort() throws RepositoryException {
        return (String) getPartOfProperty(DESTINATION_PORT);
    }

    public void setSourceNode(CMNode node) throws RepositoryException {
        setPartOfProperty(SOURCES, node.getCMNodeId());
    }

    public CMNode getSourceNode() throws RepositoryException {
        String nodeId = (String) getPartOfProperty(SOURCES);
        return getParentConnectivityMap().getCMNodeByNodeId(nodeId);
    }

    public void setSourcePort(String source) throws RepositoryException {
        setPartOfProperty(SOURCE_PORT, source);
    }

    public String getSourcePort() throws RepositoryException {
        return (String) getPartOfProperty(SOURCE_PORT);
    }

    /**
     * Unboxes the stored flag and throws NullPointerException when it was never set.
     */
    public boolean supportsSubLinks() throws RepositoryException {
        return ((Boolean) getPartOfProperty(SUPPORTS_SUB_LINKS)).booleanValue();
    }

    public CMLink createSubLink(String subLinkName) throws RepositoryException {
        // Built in this link's parent map with sub-link support off, so sub-links cannot have
        // their own sub-links. It is not attached here until addSubLink is called.
        CMLink subLink = new CMLink51Impl(getParentConnectivityMap(), subLinkName, Boolean.FALSE);
        return subLink;
    }

    /**
     * The checks run in this order: support first, then name uniqueness among the resolvable
     * sub-links. The sub-link then takes this link's endpoints and is registered in the map before
     * its id is recorded here. Asking for its id may create that id at this point.
     */
    public void addSubLink(CMLink subLink) throws RepositoryException {
        if (!supportsSubLinks()) {
            throw new RepositoryException(rb.getString("STR_LINK_NOT_SUP_SUB"));
        }

        if (getSubLinkWithName(subLink.getName()) != null) {
            throw new RepositoryException(rb.getString("STR_SUBLINK_EXIST"));
        }

        subLink.setSourceNode(getSourceNode());
        subLink.setDestinationNode(getDestinationNode());
        getParentConnectivityMap().addLink(subLink);
        addPartOfValue(SUB_LINKS, subLink.getCMLinkId());
    }

    public CMLink removeSubLink(CMLink link) throws RepositoryException {
        // Removal from the map is by name, while removal from this link's list is by id.
        getParentConnectivityMap().removeLink(link.getName());
        removePartOfValue(SUB_LINKS, link.getCMLinkId());
        return link;
    }

    public CMLink removeSubLink(String subLinkName) throws RepositoryException {
        CMLink link = getSubLinkWithName(subLinkName);
        // Returns null and changes nothing when no sub-link has that name.
        return link == null ? null : removeSubLink(link);
    }

    /**
     * Stored ids that the map no longer resolves are skipped, so the result can be shorter than
     * the stored id list.
     */
    public Collection getSubLinks() throws RepositoryException {
        Collection links = new ArrayList();
        Collection linkIds = getPartOfCollection(SUB_LINKS);
        Iterator it = linkIds.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            CMLink link = getParentConnectivityMap().getCMLinkByCMLinkId(id);
            if (link != null) {
                links.add(link);
            }
        }

        return links;
    }
    
    public ConnectivityMap getParentConnectivityMap() throws RepositoryException {
        // A persistable that is not a ConnectivityMap makes this cast throw ClassCastException.
        return (ConnectivityMap)getPersistableRepositoryObject();
    }

    /**
     * Each sub-link that still resolves is removed from the parent map by name.
     */
    public void removeSubLinks() throws RepositoryException {
        Collection links = getSubLinks();
        Iterator it = links.iterator();
        while (it.hasNext()) {
            CMLink link = (CMLink) it.next();
            getParentConnectivityMap().removeLink(link.getName());
        }
    }
    
    /**
     * Example: on the first call LINK_ID is null, so a new NUID is generated and stored, and every
     * later call returns that same value.
     */
    public String getCMLinkId() throws RepositoryException {
        String temp = (String) getPartOfProperty(LINK_ID);
        if(temp==null) {
            temp = IDGen.getNUID();
            setCMLinkId(temp);
        }
        return temp;
    }
    
    private void setCMLinkId(String id) throws RepositoryException {
        setPartOfProperty(LINK_ID, id);
    }
    
    /**
     * The whole list is scanned without stopping early, so if two sub-links share a name the last
     * one wins. Ids that no longer resolve are ignored.
     */
    private CMLink getSubLinkWithName(String subLinkName) throws RepositoryException {

        CMLink subLink = null;
        Collection linkIds = getPartOfCollection(SUB_LINKS);
        Iterator it = linkIds.iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            CMLink link = getParentConnectivityMap().getCMLinkByCMLinkId(id);
            if (link == null) {
                continue;
            }

            if (subLinkName.equals(link.getName())) {
                subLink = link;
            }
        }

        return subLink;
    }    
}
