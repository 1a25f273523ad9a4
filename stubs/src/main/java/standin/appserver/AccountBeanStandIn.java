/*
 * Stand-in for the remote Account entity bean that the sample deployment calls over IIOP on an
 * application server (a host, not rebuilt here): a small in-memory bean behind AccountHome.
 */
package standin.appserver;

import examples.ejb.ejb20.basic.beanManaged.Account;
import examples.ejb.ejb20.basic.beanManaged.AccountHome;
import examples.ejb.ejb20.basic.beanManaged.ProcessingErrorException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

public class AccountBeanStandIn {

    /** Account id to balance; create refuses an id that is already open, as an entity bean does. */
    private final Map mBalances = new HashMap();

    /** The bean's home, as a client gets it from naming. */
    public AccountHome getHome() {
        return (AccountHome) Proxy.newProxyInstance(AccountHome.class.getClassLoader(),
                new Class[] {AccountHome.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        String name = m.getName();
                        if (name.equals("create")) {
                            return create((String) args[0], ((Double) args[1]).doubleValue());
                        }
                        if (name.equals("findByPrimaryKey")) {
                            return find((String) args[0]);
                        }
                        if (name.equals("findBigAccounts")) {
                            return findBig(((Double) args[0]).doubleValue());
                        }
                        return objectMethod(proxy, m, args, "AccountHome");
                    }
                });
    }

    synchronized Account create(String id, double balance) throws CreateException {
        if (id == null) {
            throw new CreateException("An account needs an id");
        }
        if (mBalances.containsKey(id)) {
            throw new DuplicateKeyException("Account " + id + " exists");
        }
        mBalances.put(id, Double.valueOf(balance));
        return remote(id);
    }

    synchronized Account find(String id) throws FinderException {
        if (!mBalances.containsKey(id)) {
            throw new ObjectNotFoundException("No account " + id);
        }
        return remote(id);
    }

    synchronized Collection findBig(double limit) {
        Collection result = new ArrayList();
        for (Iterator i = mBalances.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (((Double) e.getValue()).doubleValue() > limit) {
                result.add(remote((String) e.getKey()));
            }
        }
        return result;
    }

    private synchronized double change(String id, double amount) throws ProcessingErrorException {
        double balance = ((Double) mBalances.get(id)).doubleValue() + amount;
        if (balance < 0) {
            throw new ProcessingErrorException("Request to withdraw " + -amount
                    + "; is more than balance " + (balance - amount) + " in account " + id);
        }
        mBalances.put(id, Double.valueOf(balance));
        return balance;
    }

    private Account remote(final String id) {
        return (Account) Proxy.newProxyInstance(Account.class.getClassLoader(),
                new Class[] {Account.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        String name = m.getName();
                        if (name.equals("balance")) {
                            synchronized (AccountBeanStandIn.this) {
                                return mBalances.get(id);
                            }
                        }
                        if (name.equals("deposit")) {
                            return Double.valueOf(change(id, ((Double) args[0]).doubleValue()));
                        }
                        if (name.equals("withdraw")) {
                            return Double.valueOf(change(id, -((Double) args[0]).doubleValue()));
                        }
                        if (name.equals("getPrimaryKey")) {
                            return id;
                        }
                        return objectMethod(proxy, m, args, "Account " + id);
                    }
                });
    }

    static Object objectMethod(Object proxy, Method m, Object[] args, String label) {
        if (m.getName().equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        }
        if (m.getName().equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        if (m.getName().equals("toString")) {
            return label;
        }
        // The home's remove and getEJBMetaData and the account's remove, getHandle and isIdentical
        // throw UnsupportedOperationException in this stub, where an EJB container carries them
        // out, for instance deleting the entity on remove.
        throw new UnsupportedOperationException(m.getName() + " is not offered by the stand-in");
    }
}
