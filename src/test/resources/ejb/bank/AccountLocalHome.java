package bank;

/** Local home interface of the sample Account bean. */
public interface AccountLocalHome extends javax.ejb.EJBLocalHome {
    /**
     * A missing key throws ObjectNotFoundException; local views never throw RemoteException.
     */
    AccountLocal findByPrimaryKey(String primaryKey) throws javax.ejb.FinderException;
}
