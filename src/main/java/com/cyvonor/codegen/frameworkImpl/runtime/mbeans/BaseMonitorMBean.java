package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

/**
 * Base of the monitor MBeans: a DynamicMBean that sends notifications, whose MBeanInfo the
 * subclass builds from the constructor, operation and notification lists below. setAttributes
 * sets each attribute through setAttribute and returns the ones that were set.
 */
public abstract class BaseMonitorMBean extends NotificationBroadcasterSupport
    implements DynamicMBean, MBeanRegistration {

    /**
     * These lists are filled by the subclass's buildDynamicMBeanInfo and copied into mMBeanInfo
     * when it is built.
     */
    protected ArrayList mConstructorsInfo = new ArrayList();

    protected ArrayList mOperationsInfo = new ArrayList();

    protected ArrayList mNotificationsInfo = new ArrayList();

    protected MBeanInfo mMBeanInfo = null;

    /**
     * Fills mMBeanInfo.
     */
    protected abstract void buildDynamicMBeanInfo();

    public MBeanInfo getMBeanInfo() {
        // Built lazily on the first call. If a subclass leaves mMBeanInfo null, every call
        // rebuilds and then returns null.
        if (mMBeanInfo == null) {
            buildDynamicMBeanInfo();
        }
        return mMBeanInfo;
    }

    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList set = new AttributeList();
        for (Iterator it = attributes.iterator(); it.hasNext();) {
            Attribute attribute = (Attribute) it.next();
            try {
                setAttribute(attribute);
                // The result holds the Attribute objects that were passed in; values are not read
                // back after setting.
                set.add(attribute);
            } catch (Exception e) {
                // an attribute that can not be set is left out of the result
            }
        }
        return set;
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        // Registers under the name the caller proposed, unchanged.
        return name;
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
    }

    public void postDeregister() {
    }
}
