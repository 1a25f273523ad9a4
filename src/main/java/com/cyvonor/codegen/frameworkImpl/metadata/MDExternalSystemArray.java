/*
 * A container of ExternalSystem entries whose only added behaviour is to create each new entry as
 * an MDExternalSystemImpl.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Container for repeated ExternalSystem elements; each entry it creates is an MDExternalSystemImpl.
 */
public class MDExternalSystemArray extends SaxElementArray implements MetaDataObject, Serializable {
    private static final String externalSystemName = "ExternalSystem";
    public MDExternalSystemArray() {
    }

    public MDExternalSystemArray(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
    }

    protected SaxElement newArrayElement() {
        // Each new entry is named ExternalSystem whatever name the container was built with, and
        // gets the container's URI and prefix map so it shares the container's namespace.
        return new MDExternalSystemImpl(externalSystemName, myUri, this.namespacePrefixMap);
    }

    public void parse(String xmlString) throws MetaDataException {
    }
    public String convertToXMLString() throws MetaDataException {return null;}
    /**
     * Returns null because the container has no attributes of its own.
     */
    public String[] getAttributeNames() {return null;}
}
