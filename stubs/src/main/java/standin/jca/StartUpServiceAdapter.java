/*
 * Stand-in for the application server: the resource adapter whose start and stop run the
 * framework's start-up services. start reads StartUpServiceConfig.xml from the class path and
 * starts every service it names through StartUpServiceManager; stop stops them all.
 */
package standin.jca;

import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.runtime.StartUpServiceExcecutionContext;
import com.cyvonor.codegen.framework.runtime.StartUpServiceManager;

import javax.resource.ResourceException;
import javax.resource.spi.ActivationSpec;
import javax.resource.spi.BootstrapContext;
import javax.resource.spi.ResourceAdapter;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.resource.spi.endpoint.MessageEndpointFactory;
import javax.transaction.xa.XAResource;

/**
 * Holds the StartUpServiceManager between calls: start sets it, and stop clears it even when
 * stopping fails, so stop without a prior start does nothing. Inbound endpoints are refused and no
 * XA resources are offered.
 */
public class StartUpServiceAdapter implements ResourceAdapter {

    private StartUpServiceManager manager = null;

    public void start(BootstrapContext ctx) throws ResourceAdapterInternalException {
        try {
            StartUpServiceExcecutionContext context = new StartUpServiceExcecutionContext(ctx,
                StartUpServiceManager.readStartUpServiceConfig());
            manager = StartUpServiceManager.getInstance(context);
            manager.startAllServices();
        } catch (StartServiceException e) {
            throw new ResourceAdapterInternalException("Start-up services failed", e);
        }
    }

    public void stop() {
        try {
            if (manager != null) {
                manager.stopAllServices();
            }
        } catch (StartServiceException e) {
            throw new IllegalStateException("Stopping the start-up services failed", e);
        } finally {
            manager = null;
        }
    }

    public void endpointActivation(MessageEndpointFactory factory, ActivationSpec spec)
        throws ResourceException {
        throw new ResourceException("This adapter has no inbound endpoints");
    }

    public void endpointDeactivation(MessageEndpointFactory factory, ActivationSpec spec) {
    }

    public XAResource[] getXAResources(ActivationSpec[] specs) {
        return new XAResource[0];
    }
}
