/*
 * Inbound request that carries an input message, operation, partner, port type, service reference,
 * cookies and a start-activity key.
 */
package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.model.Partner;

import java.util.Map;

import javax.xml.namespace.QName;

public interface WSRequest extends WSEvent {
    void setCookies(Map cookies);

    Map getCookies();

    WSMessage getInput();

    public void setOperation(String op);

    public String getOperation();

    public void setPartner(Partner partner);

    public Partner getPartner();

    public void setPortType(QName portType);

    public QName getPortType();

    public void setServiceReference(ServiceReference sref);

    public ServiceReference getServiceReference();

    /**
     * Responses are made from the request itself, and a WSResponse points back to it through
     * getRequest.
     */
    WSFault createFault();

    WSReply createReply();

    void setCorrelationInitiationRequired(boolean bReq);

    boolean isCorrelationInitiationRequired();
    
    void setStartActivityKey(String value);
    String getStartActivityKey();
}
