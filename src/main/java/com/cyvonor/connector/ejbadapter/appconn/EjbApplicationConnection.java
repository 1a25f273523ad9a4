/*
 * Turns a managed connection callback into a client handle. The constructor takes the EJB eway
 * connection from the callback, and createApplication and sendAlert pass their work to that
 * connection. close detaches the handle and reports a CONNECTION_CLOSED event. A null callback
 * also counts as closed, so clearing it in close or invalidateConnection closes the handle.
 */
package com.cyvonor.connector.ejbadapter.appconn;

import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationConnectionException;
import com.cyvonor.connector.appconn.common.ApplicationException;
import com.cyvonor.connector.appconn.common.OutputHandler;
import com.cyvonor.connector.ejbadapter.LoggingPrefix;
import com.cyvonor.connector.ejbadapter.eway.EjbEwayConnection;
import com.cyvonor.connector.framework.client.AssociateableHandle;
import com.cyvonor.connector.framework.eway.ManagedConnectionCallback;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;

/**
 * ApplicationConnection implementation for the Ejb eway adapter.
 */
public class EjbApplicationConnection implements ApplicationConnection, AssociateableHandle {
    private ManagedConnectionCallback mcCallback = null;
    private boolean closed;
    private EjbEwayConnection ewayconn = null;

    private Logger mLogger = LogFactory.getLogger(LoggingPrefix.PREFIX + EjbApplicationConnection.class.getName());

    public EjbApplicationConnection(ManagedConnectionCallback aCallback) {
        mcCallback = aCallback;
        // The cast fails with ClassCastException if the callback's eway connection is not an
        // EjbEwayConnection.
        ewayconn = (EjbEwayConnection)mcCallback.getEwayConnection();
    }

    /**
     * Closes this handle and notifies the managed connection.
     */
    public void close() throws ApplicationConnectionException {
        // A second close, or a close after invalidateConnection, does nothing because
        // checkIfClosed already returns true.
        if (!checkIfClosed()) {
            if (mcCallback != null) {
                // The handle is removed before the event is sent, and the event carries this
                // handle so listeners know which handle closed.
                mcCallback.removeConnectionHandle(this);
                ConnectionEvent ce =
                    new ConnectionEvent(mcCallback.getManagedConnection(),
                        ConnectionEvent.CONNECTION_CLOSED);
                ce.setConnectionHandle(this);
                mcCallback.notifyConnectionEvent(ce);
                // Clearing the callback after notifying stops a later close from sending a second
                // event.
                mcCallback = null;
            }
            closed = true;
        }
    }

    /**
     * Returns the object for interaction with the application.
     *
     */
    public Object createApplication(String appName)
        throws ApplicationException {
        try {
            return ewayconn.getEjbApp(appName);
        } catch (Exception ex) {
            // The failure is logged and rethrown with only its text, so the original exception is
            // not chained.
            mLogger.debug(ex.toString());
            throw new ApplicationException(ex.toString());
        }
    }

    /**
     * OutputHandler allows for managing highly iterative outputs more easily than with application.
     *
     */
    public OutputHandler createOutputHandler() throws ApplicationException {
        return null;
    }

    public void invalidateConnection() throws ResourceException {
        // This leaves closed false, yet checkIfClosed now returns true, so a later close sends no
        // event.
        mcCallback = null;
    }

    public void reassociateConnection(ManagedConnectionCallback mc)
        throws ResourceException {
        // The handle always stays tied to the managed connection it was created with.
        throw new ResourceException("ICAN EJB Application Connection does not support reassociating a connection.");
    }

    public EjbEwayConnection getEwayConnection() {
        return ewayconn;
    }

    protected boolean checkIfClosed() {
        return closed || (mcCallback == null);
    }

    public void sendAlert(String msg, int level) {
        // ewayconn is never cleared, so alerts are still forwarded after close.
        ewayconn.sendAlert(msg, level);
    }
}
