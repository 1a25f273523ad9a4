/*
 * Hands out application connections by asking the container's ConnectionManager to allocate one
 * from the adapter's managed connection factory, passing a configuration as the
 * ConnectionRequestInfo. The plain getConnection passes the factory's configuration as is.
 * getConnection(Properties) wraps it in a ConfigurationHelper and merges the properties first.
 * Both then go through allocate, and the Reference is kept for JNDI binding through Referenceable.
 */
package com.cyvonor.connector.framework.client.appconn;

import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationConnectionException;
import com.cyvonor.connector.appconn.common.ApplicationConnectionFactory;
import com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;

import java.util.Properties;

import javax.naming.Reference;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;

/**
 * The connection factory that the application side looks up: each connection is allocated by the
 * container's connection manager from the adapter's managed connection factory.
 */
public class STCApplicationConnectionFactory implements ApplicationConnectionFactory,
                                                        javax.resource.Referenceable {

    private final STCManagedConnectionFactory mFactory;
    private final ConnectionManager mManager;
    private Reference mReference;

    public STCApplicationConnectionFactory(STCManagedConnectionFactory aFactory,
                                           ConnectionManager aManager) {
        mFactory = aFactory;
        mManager = aManager;
    }

    public ApplicationConnection getConnection() throws ApplicationConnectionException {
        return allocate(mFactory.getConfiguration());
    }

    /** A connection whose configuration is the factory's with the given values put over it. */
    public ApplicationConnection getConnection(Properties props)
        throws ApplicationConnectionException {
        ConfigurationHelper lConfiguration = new ConfigurationHelper(mFactory.getConfiguration());
        try {
            // A merge failure is reported as an ApplicationConnectionException with the
            // CloneNotSupportedException as its cause, and no connection is allocated.
            lConfiguration.merge(props, false);
        } catch (CloneNotSupportedException e) {
            throw new ApplicationConnectionException("Could not merge the properties", e);
        }
        return allocate(lConfiguration);
    }

    private ApplicationConnection allocate(ConnectionRequestInfo aRequestInfo)
        throws ApplicationConnectionException {
        try {
            // The manager returns an Object, so a connection that is not an ApplicationConnection
            // fails here with a ClassCastException.
            return (ApplicationConnection) mManager.allocateConnection(mFactory, aRequestInfo);
        } catch (javax.resource.ResourceException e) {
            // The ResourceException's message is copied into the new message, and the exception is
            // kept as the cause.
            throw new ApplicationConnectionException("Could not allocate a connection: " + e.getMessage(), e);
        }
    }

    public void setReference(Reference aReference) {
        mReference = aReference;
    }

    public Reference getReference() {
        // Null until setReference is called.
        return mReference;
    }
}
