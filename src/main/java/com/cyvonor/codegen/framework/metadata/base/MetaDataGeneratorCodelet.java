package com.cyvonor.codegen.framework.metadata.base;

import com.cyvonor.codegen.framework.model.Codelet;

import java.util.HashMap;

/**
 * A codelet that builds metadata objects, keyed by the file name each is written under.
 */
public interface MetaDataGeneratorCodelet extends Codelet {

    /**
     * Keys are the file names; each value is the object written under that name.
     */
    public HashMap createMetaDataObjects() throws MetaDataCreationException;
}
