/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.rmi.extensions.server;

import java.lang.reflect.Method;
import java.rmi.Remote;

/** The client's reference to a remote object: it carries each call to the object. */
public interface RemoteReference {

    Object invoke(Remote stub, RuntimeMethodDescriptor descriptor, Object[] args, Method method)
        throws Throwable;

    int getObjectID();
}
