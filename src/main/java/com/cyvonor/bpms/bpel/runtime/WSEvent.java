package com.cyvonor.bpms.bpel.runtime;

/**
 * Common interface for runtime events such as WSRequest and WSResponse.
 *
 */
public interface WSEvent {

}
