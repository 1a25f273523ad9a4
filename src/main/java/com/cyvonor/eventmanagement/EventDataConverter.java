package com.cyvonor.eventmanagement;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.OpenDataException;

/**
 * Turns an event into the open data that the event forwarder MBean takes.
 */
public interface EventDataConverter {

    /**
     * The event as CompositeData, one item per field; the description names the type.
     */
    public CompositeData getEventCompositeData(NotificationEvent event, String description)
        throws OpenDataException;
}
