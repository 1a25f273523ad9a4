package com.cyvonor.codegen.framework.model;

import com.cyvonor.codegen.framework.runtime.MbeanLoaderRegistry;
import org.apache.log4j.Logger;

import java.io.Serializable;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Startup service that creates an MBean and registers it under the ObjectName from its config;
 * mConfig must be an AbstractMBeanLoaderServiceConfig.
 */
public abstract class AbstractMBeanLoader extends AbstractStartupService
        implements MBeanLoader, Serializable {

    public static final String PROPERTY_ObjectName = "ObjectName";

    private static Logger logger = null;
    private static boolean  isDebugEnabled = false;
    static
    {
        logger = Logger.getLogger ( AbstractMBeanLoader.class.getName () );
        isDebugEnabled = logger.isDebugEnabled ();
    }

    /**
     * The service type for the MBean Loader.
     */
    public static final String StartupServiceType = "MBeanLoader";

    /***
     * Keep track of MBeanServer Instance used
     */
    protected MBeanServer mMbeanServer = null;

    /**
     * Create an MBeanLoader.
     *
     */
    public AbstractMBeanLoader ()
            throws StartServiceException {
        super ();
    }

    /**
     * Factory method that will create an MBean and return it.
     *
     * @return the MBean that has been created.
     */
    public abstract Object createMbean ()
            throws StartServiceException;

    /**
     * Does nothing if the name is already registered, so running it again neither duplicates the
     * MBean nor calls createMbean.
     */
    public void execute ()
            throws StartServiceException {
        Object mbean = null;
        ObjectName mbeanObjName = getObjectName ();

        mMbeanServer = findMBeanServer ();
        if ( !mMbeanServer.isRegistered ( mbeanObjName )) {
            // Load up the Mbean
            try {
                // Creation and registration failures both become an MBeanLoaderException that
                // names the MBean.
                mbean = createMbean ();
                mMbeanServer.registerMBean ( mbean, mbeanObjName );
            }
            catch ( Exception e ) {
                throw new MBeanLoaderException ( "Can not load Mbean, name:" +
                                                 mbeanObjName, e );
            }
            // Register for clean up later
            MbeanLoaderRegistry.getInstance ().registerMbeanName ( getName (), mbeanObjName, mbean );
            // Reached only after a successful registration, so mbean is not null here.
            if ( isDebugEnabled ) {
                logger.debug ( "mBean: " + mbean.getClass ().getName () +
                               " is loaded with name:" + mbeanObjName );
            }
        }
    }

    /**
     * Uses the server cached by execute; stop before execute leaves mMbeanServer null. The
     * registry entry is not removed here.
     */
    public void stop ()
            throws StartServiceException {
        if ( isDebugEnabled ) {
            logger.debug ( "Stop service is called ..." );
        }
        ObjectName objName = getObjectName ();
        if ( mMbeanServer.isRegistered ( objName )) {
            try {
                mMbeanServer.unregisterMBean ( objName );
                if ( isDebugEnabled ) {
                    logger.debug ( "MBean :" + objName + " is unregistered ..." );
                }
            }
            catch ( Exception e ) {
                throw new StartServiceException ( "Can not unload Mbean: " +
                                                  objName, e );
            }
        }

    }

    /**
     * Get the ObjectName from the MBeanServiceConfig.
     *
     * @return the ObjectName for the MBean to be created.
     */
    public ObjectName getObjectName ()
            throws MBeanLoaderException {

        return ( ( AbstractMBeanLoaderServiceConfig ) mConfig ).getObjectName ();
    }

    /**
     * Looks up the server once and caches it for later calls.
     */
    public MBeanServer findMBeanServer ()
            throws MBeanLoaderException {
        if ( mMbeanServer == null ) {
            mMbeanServer = MbeanLoaderRegistry.getInstance ().findMBeanServer ();
        }
        return mMbeanServer;
    }

    /**
     * Return the type of the StartupService. The type is used to distinguish
     * different startup services from each other.
     *
     * @return the type of the startup service. For a startup service that is used
     * to load MBeans, the type will be <code>StartupServiceType</code>.
     */
    public String getType () {
        return StartupServiceType;
    }

    /**
     * Only "ObjectName" is known; any other name gives null and a null name throws
     * NullPointerException.
     */
    public Object getProperty ( String propertyName )
            throws StartServiceException {
        if ( propertyName.equals ( PROPERTY_ObjectName )) {
            return getObjectName ();
        }
        else {
            return null;
        }
    }

    /**
     * The property must be a String; other names are ignored.
     */
    public void setProperty ( String propertyName, Object property )
            throws StartServiceException {
        if ( propertyName.equals ( PROPERTY_ObjectName )) {
            ( ( AbstractMBeanLoaderServiceConfig ) mConfig ).setObjectName ( (String) property );
        }

    }
}
