/*
 * Wraps an Account entity bean's home and remote interfaces in one object, so callers can run home
 * calls (create, finders, remove by handle or key, metadata, home handle) and remote calls
 * (balance, deposit, withdraw and the rest) on a single target. The outer class keeps a static set
 * of home method names for isHomeInterfaceMethod, and both of its getters return the same inner
 * HomeRemoteWrapper. setHomeInterface must come first for home calls to do anything. A later
 * create or findByPrimaryKey stores the returned Account, and the remote calls then act on that
 * bean.
 */
package account;

import com.cyvonor.weblogic.codegen.AbstractEjbWrapper;

import examples.ejb.ejb20.basic.beanManaged.Account;
import examples.ejb.ejb20.basic.beanManaged.AccountHome;

import java.util.HashSet;

public class AccountWrapper extends AbstractEjbWrapper {
	/**
	 * Filled once by the static block and shared by every instance. It holds names only, so both
	 * remove overloads share one entry, and "remove" counts as a home method even though the
	 * remote interface also has remove().
	 */
	private static HashSet homeMethodNameHash = new HashSet();
	/**
	 * This one inner object is returned by both getHomeInterface and getRemoteInterface, so each
	 * AccountWrapper keeps its home and remote state together.
	 */
	private HomeRemoteWrapper homeRemoteInterface = new HomeRemoteWrapper();
	
	public final static String HomeInterfaceFullClassName
		    = "examples.ejb.ejb20.basic.beanManaged.AccountHome";
	public final static String RemoteInterfaceFullClassName
		    = "examples.ejb.ejb20.basic.beanManaged.Account";

	public AccountWrapper() {
	}

	static {
		homeMethodNameHash.add("remove");
		homeMethodNameHash.add("findBigAccounts");
		homeMethodNameHash.add("getHomeHandle");
		homeMethodNameHash.add("findByPrimaryKey");
		homeMethodNameHash.add("getEJBMetaData");
		homeMethodNameHash.add("create");
		
	}
	
	public HomeRemoteWrapper getHomeInterface() {
		return homeRemoteInterface;
	}

	/**
	 * Accepts any Object and passes it on; the cast to AccountHome happens in the inner class, so
	 * an object of the wrong type fails there with ClassCastException.
	 */
	public void setHomeInterface(Object homeInterface) {
		mLog.debug("AccountWrapper: setHomeInterface starts");
		homeRemoteInterface.setHomeInterface(homeInterface);
		mLog.debug("AccountWrapper: setHomeInterface ends");
	}

	public HomeRemoteWrapper getRemoteInterface() {
		return homeRemoteInterface;		
	}

	public void setRemoteInterface(Account remoteInterface) {
		homeRemoteInterface.setRemoteInterface( remoteInterface);
	}

	
	/**
	 * A null name gives false instead of reaching the set lookup; for example "create" gives true
	 * and "balance" gives false.
	 */
	public boolean isHomeInterfaceMethod(String methodName) {
			
		return (methodName != null) ?
					homeMethodNameHash.contains(methodName) :
					false;
	}
	
	public class HomeRemoteWrapper {
		private AccountHome homeInterface = null;
		private Account remoteInterface = null;
		public HomeRemoteWrapper() {
			
		}
		
		public void setHomeInterface(Object homeInterface) {
			mLog.debug("AccountWrapper: HomeRemoteWrapper: setHomeInterface starts");
			// A null argument passes the cast, after which every home method returns null or does
			// nothing.
			this.homeInterface =  ((AccountHome)homeInterface);
			mLog.debug("AccountWrapper: HomeRemoteWrapper: setHomeInterface ends");

		}
		
		public AccountHome getHomeInterface() {
			return homeInterface;
		}

		public Account getRemoteInterface() {
						return remoteInterface;		
		}

		public void setRemoteInterface(Account remoteInterface) {
			this.remoteInterface = remoteInterface;
		}

		/*** BEGIN HOME METHODS ***/

				/*
		 * Called on the Home Interface
		 */
		public Account create(String param1, double param2) throws javax.ejb.CreateException, java.rmi.RemoteException, javax.ejb.CreateException {
			if (homeInterface != null) {
				// Keeping the result makes the newly created account the target of later remote
				// calls such as deposit.
				remoteInterface = homeInterface.create(param1, param2);
				return remoteInterface;
			} else  {
				return null;
			}
		}

		/*
		 * Called on the Home Interface
		 */
		public Account findByPrimaryKey(String param1) throws javax.ejb.FinderException, java.rmi.RemoteException {
			if (homeInterface != null) {
				// As with create, the found account replaces any earlier one as the target of
				// remote calls.
				remoteInterface = homeInterface.findByPrimaryKey(param1);
				return remoteInterface;
			} else {
				return null;
			}
		}

		/*
		 * Called on the Home Interface
		 */
		public java.util.Collection findBigAccounts(double param1) throws javax.ejb.FinderException, java.rmi.RemoteException {
			if (homeInterface != null) {
				// The returned collection is not stored, so remote calls still act on whichever
				// single account was set last.
				return homeInterface.findBigAccounts(param1);
			} else {
				return null;
			}
		}

		/*
		 * Called on the Home Interface
		 */
		public void remove(javax.ejb.Handle param1) throws java.rmi.RemoteException, javax.ejb.RemoveException {
			if (homeInterface != null) {
				homeInterface.remove(param1);
			}
		}

		/*
		 * Called on the Home Interface
		 */
		public void remove(Object param1) throws java.rmi.RemoteException, javax.ejb.RemoveException {
			if (homeInterface != null) {
				homeInterface.remove(param1);
			}
		}

		/*
		 * Called on the Home Interface
		 */
		public javax.ejb.EJBMetaData getEJBMetaData() throws java.rmi.RemoteException {
			if (homeInterface != null) {
				return homeInterface.getEJBMetaData();
			} else {
				return null;
			}
		}

		/*
		 * Called on the Home Interface
		 */
		public javax.ejb.HomeHandle getHomeHandle() throws java.rmi.RemoteException {
			if (homeInterface != null) {
				return homeInterface.getHomeHandle();
			} else {
				return null;
			}
		}

		/*** BEGIN REMOTE METHODS ***/

		/*
		 * Called on the Remote Interface
		 */
		public double balance() throws java.rmi.RemoteException {
			// Unlike the home methods, no null check is made: calling this before
			// setRemoteInterface, create or findByPrimaryKey has set an account throws
			// NullPointerException, and the same holds for every remote method below.
			return remoteInterface.balance();
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public double deposit(double param1) throws java.rmi.RemoteException {
			return remoteInterface.deposit(param1);
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public double withdraw(double param1) throws java.rmi.RemoteException, examples.ejb.ejb20.basic.beanManaged.ProcessingErrorException {
			return remoteInterface.withdraw(param1);
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public void remove() throws java.rmi.RemoteException, javax.ejb.RemoveException {
			remoteInterface.remove();
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public javax.ejb.Handle getHandle() throws java.rmi.RemoteException {
			return remoteInterface.getHandle();
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public javax.ejb.EJBHome getEJBHome() throws java.rmi.RemoteException {
			return remoteInterface.getEJBHome();
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public Object getPrimaryKey() throws java.rmi.RemoteException {
			return remoteInterface.getPrimaryKey();
		}

	
		/*
		 * Called on the Remote Interface
		 */
		public boolean isIdentical(javax.ejb.EJBObject param1) throws java.rmi.RemoteException {
			return remoteInterface.isIdentical(param1);
		}

	}	

}
