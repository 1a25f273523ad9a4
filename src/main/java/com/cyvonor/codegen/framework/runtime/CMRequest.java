package com.cyvonor.codegen.framework.runtime;

/**
 * A request handed to a CMRequestHandler: the input message, where it goes (partner, port type,
 * operation), a caller cookie, and the reply or fault the handler creates for it.
 */
public interface CMRequest {

    public void setCMOperation(String operation);

    public String getCMOperation();

    public void setCMPortType(String portType);

    public String getCMPortType();

    public void setCMCookie(Object cookie);

    public Object getCMCookie();

    public void setDestination(String destination);

    public String getDestination();

    public Object getInputMessage();

    /**
     * A handler answers by creating a fault here, or a reply below, from this same request.
     */
    public CMFault createCMFault();

    public CMReply createCMReply();
}
