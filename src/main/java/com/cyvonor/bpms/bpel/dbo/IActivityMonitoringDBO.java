/*
 * Record of one monitored activity, identified by call frame id, bp id and activity id, with its
 * name, status, start and completion timestamps, and the name and value of its input, output and
 * fault containers. The string constants give the matching column names. Each field has a plain
 * getter and setter pair.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IActivityMonitoringDBO
 */
public interface IActivityMonitoringDBO extends IBaseDBO {
    String  CALLFRAME_ID            = "callframeid";
    String  BP_ID                   = "bpid";
    String  ACTIVITY_ID             = "activityid";
    String  NAME                    = "name";
    String  STATUS                  = "status";
    String  START_TIME              = "starttime";
    String  END_TIME                = "endtime";
    String  INPUT_CONTAINER_NAME    = "inputcontainername";
    String  OUTPUT_CONTAINER_NAME   = "outputcontainername";
    String  FAULT_CONTAINER_NAME    = "faultcontainername";
    String  INPUT_CONTAINER_VALUE   = "inputcontainervalue";
    String  OUTPUT_CONTAINER_VALUE  = "outputcontainervalue";
    String  FAULT_CONTAINER_VALUE   = "faultcontainervalue";
    /**
     * A separate column from STATUS, with its own accessors below.
     */
    String  DATABASE_STATUS         = "databasestatus";
    
    String getCallFrameId();
    void setCallFrameId(String id);
    
    String getBpId();
    void setBpId(String bpId);
    
    String getActivityId();
    void setActivityId(String id);
    
    String getName();
    void setName(String name);
    
    String getStatus();
    void setStatus(String status);
    
    java.sql.Timestamp getStartTime();
    void setStartTime(java.sql.Timestamp startTime);
    
    /**
     * Paired with the END_TIME column even though the accessor is named completion time.
     */
    java.sql.Timestamp getCompletionTime();
    void setCompletionTime(java.sql.Timestamp completionTime);
    
    String getInputContainerValue();
    /**
     * Container values go in as raw bytes but come out as String, so an implementation has to
     * convert between the two; the output and fault pairs below work the same way.
     */
    void setInputContainerValue(byte[] value);
    
    String getOutputContainerValue();
    void setOutputContainerValue(byte[] value);
    
    String getFaultContainerValue();
    void setFaultContainerValue(byte[] value);
    
    String getInputContainerName();
    void setInputContainerName(String name);
    
    String getOutputContainerName();
    void setOutputContainerName(String name);
    
    String getFaultContainerName();
    void setFaultContainerName(String name);

    String getDatabaseStatus();
    void setDatabaseStatus(String status);
}
