/*
 * Fault carrying a code with optional message and cause; the shorter constructors delegate,
 * passing null for what they omit.
 */
package com.cyvonor.bpms.bpel;

/**
 * BPELFault
 */
public class BPELFault extends BPELException {
    /**
     * Creates a new instance of BPELFault
     */
    public BPELFault(String faultCode, String msg, Throwable t) {
        // The base class receives the message first and the code second, the reverse of this
        // constructor's parameters.
        super(msg, faultCode, t);
    }
    
    public BPELFault(String faultCode, String msg) {
        this(faultCode, msg, null);
    }
    
    public BPELFault(String faultCode) {
        this(faultCode, null, null);
    }
}
