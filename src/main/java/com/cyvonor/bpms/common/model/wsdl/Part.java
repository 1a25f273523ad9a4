package com.cyvonor.bpms.common.model.wsdl;

/**
 * A message part whose type is a qualified name such as "xsd:string" or "tns:FooType".
 */
public class Part {
    private String name;
    private String type;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        // Kept as text; the "xsd" in "xsd:string" is not resolved or checked.
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
