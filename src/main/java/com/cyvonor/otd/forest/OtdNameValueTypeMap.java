package com.cyvonor.otd.forest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of one OTD seed, by name, in the order they were put.
 */
public class OtdNameValueTypeMap implements java.io.Serializable {
    private final Map entries = new LinkedHashMap();

    /**
     * Returns the attribute of that name, or null when the seed has none.
     */
    public OtdNameValueType get(String name) {
        return (OtdNameValueType) entries.get(name);
    }

    /**
     * Sets the attribute, replacing one of the same name.
     */
    public void put(String name, Object value) {
        // Replacing a name keeps its original place in the insertion order of the LinkedHashMap.
        entries.put(name, new OtdNameValueType(name, value));
    }
}
