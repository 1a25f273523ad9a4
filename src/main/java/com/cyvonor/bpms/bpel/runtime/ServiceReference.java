/*
 * Identifies a service by QName with name-value reference properties, a string key form and its
 * bindings.
 */
package com.cyvonor.bpms.bpel.runtime;

import java.util.List;

import javax.xml.namespace.QName;

public interface ServiceReference {
    List getReferenceProperties();
    
    QName getService();
    
    String getPropertiesAsKey();
    
    ServiceReferenceBindings getBindings();
    
    interface ReferenceProperty {
        QName getName();
        Object getValue();
    }
}
