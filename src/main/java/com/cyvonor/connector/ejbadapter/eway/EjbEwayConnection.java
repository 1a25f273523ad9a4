/*
 * Connects an EJB application object to the connector framework's managed-connection lifecycle.
 * initialize rejects request info that is not a ConfigurationHelper, calls merge on it with a new
 * empty Properties and false, gives it to a new EjbApplicationImpl and calls initEjb.
 * getConnection repeats the merge and configuration on that same application object and returns a
 * new handle built from the callback. getEjbApp calls initEjb again before each lookup. Failures
 * in initialize, getEjbApp, cleanup and destroy are logged at debug, sent as a level 4 alert when
 * a monitor is set, and rethrown as the framework's ResourceException.
 */
package com.cyvonor.connector.ejbadapter.eway;

import com.cyvonor.connector.appconn.ejbapplication.EjbApplication;
import com.cyvonor.connector.ejbadapter.appconn.EjbApplicationConnection;
import com.cyvonor.connector.ejbadapter.appconn.EjbApplicationImpl;
import com.cyvonor.connector.framework.client.AssociateableHandle;
import com.cyvonor.connector.framework.eway.EwayConnection;
import com.cyvonor.connector.framework.eway.ManagedConnectionCallback;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.management.STCManagedSlave;
import com.cyvonor.connector.management.jca.system.mbeans.MonitorDataContainer;
import com.cyvonor.connector.management.util.Alerter;
import com.cyvonor.connector.management.util.ObjectReference;

import java.util.Properties;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * Implements the Connection part of the SPI.
 */
public class EjbEwayConnection implements EwayConnection, STCManagedSlave {
    /**
     * The logger name is the prefix followed by the runtime class name, so a subclass logs under
     * its own name.
     */
    private Logger mLogger = LogFactory.getLogger("STC.eWay.Ejb." + getClass().getName());
    private ManagedConnectionCallback mCallback;
    private Subject mSubject;
    private ConfigurationHelper mConfiguration;
    private ObjectReference mMonitor;
    /**
     * Created only in initialize and cleared only by destroy, so every method that uses it relies
     * on initialize having run first and destroy not yet.
     */
    private EjbApplication ejbapps = null;
    
    public void initialize(ManagedConnectionCallback aCallback,
                           Subject aSubject,
                           ConnectionRequestInfo aConfiguration,
                           MonitorDataContainer aMonitorDataContainer)
    throws ResourceException {
        // instanceof is false for null, so a null request info is rejected here as well.
        if (!(aConfiguration instanceof ConfigurationHelper)) {
            throw new com.cyvonor.connector.framework.jca.ResourceException("Invalid ConnectionRequestInfo, " 
                    + "expected an STCPropertiesInfo type.");
        }
        
        mSubject = aSubject;
        mConfiguration = (ConfigurationHelper) aConfiguration;
        mCallback = aCallback;
        
        // An empty configuration is only logged and initialization goes on.
        if(mConfiguration.isEmpty()){
            mLogger.debug("initialize:criProps zero length");
        }
  
          String temp;
          ejbapps = new EjbApplicationImpl();
          try {
              mConfiguration.merge(new Properties(), false);
          } catch (Exception e) {
              throw new com.cyvonor.connector.framework.jca.ResourceException("Could not merge properties with configuration", e);
          }

          try {
              ejbapps.setConfiguration(mConfiguration);
          } catch (Exception e) {
              throw new com.cyvonor.connector.framework.jca.ResourceException("Could not set configuration", e);
          }

          try {
              ejbapps.initEjb();
          } catch(Exception ex) {
              temp = "EjbEwayConnection: initialize: initEjb problem: " + ex.toString();
              mLogger.debug(temp);
              // Reads mMonitor only when it has been set; sendAlert itself tolerates a null monitor.
              sendAlert("External connection initialization problem; please refer to debug log for more details -"+(this.mMonitor != null ? this.mMonitor.getObjectName() : ""), 4);
              // The detailed exception text goes only to the debug log and the thrown exception;
              // the alert carries the generic message.
              throw new com.cyvonor.connector.framework.jca.ResourceException(temp, ex);
          } 

    }
    
    public AssociateableHandle getConnection(Subject subject,
            ConnectionRequestInfo cri) throws ResourceException {
        // The stored subject and configuration are replaced by this request's, so matchConnection
        // later compares against the most recent request. Unlike initialize, the cast below is
        // unchecked, so cri must be a ConfigurationHelper or a ClassCastException results.
        mSubject = subject;
        mConfiguration = (ConfigurationHelper) cri;
        try {
            mConfiguration.merge(new Properties(), false);
        } catch (Exception e) {
            throw new com.cyvonor.connector.framework.jca.ResourceException("Could not merge properties with configuration", e);
        }

        try {
            ejbapps.setConfiguration(mConfiguration);
        } catch (Exception e) {
            throw new com.cyvonor.connector.framework.jca.ResourceException("Could not set configuration", e);
        }

        // Each call makes a new handle that receives only the callback.
        return new EjbApplicationConnection(mCallback);
    }
    
    
    /**
     * cleanup keeps ejbapps so the connection can be reused; destroy is the step that also drops
     * it.
     */
    public void cleanup() throws ResourceException {
        String temp;
        try {
               ejbapps.cleanup();
        } catch(Exception ex){
            temp = "EjbEwayConnection: Failed to cleanup EjbEwayConnection: " + ex.getMessage();
            mLogger.debug(temp);
            sendAlert(temp+"-"+(this.mMonitor != null ? this.mMonitor.getObjectName() : ""), 4);
            throw new com.cyvonor.connector.framework.jca.ResourceException(temp, ex);
        }

    }
    
    public void destroy() throws ResourceException {
        String temp;
        try {
               ejbapps.cleanup();
               // The reference is cleared only after cleanup succeeds; if cleanup throws, ejbapps
               // stays set.
               ejbapps = null;
        } catch(Exception ex){
            temp = "EjbEwayConnection: Failed to destroy EjbEwayConnection: " + ex.getMessage();
            mLogger.debug(temp);
            sendAlert(temp+"-"+(this.mMonitor != null ? this.mMonitor.getObjectName() : ""), 4);
            throw new com.cyvonor.connector.framework.jca.ResourceException(temp, ex);
        }
    }
    
    /**
     * getLocalTransaction, getMetaData and getXAResource all return null, so no local transaction,
     * metadata or XA resource is provided.
     */
    public LocalTransaction getLocalTransaction() throws ResourceException {
        return null;
    }
   
    public ManagedConnectionMetaData getMetaData() throws ResourceException {
        return null;
    }
    
    public XAResource getXAResource() throws ResourceException {
        return null;
    }
   
    /**
     * Both parts must hold: equal configuration, and either the same subject reference, which
     * covers both being null, or equal subjects.
     */
    public boolean matchConnection(Subject subject , ConnectionRequestInfo cri) {
        return 	mConfiguration.equals(cri) &&
                (mSubject == subject ||
                mSubject != null && mSubject.equals(subject)); 
    }


    
    // returns EJB instance remote Object
    public Object getEjbApp(String appname) throws ResourceException {
          String temp;
          try {
              // initEjb runs on every lookup, before the application is fetched by name.
              ejbapps.initEjb();
              return ejbapps.getApplicationAsObj(appname);
          } catch(Exception ex) {
              temp = "EjbEwayConnection: getEjbApp cannot initialize ICAN EJB Object: " + ex.toString();
              mLogger.debug(temp);
              sendAlert("Cannot obtain connection to external; please refer to debug log for more details -"+(this.mMonitor != null ? this.mMonitor.getObjectName() : ""), 4);
              throw new com.cyvonor.connector.framework.jca.ResourceException(temp, ex);
          }
    }


    public void setMonitor(ObjectReference aValue) {
        mMonitor = aValue;
        // A monitor set before initialize is stored here but not forwarded, and initialize does
        // not forward it later.
        if(ejbapps != null){
            ejbapps.setMonitor(mMonitor);
        }else{
        String temp;
        temp = "EjbEwayConnection: setMBean: ejbapps not initialized";
              mLogger.debug(temp);
        }
    }

    public ObjectReference getMonitor() {
        return mMonitor;
    }

    public void sendAlert(String msg, int level) {
        if (mMonitor != null) {
            // Every alert uses the same fixed code and gets "-" plus the monitor object name
            // appended; the callers above already append that name, so it appears twice in their
            // alerts.
            Alerter.getInstance().sendAlert(mMonitor, "EJB-ERRORENCOUNTERED000001", null, msg+"-"+this.mMonitor.getObjectName(),level);
        } else {
            mLogger.debug(this.getClass().getName() + ":sendAlert: monitor is null.");
        }
    }
}
