package com.cyvonor.codegen.framework.runtime;

/**
 * The normal answer to a CMRequest.
 */
public interface CMReply {

    public CMRequest getCMRequest();

    /**
     * Sets the output message that this reply carries for its request.
     */
    public void setOutputMessage(Object message);
}
