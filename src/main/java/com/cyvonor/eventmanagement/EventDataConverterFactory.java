package com.cyvonor.eventmanagement;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * Hands out the EventDataConverter.
 */
public class EventDataConverterFactory {

    private static final EventDataConverter CONVERTER = new EventDataConverter() {
        public CompositeData getEventCompositeData(NotificationEvent event, String description)
            throws OpenDataException {
            Object[][] fields = event.fields();
            String[] names = new String[fields.length];
            Object[] values = new Object[fields.length];
            OpenType[] types = new OpenType[fields.length];
            for (int i = 0; i < fields.length; i++) {
                names[i] = (String) fields[i][0];
                values[i] = fields[i][1];
                types[i] = values[i] instanceof Integer ? SimpleType.INTEGER
                    : values[i] instanceof Long ? SimpleType.LONG : SimpleType.STRING;
            }
            String desc = description == null || description.length() == 0
                ? "NotificationEvent" : description;
            return new CompositeDataSupport(new CompositeType("NotificationEvent", desc, names,
                names, types), names, values);
        }
    };

    public static EventDataConverter getEventDataConverter() {
        return CONVERTER;
    }
}
