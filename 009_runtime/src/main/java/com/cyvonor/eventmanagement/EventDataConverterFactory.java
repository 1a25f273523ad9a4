package com.cyvonor.eventmanagement;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * Gives the converter of management events to open data.
 */
public class EventDataConverterFactory {

    private static final EventDataConverter CONVERTER = new EventDataConverter() {
        public CompositeData getEventCompositeData(NotificationEvent event, String typeSuffix)
                throws OpenDataException {
            Object[] items = event.getItems();
            OpenType[] types = new OpenType[items.length];
            for (int i = 0; i < items.length; i++) {
                types[i] = items[i] instanceof Integer ? SimpleType.INTEGER
                        : items[i] instanceof Long ? SimpleType.LONG : SimpleType.STRING;
            }
            CompositeType type = new CompositeType("NotificationEvent" + typeSuffix,
                    "A management event", NotificationEvent.ITEM_NAMES, NotificationEvent.ITEM_NAMES,
                    types);
            return new CompositeDataSupport(type, NotificationEvent.ITEM_NAMES, items);
        }
    };

    public static EventDataConverter getEventDataConverter() {
        return CONVERTER;
    }
}
