/*
 * Extends the scopable contract with a compensation handler, variables and correlation sets. The
 * fault handler and access-flag methods repeat Scopable's exact signatures, so one implementation
 * satisfies both interfaces.
 */
package com.cyvonor.bpms.bpel.model;

/**
 * Scopable11 implements 1.1 BPEL required fields.
 *
 */
public interface Scopable11 extends Scopable {

    public CompensationHandler getCompensationHandler();
    public boolean getContainerAccessSerializable();
    public FaultHandlers getFaultHandlers();
    public void setCompensationHandler(CompensationHandler compensationHandler);
    public void setContainerAccessSerializable(boolean containerAccessSerializable);
    public void setFaultHandlers(FaultHandlers faultHandlers);
    
    public Variables getVariables();
    public CorrelationSets getCorrelationSets();

    public void setVariables(Variables variables);
    public void setCorrelationSets(CorrelationSets correlationSets);
}
