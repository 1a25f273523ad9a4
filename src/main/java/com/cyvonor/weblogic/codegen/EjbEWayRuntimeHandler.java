/*
 * Deployed service that builds an EJB partner object (OTD) and puts the EJB home and local-home
 * stubs into it. initializeService must run first: it reads the external application name from the
 * JNDI environment and opens an EjbApplicationConnection through the matching connection factory.
 * createObject then calls createOutput, which creates the OTD, loads its home interface classes by
 * reflection, gets stubs through the connection and passes them to the OTD's setters. The result
 * is cached in a field. terminateService drops the cached object and closes the connection, so a
 * later initializeService opens a new one.
 */
package com.cyvonor.weblogic.codegen;

import com.cyvonor.codegen.framework.runtime.CMRequest;
import com.cyvonor.codegen.framework.runtime.DeployedServicePartners;
import com.cyvonor.codegen.framework.runtime.ServiceInitializationException;
import com.cyvonor.codegen.framework.runtime.ServiceTerminationException;
import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.ejbapplication.EjbApplication;
import com.cyvonor.connector.appconn.ejbapplication.ExceptionUtil;
import com.cyvonor.connector.ejbadapter.appconn.EjbApplicationConnection;
import com.cyvonor.connector.framework.client.appconn.STCApplicationConnectionFactory;

import java.io.InputStream;

import javax.naming.InitialContext;

public class EjbEWayRuntimeHandler extends AbstractEWayRuntimeHandler {

    protected final static String REQUEST_FACTORY  = "com.cyvonor.codegen.frameworkImpl.runtime.CMRequestFactoryImpl";
    private static final String REQUEST_HANDLER_HELPER = "com.cyvonor.codegen.frameworkImpl.runtime.CMRequestHandlerHelper";
    private static final String DEPLOYEDSERVICE_PARTNERS = "com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners";

    /**
     * Holds the OTD from the first createObject call that succeeds; terminateService clears it.
     */
    private Object application = null;

    /**
     * External application name, read from the JNDI environment the first time initializeService
     * runs and reused afterwards; it prefixes the connection factory name.
     */
    private String name;

    /*
     *    BPEL requests are not supported; the request's operation is
     *  fetched and only a warning is logged.
     */
    public void handleRequest(final CMRequest request) {

        // The returned operation is not used.
        request.getCMOperation();

        mLog.warn("BPEL operation not supported in EjbEWayRuntimeHandler!");
    }

    /**
     * Creates EJB partner.
     *
     * @param aOTDClassName the OTD class name corresponding to the
     *        EJB partner to be created
     * @return java.Object the created EJB partner, having the
     *         home and/or the local home interfaces set
     *
     * @exception throws EjbException
     */
    public Object createOutput(final String aOTDClassName)
    throws EjbException {

        Object lHomeInterfaceStub = null;
        Object lLocalHomeInterfaceStub = null;

        final Object lOTDInstance = this.createInstance(aOTDClassName);

        if (lOTDInstance != null) {

            Class lHomeClass = null;
            Class lLocalHomeClass = null;

            // Get the Home Class and Local Home Class from the OTD class
            try {

                // Each lookup reads a public String field on the OTD; a missing field or an empty
                // value gives null, meaning that kind of home is absent.
                lHomeClass = this.getHomeInterfaceClass(lOTDInstance,
                                                        "HomeInterfaceFullClassName");
                lLocalHomeClass = this.getHomeInterfaceClass(lOTDInstance,
                                                             "LocalHomeInterfaceFullClassName");

            } catch (final EjbException wle) {

                // Logs a message built from the failure and the OTD class name, then rethrows the
                // same exception.
                final String msg =
                    ExceptionUtil.handleForNameJavaLangException(wle,
                                                                 "EjbEWayRuntimeHandler: createOutput: ",
                                                                 aOTDClassName
                );

                mLog.error(msg);

                throw wle;
            }

            if (lHomeClass != null) {

                try {

                    // A new EjbApplication is created from the connection for each lookup. A
                    // failed lookup is only logged and leaves the stub null, so the local home can
                    // still succeed.
                    lHomeInterfaceStub = ((EjbApplication) mApplicationConnection.createApplication(null)).
                        getHome(lHomeClass.getName());

                } catch (final Exception e) {

                    mLog.warn("The home interface class: " +
                              lHomeClass.getName() +
                              " is found but there is no home interface", e);

                }
            }

            if (lLocalHomeClass != null) {

                try {

                    lLocalHomeInterfaceStub = ((EjbApplication) mApplicationConnection.createApplication(null)).
                        getLocalHome(lLocalHomeClass.getName());

                } catch (final Exception e) {

                    mLog.warn("The home interface class: " +
                              lLocalHomeClass.getName() +
                              " is found but there is no local home interface", e);

                }
            }

            // At least one stub is required; this fails when there is no home class at all or when
            // every lookup failed.
            if ((lHomeInterfaceStub == null) &&
                (lLocalHomeInterfaceStub == null)) {

                throw new EjbException(0, "Could not find either the home nor the local-home interface", null);

            }

            // Each setter must be a public method on the OTD class taking a single Object
            // parameter.
            if (lHomeInterfaceStub != null) {

                // There is a home interface to be passed on, lets invoke the setter...
                this.invokeHomeInterfaceSetter(lOTDInstance, lHomeInterfaceStub, "setHomeInterface");

            }

            if (lLocalHomeInterfaceStub != null) {

                // There is a local home interface to be passed on, lets invoke the setter...
                this.invokeHomeInterfaceSetter(lOTDInstance, lLocalHomeInterfaceStub, "setLocalHomeInterface");

            }
        }

        return lOTDInstance;
    }

    public Object recreateObject(final String messageType, final InputStream is) {
        return null;
    }

    /**
     * Needs the connection set by initializeService. Only a call that finds no cached object
     * creates it and returns it; once an object is cached, msg stays null and null is returned.
     */
    public Object createObject(final String messageType) {

        Object msg = null;
        try {

            if (null == mApplicationConnection) {

                final String errMsg = "EjbEWayRuntimeHandler: no application connection in createObject() for " + name;
                mLog.error(errMsg);

                throw new RuntimeException(errMsg);

            } else {

                if (null == application) {

                    application = createOutput(messageType);
                    if (mLog.isDebugEnabled()) {

                        mLog.debug("EjbEWayRuntimeHandler: creating application for (" + name + ")");

                    }
                    msg = application;

                }
            }
        } catch (final Exception ex) {

            // Every failure lands here, including the missing-connection RuntimeException above;
            // an alert is sent only when a connection exists.
            String errMsg = "Error in obtaining output: ";

            if (null != mApplicationConnection) {

                mApplicationConnection.sendAlert((errMsg + "; please set logging level to DEBUG and refer to the debug log for more details."), 1);
            }

            // The failure is rethrown as a RuntimeException only when the exception has a message;
            // otherwise the method returns null.
            if (null != ex.getMessage()) {

                errMsg = errMsg + ex.getMessage();

                mLog.error(errMsg);

                throw new RuntimeException(errMsg);

            }
        }

        return msg;
    }

    public void terminateService() throws ServiceTerminationException {

        if ((null == mApplicationConnection) && (mLog.isDebugEnabled())) {

            mLog.debug("EjbEWayRuntimeHandler: service already terminated for " + name);

        }

        application = null;
        try {

            if (null != mApplicationConnection) {

                // The field is cleared before close, so it stays null even if close throws, and a
                // later initializeService opens a new connection; errors from close are only
                // logged.
                final ApplicationConnection toClose = mApplicationConnection;
                mApplicationConnection = null;
                toClose.close();

            }

        } catch (final Exception ex) {

            mLog.error("EjbEWayRuntimeHandler: " +
                       "Exception when terminating service for " + name);

            mLog.error(ex.getMessage(), ex);

        }
    }

    public void initializeService() throws ServiceInitializationException {

        try {

            // The name is resolved only once and is kept even after termination.
            if (name == null) {

                final InitialContext ic = new InitialContext();
                final DeployedServicePartners helper =
                    DeployedServicePartners.load(Thread.currentThread().getContextClassLoader(),
                                                 DEPLOYEDSERVICE_PARTNERS, ic);

                // For service ID svc1 this reads the environment entry svc1/stc/EXTAPP.
                name = helper.getJndiEnvValue(mServiceID + "/stc/EXTAPP");
                ic.close();

            }

        } catch (final Exception e) {

            final String msg = "EjbEWayRuntimeHandler: could not create " +
                               "connection handler: " + e.getMessage();

            mLog.error(msg);

            throw new RuntimeException(msg, e);

        }

        // With a live connection this call opens nothing new.
        if (mApplicationConnection != null) {

            if (mLog.isDebugEnabled()) {

                mLog.debug("EjbEWayRuntimeHandler: " +
                           "service already initialized for " + name);

            }
        } else {

            try {

                final InitialContext ctx = new InitialContext();
                // With service ID svc1 and name ejbApp, the lookup below uses
                // java:comp/env/svc1/ejbAppConnectionFactory.
                final String mcfName = name + CONNECTION_FACTORY_SUFFIX;

                final STCApplicationConnectionFactory EjbAppConnFact =
                    (STCApplicationConnectionFactory) ctx.lookup("java:comp/env/" +
                                                                 mServiceID +
                                                                 "/" +
                                                                 mcfName);

                if (mLog.isDebugEnabled()) {

                    mLog.debug("obtained factory for = " + mcfName);

                }

                mApplicationConnection = (EjbApplicationConnection) EjbAppConnFact.getConnection();

                ctx.close();

            } catch (final Exception ex) {

                mLog.error(ex.getMessage(), ex);

                // Only the message is kept; the cause is logged above but not attached.
                throw new ServiceInitializationException(ex.getMessage());
            }
        }
    }
}
