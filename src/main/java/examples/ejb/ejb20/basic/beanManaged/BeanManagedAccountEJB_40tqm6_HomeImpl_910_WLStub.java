/*
 * Client-side proxy for the account home. Each home method packs its arguments into an Object
 * array, boxing primitives, and forwards them through the RemoteReference taken from the StubInfo.
 * Each call also passes a per-method descriptor and the reflective Method at a fixed index.
 * Descriptors and the Method array are static and are built once, under a lock, by the first
 * constructor call, so every later instance reuses the first instance's timeouts and object ID.
 * Results are cast to the interface return type; errors, runtime exceptions and each method's
 * declared checked exceptions pass through unchanged, and any other Throwable is wrapped in
 * RemoteRuntimeException.
 */
package examples.ejb.ejb20.basic.beanManaged;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import weblogic.ejb.PreparedQuery;
import weblogic.ejb.WLQueryProperties;
import weblogic.ejb20.interfaces.QueryHandler;
import weblogic.ejb20.interfaces.RemoteHome;
import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub extends Stub implements StubInfoIntf, AccountHome, EJBHome, QueryHandler, RemoteHome {
    /**
     * Static descriptors are shared by all instances and stay null until ensureInitialized has
     * run.
     */
    private static RuntimeMethodDescriptor __md2;
    private static RuntimeMethodDescriptor __md3;
    /**
     * Guards the one-time setup; it is read and set only inside the synchronized
     * ensureInitialized.
     */
    private static boolean __glinit;
    private static RuntimeMethodDescriptor __md4;
    private static RuntimeMethodDescriptor __md6;
    private static RuntimeMethodDescriptor __md7;
    private static RuntimeMethodDescriptor __md1;
    private static RuntimeMethodDescriptor __md5;
    private static RuntimeMethodDescriptor __md0;
    /**
     * The remote reference that every call goes through, fixed at construction from the StubInfo.
     */
    private final RemoteReference __ref;
    /**
     * Suffixes 8, 9 and 11 are absent, so from __md10 onward the suffix no longer equals the
     * __methods index: __md10 pairs with index 8 and __md17 with index 14.
     */
    private static RuntimeMethodDescriptor __md10;
    private final StubInfo stubinfo;
    private static RuntimeMethodDescriptor __md12;
    private static RuntimeMethodDescriptor __md13;
    /**
     * Holds the remote methods of the StubInfo's interfaces. Call sites index this array directly,
     * so its order must match the index each method uses.
     */
    private static Method[] __methods;
    private static RuntimeMethodDescriptor __md14;
    /**
     * Caches the AccountHome class, which the first descriptor loads on first use and the rest
     * reuse.
     */
    private static Class __accountHomeClass;
    private static RuntimeMethodDescriptor __md16;
    private static RuntimeMethodDescriptor __md15;
    private static RuntimeMethodDescriptor __md17;

    /**
     * Fields are set before ensureInitialized runs. If this is the first instance, the StubInfo
     * passed in supplies the interfaces, timeouts and object ID; later instances skip setup and
     * keep the values built from the first one.
     */
    public BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub(StubInfo stubinfo) {
        super(stubinfo);
        this.stubinfo = stubinfo;
        // __ref is read once here. Every method later calls invoke on it, passing null first, then
        // the shared descriptor, the packed arguments and the matching Method.
        this.__ref = this.stubinfo.getRemoteRef();
        ensureInitialized(this.stubinfo);
    }

    /**
     * Returns the same StubInfo given to the constructor, as StubInfoIntf requires.
     */
    public StubInfo getStubInfo() {
        return this.stubinfo;
    }

    // Builds the shared method descriptors once for all stub instances.
    private static synchronized void ensureInitialized(StubInfo info) {
        // Once this flag is true, later calls return at once even with a different StubInfo, so
        // the descriptors keep the first caller's timeout and object ID.
        if (!__glinit) {
            // This array must be filled before any descriptor is built, since each descriptor
            // reads its Method and timeout through it.
            __methods = Utilities.getRemoteRMIMethods(info.getInterfaces());
            // Each descriptor pairs a Method with the AccountHome class, four fixed flags, that
            // method's timeout from the StubInfo and the remote object's ID. The ternary loads the
            // class only while the cache is null, so in a normal run only this line calls
            // classForName.
            __md0 = new MethodDescriptor(__methods[0], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[0]), info.getRemoteRef().getObjectID());
            __md1 = new MethodDescriptor(__methods[1], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[1]), info.getRemoteRef().getObjectID());
            __md2 = new MethodDescriptor(__methods[2], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[2]), info.getRemoteRef().getObjectID());
            __md3 = new MethodDescriptor(__methods[3], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[3]), info.getRemoteRef().getObjectID());
            __md4 = new MethodDescriptor(__methods[4], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[4]), info.getRemoteRef().getObjectID());
            __md5 = new MethodDescriptor(__methods[5], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[5]), info.getRemoteRef().getObjectID());
            __md6 = new MethodDescriptor(__methods[6], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[6]), info.getRemoteRef().getObjectID());
            __md7 = new MethodDescriptor(__methods[7], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[7]), info.getRemoteRef().getObjectID());
            // Index 8 feeds __md10; from here on, each descriptor's suffix runs ahead of its array
            // index.
            __md10 = new MethodDescriptor(__methods[8], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[8]), info.getRemoteRef().getObjectID());
            __md12 = new MethodDescriptor(__methods[9], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[9]), info.getRemoteRef().getObjectID());
            __md13 = new MethodDescriptor(__methods[10], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[10]), info.getRemoteRef().getObjectID());
            __md14 = new MethodDescriptor(__methods[11], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[11]), info.getRemoteRef().getObjectID());
            __md15 = new MethodDescriptor(__methods[12], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[12]), info.getRemoteRef().getObjectID());
            __md16 = new MethodDescriptor(__methods[13], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[13]), info.getRemoteRef().getObjectID());
            __md17 = new MethodDescriptor(__methods[14], __accountHomeClass == null ? (__accountHomeClass = classForName("examples.ejb.ejb20.basic.beanManaged.AccountHome")) : __accountHomeClass, false, true, false, false, info.getTimeOut(__methods[14]), info.getRemoteRef().getObjectID());
            // Set last, so if any line above throws, the flag stays false and the next constructor
            // call retries the whole setup.
            __glinit = true;
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
     * the lookup can sit inside the descriptor expressions without a try block. The message is
     * kept but the original exception is not attached as a cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Sends an empty argument array with descriptor __md0 and casts the reply to EJBObject.
     */
    public final EJBObject allocateEJBObject() throws RemoteException {
        try {
            // A fresh argument array is made per call, so concurrent calls on one stub share no
            // argument state.
            Object[] args = new Object[0];
            return (EJBObject)this.__ref.invoke(null, __md0, args, __methods[0]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Forwards the key unchanged as the single argument; no null check is made here.
     */
    public final EJBObject allocateEJBObject(Object primaryKey) throws RemoteException {
        try {
            Object[] args = new Object[1];
            args[0] = primaryKey;
            return (EJBObject)this.__ref.invoke(null, __md1, args, __methods[1]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    public final Account create(String accountId, double initialBalance) throws CreateException, RemoteException {
        try {
            Object[] args = new Object[2];
            args[0] = accountId;
            // invoke takes an Object array, so the primitive balance is boxed; for example, 100.0
            // travels as the Double 100.0.
            args[1] = new Double(initialBalance);
            return (Account)this.__ref.invoke(null, __md2, args, __methods[2]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (CreateException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Forwards a named prepared query, two maps and a flag as five arguments in declaration order,
     * boxing the flag to Boolean.
     */
    public final Object executePreparedQuery(String queryName, PreparedQuery query, Map map, Map map1, boolean flag) throws RemoteException, FinderException {
        try {
            Object[] args = new Object[5];
            args[0] = queryName;
            args[1] = query;
            args[2] = map;
            args[3] = map1;
            args[4] = new Boolean(flag);
            return (Object)this.__ref.invoke(null, __md3, args, __methods[3]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (FinderException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * The three-argument query form uses __md4 with index 4, and the four-argument overload below
     * uses __md5 with index 5, so the two pairings must not be swapped.
     */
    public final Object executeQuery(String query, WLQueryProperties properties, boolean flag) throws RemoteException, FinderException {
        try {
            Object[] args = new Object[3];
            args[0] = query;
            args[1] = properties;
            // The boolean is boxed to Boolean for the Object array, just as the doubles are boxed
            // elsewhere.
            args[2] = new Boolean(flag);
            return (Object)this.__ref.invoke(null, __md4, args, __methods[4]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (FinderException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Identical to the three-argument form except for the fourth boxed flag placed at args[3].
     */
    public final Object executeQuery(String query, WLQueryProperties properties, boolean flag, boolean flag1) throws RemoteException, FinderException {
        try {
            Object[] args = new Object[4];
            args[0] = query;
            args[1] = properties;
            args[2] = new Boolean(flag);
            args[3] = new Boolean(flag1);
            return (Object)this.__ref.invoke(null, __md5, args, __methods[5]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (FinderException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Boxes the threshold, sends it as the only argument and casts the result to Collection; the
     * stub itself does no filtering.
     */
    public final Collection findBigAccounts(double balanceGreaterThan) throws FinderException, RemoteException {
        try {
            Object[] args = new Object[1];
            args[0] = new Double(balanceGreaterThan);
            return (Collection)this.__ref.invoke(null, __md6, args, __methods[6]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (FinderException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Casts the reply to Account; a FinderException raised by the call is rethrown unchanged.
     */
    public final Account findByPrimaryKey(String primaryKey) throws FinderException, RemoteException {
        try {
            Object[] args = new Object[1];
            args[0] = primaryKey;
            return (Account)this.__ref.invoke(null, __md7, args, __methods[7]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (FinderException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Uses __md10 with __methods[8], the first place where suffix and index differ.
     */
    public final EJBMetaData getEJBMetaData() throws RemoteException {
        try {
            Object[] args = new Object[0];
            return (EJBMetaData)this.__ref.invoke(null, __md10, args, __methods[8]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * __md12 pairs with __methods[9] and the reply is cast to HomeHandle.
     */
    public final HomeHandle getHomeHandle() throws RemoteException {
        try {
            Object[] args = new Object[0];
            return (HomeHandle)this.__ref.invoke(null, __md12, args, __methods[9]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * __md13 pairs with __methods[10] and the reply is cast to String.
     */
    public final String getIsIdenticalKey() throws RemoteException {
        try {
            Object[] args = new Object[0];
            return (String)this.__ref.invoke(null, __md13, args, __methods[10]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * The value returned by invoke is discarded because this method is void; __md14 pairs with
     * index 11.
     */
    public final void remove(Object primaryKey) throws RemoteException, RemoveException {
        try {
            Object[] args = new Object[1];
            args[0] = primaryKey;
            this.__ref.invoke(null, __md14, args, __methods[11]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (RemoveException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * This Handle overload uses __md15 and index 12. A Handle whose static type is Object would
     * resolve to the Object overload and go out through index 11 instead.
     */
    public final void remove(Handle handle) throws RemoteException, RemoveException {
        try {
            Object[] args = new Object[1];
            args[0] = handle;
            this.__ref.invoke(null, __md15, args, __methods[12]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (RemoveException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    /**
     * Takes no arguments; __md16 pairs with index 13 and the reply is ignored.
     */
    public final void undeploy() throws RemoteException {
        try {
            Object[] args = new Object[0];
            this.__ref.invoke(null, __md16, args, __methods[13]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }

    public final boolean usesBeanManagedTx() throws RemoteException {
        try {
            Object[] args = new Object[0];
            // The reply is cast to Boolean and unboxed, so a null reply would throw
            // NullPointerException here, which the RuntimeException clause rethrows.
            return (Boolean)this.__ref.invoke(null, __md17, args, __methods[14]);
        } catch (Error e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Throwable e) {
            throw new RemoteRuntimeException("Unexpected Exception", e);
        }
    }
}
