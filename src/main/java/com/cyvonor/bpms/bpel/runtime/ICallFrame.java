package com.cyvonor.bpms.bpel.runtime;

import com.cyvonor.bpms.bpel.BPELException;
import com.cyvonor.bpms.bpel.model.Activity;
import com.cyvonor.bpms.bpel.model.BPELProcess;
import com.cyvonor.bpms.bpel.model.Flow;
import com.cyvonor.bpms.bpel.model.Scope;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * One frame of a running process instance: program counter, variables, links, scopes and
 * correlation state.
 */
public interface ICallFrame {

    public String getId();

    public String getBPId();

    public BPELProcess getProcess();

    public void setType(int frameType);

    public int getType();

    void setId(String frameId);

    void setIC(int instrCount);

    void setBPId(String bpId);

    void setProcess(BPELProcess process);

    void setContainers(Map newContainers);

    /**
     * Parameter is named joinType but sets the value getJoinCount returns.
     */
    void setJoinCount(int joinType);

    void setJoinConditionChecked(boolean newValue);

    /**
     * @return the program counter - possibly null.
     */
    Activity getPC();

    /**
    * Variables map. Each entry includes variable name as the 
    * key, and the variable data as the value.
    */
    Map getContainers();

    /**
     * Containers that no longer match local var.
     */
    Set getDirtyContainers();

    /**
     * @return the parent ICallFrame in the stack - possibly null.
     */
    ICallFrame getParent();

    boolean isRoot();

    int getJoinCount();

    boolean getJoinConditionChecked();

    int getIC();

    /**
     * Records a link's status within the flow scope identified by flowScopeId.
     */
    void setLinkStatus(int linkStatus, int flowScopeId, String lnkName);

    Set getLinkNames();

    void pushFlow(Flow flow, boolean migrating);

    /**
     * With stateOnly true only the state is marked terminated; the meaning of false is left to the
     * implementation.
     */
    void terminate(boolean stateOnly);

    Object getProperty(Object key);
    
    void putProperty(Object key, Object value);

    void pushScope(Scope scope);

    ServiceReferenceBindings getServiceReferenceBindings();

    ActivityIterator getActivityIterator();

    void setActivityIterator(ActivityIterator iterator);

    void pushActivityIterator(ActivityIterator iterator);

    void setProgramCounter(Activity programCounter);

    /**
     * Suspends the frame at a timer; removeTimer says whether an existing timer is dropped, and
     * lastPC is where it resumes.
     */
    void waitUntil(String displayName, boolean removeTimer, Activity lastPC);

    /* 
     * Creates an ActivityIterator to enumerate the child activities 
     * of the given activity. 
     */
    ActivityIterator createActivityIterator(Activity activity);

    /* 
     * Throw a BPEL Fault named faultName from this activity or any of 
     * its parents. 
     */
    void throwBPELFault(String faultName);

    /*
     * Indicates if the activity has been inserted into the BPInstance tree or not.
     */
    boolean isInserted();

    /*
     * Indicates the activity has been inserted into the BPInstance tree.
     */
    void inserted();

    // Instance Migration >
    public Activity getLastPC();

    /**
     * Last and current program counters are kept separately so a migrated instance can resume at
     * the right activity.
     */
    public void setLastPC(Activity val);

    public void setPC(Activity val);

    public void setCorrelationKeys(Collection set);

    public void resetCorrelationKeys();

    public Collection getCorrelationKeys();

    public void setTimerRefTime(String refTime);

    public String getTimerRefTime();

    // Instance Migration <

    ICallFrame duplicate();

    Object getInvokerContext();

    /**
     * Advances to the next activity; migrating flags a step taken while moving the instance.
     */
    void next(boolean migrating);

    // Suspend Processing >

    public void setInvokeAsPartial();

    /**
     * Returns whether the frame is suspended; resume can throw a BPELException when continuing
     * fails.
     */
    public boolean checkSuspended();

    public void resume() throws BPELException;

    public boolean isPartial();

    // Suspend Processing <
    // ErrorRecovery >
    boolean isRecovered();

    void setRecovered(boolean recovered);
    // ErrorRecovery <

    public boolean get505Migrated();

    /**
     * Flag carried with the frame to mark an instance migrated from an earlier format.
     */
    public void set505Migrated(boolean b505Migrated);
}
