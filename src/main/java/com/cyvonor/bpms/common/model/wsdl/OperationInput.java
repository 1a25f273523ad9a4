package com.cyvonor.bpms.common.model.wsdl;

/**
 * The input of an operation: a name and the qualified name of its message ("tns:...").
 */
public class OperationInput {
    private String name;
    private String message;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMessage(String message) {
        // Stored as given; a prefix such as "tns:" is not resolved here.
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
