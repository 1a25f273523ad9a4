package com.cyvonor.otd.forest;

/**
 * A top-level tree of an OTD: a root element and the Java class generated for it.
 */
public class OtdTree implements java.io.Serializable {
    private final String name;
    private final String javaName;

    /**
     * Both names are kept as given; getTopTree matches on name.
     */
    public OtdTree(String name, String javaName) {
        this.name = name;
        this.javaName = javaName;
    }

    public String getName() {
        return name;
    }

    public String getJavaName() {
        return javaName;
    }
}
