package com.cyvonor.connector.framework.client;

import com.cyvonor.connector.framework.eway.ManagedConnectionCallback;

import javax.resource.ResourceException;

/**
 * A connection handle that a managed connection hands out: the managed connection invalidates it
 * when it is cleaned up, and the container may move it to another managed connection.
 */
public interface AssociateableHandle {

    /**
     * STCManagedConnection calls this on cleanup and destroy, after the handle has been dropped
     * from its list.
     */
    void invalidateConnection() throws ResourceException;

    /**
     * The argument is the callback of the managed connection that the handle is moving to.
     */
    void reassociateConnection(ManagedConnectionCallback aCallback) throws ResourceException;
}
