/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.ejb20.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** The container operations that a remote home offers besides the bean's own. */
public interface RemoteHome extends Remote {

    EJBObject allocateEJBObject() throws RemoteException;

    EJBObject allocateEJBObject(Object primaryKey) throws RemoteException;

    String getIsIdenticalKey() throws RemoteException;

    void undeploy() throws RemoteException;

    boolean usesBeanManagedTx() throws RemoteException;
}
