package com.cyvonor.otd.builder;

import java.util.Iterator;

/**
 * The settings an OTD builder (wizard) collects, as named properties.
 */
public interface OtdBuilderSpec {

    Object getProperty(String name);

    /**
     * A raw Iterator over the property names; callers cast each element to String.
     */
    Iterator getPropertyNames();

    void setProperty(String name, Object value);
}
