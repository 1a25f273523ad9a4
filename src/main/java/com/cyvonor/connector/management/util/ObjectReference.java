package com.cyvonor.connector.management.util;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * A reference to the monitoring MBean of a connector: alerts are sent on its behalf.
 */
public class ObjectReference implements Serializable {

    /**
     * A null name makes Alerter's Notification throw IllegalArgumentException, since a null source
     * is refused.
     */
    private final ObjectName mObjectName;

    public ObjectReference(ObjectName aObjectName) {
        mObjectName = aObjectName;
    }

    public ObjectName getObjectName() {
        return mObjectName;
    }
}
