/*
 * Stand-in for the WebLogic application server's client runtime (not served by any registry):
 * only what the sample's generated client stub BeanManagedAccountEJB_40tqm6_HomeImpl_910_WLStub
 * (030) compiles against. Nothing in the sample deployment runs that stub.
 */
package weblogic.ejb20.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.FinderException;

import weblogic.ejb.PreparedQuery;
import weblogic.ejb.WLQueryProperties;

/** The query operations that a remote home offers besides the bean's own. */
public interface QueryHandler extends Remote {

    Object executePreparedQuery(String queryName, PreparedQuery query, Map map, Map map1, boolean flag)
        throws RemoteException, FinderException;

    Object executeQuery(String query, WLQueryProperties properties, boolean flag)
        throws RemoteException, FinderException;

    Object executeQuery(String query, WLQueryProperties properties, boolean flag, boolean flag1)
        throws RemoteException, FinderException;
}
