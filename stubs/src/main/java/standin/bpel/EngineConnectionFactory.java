/*
 * Stand-in for the BPEL engine's resource adapter (a host: the engine is not part of this tree).
 * The application server binds it under JNDI_NAME, where the collaboration handlers look up the
 * engine. Its connections are com.cyvonor.bpms.bpel.runtime.Connection objects; the engine keeps
 * the bean-message factories that they register.
 * invoke plays an invoke activity on a partner service: it hands the partner's handler an
 * EngineRequest and gives it back with the reply or fault.
 */
package standin.bpel;

import com.cyvonor.bpms.bpel.runtime.BeanMessageFactory;
import com.cyvonor.bpms.bpel.runtime.WSMessage;
import com.cyvonor.codegen.framework.runtime.DeployedService;

import java.util.HashMap;
import java.util.Map;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;

public class EngineConnectionFactory implements javax.resource.cci.ConnectionFactory {

    /** Where Collaboration_1_Runtime_Handler looks the engine up. */
    public static final String JNDI_NAME = "java:comp/env/BPELConnectionFactory";

    /** The engine's registry: bean class to the factory that wraps its beans as messages. */
    private final Map factories = new HashMap();

    private Reference reference;

    public javax.resource.cci.Connection getConnection() throws ResourceException {
        return EngineConnection.create(this);
    }

    public javax.resource.cci.Connection getConnection(ConnectionSpec spec) throws ResourceException {
        return getConnection();
    }

    public RecordFactory getRecordFactory() throws ResourceException {
        throw new NotSupportedException("The BPEL engine stand-in has no record factory");
    }

    public ResourceAdapterMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("The BPEL engine stand-in has no metadata");
    }

    public void setReference(Reference reference) {
        this.reference = reference;
    }

    public Reference getReference() {
        return reference;
    }

    synchronized void register(Class beanClass, BeanMessageFactory factory) {
        factories.put(beanClass, factory);
    }

    /**
     * An invoke activity on a partner service, as the engine runs it: the partner creates the
     * request message of the type named in the WSDL ("{namespace}name"), the process assigns its
     * parts (part name to value, by path), and the partner's handler gets the request. The answer
     * is read from the returned request: its output message, or its fault.
     */
    public EngineRequest invoke(DeployedService partner, String operation, String requestType, Map parts)
            throws Exception {
        WSMessage input = (WSMessage) partner.createObject(requestType);
        for (Object part : parts.keySet()) {
            input.setPart((String) part, null, parts.get(part));
        }
        EngineRequest request = new EngineRequest(operation, input);
        partner.handleRequest(request);
        return request;
    }
}
