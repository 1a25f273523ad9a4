package com.cyvonor.bpms.bpel.model;

public interface StartActivity extends MessagingActivity, BPELElement {
    /**
     * A start activity may start an instance only when getCreateInstance returns true.
     */
    public Container getContainer();
    public boolean getCreateInstance();
    public void setContainer(Container container);
    public void setCreateInstance(boolean createInstance);
    /**
     * This method should only be used by the ProcessManager,
     * to turn ON the StartActivity back when
     * the instance comes to the Receive Activity.
     * @param continuation
     */
    public void setContinuation(boolean continuation);
    /**
     * This method is used by the ProcessManager,
     * to check if StartActivity has to be turned ON
     * in the current call to ActivityInstance.execute().
     */
    public boolean getContinuation();    
}
