package com.cyvonor.eventmanagement;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

/**
 * Turns a management event into the open data that the event forwarder MBean takes.
 */
public interface EventDataConverter {

    /** The event as composite data of a type named after the given name suffix. */
    CompositeData getEventCompositeData(NotificationEvent event, String typeSuffix)
        throws OpenDataException;
}
