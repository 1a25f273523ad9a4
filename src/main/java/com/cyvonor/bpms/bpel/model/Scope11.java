/*
 * Joins Scope and Scopable11, so one object carries the child activity, both handlers, variables
 * and correlation sets.
 */
package com.cyvonor.bpms.bpel.model;

/**
 * Scope implements BPEL 1.1 requirements.
 *
 */
public interface Scope11 extends Scope, Scopable11 {
	public abstract Activity getActivity();
    public CompensationHandler getCompensationHandler();
    /**
     * This is a separate method from the inherited getContainerAccessSerializable, so an
     * implementation must provide both pairs of flag accessors.
     */
    public abstract boolean getVariableAccessSerializable();
    public FaultHandlers getFaultHandlers();
    
    public abstract void setActivity(Activity activity);
    public void setCompensationHandler(CompensationHandler compensationHandler);
    public abstract void setVariableAccessSerializable(boolean variableAccessSerializable);
    public void setFaultHandlers(FaultHandlers faultHandlers);
	
    public Variables getVariables();
    public CorrelationSets getCorrelationSets();

    public void setVariables(Variables variables);
    public void setCorrelationSets(CorrelationSets correlationSets);
}
