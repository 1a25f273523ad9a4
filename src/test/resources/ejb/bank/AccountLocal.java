package bank;

/** Local interface of the sample Account bean. */
public interface AccountLocal extends javax.ejb.EJBLocalObject {
    /**
     * A local view, called in the same JVM, so no RemoteException.
     */
    double balance();
}
