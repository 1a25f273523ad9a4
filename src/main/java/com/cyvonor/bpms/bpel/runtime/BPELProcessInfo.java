/*
 * Pairs a BPEL process model with its service reference bindings.
 */
package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.model.BPELProcess;

public interface BPELProcessInfo {
    BPELProcess getBPELProcess();
    ServiceReferenceBindings getServiceReferenceBindings();
}
