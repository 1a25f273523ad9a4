/*
 * Declares what an adapter supplies behind each managed connection. initialize first receives the
 * callback, subject, request information and monitoring container. Most of the remaining methods
 * share their names with the JCA ManagedConnection interface and follow its lifecycle.
 */
package com.cyvonor.connector.framework.eway;

import com.cyvonor.connector.framework.client.AssociateableHandle;
import com.cyvonor.connector.management.jca.system.mbeans.MonitorDataContainer;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * The adapter's side of a managed connection: the framework's STCManagedConnection creates one
 * per managed connection and hands every call on to it.
 */
public interface EwayConnection {

    void initialize(ManagedConnectionCallback aCallback,
                    Subject aSubject,
                    ConnectionRequestInfo aConfiguration,
                    MonitorDataContainer aMonitorDataContainer) throws ResourceException;

    /**
     * Returns an AssociateableHandle, so the connection can later invalidate the handle or move it
     * to another managed connection.
     */
    AssociateableHandle getConnection(Subject aSubject, ConnectionRequestInfo aConfiguration)
        throws ResourceException;

    void cleanup() throws ResourceException;

    void destroy() throws ResourceException;

    LocalTransaction getLocalTransaction() throws ResourceException;

    ManagedConnectionMetaData getMetaData() throws ResourceException;

    XAResource getXAResource() throws ResourceException;

    /**
     * Returns whether this connection can serve the given subject and configuration, which lets
     * the container reuse it.
     */
    boolean matchConnection(Subject aSubject, ConnectionRequestInfo aConfiguration);
}
