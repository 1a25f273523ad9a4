/*
 * Models an ExternalSystem metadata element with three string attributes and two child containers,
 * one of inbound nodes and one of outbound nodes. Each constructor creates both containers and
 * passes them to addElement, so they exist from construction on and remain the same objects. The
 * node getters turn a container's current elements into a new typed array, or null when it is
 * empty. The setters clear a container before adding the given nodes.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDExternalSystem;
import com.cyvonor.codegen.framework.metadata.MDInboundNode;
import com.cyvonor.codegen.framework.metadata.MDOutboundNode;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An ExternalSystem element with name, version and type, and two child lists of InboundNode and
 * OutboundNode entries.
 */
public class MDExternalSystemImpl extends SaxElement implements MDExternalSystem, Serializable {
    private static final String attributeNames[] = {
        "name",
        "version",
        "type"
    };
    private String name = null;
    private String version = null;
    private String type = null;

    /**
     * Assigned only in the constructors; the setters change the contents of these containers,
     * never the references.
     */
    private MDInboundArray inboundNodes = null;
    private MDOutboundArray outboundNodes = null;

    private static String inboundNodeName = "InboundNode";
    private static String outboundNodeName = "OutboundNode";

    public MDExternalSystemImpl() {
        // With no URI or prefix map given, the child containers get none either.
        inboundNodes = new MDInboundArray(inboundNodeName, null, null);
        outboundNodes = new MDOutboundArray(outboundNodeName, null, null);
        addElement(inboundNodes);
        addElement(outboundNodes);
    }
    public MDExternalSystemImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
        // Passing the same URI and prefix map keeps the inbound and outbound entries in this
        // element's namespace.
        inboundNodes = new MDInboundArray(inboundNodeName, uri, uriPrefixMapping);
        outboundNodes = new MDOutboundArray(outboundNodeName, uri, uriPrefixMapping);
        addElement(inboundNodes);
        addElement(outboundNodes);
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    /**
     * Returns null, not an empty array, when there are no inbound nodes.
     */
    public MDInboundNode[] getInboundNodes() {
        MDInboundNode[] nodes = null;
        ArrayList elements = inboundNodes.getElements();
        // A null element list and an empty one both give null; with three elements the result is a
        // new MDInboundNode array of length three.
        if ((elements != null) && (elements.size() > 0)) {
            nodes = (MDInboundNode[]) elements.toArray(new MDInboundNode[elements.size()]);
        }
        return nodes;
    }
    public MDOutboundNode[] getOutboundNodes() {
        MDOutboundNode[] nodes = null;
        ArrayList elements = outboundNodes.getElements();
        if ((elements != null) && (elements.size() > 0)) {
            // Follows the same pattern as getInboundNodes, so callers must check for null here
            // too.
            nodes = (MDOutboundNode[]) elements.toArray(new MDOutboundNode[elements.size()]);
        }
        return nodes;
    }
    public void setInboundNodes(MDInboundNode[] inboundNodes) {
        // Clearing first means the given array becomes the whole list instead of being appended to
        // it.
        this.inboundNodes.clear();
        this.inboundNodes.addElements(inboundNodes);
    }
    public void setOutboundNodes(MDOutboundNode[] outboundNodes) {
        this.outboundNodes.clear();
        this.outboundNodes.addElements(outboundNodes);
    }

    public void parse(String xmlString) throws MetaDataException {}
    public String convertToXMLString() throws MetaDataException {return null;}
}
