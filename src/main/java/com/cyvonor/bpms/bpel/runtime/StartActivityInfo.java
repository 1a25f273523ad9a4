package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.model.Activity;
import com.cyvonor.bpms.bpel.model.BPELProcess;
import com.cyvonor.bpms.bpel.model.StartActivity;

import java.util.Collection;

/**
 * Details about a BPEL StartActivity that are needed by the runtime.  In particular, the information about the
 * activity, its BPEL process and partnerlink.
 *
 */
public interface StartActivityInfo {

   
    /**
     * Bindings used when the request reaches this start activity.
     */
    ServiceReferenceBindings getServiceReferenceBindings();
    
    String getActivityKey();
    
    /**
     * @return the BPEL process that contains this StartActivity.
     */
    BPELProcess getBPELProcess();


    /**
     * True when a matching request creates a new process instance instead of joining one.
     */
    boolean isCreateInstance();

    /**
     * Concurrency and XA flags are read per start activity, not per process.
     */
    boolean isConcurrentSA();
    boolean isXAEnabledSA();
    
    StartActivity getStartActivity();
    
    Activity getAssociatedActivity();

    /**
     * @return the BP type ID
     */
    String getBPTypeId();

    /**
     * @return BPEL ID from the BPEL, i.e. in the BPEL <process name="..."/>
     */
    String getBPELId();

    /**
     * @return BPEL version
     */
    String getBPELVersion();


    Collection getCorrelationKeys(WSRequest request);
    
    /**
     * The strict variant adds a flag; how it changes missing-key handling is defined by the
     * implementation.
     */
    Collection getCorrelationKeys(WSRequest request, boolean strict);
    
    /**
     * True when the activity resumes a continuation.
     */
    boolean isContinuationSA();
    
}
