package com.cyvonor.otd.forest;

import java.util.HashMap;
import java.util.Map;

/**
 * Where an OTD came from: the seeds its builder recorded (for an EJB OTD "ObjectInfo",
 * "Method1", "Method1Param1" ...), each a map of named attributes.
 */
public class OtdOrigin implements java.io.Serializable {
    /**
     * A HashMap, so seeds carry no order.
     */
    private final Map seeds = new HashMap();

    /**
     * Returns the attributes of the seed with that id, or null when there is no such seed.
     */
    public OtdNameValueTypeMap getOtdSeedInfo(String seedId) {
        return (OtdNameValueTypeMap) seeds.get(seedId);
    }

    /**
     * The seed with that id (its attributes), or null.
     */
    public OtdNameValueTypeMap getOtdSeed(String seedId) {
        // Gives exactly what getOtdSeedInfo gives.
        return getOtdSeedInfo(seedId);
    }

    public void setOtdSeedInfo(String seedId, OtdNameValueTypeMap info) {
        // A seed id set again replaces the earlier attributes; null is stored as given.
        seeds.put(seedId, info);
    }
}
