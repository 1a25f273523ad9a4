package com.cyvonor.eventmanagement;

import java.io.Serializable;

/**
 * A management event: where it happened (host, deployment, environment, logical host, server,
 * component), what kind it is, its severity and status, its message code with its arguments, and
 * the message.
 */
public class NotificationEvent implements Serializable {

    /** The names of the event's items, in the order of the values that getItems gives. */
    public static final String[] ITEM_NAMES = {
        "physicalHostName", "deploymentName", "environmentName", "logicalHostName", "serverType",
        "serverName", "componentType", "componentProjectPathName", "projectName", "componentName",
        "type", "severity", "status", "messageCode", "messageDetails", "timeStamp"
    };

    private final Object[] mItems;

    NotificationEvent(Object[] items) {
        mItems = items;
    }

    public void setComponentProjectPathName(String path) {
        mItems[7] = path;
    }

    /** The item values, in the order of ITEM_NAMES. */
    Object[] getItems() {
        return (Object[]) mItems.clone();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("NotificationEvent[");
        for (int i = 0; i < ITEM_NAMES.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(ITEM_NAMES[i]).append('=').append(mItems[i]);
        }
        return sb.append(']').toString();
    }
}
