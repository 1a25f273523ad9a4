package com.cyvonor.otd.forest;

/**
 * One named attribute of an OTD seed; the value keeps its Java type (String, Integer, Boolean...).
 */
public class OtdNameValueType implements java.io.Serializable {
    private final String name;
    private final Object value;

    /**
     * The value is kept as given, null included.
     */
    public OtdNameValueType(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
