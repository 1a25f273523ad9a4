package com.cyvonor.codegen.framework.runtime;

/**
 * The fault answer to a CMRequest, named by its fault type.
 */
public interface CMFault {

    public CMRequest getCMRequest();

    /**
     * The fault name picks which fault type this answer carries; faultValue is its message.
     */
    public void setFaultMessage(String faultName, Object faultValue);
}
