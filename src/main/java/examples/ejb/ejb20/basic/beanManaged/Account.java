package examples.ejb.ejb20.basic.beanManaged;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * The remote interface of the bean-managed Account entity bean.
 */
public interface Account extends EJBObject {

    /** The account's current balance. */
    public double balance() throws RemoteException;

    /** Adds the amount and returns the new balance. */
    public double deposit(double amount) throws RemoteException;

    /** Takes the amount off and returns the new balance; more than the balance is an error. */
    public double withdraw(double amount) throws RemoteException, ProcessingErrorException;
}
