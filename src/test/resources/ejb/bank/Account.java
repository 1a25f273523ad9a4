/*
 * Remote client view of an Account bean: deposit, withdraw, read the balance or transfer to
 * another account, each call able to throw RemoteException.
 */
package bank;

import java.rmi.RemoteException;

/** Remote interface of the sample Account bean. */
public interface Account extends javax.ejb.EJBObject {
    double deposit(double amount) throws RemoteException;

    double withdraw(double amount) throws RemoteException;

    double balance() throws RemoteException;

    void transfer(String toAccountId, double amount, java.util.Date when) throws RemoteException;
}
