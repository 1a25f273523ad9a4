/*
 * Stand-in for the BPEL engine's client connection (a host: the engine is not part of this tree).
 * A com.cyvonor.bpms.bpel.runtime.Connection that holds only what the deployment's code calls:
 * registerBeanMessageFactory (into the engine's registry) and close. Any other engine call is
 * refused with UnsupportedOperationException.
 */
package standin.bpel;

import com.cyvonor.bpms.bpel.runtime.BeanMessageFactory;
import com.cyvonor.bpms.bpel.runtime.Connection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

class EngineConnection implements InvocationHandler {

    private final EngineConnectionFactory engine;

    private EngineConnection(EngineConnectionFactory engine) {
        this.engine = engine;
    }

    static Connection create(EngineConnectionFactory engine) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class[] {Connection.class}, new EngineConnection(engine));
    }

    public Object invoke(Object proxy, Method m, Object[] args) {
        String name = m.getName();
        if (name.equals("registerBeanMessageFactory")) {
            engine.register((Class) args[0], (BeanMessageFactory) args[1]);
            return null;
        }
        if (name.equals("close")) {
            return null;
        }
        if (name.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        if (name.equals("toString")) {
            return "BPEL engine stand-in connection";
        }
        throw new UnsupportedOperationException(name + " is not part of the BPEL engine stand-in");
    }
}
