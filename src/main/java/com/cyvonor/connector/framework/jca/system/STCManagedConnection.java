/*
 * Bridges the container's ManagedConnection calls to an adapter's EwayConnection, which it loads
 * by name from the factory's class and initializes with itself as the callback. Handles come from
 * the eway connection in getConnection and are kept in a list, so that cleanup and destroy can
 * invalidate each handle still out before passing the call on. Events reported through
 * notifyConnectionEvent are fanned out to a copy of the listener list, each listener getting the
 * method that matches the event id. The handle list and the listener list are each guarded by
 * locking on the list itself.
 */
package com.cyvonor.connector.framework.jca.system;

import com.cyvonor.connector.framework.client.AssociateableHandle;
import com.cyvonor.connector.framework.eway.EwayConnection;
import com.cyvonor.connector.framework.eway.ManagedConnectionCallback;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.management.STCManagedSlave;
import com.cyvonor.connector.management.jca.system.mbeans.MonitorDataContainer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * Base of an adapter's ManagedConnection: creates the adapter's EwayConnection, hands the
 * container's calls on to it, keeps the handles it gave out and tells the container's listeners
 * of their events.
 *
 * The EwayConnection's class is found by the adapter's naming rule: the factory's class name with
 * "ManagedConnectionFactory" replaced by "EwayConnection", in the same package (for example
 * EjbManagedConnectionFactory gives EjbEwayConnection).
 */
public class STCManagedConnection implements ManagedConnection, ManagedConnectionCallback {

    private static final String FACTORY_SUFFIX = "ManagedConnectionFactory";
    private static final String EWAY_SUFFIX = "EwayConnection";

    /**
     * Kept for its configuration, which getConnection substitutes when the container passes no
     * request info.
     */
    private final STCManagedConnectionFactory mFactory;
    private final EwayConnection mEwayConnection;
    /**
     * Handles given out by getConnection or attached by associateConnection and not yet removed or
     * invalidated; every access locks on the list itself.
     */
    private final List mHandles = new ArrayList();
    /**
     * Registered container listeners; add does not check for duplicates, so one listener added
     * twice is called twice.
     */
    private final List mListeners = new ArrayList();
    private PrintWriter mLogWriter;

    public STCManagedConnection(STCManagedConnectionFactory mcf, Subject subject,
                                ConfigurationHelper aConnectionConfiguration) throws ResourceException {
        mFactory = mcf;
        // The eway connection is built before initialize, so a naming or loading failure aborts
        // construction with a ResourceException.
        mEwayConnection = createEwayConnection(mcf);
        MonitorDataContainer lMonitorData = mcf.getMonitorDataContainer();
        // Passes this object as the ManagedConnectionCallback, giving the eway connection its way
        // back to the handle list and the listeners; the monitor data may be null here.
        mEwayConnection.initialize(this, subject, aConnectionConfiguration, lMonitorData);
        // Only an eway connection that is an STCManagedSlave gets the monitor reference, and only
        // when the factory holds monitor data.
        if (lMonitorData != null && mEwayConnection instanceof STCManagedSlave) {
            ((STCManagedSlave) mEwayConnection).setMonitor(lMonitorData.getMonitor());
        }
    }

    private static EwayConnection createEwayConnection(STCManagedConnectionFactory aFactory)
        throws ResourceException {
        String lName = aFactory.getClass().getName();
        // A factory class outside the naming rule is refused before any class loading is tried.
        if (!lName.endsWith(FACTORY_SUFFIX)) {
            throw new com.cyvonor.connector.framework.jca.ResourceException(
                "No EwayConnection is named for the factory " + lName);
        }
        // Example: p.FileManagedConnectionFactory has 30 characters; cutting the 24-character
        // suffix leaves p.File, which gives p.FileEwayConnection.
        lName = lName.substring(0, lName.length() - FACTORY_SUFFIX.length()) + EWAY_SUFFIX;
        try {
            // Loads through the factory's class loader, so the eway class must be visible beside
            // the factory and have a no-argument constructor callable here; any failure, including
            // a class that is not an EwayConnection, is wrapped with the class name.
            return (EwayConnection) aFactory.getClass().getClassLoader().loadClass(lName)
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new com.cyvonor.connector.framework.jca.ResourceException(
                "Could not create the EwayConnection " + lName, e);
        }
    }

    public Object getConnection(Subject aSubject, ConnectionRequestInfo aRequestInfo)
        throws ResourceException {
        AssociateableHandle lHandle = mEwayConnection.getConnection(aSubject,
            aRequestInfo == null ? mFactory.getConfiguration() : aRequestInfo);
        synchronized (mHandles) {
            mHandles.add(lHandle);
        }
        return lHandle;
    }

    /** Invalidates the handles still out; they can no longer reach this connection. */
    private void invalidateHandles() throws ResourceException {
        List lHandles;
        synchronized (mHandles) {
            // The list is copied and cleared under the lock and the handles are invalidated after
            // it is released, so invalidateConnection runs without this lock held and a handle
            // calling removeConnectionHandle meanwhile finds nothing left to remove.
            lHandles = new ArrayList(mHandles);
            mHandles.clear();
        }
        for (Iterator i = lHandles.iterator(); i.hasNext();) {
            ((AssociateableHandle) i.next()).invalidateConnection();
        }
    }

    public void cleanup() throws ResourceException {
        // Handles are cut off first, so none still reaches this connection while the eway
        // connection is cleaned up; destroy keeps the same order.
        invalidateHandles();
        mEwayConnection.cleanup();
    }

    public void destroy() throws ResourceException {
        invalidateHandles();
        mEwayConnection.destroy();
    }

    public void associateConnection(Object aHandle) throws ResourceException {
        ((AssociateableHandle) aHandle).reassociateConnection(this);
        synchronized (mHandles) {
            mHandles.add(aHandle);
        }
    }

    public void addConnectionEventListener(ConnectionEventListener aListener) {
        synchronized (mListeners) {
            mListeners.add(aListener);
        }
    }

    public void removeConnectionEventListener(ConnectionEventListener aListener) {
        synchronized (mListeners) {
            mListeners.remove(aListener);
        }
    }

    public XAResource getXAResource() throws ResourceException {
        return mEwayConnection.getXAResource();
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        return mEwayConnection.getLocalTransaction();
    }

    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        return mEwayConnection.getMetaData();
    }

    public void setLogWriter(PrintWriter aWriter) {
        mLogWriter = aWriter;
    }

    public PrintWriter getLogWriter() {
        return mLogWriter;
    }

    public EwayConnection getEwayConnection() {
        return mEwayConnection;
    }

    public ManagedConnection getManagedConnection() {
        return this;
    }

    public void removeConnectionHandle(AssociateableHandle aHandle) {
        synchronized (mHandles) {
            mHandles.remove(aHandle);
        }
    }

    public void notifyConnectionEvent(ConnectionEvent aEvent) {
        List lListeners;
        synchronized (mListeners) {
            // Listeners are copied under the lock and called outside it, so a listener that adds
            // or removes listeners during dispatch does not disturb this loop.
            lListeners = new ArrayList(mListeners);
        }
        for (Iterator i = lListeners.iterator(); i.hasNext();) {
            ConnectionEventListener lListener = (ConnectionEventListener) i.next();
            // Each listener gets the method matching the event id; an id not among these five
            // reaches no listener.
            switch (aEvent.getId()) {
                case ConnectionEvent.CONNECTION_CLOSED:
                    lListener.connectionClosed(aEvent);
                    break;
                case ConnectionEvent.CONNECTION_ERROR_OCCURRED:
                    lListener.connectionErrorOccurred(aEvent);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_STARTED:
                    lListener.localTransactionStarted(aEvent);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_COMMITTED:
                    lListener.localTransactionCommitted(aEvent);
                    break;
                case ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK:
                    lListener.localTransactionRolledback(aEvent);
                    break;
                default:
                    break;
            }
        }
    }
}
