package com.cyvonor.bpms.bpel.runtime;

import javax.xml.namespace.QName;

public interface WSResponse extends WSEvent {
    /**
     * Values returned by getResponseType; getResult is a WSMessage for REPLY, an element for
     * FAULT.
     */
    public final static int REPLY = 1;
    public final static int FAULT = 2;

    WSRequest getRequest();
    /** WSMessage for REPLY, and Element for FAULT */
    WSMessage getResult();
    ICallFrame getCallFrame();
    int getResponseType();     // REPLY or FAULT
    QName getResponseName();   // operation name for REPLY, and fault name
    boolean isOutputSet(); 
}
