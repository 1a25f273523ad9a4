/*
 * Loader for one collaboration's monitoring MBean, built around a CollabMBeanConfig that the
 * constructor creates and installs. The startup factory fills in the deployment, name and
 * per-collaboration fields. The config's XML parse can also push the name back into this loader.
 * createMbean turns those config fields into a CollabMonitor, and execute runs the inherited
 * startup before telling the registered MBean that one more collaboration instance exists. The
 * config must have its deployment and deployable set before createMbean, since the object name
 * string is derived lazily from them.
 */
package com.cyvonor.codegen.mbeans;

import com.cyvonor.codegen.framework.model.AbstractMBeanLoader;
import com.cyvonor.codegen.framework.model.AbstractMBeanLoaderServiceConfig;
import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.deployment.repository.ProjectDeployment;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class CollabMBeanLoader extends AbstractMBeanLoader implements Serializable {
    /**
     * Combined with "_" and the converted collaboration name by the startup factory to form this
     * loader's service name, e.g. "CollabMonitor_" plus the name.
     */
    public static final String StartupServiceNamePrefix = "CollabMonitor";

    private static Logger logger = null;
    private static boolean isDebugEnabled = false;
    /**
     * Service name of this loader; set by the factory and again by
     * CollabMBeanConfig.additionalParse, which casts its service to this class.
     */
    private String mName = null;

    static {
        logger = Logger.getLogger(CollabMBeanLoader.class.getName());
        isDebugEnabled = logger.isDebugEnabled();
    }

    public static final String DEFAULT_DOMAIN = "SeeBeyond";

    /**
     * Creates a new default monitor
     */
    public CollabMBeanLoader() throws StartServiceException {
        // The config is the holder for every value createMbean later reads, so it must exist
        // before any setter or setProjectDeployment call reaches it.
        CollabMBeanConfig config = new CollabMBeanConfig();
        setConfig(config);
    }

    /**
     * Runs the inherited startup and then registers one more collaboration
     * instance with the monitor MBean, if an MBean server is available.
     */
    public void execute() throws StartServiceException {
        // The object name is read before the server check, but the addCollabInstance operation is
        // only invoked when a server is found; with none, execute finishes after the inherited
        // startup alone.
        super.execute();
        MBeanServer mbeanServer = findMBeanServer();
        ObjectName mbeanName = ((AbstractMBeanLoaderServiceConfig) mConfig).getObjectName();
        if (mbeanServer != null) {
            try {
                // Null parameter and signature arrays call the no-argument addCollabInstance
                // operation declared in CollabMonitorMBean; any JMX failure is wrapped in
                // StartServiceException.
                mbeanServer.invoke(mbeanName, "addCollabInstance", null, null);
            } catch (Exception e) {
                throw new StartServiceException("Exception in execute:", e);
            }
        }
    }

    public Object createMbean() throws StartServiceException {

        ObjectName objectName = ((CollabMBeanConfig) mConfig).getObjectName();
        CollabMonitor mBean = null;
        try {
            String collabName = ((CollabMBeanConfig) mConfig).getCollabName();
            String projName = ((CollabMBeanConfig) mConfig).getProjectName();
            String deploymentName = ((CollabMBeanConfig) mConfig).getDeploymentName();
            String isName = ((CollabMBeanConfig) mConfig).getIsName();
            String lhName = ((CollabMBeanConfig) mConfig).getLhName();
            String jmsSource = ((CollabMBeanConfig) mConfig).getJmsSource();
            String environment = ((CollabMBeanConfig) mConfig).getEnvironment();
            String connectorType = ((CollabMBeanConfig) mConfig).getConnectorType();
            String moduleName = ((CollabMBeanConfig) mConfig).getModuleName();
            String applicationName = ((CollabMBeanConfig) mConfig).getApplicationName();
            String unConvertedProjName = ((CollabMBeanConfig) mConfig).getUnConvertedProjName();
            String unConvertedCollabName = ((CollabMBeanConfig) mConfig).getUnConvertedCollabName();
            // getObjectNameStr computes the name once from the deployment's parent project, the
            // codegen framework and the deployable, then caches it; a failure there surfaces as an
            // MBeanLoaderException and is wrapped below.
            String mBeanNormName = ((CollabMBeanConfig) mConfig).getObjectNameStr();
            String collabType = ((CollabMBeanConfig) mConfig).getCollaborationType();
            String projectFullPath = ((CollabMBeanConfig) mConfig).getProjectFullPath();
            Vector inboundObjectNames = ((CollabMBeanConfig) mConfig).getInboundObjectNames();
            mBean = new CollabMonitor(collabName, projName, deploymentName, isName, lhName, jmsSource, environment,
                    connectorType, moduleName, applicationName, unConvertedProjName, unConvertedCollabName,
                    mBeanNormName, collabType, inboundObjectNames, projectFullPath);

            if (isDebugEnabled)
                logger.debug("CollabMonitor is created");
            return mBean;
        } catch (Exception e) {
            // StartServiceException is passed on unchanged so callers see the original type; any
            // other exception is wrapped with this method's message.
            if (!(e instanceof StartServiceException)) {
                throw new StartServiceException("Exception occurred in createMbean()", e);
            } else {
                throw (StartServiceException) e;
            }
        }
    }

    /**
     * Getter for property name.
     * 
     * @return Value of property name.
     */
    public java.lang.String getName() {
        return mName;
    }

    /**
     * Setter for property name.
     * 
     * @param name
     *            New value of property name.
     */
    public void setName(java.lang.String name) {
        mName = name;
    }

    /**
     * Setter for the mProjectDeployment.
     * 
     * @param deployment
     */
    public void setProjectDeployment(ProjectDeployment deployment) throws StartServiceException {
        // The parent's setProjectDeployment runs first. The project and deployment names are then
        // copied from the deployment into the config. The factory overwrites the project name with
        // its converted form afterwards, so calling this method after that setter would restore
        // the raw name.
        super.setProjectDeployment(deployment);
        try {
            ((CollabMBeanConfig) mConfig).setProjectName(deployment.getParentProject().getName());
            ((CollabMBeanConfig) mConfig).setDeploymentName(deployment.getName());
        } catch (Exception e) {
            throw new StartServiceException("RepositoyException occurred:", e);
        }
    }

} // end of CollabMBeanLoader
