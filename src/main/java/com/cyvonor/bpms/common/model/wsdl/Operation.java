/*
 * Holds one WSDL operation of the model: a name, an optional input and output, and faults in the
 * order added.
 */
package com.cyvonor.bpms.common.model.wsdl;

import java.util.ArrayList;
import java.util.List;

public class Operation {
    private String name;
    /**
     * Null when the operation takes no input; WSDLDocument writes it as request-response only when
     * both input and output are set.
     */
    private OperationInput input;
    private OperationOutput output;
    private final List faults = new ArrayList();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInput(OperationInput input) {
        this.input = input;
    }

    public OperationInput getInput() {
        return input;
    }

    public void setOutput(OperationOutput output) {
        this.output = output;
    }

    public OperationOutput getOutput() {
        return output;
    }

    public void addFault(OperationFault fault) {
        faults.add(fault);
    }

    public List getFaults() {
        return faults;
    }
}
