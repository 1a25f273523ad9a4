package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.model.BPELProcess;
import com.cyvonor.bpms.bpel.model.StartActivity;

import java.util.List;

/**
 * All start activities of one process grouped, with at most one exposed as the instance creator.
 */
public interface StartActivityInfoList {

    /**
     * @return the BPEL process that contains the StartActivity.
     */
    BPELProcess getBPELProcess();


    /**
     * @return the BP type ID
     */
    String getBPTypeId();

    /**
     * @return BPEL ID from the BPEL, i.e. in the BPEL <process name="..."/>
     */
    String getBPELId();
    
    /**
     * @return The Version of BPEL
     */
    String getBPELVersion();
    
    boolean hasCreateInstanceActivity();
    
    /**
     * Check hasCreateInstanceActivity first; the result when there is none is not fixed here.
     */
    StartActivityInfo getCreateInstanceStartActivity();

    /**
     * @return a <code>List</code> of the start activities that do not create
     *   an instance.
     */
    List getNonCreateInstanceStartActivities();

    /**
     * Lets the list be built up one start activity at a time.
     */
    public void addStartActivity(StartActivity sa);
}
