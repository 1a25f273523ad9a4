package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;
import java.util.List;

/**
 * Pick is a parallel message samaphore. It waits for either an incoming message
 * or an alarm trigger.
 */
public interface Pick extends Activity, Serializable {
    public abstract boolean getCreateInstance();

    /**
     * Both lists are untyped; they hold the OnAlarm and OnMessage objects given to the add
     * methods.
     */
    public abstract List getOnAlarms();

    public abstract List getOnMessages();

    /**
     * When true, a message matched by this pick may start a new process instance.
     */
    public abstract void setCreateInstance(boolean createInstance);

    public abstract void addOnAlarm(OnAlarm alarm);

    public abstract void addOnMessage(OnMessage message);
}
