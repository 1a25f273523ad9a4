/*
 * Reports an engine's id and location; InstanceInfo extends it.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface EngineInfo {
    String getEngineId();
    String getLocation();
}
