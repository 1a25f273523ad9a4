package com.cyvonor.codegen.framework.runtime;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Keeps the MBeans that the start-up services registered: the ObjectName under each service name,
 * and the MBean object under its ObjectName. findMBeanServer hands out the platform MBeanServer,
 * the server the host runs the MBeans on.
 */
public class MbeanLoaderRegistry {

    private static MbeanLoaderRegistry mInstance = null;

    private Map mObjectNames = new HashMap();

    private Map mMbeans = new HashMap();

    private MbeanLoaderRegistry() {
    }

    /**
     * Synchronized so that concurrent first calls create only one registry.
     */
    public static synchronized MbeanLoaderRegistry getInstance() {
        if (mInstance == null) {
            mInstance = new MbeanLoaderRegistry();
        }
        return mInstance;
    }

    public MBeanServer findMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * A repeated name replaces its ObjectName. The earlier MBean stays in the second map under its
     * own ObjectName.
     */
    public synchronized void registerMbeanName(String name, ObjectName objectName, Object mbean) {
        mObjectNames.put(name, objectName);
        mMbeans.put(objectName, mbean);
    }

    public synchronized ObjectName getObjectName(String name) {
        return (ObjectName) mObjectNames.get(name);
    }

    public synchronized Object getDirectReference(ObjectName objectName) {
        return mMbeans.get(objectName);
    }

    /**
     * Empties both maps but unregisters nothing from the MBeanServer.
     */
    public synchronized void cleanup() {
        mObjectNames.clear();
        mMbeans.clear();
    }
}
