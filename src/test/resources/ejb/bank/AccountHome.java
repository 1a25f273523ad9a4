/*
 * Remote home through which clients get Account objects: create one from an id and an opening
 * balance, look one up by primary key, or run a finder that takes a balance threshold.
 */
package bank;

import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/** Home interface of the sample Account bean. */
public interface AccountHome extends EJBHome {
    Account create(String accountId, double initialBalance) throws CreateException, RemoteException;

    Account findByPrimaryKey(String primaryKey) throws FinderException, RemoteException;

    Collection findBigAccounts(double balanceGreaterThan) throws FinderException, RemoteException;
}
