/*
 * Holds a property name and its Java type, set only by the constructor and read through the two
 * getters.
 */
package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

/**
 * A named, typed property of a DynaClass.
 */
public class DynaProperty {

    private String name;

    private Class type;

    public DynaProperty(String name, Class type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }
}
