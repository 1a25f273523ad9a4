package com.cyvonor.connector.management;

import com.cyvonor.connector.management.util.ObjectReference;

/**
 * A connector part that sends its alerts for a monitor: the managed connection hands it the
 * monitor's reference.
 */
public interface STCManagedSlave {

    /**
     * STCManagedConnection calls this right after initialize, and only when the factory has
     * monitor data.
     */
    void setMonitor(ObjectReference aValue);
}
