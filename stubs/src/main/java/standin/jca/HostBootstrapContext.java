/*
 * Stand-in for the application server: the BootstrapContext a resource adapter gets at start.
 * This host offers timers only; it has no work manager, XA terminator or transaction registry.
 */
package standin.jca;

import java.util.Timer;

import javax.resource.spi.BootstrapContext;
import javax.resource.spi.XATerminator;
import javax.resource.spi.work.WorkManager;
import javax.transaction.TransactionSynchronizationRegistry;

public class HostBootstrapContext implements BootstrapContext {

    /**
     * JCA servers supply a WorkManager; this stub gives null.
     */
    public WorkManager getWorkManager() {
        return null;
    }

    public XATerminator getXATerminator() {
        return null;
    }

    public Timer createTimer() {
        return new Timer(true);
    }

    public boolean isContextSupported(Class workContextClass) {
        return false;
    }

    public TransactionSynchronizationRegistry getTransactionSynchronizationRegistry() {
        return null;
    }
}
