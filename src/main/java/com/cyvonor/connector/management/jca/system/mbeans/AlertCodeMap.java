package com.cyvonor.connector.management.jca.system.mbeans;

/**
 * An adapter's translation of the framework's generic eway state codes (such as
 * "EWAY-STARTED") into its own alert codes; null where the adapter has no code of its own.
 */
public interface AlertCodeMap {

    /**
     * Callers must handle null, which means the adapter has no code of its own.
     */
    String getMapping(String aCode);
}
