package com.cyvonor.connector.fileadapter.eway;

import com.cyvonor.connector.framework.eway.FaultException;
import com.cyvonor.connector.framework.eway.InboundException;

/**
 * The listener that the file adapter's inbound side hands each polled file to.
 */
public interface FileListener {

    /** The contents of one inbound file, in the given encoding. */
    void onContents(byte[] data, String encoding) throws FaultException, InboundException;
}
