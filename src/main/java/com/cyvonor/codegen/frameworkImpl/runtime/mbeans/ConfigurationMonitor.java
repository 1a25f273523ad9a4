package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

import com.cyvonor.codegen.framework.runtime.MbeanLoaderRegistry;
import com.cyvonor.configuration.AttributeTransformer;
import com.cyvonor.configuration.AttributeTransformerFactory;
import org.apache.log4j.Logger;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeOperationsException;

/** 
 * Dynamic MBean that transforms configuration values (for example LDAP urls)
 * on request. It unregisters itself from the MBeanServer once an attribute
 * change notification signals that the container was removed.
 */
public class ConfigurationMonitor extends BaseMonitorMBean implements ConfigurationMBean,
                                            MBeanRegistration, NotificationListener {
    
    /**
    * This MBean domain name
    */
    public static final String SBYN_MBEAN_DOMAIN_NAME = "SeeBeyond";

    /**
     * The logger to use
     */
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * The MBeanServer for this MBean.
     */
    private MBeanServer mbeanServer;

    /**
    * The object name for this monitor
    */
    private ObjectName mobjectName = null;
    
    /** The attribute list (empty) to be reutnred from getAttributes calls */
    private static final AttributeList mAttrList = new AttributeList();

    /** just a default empty return object for getAttribute calls */
    private static final Object emptyObj = new Object();
    
    /**
     * default constructor
     *
     */
    public ConfigurationMonitor() throws Exception {
        // The MBean info must be built before the server lookup, because buildDynamicMBeanInfo
        // reads the info lists set up by the superclass.
        super();
        buildDynamicMBeanInfo();
        // Sets a provisional server; preRegister replaces it with the server that actually
        // registers this instance.
        this.mbeanServer = MbeanLoaderRegistry.getInstance().findMBeanServer();
    }

    /**
     * Constructs types for this MBean.
     */
    protected void buildDynamicMBeanInfo() {
        // Constructors are cleared but operations are appended, so a second call would list
        // attemptTransform twice.
        this.mConstructorsInfo.clear();
        this.mConstructorsInfo.add(new MBeanConstructorInfo(
                        "Configuraton Monitor Constructor",
                        this.getClass().getConstructors()[0]));

        this.mOperationsInfo.add(new MBeanOperationInfo(
                        "attemptTransform",
                        "Transform LDAP url and get value else return input string",
                        new MBeanParameterInfo[] {
                            new MBeanParameterInfo("url", "java.lang.String",
                                        "transform the ldap url or return the original string if it is not an ldap url"),
                        },
                        "java.lang.String", MBeanOperationInfo.ACTION));
        
        this.mMBeanInfo = new MBeanInfo(this.getClass().getName(),
            this.getClass().getName() + " DynamicMBean",
            null,
            (MBeanConstructorInfo[]) this.mConstructorsInfo.toArray(
                        new MBeanConstructorInfo[mConstructorsInfo.size()]),
            (MBeanOperationInfo[]) this.mOperationsInfo.toArray(
                        new MBeanOperationInfo[mOperationsInfo.size()]),
            (MBeanNotificationInfo[]) this.mNotificationsInfo.toArray(
                        new MBeanNotificationInfo[mNotificationsInfo.size()]));
    }

    /** invoke operations
     *
     * @param operationName the operation name to invoke
     * @param params the params used to invoke the operation
     * @param signature the operation signature as an arrray of string params
     * @return the return value inform of either null or the transformed string
     */
    public Object invoke(String operationName, Object[] params,
                         String[] signature)
                    throws MBeanException, ReflectionException {
        // Every failure, including the null-name and null-params checks below, is logged and
        // turned into a null return, so callers cannot tell an error from a null result.
        try {
        	this.logger.debug("operation name:"+operationName);
            if (operationName == null) {
                throw new RuntimeOperationsException( new IllegalArgumentException(
                        "Operation name cannot be null"), "Cannot invoke a null operation in " + this.getClass().getName());
            }
            else if (operationName.equalsIgnoreCase("attemptTransform")) {
            	if(params== null)
            		throw new RuntimeOperationsException( new IllegalArgumentException(
                            "attemptTransform cannot accept null parameter"), getClass().getName());
            	// Only params[0] is used; an empty array or a non-String argument fails, is
            	// logged, and returns null.
            	return this.attemptTransform((String)params[0]);
            }
            else {
                logger.error( "Invalid operation:" +
                        operationName + " cannot be invoked");
            }
        }
        catch(Exception exc) {
            logger.error(exc.toString());
        }
        return null;
    }

    /**
     * This method implements the getAttributes by returning the empty attribute list,
     * which is all we need here.
     *
     * @param aNames the names of the attributes to return
     * @return the attribute list containing the attributes
     */
    public AttributeList getAttributes(String[] aNames) {
        // Always returns the same shared empty list, whatever names are asked for.
        return this.mAttrList;
    }

    /**
     * This method implements the getAttribute by simply returning an empty object,
     * not sure if we will ever fall here, will leave it open just in case
     *
     * @param aName the name of the attribute to return
     * @return the empty attribute object (ie. new Object())
     * @throws AttributeNotFoundException if the supplied attribute does not exist
     * @throws MBeanException
     * @throws ReflectionException
     */
    public Object getAttribute(String aName) throws AttributeNotFoundException,
                                                    MBeanException, ReflectionException {
        // do nothing since we don't support this
        return this.emptyObj;
    }

    /**
     * This method is used to set the attributes, which aren't defined in our
     * case. will leave it open just in case.
     *
     * @param attribute
     * @throws AttributeNotFoundException
     * @throws InvalidAttributeValueException
     * @throws MBeanException
     * @throws ReflectionException
     */
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
                                                    InvalidAttributeValueException,
                                                    MBeanException, ReflectionException {
        // do nothing
    }
    
    /**
     * This is the notification listener method to be used for detecting
     * when we need to remove ourself from the MBeanServer
     *
     * @param aNotification the notification raised
     * @param obj the handback object
     */
    public void handleNotification(Notification aNotification, Object obj) {
        try {
            if (aNotification instanceof AttributeChangeNotification) {
            	AttributeChangeNotification changeNotification = (AttributeChangeNotification)aNotification;
                logger.debug("Received AttributeChange notification " + changeNotification.toString() +
                              " new value:"+changeNotification.getNewValue().toString());
                
                // Only a new value whose string form is "0" triggers removal; a null new value
                // throws here and is only logged at debug level.
                if(changeNotification.getNewValue().toString().equals("0")) { // if it was the container that was removed
                    // Checks registration first so a repeated notification does not try to
                    // unregister twice.
                    if(this.mbeanServer.isRegistered(this.mobjectName)) {
                        logger.debug("Container removed. Removing " + this.mobjectName.getCanonicalName());                        
                        this.mbeanServer.unregisterMBean(this.mobjectName);
                    }
                }
            }
        } catch (Exception ex) {
            logger.debug("Exception thrown:", ex);
        }
    }
    
    /**
     * Stores the MBeanServer and the object name this instance is
     * registered under.
     */
    public ObjectName preRegister(MBeanServer aServer, ObjectName aName) {
        // Keeps the server and name that postRegister and handleNotification depend on.
        this.mbeanServer = aServer;
        this.mobjectName  = aName;
        return aName;
    }

    /**
     * Adds this instance as a notification listener on its own
     * object name after registration.
     */
    public void postRegister(Boolean registrationDone) {
        try {
            logger.debug("adding notification listener to " + this.mobjectName.getCanonicalName());
            // Listens to its own object name, so attribute changes on this MBean drive the
            // self-removal in handleNotification.
            this.mbeanServer.addNotificationListener(this.mobjectName, this, null, null);
        } catch (Exception ex) {
            logger.error("Exception encountered trying to add and register mirror MBeans. ", ex);
        }
    }

    public String attemptTransform(String checkStr) throws Exception {
    	AttributeTransformer tr = null;
        String transformedStr = checkStr;
        // A string with no colon, or one beginning with ':', is returned unchanged. A null input
        // throws NullPointerException.
        int colonpos = checkStr.indexOf(':');
        if (colonpos != -1) {
        	String prefixStr = checkStr.substring(0, colonpos);
        	if (prefixStr != null && prefixStr.length() > 0) {
                tr = AttributeTransformerFactory.getInstance().getTransformer(prefixStr);
            }
        	if (tr != null) {
	        	try {
	                transformedStr = tr.getValue(checkStr);
	                logger.debug("getTransformed value:"+transformedStr);
	            }
	            catch (Exception mia) {
	                logger.error("Unable to retrieve attribute: " + checkStr, mia);
	                // A transformer that fails gives null, not the original string.
	                transformedStr = null;
	            }
	        }
        }
        return transformedStr;
    }
}
