package com.cyvonor.connector.appconn.ejbapplication;

import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.management.util.ObjectReference;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.InitialContext;

/**
*
* This interface defines the methods that need to be implemented by the
* EJB application maintenance objects.
*
*/

public interface EjbApplication {

    /**
    * Initializes the EJB application.
    */
    void initEjb() throws EjbApplicationException;

    /**
    * Is used to set the configuration to the MO
    */
    void setConfiguration(ConfigurationHelper configuration)
        throws Exception;

    /**
    * Is used to get the EJB Connection.
    */
    Object getApplicationAsObj(String homeName)
        throws EjbApplicationException;

    /*
    * Release resources as needed
    */
    void reset()
        throws EjbApplicationException;

    /**
     * Releases what the application object holds; unlike reset it declares no checked exception,
     * so a caller can invoke it while unwinding from another failure.
     */
    void cleanup();

    /**
     * Hands over the monitoring object reference; the interface places no rule on whether null is
     * accepted.
     */
    void setMonitor(ObjectReference mObj);

    /**
     * user based on whether there is security credentials in the configuration.
     * Use this when you're running in a J2EE container (i.e. in an AppServer).
     */
    EJBHome getHome(String homeName) throws EjbApplicationException;
    
    /**
     * user based on what's passed in for the InitialContext.
     * Use this when you're *not* running in a J2EE container.
     * For e.g. when running in a JVM by itself or in a Logical Host container.
     */
    EJBHome getHome(String homeName,  InitialContext ctx) throws EjbApplicationException;

    /**
     * user based on whether there is security credentials in the configuration.
     * Use this when you're running in a J2EE container (i.e. in an AppServer).
     */
    EJBLocalHome getLocalHome(String homeName) throws EjbApplicationException;

    /**
     * user based on what's passed in for the InitialContext.
     * Use this when you're *not* running in a J2EE container.
     * For e.g. when running in a JVM by itself or logical Host container.
     */
    EJBLocalHome getLocalHome(String homeName,  InitialContext ctx) throws EjbApplicationException;

    /**
     * user based on whether there is security credentials in the configuration.
     * Use this when you're running in a J2EE container (i.e. in an AppServer).
     */
    Object getRemote() throws EjbApplicationException;

    /**
     * user based on what's passed in for the InitialContext.
     * Use this when you're *not* running(i.e. not in an AppServer).
     * For e.g. when running in a JVM by itself or logical Host.
     */
    Object getRemote(InitialContext ctx) throws EjbApplicationException;
}
