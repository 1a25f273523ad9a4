/*
 * Performs an outbound invoke request, failing with BPELException.
 */
package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.BPELException;

/**
 * The WSM component.
 */
public interface WSProvider {
    void invoke(WSInvokeRequest cf) throws BPELException;
}
