package com.cyvonor.bpms.bpel.runtime;

public interface WSInvokeRequest extends WSRequest {
    /**
     * Not final, so these constants can be reassigned at run time.
     */
    public static int INVOKE_ONE_WAY = 1;
    public static int INVOKE_TWO_WAY = 2;

    WSResponse getResponse();
    /**
     * True whether the response was set explicitly or created; the enable and disable calls
     * control creation.
     */
    boolean isResponseSet(); // response may have been set explicitly or created
    void enableCreateResponse();
    void disableCreateResponse();

    // This will be one of the above: one way or two way
    public int getRequestType();

    public ICallFrame getCallFrame();

    public boolean isXAEnabled();
    
}
