package com.cyvonor.codegen.framework.runtime;

/**
 * Handles a CMRequest, answering through the request's reply or fault.
 */
public interface CMRequestHandler {

    /**
     * The handler answers through the request's reply or fault, not by returning a value.
     */
    public void handleRequest(CMRequest request);
}
