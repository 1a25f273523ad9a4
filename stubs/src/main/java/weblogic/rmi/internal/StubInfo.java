/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RemoteReference;

/** What a stub is built from: the remote reference, the remote interfaces and the call timeout. */
public class StubInfo {

    private final RemoteReference mRemoteRef;
    private final Class[] mInterfaces;
    private final int mTimeOut;

    public StubInfo(RemoteReference remoteRef, Class[] interfaces, int timeOut) {
        mRemoteRef = remoteRef;
        mInterfaces = interfaces;
        mTimeOut = timeOut;
    }

    public RemoteReference getRemoteRef() {
        return mRemoteRef;
    }

    public Class[] getInterfaces() {
        return mInterfaces;
    }

    public int getTimeOut(Method method) {
        return mTimeOut;
    }
}
