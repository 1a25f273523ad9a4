package com.cyvonor.connector.framework.eway;

import com.cyvonor.connector.framework.client.AssociateableHandle;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

/**
 * What a managed connection offers to the adapter's eway connection and to the handles it gives
 * out: the eway connection itself, and the way back to the container's listeners.
 */
public interface ManagedConnectionCallback {

    EwayConnection getEwayConnection();

    ManagedConnection getManagedConnection();

    /**
     * Takes the handle off the list that cleanup and destroy invalidate.
     */
    void removeConnectionHandle(AssociateableHandle aHandle);

    /**
     * The event goes to every listener registered at the moment of the call.
     */
    void notifyConnectionEvent(ConnectionEvent aEvent);
}
