/*
 * Persistent record of a call frame: bp id, caller and parent frame ids, join count and
 * join-condition flag, ic, pc, last pc, status, and a map of container attributes. The string
 * constants give the column names.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * ICallFrameDBO
 */
public interface ICallFrameDBO extends IBaseDBO {
    // public static constants for the table...
    String CALLFRAMEID          = "callframeid";
    String BPID                 = "bpid";
    String CALLERCFID           = "callercfid";
    String PARENTCFID           = "parentcfid";
    String JOINCOUNT            = "joincount";
    String JOINCONDITIONCHECKED = "joinconditionchecked";
    String IC                   = "ic";
    String PC                   = "pc";
    String LASTPC               = "lastpc";
    String TYPE                 = "type";
    String TIMERREFTIME         = "timerreftime";
    String STATUS               = "status";
    
    /**
     * Unlike the lower-case column names, this key is mixed case, and the same value appears in
     * IProcessInstanceDBO.
     */
    String CONTAINER_ATTRIBUTES = "ContainerAttributes";
    
    void setContainerAttributes(java.util.HashMap containerAttributes);
    java.util.HashMap getContainerAttributes();
    
    void setBPId(String id);
    String getBPId();
    
    /**
     * The accessors say CncId while the matching columns are PARENTCFID and CALLERCFID.
     */
    void setParentCncId(String parentCncId);
    String getParentCncId();
    
    void setCallerCncId(String callerCncId);
    String getCallerCncId();
    
    /**
     * Boxed Integer and Boolean types here and below, so these values can be null.
     */
    void setJoinCount(Integer joinCount);
    Integer getJoinCount();
    
    void setJoinConditionChecked(Boolean jc);
    Boolean getJoinConditionChecked();
    
    void setIC(Integer ic);
    Integer getIC();
    
    void setPC(String pc);
    String getPC();
    
    void setLastPC(String lastPc);
    String getLastPC();
    
    void setStatus(String status);
    String getStatus();
    
    /**
     * Redeclares the getType(String) already present in IBaseDBO.
     */
    Integer getType(String columnName);
}
