/*
 * Persistent binding of a partner name, within a bp id, to a service reference whose properties
 * are held together as one string key.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IServiceReferenceBindingDBO
 */
public interface IServiceReferenceBindingDBO extends IBaseDBO {
    void setPartnerName(String partnerName);
    String getPartnerName();
    
    void setServiceReferencePropertiesAsKey(String serviceReferencePropertiesAsKey);
    String getServiceReferencePropertiesAsKey();
    
    String getBpId();
    void setBpId(String bpId);
}
