package com.cyvonor.bpms.bpel.monitoring;

import com.cyvonor.bpms.bpel.model.Activity;
import com.cyvonor.bpms.bpel.model.Sequence;
import com.cyvonor.bpms.bpel.runtime.ICallFrame;
import com.cyvonor.bpms.bpel.runtime.WSMessage;

/**
 * Interface defined for persisting various data elements during the process manager
 * runs for each running process. This abstraction will provide a mechanism for
 * customers to implement their own ways of storing process data and allow the
 * process manager to plug in the implementations dynamically.
 */

public interface MonitoringDataPersister {

    /**
     * Called once when an activity starts, before any of the update methods for that frame.
     */
    public abstract void insertActivityData(ICallFrame cframe);
    /**
     * Records a status change and the message received, which may be null for activities without
     * input.
     */
    public abstract void updateActivityData(ICallFrame cframe, String status, WSMessage in);
    /**
     * This overload takes the enclosing sequence so its progress can be recorded alongside the
     * frame.
     */
    public abstract void updateActivityData(ICallFrame cframe, Sequence activity);
    public abstract void updateActivityData(ICallFrame cframe);    
    /**
     * Records termination for the given activity rather than the current one in the frame.
     */
    public abstract void terminateActivityData(ICallFrame cframe, Activity activity);
    /**
     * Records a suspended activity so its state can be resumed later.
     */
    public abstract void suspendActivityData(ICallFrame cframe);

}
