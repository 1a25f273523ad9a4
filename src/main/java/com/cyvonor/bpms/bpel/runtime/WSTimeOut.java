/*
 * Event type declaring no methods of its own.
 */
package com.cyvonor.bpms.bpel.runtime;

public interface WSTimeOut extends WSEvent {
}
