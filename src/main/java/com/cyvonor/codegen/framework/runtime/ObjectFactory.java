package com.cyvonor.codegen.framework.runtime;

import java.io.InputStream;

/**
 * Creates message objects by type name, or recreates them from their persisted form.
 */
public interface ObjectFactory {

    public Object createObject(String objectType) throws ObjectFactoryCreateException;

    /**
     * Reads the persisted form from the stream. The caller names the type to rebuild.
     */
    public Object recreateObject(String objectType, InputStream is)
        throws ObjectFactoryCreateException;
}
