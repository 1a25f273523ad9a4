/*
 * Models connectivity-map metadata as a SaxElement tree rooted at one Project, and answers path
 * and GUID lookups over it. Each lookup first flattens the tree with allNodes, and linksOf joins a
 * node's source and destination links. pathOf builds the "mapName|name" string that paths are
 * compared against, and guidOf cuts the GUID out of an object name. parse and convertToXMLString
 * go through the inherited root helpers.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDCMLink;
import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDConnectivityMap;
import com.cyvonor.codegen.framework.metadata.MDEMMetaData;
import com.cyvonor.codegen.framework.metadata.MDProject;
import com.cyvonor.codegen.framework.metadata.PathNotFoundException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Root of em/EM_ConnectivityMap.xml: an EMMetaData element holding the root Project, whose
 * projects hold the connectivity maps with their nodes and links.
 * <p>
 * A node or link is found by its path "mapName|name" (its connectivity map's name and its own
 * name), or by the GUID in its object name "SeeBeyond:GUID=guid,Name=...".
 */
public class MDEMMetaDataImpl extends SaxElement implements MDEMMetaData, Serializable {

    private static final String thisElementName = "EMMetaData";
    private static final String projectName = "Project";
    private static final String DELIMITER = "|";
    /**
     * These markers bracket the GUID inside an object name: guidOf takes the text between the end
     * of GUID_START and the start of GUID_END.
     */
    private static final String GUID_START = ":GUID=";
    private static final String GUID_END = ",Name";

    public static final String CMUri = "http://www.seebeyond.com/ican/codegen/cm";
    public static final String CMUriPrefix = "cm";

    /**
     * The root project is where allNodes starts its walk; when it is null, every lookup finds
     * nothing.
     */
    private MDProject project = null;

    private static Logger logger = Logger.getLogger(MDEMMetaDataImpl.class.getName());

    /**
     * The no-arg form binds to the cm namespace, as the connectivity-map helper writes it.
     */
    public MDEMMetaDataImpl() {
        // Sets the inherited fields directly instead of calling the three-argument super
        // constructor. The map is filled before the Project is built, so the child gets the map
        // with its cm entry.
        elementName = thisElementName;
        namespacePrefixMap = new HashMap(1);
        namespacePrefixMap.put(CMUri, CMUriPrefix);
        myUri = CMUri;
        project = new MDProjectImpl(projectName, CMUri, namespacePrefixMap);
        addElement(project);
    }

    public MDEMMetaDataImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
        // The Project child shares the root's namespace and prefix map.
        project = new MDProjectImpl(projectName, uri, uriPrefixMapping);
        addElement(project);
    }

    public String[] getAttributeNames() {
        return null;
    }

    public MDProject getProject() {
        return project;
    }

    public void setProject(MDProject project) {
        this.project = project;
        resetElement(project);
    }

    /**
     * Returns null rather than throwing when the object name lacks either GUID marker, because
     * guidOf yields null then.
     */
    public String getGUID(String objectId) throws PathNotFoundException {
        return guidOf(getObjectName(objectId));
    }

    /**
     * The object name of the node, or else the link, at the path; PathNotFoundException when
     * neither is there or it has no object name.
     */
    public String getObjectName(String objectId) throws PathNotFoundException {
        String name = null;
        MDCMNode node = findNode(objectId);
        if (node != null) {
            name = node.getObjectName();
        } else {
            // With no node at the path, getCMLink either returns the link or throws
            // PathNotFoundException itself, so a node wins over a link with the same path.
            name = getCMLink(objectId).getObjectName();
        }
        // Reached when the node or link that was found has no object name.
        if (name == null) {
            throw new PathNotFoundException("No object name for: " + objectId);
        }
        return name;
    }

    /**
     * Checks each node and then that node's links, in allNodes order, and returns the first object
     * name whose GUID equals guid. A null guid throws NullPointerException once at least one node
     * exists.
     */
    public String getObjectNameByGuid(String guid) throws PathNotFoundException {
        List nodes = allNodes();
        for (int i = 0; i < nodes.size(); i++) {
            MDCMNode node = (MDCMNode) nodes.get(i);
            // guidOf gives null for a name without markers, and equals(null) is false, so such
            // objects are skipped.
            if (guid.equals(guidOf(node.getObjectName()))) {
                return node.getObjectName();
            }
            MDCMLink[] links = linksOf(node);
            for (int j = 0; j < links.length; j++) {
                if (guid.equals(guidOf(links[j].getObjectName()))) {
                    return links[j].getObjectName();
                }
            }
        }
        throw new PathNotFoundException("No object with GUID: " + guid);
    }

    public MDCMNode getCMNode(String projectPath) throws PathNotFoundException {
        MDCMNode node = findNode(projectPath);
        if (node == null) {
            throw new PathNotFoundException("No CM node at: " + projectPath);
        }
        return node;
    }

    /**
     * Each link's path uses the map of the node that lists it. A link listed under two nodes is
     * tried twice, and the first match is returned.
     */
    public MDCMLink getCMLink(String projectPath) throws PathNotFoundException {
        List nodes = allNodes();
        for (int i = 0; i < nodes.size(); i++) {
            MDCMNode node = (MDCMNode) nodes.get(i);
            MDCMLink[] links = linksOf(node);
            for (int j = 0; j < links.length; j++) {
                // Example: a link named L1 on a node in map CM1 matches the path CM1|L1.
                if (projectPath.equals(pathOf(node, links[j].getName()))) {
                    return links[j];
                }
            }
        }
        throw new PathNotFoundException("No CM link at: " + projectPath);
    }

    /**
     * Link name to object name, for the links (with an object name) of the node with this GUID.
     */
    public Map getLinkObjectNames(String guid) throws PathNotFoundException {
        // Only the first node whose GUID matches is used. Its links without an object name are
        // left out, and a later link with the same name replaces an earlier one in the map.
        List nodes = allNodes();
        for (int i = 0; i < nodes.size(); i++) {
            MDCMNode node = (MDCMNode) nodes.get(i);
            if (guid.equals(guidOf(node.getObjectName()))) {
                Map names = new HashMap();
                MDCMLink[] links = linksOf(node);
                for (int j = 0; j < links.length; j++) {
                    if (links[j].getObjectName() != null) {
                        names.put(links[j].getName(), links[j].getObjectName());
                    }
                }
                logger.debug("Link object names of " + guid + ": " + names);
                return names;
            }
        }
        throw new PathNotFoundException("No CM node with GUID: " + guid);
    }

    public void parse(String xmlString) throws MetaDataException {
        logger.debug("Parsing String:" + xmlString);
        parseAsRoot(xmlString);
    }

    public String convertToXMLString() throws MetaDataException {
        return convertRootToXMLString();
    }

    /**
     * Returns the first node whose own path matches, or null, so that callers can choose between
     * throwing and trying links.
     */
    private MDCMNode findNode(String path) {
        List nodes = allNodes();
        for (int i = 0; i < nodes.size(); i++) {
            MDCMNode node = (MDCMNode) nodes.get(i);
            // Example: node N1 in map CM1 matches the path CM1|N1.
            if (path.equals(pathOf(node, node.getName()))) {
                return node;
            }
        }
        return null;
    }

    /**
     * Uses the name of the map returned by node.getConnectivityMap(), so a link's path comes from
     * the node it was reached through.
     */
    private String pathOf(MDCMNode node, String name) {
        return node.getConnectivityMap().getName() + DELIMITER + name;
    }

    /**
     * The nodes of every connectivity map of the root project and its sub-projects.
     */
    private List allNodes() {
        List nodes = new ArrayList();
        if (project != null) {
            addNodes(project, nodes);
        }
        return nodes;
    }

    /**
     * Depth-first: all nodes of this project's maps are added before the walk goes into
     * sub-projects, which sets the order in which lookups meet nodes. A null array of maps, nodes
     * or sub-projects counts as empty.
     */
    private void addNodes(MDProject proj, List nodes) {
        MDConnectivityMap[] maps = proj.getConnectivityMaps();
        for (int i = 0; maps != null && i < maps.length; i++) {
            MDCMNode[] cmNodes = maps[i].getCmNodes();
            for (int j = 0; cmNodes != null && j < cmNodes.length; j++) {
                nodes.add(cmNodes[j]);
            }
        }
        MDProject[] subs = proj.getSubProjects();
        for (int i = 0; subs != null && i < subs.length; i++) {
            addNodes(subs[i], nodes);
        }
    }

    /**
     * Source links come first, then destination links, and a null array adds nothing.
     */
    private MDCMLink[] linksOf(MDCMNode node) {
        MDCMLink[] sources = node.getCmSourceLinks();
        MDCMLink[] dests = node.getCmDestinationLinks();
        List links = new ArrayList();
        for (int i = 0; sources != null && i < sources.length; i++) {
            links.add(sources[i]);
        }
        for (int i = 0; dests != null && i < dests.length; i++) {
            links.add(dests[i]);
        }
        return (MDCMLink[]) links.toArray(new MDCMLink[links.size()]);
    }

    /**
     * Example: for "g:GUID=a1,Name=x", s points at ":GUID=", e points at ",Name", and the result
     * is "a1".
     */
    private static String guidOf(String objectName) {
        if (objectName == null) {
            return null;
        }
        int s = objectName.indexOf(GUID_START);
        // Both searches start at index 0, so a ",Name" before ":GUID=" gives e < s and the method
        // returns null.
        int e = objectName.indexOf(GUID_END);
        if (s == -1 || e == -1 || e < s) {
            return null;
        }
        return objectName.substring(s + GUID_START.length(), e);
    }
}
