/*
 * Extends BPELProcess with variables. It adds Variable and Variables factories, getters and
 * setters for variables and for variable access serialization, and also takes in Scopable11. The
 * remaining methods repeat BPELProcess signatures exactly; Java merges such repeats, so one
 * implementing method serves both interfaces. Container methods stay inherited, so an implementer
 * provides both containers and variables.
 */
package com.cyvonor.bpms.bpel.model;

public interface BPELProcess11 extends BPELProcess, Scopable11, BPELElement {
    void addImport(Import aImport);
    Activity createActivity();
    Assign createAssign();
    CaseClause createCaseClause();
    CatchAll createCatchAll();
    CatchFault createCatchFault();
    Compensate createCompensate();
    CompensationHandler createCompensationHandler();
    /**
     * Variable factories; the container factories remain inherited from BPELProcess.
     */
    Variable createVariable();
    Variables createVariables();
    Copy createCopy();
    Correlation createCorrelation();
    CorrelationSet createCorrelationSet();
    CorrelationSets createCorrelationSets();
    Correlations createCorrelations();
    Definition createDefinition(javax.wsdl.Definition def);
    Empty createEmpty();
    FaultHandlers createFaultHandlers();
    FinallyClause createFinallyClause();
    Flow createFlow();
    From createFrom();
    Invoke createInvoke();
    Link createLink();
    Links createLinks();
    OnAlarm createOnAlarm();
    OnMessage createOnMessage();
    Otherwise createOtherwise();
    Partner createPartner();
    Partners createPartners();
    Pick createPick();
    Receive createReceive();
    Reply createReply();
    Result createResult();
    Scope createScope();
    Sequence createSequence();
    Source createSource();
    SwitchBlock createSwitchBlock();
    Target createTarget();
    Terminate createTerminate();
    Throw createThrow();
    To createTo();
    Wait createWait();
    While createWhile();
    CaseStatement createCaseStatement();
    SwitchStatement createSwitchStatement();
    OtherwiseStatement createOtherwiseStatement();
    ForEach createForEach();
    boolean getAbstractProcess();
    Activity getActivity();
    CompensationHandler getCompensationHandler();
    /**
     * Variable counterpart of getContainerAccessSerializable; this interface declares no link
     * between the two flags.
     */
    boolean getVariableAccessSerializable();
    Variables getVariables();
    CorrelationSets getCorrelationSets();
    java.lang.String getDocumentBaseURI();
    boolean getEnableInstanceCompensation();
    java.lang.String getExpressionLanguage();
    FaultHandlers getFaultHandlers();
    java.util.Map getImports();
    java.util.List getImports(java.lang.String namespaceURI);
    java.lang.String getName();
    Partners getPartners();
    java.lang.String getQueryLanguage();
    boolean getSuppressJoinFailure();
    java.lang.String getTargetNamespace();
    void setAbstractProcess(boolean abstractProcess);
    void setActivity(Activity activity);
    void setCompensationHandler(CompensationHandler compensationHandler);
    void setVariableAccessSerializable(boolean variableAccessSerializable);
    void setVariables(Variables variables);
    void setCorrelationSets(CorrelationSets correlationSets);
    void setDocumentBaseURI(java.lang.String documentBaseURI);
    void setEnableInstanceCompensation(boolean enableInstanceCompensation);
    void setExpressionLanguage(java.lang.String expressionLanguage);
    void setFaultHandlers(FaultHandlers faultHandlers);
    void setName(java.lang.String name);
    void setPartners(Partners partners);
    void setQueryLanguage(java.lang.String queryLanguage);
    void setSuppressJoinFailure(boolean suppressJoinFailure);
    void setTargetNamespace(java.lang.String targetNamespace);
    Definition getWSDL();
    void setWSDL(Definition def);
	/**
	 * Same raw Set as in BPELProcess, so callers cast each element.
	 */
	java.util.Set getStartActivities(boolean addReceiveOnlyIfOnMessageOrOnAlarmAbsentIfScopeActivity);
	java.util.Set getStartActivities();
	public String getBPTypeId();
	void setBPELProcessAsXML(String bpelProcessAsXML);
	String getBPELProcessAsXML();
}
