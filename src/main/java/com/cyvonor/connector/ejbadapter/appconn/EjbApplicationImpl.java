package com.cyvonor.connector.ejbadapter.appconn;

import com.cyvonor.connector.appconn.ejbapplication.EjbApplication;
import com.cyvonor.connector.appconn.ejbapplication.EjbApplicationException;
import com.cyvonor.connector.appconn.ejbapplication.ExceptionUtil;
import com.cyvonor.connector.ejbadapter.Configurations;
import com.cyvonor.connector.ejbadapter.LoggingPrefix;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.management.util.Alerter;
import com.cyvonor.connector.management.util.ObjectReference;

import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;

/**
 * EjbApplication implementation for the Ejb eway adapter.
 */

public class EjbApplicationImpl implements EjbApplication, Configurations {

    /**
     * The prefix of the remote JNDI name decides how the lookup name is built: corbaname is used
     * as is, localEJB is stripped, and no prefix means an iiop URL is built.
     */
    public static final String CORBANAME_PREFIX = "corbaname:"; //NOI18N
    public static final String LOCALEJB_PREFIX = "localEJB:"; //NOI18N

    private ObjectReference mMonitor;
    private ConfigurationHelper mConfiguration;
    private EjbApplicationConnection appConn = null;
    private Logger mLog = LogFactory.getLogger(LoggingPrefix.PREFIX + this.getClass().getName());

    /**
     * Defaults used when the configuration does not set ServerName or Port.
     */
    private String mServerName = "localhost";
    private int mPort = 18002;

    private String mEjbJndiName;
    private Class mEjbHomeClass;
    private String mEjbLocalJndiName;
    private Class mEjbLocalHomeClass;

    /**
     * Set only by setConfiguration, after every check passes. Until then all lookups refuse to
     * run.
     */
    private boolean mIsValid = false;

    public EjbApplicationImpl() {}

    public EjbApplicationImpl(EjbApplicationConnection aAppConn) {
        appConn = aAppConn;
    }

	/**
	 * Only checks that a non-empty configuration has been set. It throws if none has been, but it
	 * does not validate the values.
	 */
	public void initEjb() throws EjbApplicationException {
		String entry=null;
		
		// Checks if the configuration properties have been set.
		// If not, will throw an EJB App exception
		if (mConfiguration !=null && !mConfiguration.isEmpty())	 return;
		else {
			if (mLog.isDebugEnabled()) {
				mLog.debug("EjbApplicationImpl:initEjb property not set");
			}
			throw new EjbApplicationException("EjbApplicationImpl:initEjb property not set");
		}
		
	}

    public void cleanup() {}

    public void reset() throws EjbApplicationException {}

    /**
     * Returns the object for interaction with the application.
     *
     */
    public Object getApplicationAsObj(String appname)
        throws EjbApplicationException {
        // without an application name, this object is used as the application object.
        Object anObject = null;
        // A null or empty name returns this object. Any other name returns null.
        if (appname == null || appname.length() == 0) {
            if (mLog.isDebugEnabled())
                mLog.debug("getApplicationAsObj: application name null in getApplicationAsObj; will return the application connection object"); //NOI18N
            anObject = this;
        }
        return anObject;
    }

    public EJBHome getHome(String aEJBHomeClassName) throws EjbApplicationException {
        return getHome(aEJBHomeClassName, null);
    }
    
    /**
     * This method is a convenience method to get any EJB Home interface based on
     * the class name.
     * 
     * This method is based off the assumption that the IP and Port can be controlled
     * (i.e. this is running inside appserver so IP & Port are known).
     * 
     * The object that's returned has been narrowed to the original type of the Home interface
     * and so it can be cast to the Home type.
     * 
     * An optional InitialContext can be passed in so that it can be reused. 
     * If that InitialContext is not provided, a new one is created.
     * 
     * 
     * @param aEJBHomeClassName name of the Home interface (remote)
     * @param aContext InitialContext to use; Can be null.
     * @return EJB Home remote interface (must be cast to proper type);
     * @throws EjbApplicationException
     */
    public EJBHome getHome(String aEJBHomeClassName, InitialContext aContext) throws EjbApplicationException {
        
        // A name that fails the check inside the try block is also rethrown through
        // handleEJBException, with a longer message.
        if (!mIsValid) throw new EjbApplicationException("Ejb Application is not setup correctly (see for problems listed before)");
        
        if (mEjbJndiName == null) throw new EjbApplicationException("No EJB JNDI Name (remote) is provided and so this method cannot be invoked");
        
        try {
            if (aEJBHomeClassName == null) throw new EjbApplicationException("EJB Class Name must be provided");
            // The loaded Class is cached and reused while the same name is requested. A different
            // name reloads it through the context class loader.
            String lClassName = (mEjbHomeClass==null?null:mEjbHomeClass.getName());
            if (lClassName==null || //if "null" then class will be loaded
                !(lClassName.equals(aEJBHomeClassName))) { //if whats in Class object is different then get new class
                mEjbHomeClass = Thread.currentThread().getContextClassLoader().loadClass(aEJBHomeClassName);
            }
                        
            // A throwaway default context fetches the container ORB. The second context is then
            // built with that ORB, so corbaname lookups go through it.
            if (aContext == null){
                aContext = new InitialContext();
                ORB containerORB = (ORB)
                    aContext.lookup("java:comp/ORB");
                Properties properties = new Properties();
                properties.put("java.naming.corba.orb", containerORB); 
                
                aContext = new InitialContext(properties);
            }
            
            String lJNDIName = null;
            // For example, ServerName localhost, Port 18002 and name ejb/Foo give
            // corbaname:iiop:1.2@localhost:18002#ejb/Foo. The name localEJB:ejb/Foo gives ejb/Foo.
            if (mEjbJndiName.startsWith(CORBANAME_PREFIX)) {
                lJNDIName = mEjbJndiName;
            } else if (mEjbJndiName.startsWith(LOCALEJB_PREFIX)) {
                lJNDIName = mEjbJndiName.substring(LOCALEJB_PREFIX.length());
            } else {
                //if the prefix is missing, we will assume its "iiop" protocol. 
                //the "1.2" version will support both java.rmi.Remote and CORBA Objects
                lJNDIName = CORBANAME_PREFIX + "iiop:1.2@" + mServerName + ":" + mPort + "#" + mEjbJndiName;
            }
            
            Object lTemp = aContext.lookup(lJNDIName);
            
            // Narrowing to a different Home type raises ClassCastException, which is reported
            // below.
            return (EJBHome)PortableRemoteObject.narrow(lTemp, mEjbHomeClass);
            
        } catch (Exception e) {
            // handleEJBException always throws for a caught exception, so its message replaces the
            // one on the next line.
            handleEJBException(e);
            throw new EjbApplicationException("Could not obtain the EJB Home instance", e);
        }
    }
    
    public Object getRemote() throws EjbApplicationException {
        return getRemote(null);
    }
        /**
     * This method is a convenience method to get any EJB remote interface based on
     * the jndi.
     * 
     * This method is based off the assumption that the IP and Port can be controlled
     * (i.e. this is running inside appserver so IP & Port are known).
     * 
     * An optional InitialContext can be passed in so that it can be reused. 
     * If that InitialContext is not provided, a new one is created.
     * 
     * 
     * @param aContext InitialContext to use; Can be null.
     * @return EJB remote interface (must be cast to proper type);
     * @throws EjbApplicationException
     */
    public Object getRemote(InitialContext aContext) throws EjbApplicationException {
        
        if (!mIsValid) throw new EjbApplicationException("Ejb Application is not setup correctly (see for problems listed before)");
        
        if (mEjbJndiName == null) throw new EjbApplicationException("No EJB JNDI Name (remote) is provided and so this method cannot be invoked");
        
        try {
            
            String lJNDIName = null;
            String host = null;
            String port = null;
            
            // Expects the form corbaname:...@host:port#name. For example,
            // corbaname:iiop:1.2@h1:3700#ejb/Foo gives name ejb/Foo, host h1 and port 3700.
            // Without a colon after the @, substring throws and the failure is reported below.
            if (mEjbJndiName.startsWith(CORBANAME_PREFIX)) {
                
                int poundLocation = mEjbJndiName.lastIndexOf("#");
                lJNDIName = mEjbJndiName.substring(poundLocation + 1, mEjbJndiName.length());

                int hostBegin = mEjbJndiName.lastIndexOf("@") + 1;
                int hostEnd = mEjbJndiName.indexOf(":", hostBegin);

                host = mEjbJndiName.substring(hostBegin, hostEnd);
                port = mEjbJndiName.substring(hostEnd + 1, poundLocation);
            } else if (mEjbJndiName.startsWith(LOCALEJB_PREFIX)) {
                lJNDIName = mEjbJndiName.substring(LOCALEJB_PREFIX.length());
            } else {
                //if the prefix is missing, we will assume its "iiop" protocol.
                //the "1.2" version will support both java.rmi.Remote and CORBA Objects
                lJNDIName = CORBANAME_PREFIX + "iiop:1.2@" + mServerName + ":" + mPort + "#" + mEjbJndiName;
            }
            
            if (aContext == null){
                aContext = new InitialContext();
                ORB containerORB = (ORB)
                    aContext.lookup("java:comp/ORB");
                Properties props = new Properties();
                props.put("java.naming.corba.orb", containerORB);
                
                // Host and port apply only to a context built here. A context passed in by the
                // caller is used with its own settings.
                if (host != null) {
                    props.setProperty("org.omg.CORBA.ORBInitialHost", host);
                }
                
                if (port != null) {
                    props.setProperty("org.omg.CORBA.ORBInitialPort", port);
                }
                
                aContext = new InitialContext(props);
            }
            
            
            Object lTemp = aContext.lookup(lJNDIName);
            
            // Returned as looked up, without narrowing. The caller must narrow or cast it.
            return lTemp;
            
        } catch (Exception e) {
            handleEJBException(e);
            throw new EjbApplicationException("Could not obtain the EJB Home instance", e);
        }
    }
    


    /**
     * This method is a convenience method to get any EJB Local Home interface based on
     * the class name.  This type of EJB must be deployed with the appserver.
     * A new InitialContext is created for the lookup.
     * 
     * The object that's returned has been narrowed to the original type of the Home interface
     * and so it can be cast to the Home type.
     * 
     * 
     * @param aEJBLocalHomeClassName name of the Home class (local home)
     * @return EJB Local Home interface (must be cast to proper type);
     * @throws EjbApplicationException
     */
    public EJBLocalHome getLocalHome(String aEJBLocalHomeClassName) throws EjbApplicationException {
        return getLocalHome(aEJBLocalHomeClassName, null);
    }
        /**
     * This method is a convenience method to get any EJB Local Home interface based on
     * the class name.  This type of EJB must be deployed with the appserver.
     * 
     * The object that's returned has been narrowed to the original type of the Home interface
     * and so it can be cast to the Home type.
     * 
     * An optional InitialContext can be passed in so that it can be reused.
     * If that InitialContext is not provided, a new one is created.
     * 
     * 
     * @param aEJBLocalHomeClassName name of the Home class (local home)
     * @param aContext InitialContext to use; Can be null.
     * @return EJB Local Home interface (must be cast to proper type);
     * @throws EjbApplicationException
     */
    public EJBLocalHome getLocalHome(String aEJBLocalHomeClassName, InitialContext aContext) throws EjbApplicationException {
        
        if (!mIsValid) throw new EjbApplicationException("Ejb Application is not setup correctly (see for problems listed before)");
        
        if (mEjbLocalJndiName == null) throw new EjbApplicationException("No EJB JNDI Name (local) is provided and so this method cannot be invoked");
        
        try {
            // Same class caching as getHome, kept in a separate field.
            String lClassName = (mEjbLocalHomeClass==null?null:mEjbLocalHomeClass.getName());
            if (lClassName==null || //if "null" then class will be loaded
                !(lClassName.equals(aEJBLocalHomeClassName))) { //if whats in Class object is different then get new class
                mEjbLocalHomeClass = Thread.currentThread().getContextClassLoader().loadClass(aEJBLocalHomeClassName);
            }
            // A plain InitialContext with no container ORB, because local homes are resolved in
            // the same server.
            if (aContext == null){
                aContext = new InitialContext();
            }
            // The local name is used verbatim, with no prefix handling.
            Object lTemp = aContext.lookup(mEjbLocalJndiName);
            
            return (EJBLocalHome)PortableRemoteObject.narrow(lTemp, mEjbLocalHomeClass);
            
        } catch (Exception e) {
            // This path does not go through handleEJBException, so nothing is logged here.
            throw new EjbApplicationException("Could optain the EJB Home instance", e);
        }
    }
  
    public void setConfiguration(ConfigurationHelper aConfiguration)
        throws Exception {
        mConfiguration = aConfiguration;
        
        // The section must be selected before any parameter is read, or the values come from the
        // wrong section.
        mConfiguration.setSubSection(PARAMETER_SECTION_NAME);
        
        // The current value is the default. A blank result is rejected even though a default
        // exists.
        mServerName = mConfiguration.getStringParameterValue(SERVER_NAME_PROPERTY, mServerName);
        if (mServerName == null || mServerName.trim().length() == 0) throw new Exception("Server name must be set");
        
        mPort = mConfiguration.getIntParameterValue(PORT_NUMBER_PROPERTY, mPort);        
        if (mPort <= 0) throw new Exception("Port number must be greater than 0");
        
        mEjbJndiName = getConfiguration().getStringParameterValue(EJB_JNDI_NAME_PROPERTY, null);
        mEjbLocalJndiName = getConfiguration().getStringParameterValue(EJB_LOCAL_JNDI_NAME_PROPERTY, null);
        
        // user must set at least 1 of the 2 - both can be set; but at least 1
        if (mEjbJndiName == null && mEjbLocalJndiName == null) throw new Exception ("At least one EJB JNDI Name (local or remote Home EJB) must be set");
        
        // Reached only when no check above has thrown.
        mIsValid = true;
    }


    public void setMonitor(ObjectReference aValue) {
        mMonitor = aValue;
    }

    public void sendAlert(String msg, int level) {
        if (mMonitor != null) {
            // The monitor's object name is appended after a dash. Without a monitor, the alert is
            // only written to the debug log.
            Alerter.getInstance().sendAlert(mMonitor, msg + "-" + mMonitor.getObjectName(), level);
        }
        else {
            if (mLog.isDebugEnabled()) {
                mLog.debug(this.getClass().getName() + ":sendAlert: mBean is null.");
            }
        }
    }

    private ConfigurationHelper getConfiguration() {
        return mConfiguration;
    }
     
    /**
     * Builds a detailed message, logs it at error level and always throws for a non-null
     * exception. It returns normally only for null.
     */
    private void handleEJBException (Exception ex) throws EjbApplicationException {
        if (ex != null) {
            
            String msg = "**** Could not obtain the EJB Home instance for " + mEjbJndiName ;
                        
            // Try to parse NamingException for more information
            if (ex instanceof NamingException ||
                ex instanceof CommunicationException) {
                msg += "\n*** NamingException or CommunicationException was caught ****";
                msg += "\n" + 
                    ExceptionUtil.
                    getDetailsForNamingException(ex);
            }

            // Try to parse AuthenticationException for more information
            else if (ex instanceof AuthenticationException) {
                msg += "\n*** AuthenticationException was caught ****";
                if (ex.getMessage() != null)
                    msg += "\n" + ex.getMessage();
            }

            // Try to parse ClassCastException for more information
            else if (ex instanceof ClassCastException) {
                msg += "\n*** ClassCastException was caught ****";
                if (ex.getMessage() != null)
                    msg += "\n" + ex.getMessage();
            }

            // Unexpected Exceptions
            else {
                String tempMsg = ex.getMessage();
                msg += "\n*** Unexpected exception was caught ****";
                if (tempMsg != null)
                    msg += tempMsg;
                else
                    msg +=
                        "Exception message not available: the stack trace is: " + 
                        ExceptionUtil.
                        stack2string(ex);
            }
            
            mLog.error(msg);
            throw new EjbApplicationException(msg, ex);
        } 
    }

}
