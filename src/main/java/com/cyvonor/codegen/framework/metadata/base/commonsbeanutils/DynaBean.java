/*
 * Declares get and set of named properties on a bean whose type is described at run time by a
 * DynaClass, reached plainly, by int index, or by String key.
 */
package com.cyvonor.codegen.framework.metadata.base.commonsbeanutils;

public interface DynaBean {

    public boolean contains(String name, String key);

    public Object get(String name);

    public Object get(String name, int index);

    public Object get(String name, String key);

    public DynaClass getDynaClass();

    public void remove(String name, String key);

    public void set(String name, Object value);

    public void set(String name, int index, Object value);

    public void set(String name, String key, Object value);

}
