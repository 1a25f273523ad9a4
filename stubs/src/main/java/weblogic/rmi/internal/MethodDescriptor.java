/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;

/** The descriptor of one remote method: the method, its interface, its flags, its timeout and
 * the object it is called on. */
public class MethodDescriptor implements RuntimeMethodDescriptor {

    private final Method mMethod;
    private final Class mInterface;
    private final boolean[] mFlags;
    private final int mTimeOut;
    private final int mObjectID;

    public MethodDescriptor(Method method, Class remoteInterface, boolean oneway,
                            boolean transactional, boolean idempotent, boolean onewayTransactional,
                            int timeOut, int objectID) {
        mMethod = method;
        mInterface = remoteInterface;
        mFlags = new boolean[] {oneway, transactional, idempotent, onewayTransactional};
        mTimeOut = timeOut;
        mObjectID = objectID;
    }
}
