/*
 * Holds a named WSDL port type and its operations, kept in the order added, which is the order
 * WSDLDocument writes them.
 */
package com.cyvonor.bpms.common.model.wsdl;

import java.util.ArrayList;
import java.util.List;

public class PortType {
    private String name;
    private final List operations = new ArrayList();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addOperation(Operation operation) {
        operations.add(operation);
    }

    public List getOperations() {
        return operations;
    }
}
