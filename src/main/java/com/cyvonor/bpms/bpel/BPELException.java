package com.cyvonor.bpms.bpel;

/**
 * BPELException: the checked exception of the BPEL contract. It carries a code beside its
 * message; BPELDuplicateCorrelationException passes (code, message), BPELFault passes
 * (message, code, cause).
 */
public class BPELException extends Exception {

    private String code;

    public BPELException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * The message comes first here but second in the two-argument constructor, so swapped
     * arguments store the message as the code.
     */
    public BPELException(String msg, String code, Throwable t) {
        super(msg, t);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
