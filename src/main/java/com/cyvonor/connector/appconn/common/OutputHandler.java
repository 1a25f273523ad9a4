package com.cyvonor.connector.appconn.common;

import java.io.OutputStream;

/** Interface that defines common methods used for output handling.
 *
 */
public interface OutputHandler {
    /**
     * Failures surface only as ApplicationException, never as a checked IOException.
     */
    public void write(OutputStream os)
            throws ApplicationException;

    public void write(byte[] bytes)
            throws ApplicationException;
}
