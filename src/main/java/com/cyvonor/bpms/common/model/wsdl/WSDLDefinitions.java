package com.cyvonor.bpms.common.model.wsdl;

import com.cyvonor.bpms.common.model.XMLNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The definitions of a WSDL document: target namespace, namespace declarations (as "xmlns:..."
 * other attributes), messages, port types and types.
 */
public class WSDLDefinitions extends XMLNode {
    private String targetNamespace;
    private final List messages = new ArrayList();
    private final List portTypes = new ArrayList();
    private Types types;

    public void setTargetNamespace(String targetNamespace) {
        this.targetNamespace = targetNamespace;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }

    /**
     * Puts the port type at that position, replacing the one there.
     */
    public void setPortType(int index, PortType portType) {
        // Pads with nulls up to the index, so the list can hold null gaps, which serialization
        // skips. A negative index is not padded and fails in set.
        while (portTypes.size() <= index) {
            portTypes.add(null);
        }
        portTypes.set(index, portType);
    }

    /**
     * The live list, null gaps included; callers see later changes.
     */
    public List getPortTypes() {
        return portTypes;
    }

    public void addMessage(WSDLMessage message) {
        messages.add(message);
    }

    public List getMessages() {
        return messages;
    }

    public void setTypes(Types types) {
        this.types = types;
    }

    public Types getTypes() {
        return types;
    }
}
