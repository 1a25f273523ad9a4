/*
 * Persistent record of one process instance. It holds its bp id, the id of the engine running it,
 * the process name, status, application reference, bpel id and version, and a map of container
 * attributes. The constants give the matching column names.
 */
package com.cyvonor.bpms.bpel.dbo;

/**
 * IProcessInstanceDBO interface
 */

public interface IProcessInstanceDBO extends IBaseDBO {
    String BPID         = "bpid";
    String STATUS       = "status";
    String ENGINEID     = "engineid";
    String CONTAINER_ATTRIBUTES = "ContainerAttributes";
    String APPREFERENCE = "appreference";
    String BPELID       = "bpelid";
    String BPELVERSION  = "bpelversion";
    String PROCESSNAME  = "processname";
    
    void setContainerAttributes(java.util.HashMap containerAttributes);
    java.util.HashMap getContainerAttributes();
    
    void setEngineId(String id);
    String getEngineId();
    
    void setBpId(String id);
    String getBpId();
    
    String getProcessName();
    void setProcessName(String name);
    
    String getStatus();
    void setStatus(String status);
    
    String getAppReference();
    void setAppReference(String appRef);
    
    String getBpelid();
    void setBpelid(String bpelid);
    
    /**
     * The accessors are named plain version while the matching constant is BPELVERSION.
     */
    String getVersion();
    void setVersion(String version);
}
