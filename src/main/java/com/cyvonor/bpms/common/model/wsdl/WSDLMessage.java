/*
 * Holds a named WSDL message and its parts in order; WSDLDocument puts the name in the target
 * namespace and resolves each part's type.
 */
package com.cyvonor.bpms.common.model.wsdl;

import java.util.ArrayList;
import java.util.List;

public class WSDLMessage {
    private String name;
    private final List parts = new ArrayList();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addPart(Part part) {
        parts.add(part);
    }

    public List getParts() {
        return parts;
    }
}
