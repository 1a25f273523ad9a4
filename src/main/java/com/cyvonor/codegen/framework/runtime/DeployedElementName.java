package com.cyvonor.codegen.framework.runtime;

/**
 * Qualified name of a deployed element: a namespace and a local part.
 */
public interface DeployedElementName {

    /**
     * Together with getLocalPart this identifies the element, as in a qualified name.
     */
    public String getNamespace();

    public String getLocalPart();
}
