/*
 * Exposes one collaboration to JMX as a dynamic MBean. It keeps a status with the time it last
 * changed, a count of messages in process and a count of collaboration instances, all guarded by
 * the object's lock. buildDynamicMBeanInfo, getAttribute and invoke use the same attribute and
 * operation names, so the three must stay in step. start and stop first forward the operation to
 * each inbound application's MBean and only then record the new status.
 */
package com.cyvonor.codegen.mbeans;

import com.cyvonor.codegen.framework.runtime.MbeanLoaderRegistry;
import com.cyvonor.codegen.frameworkImpl.runtime.mbeans.BaseMonitorMBean;
import org.apache.log4j.Logger;

import java.util.Date;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

/**
 * Monitor of one collaboration: its status, the messages it is processing and its instances.
 * start and stop start and stop the inbound applications (InboundApp object names) that feed it;
 * it is stoppable when it has any.
 */
public class CollabMonitor extends BaseMonitorMBean implements CollabMonitorMBean {

    /**
     * These are the only two values mStatus takes; it starts as RUNNING.
     */
    public static final String RUNNING = "Running";
    public static final String STOPPED = "Stopped";

    /**
     * One log4j logger shared by all monitors, named after this class.
     */
    private static Logger logger = Logger.getLogger(CollabMonitor.class.getName());

    private String mCollabName;
    private String mProjName;
    private String mDeploymentName;
    private String mIsName;
    private String mLhName;
    private String mJmsSource;
    private String mEnvironmentName;
    private String mConnectorType;
    private String mModuleName;
    private String mApplicationName;
    private String mUnConvertedProjName;
    private String mUnConvertedCollabName;
    private String mMbeanObjectName;
    private String mCollabType = null;
    /**
     * invokeInbound casts each element to InboundApp; when this is null or empty, start and stop
     * have nothing to forward to and isStoppable is false.
     */
    private Vector mInboundObjectNames = null;
    private String mProjectFullPath = null;
    private int mCollaborationType = 0;

    /**
     * The status, both counters and the since time are read and written only inside synchronized
     * code.
     */
    private String mStatus = RUNNING;
    private long mMsgInProcess = 0;
    private int mCollabInstances = 0;
    /**
     * Set when the object is created and reset by each start or stop.
     */
    private Date mSince = new Date();

    public CollabMonitor(String collabName, String projName, String deploymentName,
                         String isName, String lhName, String jmsSource,
                         String environmentName, String connectorType, String moduleName,
                         String applicationName, String unConvertedProjName,
                         String unConvertedCollabName, String mbeanObjectName) {
        mCollabName = collabName;
        mProjName = projName;
        mDeploymentName = deploymentName;
        mIsName = isName;
        mLhName = lhName;
        mJmsSource = jmsSource;
        mEnvironmentName = environmentName;
        mConnectorType = connectorType;
        mModuleName = moduleName;
        mApplicationName = applicationName;
        mUnConvertedProjName = unConvertedProjName;
        mUnConvertedCollabName = unConvertedCollabName;
        mMbeanObjectName = mbeanObjectName;
        // Built here so the MBeanInfo is ready at once; getMBeanInfo in the base class then
        // returns it without rebuilding.
        buildDynamicMBeanInfo();
    }

    public CollabMonitor(String collabName, String projName, String deploymentName,
                         String isName, String lhName, String jmsSource,
                         String environmentName, String connectorType, String moduleName,
                         String applicationName, String unConvertedProjName,
                         String unConvertedCollabName, String mbeanObjectName,
                         String collabType, Vector inboundObjectNames, String projectFullPath) {
        this(collabName, projName, deploymentName, isName, lhName, jmsSource, environmentName,
            connectorType, moduleName, applicationName, unConvertedProjName,
            unConvertedCollabName, mbeanObjectName);
        // Set after the delegated constructor has built the MBeanInfo, which does not depend on
        // these fields.
        mCollabType = collabType;
        mInboundObjectNames = inboundObjectNames;
        mProjectFullPath = projectFullPath;
    }

    public synchronized String getStatus() {
        return mStatus;
    }

    public synchronized void startProcessing() {
        mMsgInProcess++;
    }

    public synchronized void endProcessing() {
        // Never goes below zero: an extra endProcessing at zero leaves the count at zero instead
        // of -1.
        if (mMsgInProcess > 0) {
            mMsgInProcess--;
        }
    }

    public synchronized void rollbackProcessing() {
        // A rollback releases the message exactly as endProcessing does; taking the lock again
        // here is allowed because Java monitors are reentrant.
        endProcessing();
    }

    public synchronized Long getNumberMsgInProcess() {
        return Long.valueOf(mMsgInProcess);
    }

    public synchronized void addCollabInstance() {
        mCollabInstances++;
    }

    public synchronized void removeCollabInstance() {
        if (mCollabInstances > 0) {
            mCollabInstances--;
        }
    }

    public synchronized Integer getCollabInstances() {
        return Integer.valueOf(mCollabInstances);
    }

    public void start() throws InstanceNotFoundException, MBeanException, ReflectionException {
        // The call is forwarded before the lock is taken and before the status changes. If any
        // inbound call throws, the status and since time keep their old values, though
        // applications earlier in the list were already started.
        invokeInbound("start");
        synchronized (this) {
            mStatus = RUNNING;
            mSince = new Date();
        }
    }

    public void stop() throws InstanceNotFoundException, MBeanException, ReflectionException {
        // Same order as start: a failure while stopping inbound applications leaves the status
        // unchanged.
        invokeInbound("stop");
        synchronized (this) {
            mStatus = STOPPED;
            mSince = new Date();
        }
    }

    public Boolean isStoppable() {
        // Reads mInboundObjectNames without the lock; only the constructor sets that reference.
        // For example, one inbound application gives true and a null vector gives false.
        return Boolean.valueOf(mInboundObjectNames != null && mInboundObjectNames.size() > 0);
    }

    public synchronized Date getSince() {
        return mSince;
    }

    public void setCollaborationType(int type) {
        mCollaborationType = type;
    }

    /**
     * Invokes the operation on every inbound application's MBean.
     */
    private void invokeInbound(String operation)
        throws InstanceNotFoundException, MBeanException, ReflectionException {
        // With no inbound list this returns at once, and start or stop then change only the
        // status.
        if (mInboundObjectNames == null) {
            return;
        }
        MBeanServer server = MbeanLoaderRegistry.getInstance().findMBeanServer();
        for (int i = 0; i < mInboundObjectNames.size(); i++) {
            // An element that is not an InboundApp raises ClassCastException here, outside the try
            // block, so it is not wrapped.
            InboundApp app = (InboundApp) mInboundObjectNames.get(i);
            ObjectName name;
            try {
                name = new ObjectName(app.get(InboundApp.ObjectNameKey));
            } catch (Exception e) {
                // A malformed object name is reported as an MBeanException carrying both the cause
                // and the bad string; applications before it in the list have already received the
                // operation.
                throw new MBeanException(e, "Invalid inbound object name: "
                    + app.get(InboundApp.ObjectNameKey));
            }
            logger.debug(operation + " inbound application " + name);
            // Null parameters and a null signature invoke an operation that takes no arguments; an
            // unregistered name makes the server throw InstanceNotFoundException, which invoke
            // below wraps.
            server.invoke(name, operation, null, null);
        }
    }

    protected void buildDynamicMBeanInfo() {
        // Both lists are cleared first so that a repeated build does not duplicate entries.
        mConstructorsInfo.clear();
        // Uses the first public constructor that reflection reports for the runtime class, which
        // for a subclass is one of the subclass's own constructors.
        mConstructorsInfo.add(new MBeanConstructorInfo("CollabMonitor Constructor",
            this.getClass().getConstructors()[0]));
        // These names must match the branches in invoke; each is described as a void ACTION with
        // no parameters.
        String[] noArgOps = {"startProcessing", "endProcessing", "rollbackProcessing",
            "addCollabInstance", "removeCollabInstance", "start", "stop"};
        mOperationsInfo.clear();
        for (int i = 0; i < noArgOps.length; i++) {
            mOperationsInfo.add(new MBeanOperationInfo(noArgOps[i], noArgOps[i],
                new MBeanParameterInfo[0], "void", MBeanOperationInfo.ACTION));
        }
        // The only operation that takes an argument; invoke reads it from params[0] as a Number.
        mOperationsInfo.add(new MBeanOperationInfo("setCollaborationType", "setCollaborationType",
            new MBeanParameterInfo[] {new MBeanParameterInfo("type", "int", "collaboration type")},
            "void", MBeanOperationInfo.ACTION));
        // Every attribute is readable and none is writable. Only Stoppable sets the is-getter
        // flag, matching isStoppable. Each name here needs a branch in getAttribute.
        MBeanAttributeInfo[] attrs = {
            new MBeanAttributeInfo("Status", String.class.getName(), "status", true, false, false),
            new MBeanAttributeInfo("NumberMsgInProcess", Long.class.getName(),
                "messages in process", true, false, false),
            new MBeanAttributeInfo("CollabInstances", Integer.class.getName(),
                "collaboration instances", true, false, false),
            new MBeanAttributeInfo("Stoppable", Boolean.class.getName(), "stoppable", true,
                false, true),
            new MBeanAttributeInfo("Since", Date.class.getName(), "status since", true, false,
                false),
            new MBeanAttributeInfo("CollabName", String.class.getName(), "collaboration", true,
                false, false),
            new MBeanAttributeInfo("ProjectName", String.class.getName(), "project", true,
                false, false),
            new MBeanAttributeInfo("DeploymentName", String.class.getName(), "deployment", true,
                false, false)
        };
        // Nothing in this class adds to mNotificationsInfo, so here the notification array is
        // empty.
        mMBeanInfo = new MBeanInfo(this.getClass().getName(), "CollabMonitor DynamicMBean",
            attrs,
            (MBeanConstructorInfo[]) mConstructorsInfo.toArray(
                new MBeanConstructorInfo[mConstructorsInfo.size()]),
            (MBeanOperationInfo[]) mOperationsInfo.toArray(
                new MBeanOperationInfo[mOperationsInfo.size()]),
            (MBeanNotificationInfo[]) mNotificationsInfo.toArray(
                new MBeanNotificationInfo[mNotificationsInfo.size()]));
    }

    public Object getAttribute(String name)
        throws AttributeNotFoundException, MBeanException, ReflectionException {
        // The literal is on the left of equals, so a null name matches nothing and ends in
        // AttributeNotFoundException.
        if ("Status".equals(name)) {
            return getStatus();
        } else if ("NumberMsgInProcess".equals(name)) {
            return getNumberMsgInProcess();
        } else if ("CollabInstances".equals(name)) {
            return getCollabInstances();
        } else if ("Stoppable".equals(name)) {
            return isStoppable();
        } else if ("Since".equals(name)) {
            return getSince();
        } else if ("CollabName".equals(name)) {
            return mCollabName;
        } else if ("ProjectName".equals(name)) {
            return mProjName;
        } else if ("DeploymentName".equals(name)) {
            return mDeploymentName;
        }
        throw new AttributeNotFoundException(name);
    }

    public AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        // A null names array throws NullPointerException here. Unknown names are dropped, so
        // asking for Status and Foo gives a list with one Attribute, Status.
        for (int i = 0; i < names.length; i++) {
            try {
                list.add(new Attribute(names[i], getAttribute(names[i])));
            } catch (Exception e) {
                // unknown attributes are left out
            }
        }
        return list;
    }

    public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
        // Always throws, so setAttributes in BaseMonitorMBean catches every failure and returns an
        // empty list.
        throw new AttributeNotFoundException(attribute.getName() + " is read-only");
    }

    public Object invoke(String operationName, Object[] params, String[] signature)
        throws MBeanException, ReflectionException {
        // A null operation name is reported as a RuntimeOperationsException that wraps an
        // IllegalArgumentException.
        if (operationName == null) {
            throw new RuntimeOperationsException(
                new IllegalArgumentException("Operation name cannot be null"),
                "Cannot invoke a null operation in " + this.getClass().getName());
        }
        try {
            if (operationName.equals("startProcessing")) {
                startProcessing();
            } else if (operationName.equals("endProcessing")) {
                endProcessing();
            } else if (operationName.equals("rollbackProcessing")) {
                rollbackProcessing();
            } else if (operationName.equals("addCollabInstance")) {
                addCollabInstance();
            } else if (operationName.equals("removeCollabInstance")) {
                removeCollabInstance();
            } else if (operationName.equals("start")) {
                start();
            } else if (operationName.equals("stop")) {
                stop();
            } else if (operationName.equals("setCollaborationType")) {
                // Accepts any Number, such as an Integer or a Long, and truncates it with
                // intValue. A null params array or a null first element throws
                // NullPointerException, and an argument that is not a Number throws
                // ClassCastException.
                setCollaborationType(((Number) params[0]).intValue());
            } else {
                // Any name not listed in buildDynamicMBeanInfo falls through to a
                // ReflectionException that wraps a NoSuchMethodException.
                throw new ReflectionException(new NoSuchMethodException(operationName),
                    "Unknown operation " + operationName);
            }
        } catch (InstanceNotFoundException e) {
            // invoke cannot declare InstanceNotFoundException, so one thrown by start or stop is
            // wrapped. Their MBeanException and ReflectionException pass through unchanged.
            throw new MBeanException(e);
        }
        // Every operation is declared void, so the result is always null.
        return null;
    }
}
