/*
 * Models a whole process definition. It acts as the factory for each model element interface and
 * holds the top-level activity, along with containers, partners, correlation sets, imports, and
 * fault and compensation handlers. It also carries deployment settings: XML and SVG text,
 * persistence, an alerter, lenient mode, short-lived mode and an instance limit.
 */
package com.cyvonor.bpms.bpel.model;

public interface BPELProcess extends Scopable, BPELElement {
	void setProcessId(java.lang.String aProcessId);

	java.lang.String getProcessId();

	void addImport(Import aImport);

	/**
	 * One factory method per element interface, each returning that type; createDefinition is the
	 * only one that takes an argument.
	 */
	Activity createActivity();

	Assign createAssign();

	CaseClause createCaseClause();

	CatchAll createCatchAll();

	CatchFault createCatchFault();

	Compensate createCompensate();

	CompensationHandler createCompensationHandler();

	Container createContainer();

	Containers createContainers();

	Copy createCopy();

	Correlation createCorrelation();

	CorrelationSet createCorrelationSet();

	CorrelationSets createCorrelationSets();

	Correlations createCorrelations();

	/**
	 * Takes a plain javax.wsdl Definition and returns this model's Definition, which extends it
	 * with properties, property aliases and service link types.
	 */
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

	boolean getContainerAccessSerializable();

	Containers getContainers();

	CorrelationSets getCorrelationSets();

	java.lang.String getDocumentBaseURI();

	boolean getEnableInstanceCompensation();

	java.lang.String getExpressionLanguage();

	FaultHandlers getFaultHandlers();

	/**
	 * Imports come back two ways: all of them as a raw Map, or those for one namespace URI as a
	 * raw List. Either way, callers cast the entries.
	 */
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

	void setContainerAccessSerializable(boolean containerAccessSerializable);

	void setContainers(Containers containers);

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

	/**
	 * BPEL id, process id and BP type id are three separate strings, each with its own getter and
	 * setter.
	 */
	java.lang.String getBPELId();

	void setBPELId(java.lang.String newBPELId);

	java.lang.String getBPELVersion();

	void setBPELVersion(java.lang.String newBPELVersion);
	
	Definition getWSDL();
	
	void setWSDL(Definition def);
	
	/**
	 * Both overloads return a raw Set, so callers cast each element; only the first takes a flag.
	 */
	java.util.Set getStartActivities(boolean addReceiveOnlyIfOnMessageOrOnAlarmAbsentIfScopeActivity);
	
	java.util.Set getStartActivities();
	
	java.util.Set getInvokeActivities();

	public String getBPTypeId();

	public void setBPTypeId(String newTypeId);
	
	void setBPELProcessAsXML(String bpelProcessAsXML);

	String getBPELProcessAsXML();

	public void setSVGClob(String clob);

	public String getSVGClob();
	
	public void setPersist(boolean persist);

	public boolean getPersist();

	/**
	 * Holds the alerter whose five methods take messages by severity.
	 */
	public void setBPELAlerter(BPELAlerter alerter);

	public BPELAlerter getBPELAlerter();

	/**
	 * Process-level lenient flag, distinct from the lenient flag that each Copy carries.
	 */
	void setProcessLenient(boolean lenient);

	boolean getProcessLenient();

	/**
	 * Declared apart from getEnableInstanceCompensation and has no setter of its own here.
	 */
	boolean enableCompensation();

	public void setShortLived(boolean shortlived);

	public boolean getShortLived();
	
	/**
	 * A long with no declared range, so how zero or negative values are handled is left to
	 * implementers.
	 */
	public void setMaxConcurrentInstances(long maxcount);

	public long getMaxConcurrentInstances();

}
