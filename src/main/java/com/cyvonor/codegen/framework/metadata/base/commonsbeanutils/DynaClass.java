/*
 * Describes a run-time bean type by name and DynaProperty entries, and creates DynaBean instances
 * of that type.
 */
package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

public interface DynaClass {


    public String getName();

    public DynaProperty getDynaProperty(String name);

    public DynaProperty[] getDynaProperties();

    public DynaBean newInstance()
            throws IllegalAccessException, InstantiationException;
}
