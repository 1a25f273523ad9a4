/*
 * EngineInfo that also returns a BpId string.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface InstanceInfo extends EngineInfo {
    String getBpId();
}
