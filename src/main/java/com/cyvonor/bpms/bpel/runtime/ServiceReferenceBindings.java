/*
 * Maps partner link names to service references within one application reference.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface ServiceReferenceBindings {
    String getApplicationReference();
    ServiceReference getServiceReference(String partnerlinkName);
    void putServiceReference(String partnerlinkName, ServiceReference sref);
}
