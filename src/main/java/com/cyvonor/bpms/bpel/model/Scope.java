/*
 * Models a scope activity that wraps one child activity and adds compensation and fault handlers
 * plus a serializable container-access flag. The handler and flag methods repeat Scopable's
 * signatures, so one implementation serves both types.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

/**
 * Scope represents a BPEL scope element.
 */
public interface Scope extends Activity, Scopable, Serializable {

    public abstract Activity getActivity();
    
    public CompensationHandler getCompensationHandler();
    public abstract boolean getContainerAccessSerializable();
    public FaultHandlers getFaultHandlers();
    

    public abstract void setActivity(Activity activity);
    public void setCompensationHandler(CompensationHandler compensationHandler);
    public abstract void setContainerAccessSerializable(boolean containerAccessSerializable);
    public void setFaultHandlers(FaultHandlers faultHandlers);
}
