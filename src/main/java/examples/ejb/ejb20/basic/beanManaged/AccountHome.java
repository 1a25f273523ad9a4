package examples.ejb.ejb20.basic.beanManaged;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * The home interface of the bean-managed Account entity bean.
 */
public interface AccountHome extends EJBHome {

    /** Opens an account with the given id and initial balance. */
    public Account create(String accountId, double initialBalance)
        throws CreateException, RemoteException;

    /**
     * The account with this primary key; a key with no account is reported as a FinderException.
     */
    public Account findByPrimaryKey(String primaryKey)
        throws FinderException, RemoteException;

    /** The accounts whose balance is greater than the given amount. */
    public Collection findBigAccounts(double balanceGreaterThan)
        throws FinderException, RemoteException;
}
