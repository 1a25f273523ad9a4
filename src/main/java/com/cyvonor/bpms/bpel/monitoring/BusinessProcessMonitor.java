package com.cyvonor.bpms.bpel.monitoring;

import com.cyvonor.bpms.bpel.BPELException;
import com.cyvonor.bpms.bpel.dbo.IQueryAttributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface for accessing the persisted data about a business process instance
 */
public interface BusinessProcessMonitor {
    /**
     * Gets metadata of processes with the given name
     * 
     * @param bpelName
     *            The BPEL name of the process
     * @param version
     *            the version of the process
     * @param status
     *            the status of the process to be one of
     *            "completed","running","suspended" or all the current processes
     *            if "current" is passed for status. If status is null or
     *            anything other than one of the valid constants above, then all
     *            instances of the process are returned.
     * @param constraints
     * 	hash table of names as keys and values as vector of constraints combined with AND
     * @return Collection of business process instances
     * @throws BPELException
     *             Should never happen - would occur if the data store is
     *             successfully queried
     */
    public abstract Collection getBusinessProcessInstances(String bpelName,
            String version, String status, HashMap constraints)
            throws BPELException;

    /**
     * Returns a fresh attributes object for building query constraints to pass into the query
     * methods.
     */
    public abstract IQueryAttributes createQueryAttributes();
    /**
     * Gets metadata of the given process
     * 
     * @param instanceid
     *            The id of the process
     * @return Collection of metadata for the ProcessInstance
     * @throws BPELException
     *             Should never happen - would occur if the data store is
     *             successfully queried
     */
    public abstract Collection getBusinessProcessAttributes(String instanceid)
            throws BPELException;

    /**
     * Gets the status of the activities of the given process
     * 
     * @param instanceid
     *            The id of the process
     * @return Collection of ActivityData
     * @throws BPELException
     *             Should never happen - would occur if the data store is
     *             successfully queried
     */
    public abstract Collection getBusinessProcessActivityStatus(
            String instanceid) throws BPELException;

    /**
     * Gets details about the given activity of the given process
     * 
     * @param instanceid
     *            The id of the process
     * @param activityname
     *            The name of the activity whose details need to be fetched
     * @return A map keyed by the name of activity variable and the value of the
     *         activity variable
     * @throws BPELException
     *             Should never happen - would occur if the data store is
     *             successfully queried
     */
    public abstract Map getBusinessProcessActivityDetails(String instanceid,
            String activityname) throws BPELException;

    /**
     * Gets all the attributes for the given monitor status.
     * @param bpelName
     * 		PKG of the BPEL whose instances are to be retrieved
     * @param versionName
     * 		version of the BPEL whose instances are to be retrieved
     * @return Collection of MonitoredStatus objects 
     * @throws BPELException
     */
    public abstract Collection getMonitoredBusinessProcessAttributes(String bpelName,
            String versionName)
            throws BPELException;
 
    /**
     * Returns the stored diagram text of the newest deployed version of the named process.
     */
    public abstract String getLatestSVGClob(String bpelName) throws BPELException;
    
    /**
     * Same as getLatestSVGClob but chosen by version rather than the newest one.
     */
    public abstract String getSVGClobByVersion(String bpel, String version) throws BPELException;
    
    /**
     * Looks up the instances that invoked the given invokee process; constraints work as in
     * getBusinessProcessInstances, combined with AND.
     */
    public abstract Collection getInvokerBusinessProcessInstances(String invokeeProcessPackage, String invokeeProcessVersion,
            String invokerBusiProcPackageName, String invokerBusiProcVersion, String invokerBusiProcInstId, HashMap constraints) throws BPELException;
    
    /**
     * The mirror of the invoker lookup, giving instances called by the named invoker instance.
     */
    public abstract Collection getInvokeeBusinessProcessInstances(String instancePackage, String instanceVersion,
        String invokeeBusiProcPackageName, String invokeeBusiProcVersion, String invokeeBusiProcInstId, HashMap constraints) throws BPELException;
    
    /**
     * Returns the ids and versions of processes that this process version invokes.
     */
    public abstract Collection getInvokeeBPELIdAndVersion(String invokerBPELId, String invokerVersion) throws BPELException;
    
    /**
     * The inverse lookup, giving the processes that invoke this process version.
     */
    public abstract Collection getInvokerBPELIdAndVersion(String invokeeBPELId, String invokeeVersion) throws BPELException;
    
}
