package com.cyvonor.connector.management.jca.system.mbeans;

import com.cyvonor.connector.management.util.ObjectReference;

import java.io.Serializable;

/**
 * What the management side hands to a connector's connections: the reference of the monitor
 * that their alerts are sent for.
 */
public class MonitorDataContainer implements Serializable {

    /**
     * The container is Serializable, so it can only be written if the monitor reference is
     * serializable too.
     */
    private final ObjectReference mMonitor;

    public MonitorDataContainer(ObjectReference aMonitor) {
        mMonitor = aMonitor;
    }

    public ObjectReference getMonitor() {
        return mMonitor;
    }
}
