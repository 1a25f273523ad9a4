/*
 * Translates generic eway lifecycle alert codes into codes specific to the EJB eway. The
 * translation table is filled once in the constructor, and getMapping looks codes up in it
 * afterwards.
 */
package com.cyvonor.connector.ejbadapter.alerts;

import com.cyvonor.connector.management.jca.system.mbeans.AlertCodeMap;

import java.util.HashMap;

public class EjbAlertCodes implements AlertCodeMap {
    private HashMap myCodeMapping = null;

    public static final String EJB_EWAY_STARTED = "EJBEWAY-STARTED";
    public static final String EJB_EWAY_RUNNING = "EJBEWAY-RUNNING";
    public static final String EJB_EWAY_STOPPING = "EJBEWAY-STOPPING";
    public static final String EJB_EWAY_STOPPED = "EJBEWAY-STOPPED";
    public static final String EJB_EWAY_SUSPENDING = "EJBEWAY-SUSPENDING";
    public static final String EJB_EWAY_SUSPENDED = "EJBEWAY-SUSPENDED";

    public static final String EJB_ERRORENCOUNTERED = "EJB-ERRORENCOUNTERED000001";

    public EjbAlertCodes() {
        // Each of the six generic codes maps to exactly one EJB code, so the table holds six
        // entries.
        myCodeMapping = new HashMap();
        // Map eway to application specific
        myCodeMapping.put("EWAY-STARTED", EJB_EWAY_STARTED);
        myCodeMapping.put("EWAY-RUNNING", EJB_EWAY_RUNNING);
        myCodeMapping.put("EWAY-STOPPING", EJB_EWAY_STOPPING);
        myCodeMapping.put("EWAY-STOPPED", EJB_EWAY_STOPPED);
        myCodeMapping.put("EWAY-SUSPENDING", EJB_EWAY_SUSPENDING);
        myCodeMapping.put("EWAY-SUSPENDED", EJB_EWAY_SUSPENDED);
    }

    /**
     * Returns null for a code outside the six lifecycle keys. This includes EJB_ERRORENCOUNTERED,
     * which is never placed in the table.
     */
    public String getMapping(String aMapping) {
        return (String)myCodeMapping.get(aMapping);
    }
}
