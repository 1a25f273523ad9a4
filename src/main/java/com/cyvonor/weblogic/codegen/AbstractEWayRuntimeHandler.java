package com.cyvonor.weblogic.codegen;

import com.cyvonor.codegen.framework.runtime.DeployedService;
import com.cyvonor.connector.ejbadapter.appconn.EjbApplicationConnection;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.weblogic.builder.utils.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Abstract runtime implementation, providing some methods
 * for loading OTD, home interface and application classes using context
 * class loader.
 */
public abstract class AbstractEWayRuntimeHandler implements DeployedService {

    /**
     * Appended to the external application name to form the connection factory's JNDI name, e.g.
     * "ejb1" gives "ejb1ConnectionFactory".
     */
    protected static final String CONNECTION_FACTORY_SUFFIX = "ConnectionFactory";

    /**
     * Logger for Ejb eWay.
     */
    protected Logger mLog               = LogFactory.getLogger("STC.eWay.Weblogic." + this.getClass().getName());

    /**
     * Service ID.
     */
    protected String mServiceID         = "";

    /**
     * Application connection.
     * EJB Application connection to be used by the Ejb eWay to
     * access services provided by the Ejb application.
     */
    protected EjbApplicationConnection mApplicationConnection;

    /**
     * Sets the service ID to be used.
     */
    public void setServiceID(final String aId) {
        // A null ID is stored as "" so JNDI paths built as mServiceID + "/stc/EXTAPP" never begin
        // with "null".
        if (aId == null) {
            mServiceID = "";
        } else {
            mServiceID = aId;
        }
    }

    /**
     * Creates instance for specified class in its parameter.
     *
     * @param aClassName class name to create an instance for
     * @return java.lang.Object corresponding to the class instance
     * @exception EjbException if the class cannot be loaded or instantiated
     */
    protected Object createInstance(final String aClassName)
    throws EjbException {

        try {

            // The context class loader is used so OTD classes packaged with the deployed
            // application are found; newInstance needs a public no-argument constructor.
            final Class lClass = Thread.currentThread().getContextClassLoader().loadClass(aClassName);
            return lClass.newInstance();

        } catch (final ClassNotFoundException cnfe) {

            throw new EjbException(0, "OTD: " + aClassName +
                                      " class not found", cnfe);

        } catch (final InstantiationException ie) {

            throw new EjbException(0, "OTD: " + aClassName +
                                      " class not be instantiated", ie);

        } catch (final IllegalAccessException iae) {

            throw new EjbException(0, "OTD: " + aClassName +
                                      " class not be accessed", iae);

        } catch (final NoClassDefFoundError ncdfe) {

            // The Error is caught too, so a class with missing dependencies surfaces as an
            // EjbException like the other failures.
            throw new EjbException(0, "OTD: " + aClassName +
                                      " class' dependencies could not be loaded", ncdfe);

        }
    }

    /**
     * Gets the home interface class specified in field passed parameter.
     */
    protected Class getHomeInterfaceClass(final Object aOTDInstance,
                                          final String aHomeClassFieldName)
    throws EjbException {

        Class lReturn = null;

        String lHomeInterfaceClassName = null;
        try {

            // getField only finds public fields, inherited ones included; a missing field means
            // the OTD has no such interface, and null is returned.
            final Field lOTDField = aOTDInstance.getClass().getField(aHomeClassFieldName);

            // A field of any other type is reported as not found rather than read.
            if (!String.class.equals(lOTDField.getType())) {

                throw new EjbException(0, "OTD Field: " + aHomeClassFieldName +
                                          " not found in OTD class: " +
                                          aOTDInstance.getClass(), null);

            }

            lHomeInterfaceClassName = (String) lOTDField.get(aOTDInstance);

            // An empty or missing class name means there is no home interface
            if ((lHomeInterfaceClassName != null) &&
                (lHomeInterfaceClassName.length() > 0)) {

                // Loaded through the context class loader, like the OTD itself.
                lReturn = Thread.currentThread().getContextClassLoader().loadClass(lHomeInterfaceClassName);

            }

        } catch (final NoSuchFieldException nsfe) {
            // Just eat this exception,
            // If the field is not found is because there is no
            // home interface, we go on.

        } catch (final IllegalAccessException iae) {

            throw new EjbException(0, "Home interface: " +
                                      lHomeInterfaceClassName +
                                      " class not be accessed", iae);

        } catch (final ClassNotFoundException cnfe) {

            throw new EjbException(0, "Home interface: " +
                                      lHomeInterfaceClassName +
                                      " class not found", cnfe);

        } catch (final NoClassDefFoundError ncdfe) {

            throw new EjbException(0, "Home interface: " +
                                      lHomeInterfaceClassName +
                                      " class' dependencies could not be loaded", ncdfe);

        }

        // Null when the field is missing, null or empty.
        return lReturn;

    }

    /**
     * Invokes the setter for the home interface on the OTD instance.
     */
    protected void invokeHomeInterfaceSetter(final Object aOTDInstance,
                                             final Object aHomeInstance,
                                             final String aHomeSetterMethodName)
    throws EjbException {

        if (aOTDInstance == null) {

            throw new EjbException(0, "OTD Instance must be defined", null);

        }

        if (aHomeInstance == null) {

            throw new EjbException(0, "Home Interface Instance must be defined", null);

        }

        if ((aHomeSetterMethodName != null) &&
            (aHomeSetterMethodName.length() != 0)) {

            Method lSetter = null;
            try {

                // The setter must declare exactly one parameter of type Object; a setter with a
                // narrower parameter type does not match and causes an EjbException.
                lSetter = aOTDInstance.getClass().getMethod(aHomeSetterMethodName, Object.class);

            } catch (final NoSuchMethodException nsme) {

                throw new EjbException(0, "Home Setter Method: " +
                                          aHomeSetterMethodName + " on OTD: " +
                                          aOTDInstance + " not found", nsme);

            }
            try {

                lSetter.invoke(aOTDInstance, aHomeInstance);

            } catch (final InvocationTargetException ite) {

                // The wrapper is unwrapped so the EjbException's cause is what the setter itself
                // threw.
                throw new EjbException(0, "Home Setter Method: " +
                                          aHomeSetterMethodName +
                                          " threw an exception", ite.getCause());

            } catch (final IllegalAccessException iae) {

                throw new EjbException(0, "Home Setter Method: " +
                                          aHomeSetterMethodName +
                                          " method not be accessed", iae);

            }
        } else {

            throw new EjbException(0, "Home Setter Method on OTD must be defined", null);

        }
    }


    // Logs the error message, falling back to the stack trace when the exception has no message
    protected void handlingExceptionMessage(final String errMsg, final Exception ex) {

        // errMsg is joined to the message with no separator, so callers supply their own trailing
        // punctuation.
        final String tempMsg = ex.getMessage();
        if (null != tempMsg) {

            mLog.error(errMsg + tempMsg);

        } else {

            mLog.error(errMsg + ": exception message not available: the stack trace is: " + StringUtil.stack2string(ex));

        }
    }
}
