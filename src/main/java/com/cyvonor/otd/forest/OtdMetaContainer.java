package com.cyvonor.otd.forest;

/**
 * An OTD as its code generators see it: its name (a repository path such as "Project/Account_OTD"),
 * its grove of trees and its origin with the builder's seeds.
 */
public class OtdMetaContainer implements java.io.Serializable {
    private final String otdName;
    private final OtdGrove grove;
    private final OtdOrigin origin;

    /**
     * Nothing is checked for null; a null grove is allowed and gives a null package name.
     */
    public OtdMetaContainer(String otdName, OtdGrove grove, OtdOrigin origin) {
        this.otdName = otdName;
        this.grove = grove;
        this.origin = origin;
    }

    public String getOtdName() {
        return otdName;
    }

    /**
     * The Java package of the OTD, which is the grove's.
     */
    public String getPackageName() {
        return grove == null ? null : grove.getPackageName();
    }

    public OtdGrove getOtdGrove() {
        return grove;
    }

    public OtdOrigin getOtdOrigin() {
        return origin;
    }
}
