/*
 * Stand-in for the application server's JCA connection manager (a host, not rebuilt here): each
 * allocation creates a managed connection and hands out its connection handle; when the handle is
 * closed, the managed connection is destroyed. No pooling, no transactions.
 */
package standin.jca;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;

public class ConnectionManagerStandIn implements ConnectionManager {

    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cri)
        throws ResourceException {
        // Always a null Subject, so no container-managed sign-on; the factory must use cri.
        final ManagedConnection mc = mcf.createManagedConnection(null, cri);
        mc.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                try {
                    mc.destroy();
                } catch (ResourceException e) {
                    throw new IllegalStateException("Could not destroy the managed connection", e);
                }
            }
            public void connectionErrorOccurred(ConnectionEvent event) { }
            public void localTransactionStarted(ConnectionEvent event) { }
            public void localTransactionCommitted(ConnectionEvent event) { }
            public void localTransactionRolledback(ConnectionEvent event) { }
        });
        return mc.getConnection(null, cri);
    }
}
