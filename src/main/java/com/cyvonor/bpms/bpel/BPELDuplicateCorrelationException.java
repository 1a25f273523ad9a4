/*
 * Exception for a duplicate correlation value; both constructors pass the fixed BPEL_DUP_CORR code
 * to BPELException with a text detail.
 */
package com.cyvonor.bpms.bpel;

/**
 * BPELDuplicateCorrelationException
 */
public class BPELDuplicateCorrelationException extends BPELException {
    
    public static final String BPEL_DUP_CORR = "BPEL_DUP_CORDR";
    
    /**
     * Creates a new instance of BPELDuplicateCorrelationException
     */
    public BPELDuplicateCorrelationException(String corrValue) {
        super(BPEL_DUP_CORR, corrValue);
    }
    
    public BPELDuplicateCorrelationException(Throwable t) {
        // Only the throwable's message is kept, not the throwable itself, and a null t throws
        // NullPointerException here.
        super(BPEL_DUP_CORR,t.getMessage());
    }
    
}
