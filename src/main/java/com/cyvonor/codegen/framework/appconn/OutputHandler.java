package com.cyvonor.codegen.framework.appconn;

import java.io.OutputStream;

/**
 * OutputHandler used to send data from the application to the comm server.
 */
public interface OutputHandler {
    /**
     * Writes <code>data</code> to the comm server.
     */
    void write(byte[] data) throws ApplicationException;
    
    /**
     * Writes data to the comm server using an <code>OutputStream
     * </code> buffer.
     */
    void write(OutputStream os) throws ApplicationException;
}
