/*
 * Start-up service loader that owns a ConfigMBeanConfig and creates the ConfigurationMonitor
 * MBean. Both constructors build the config at once, taking the ear name either from the runtime
 * property "earname" or from the caller, and link the config back to this loader through
 * setService. execute and getConfig build a new config only when mConfig is null. createMbean
 * casts mConfig to ConfigMBeanConfig, so mConfig must hold that type.
 */
package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

import com.cyvonor.codegen.framework.model.AbstractMBeanLoader;
import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.model.StartUpServiceConfig;
import com.cyvonor.codegen.framework.runtime.RuntimeProperties;

import java.io.Serializable;
import java.util.Properties;

/** This class represents the MBean service loader for the
 * configuration monitor service
 */
public class ConfigMBeanLoader extends AbstractMBeanLoader implements Serializable {
    public static final String StartupServiceNamePrefix = "ConfigMonitor"; 
    private String mName = null;
    private String mEarFileName = null;
    
    /** constructor */
    public ConfigMBeanLoader() throws Exception {
        Properties aProps = RuntimeProperties.getRuntimeProperties();
        this.mEarFileName = aProps.getProperty("earname");
        this.mConfig = new ConfigMBeanConfig(mEarFileName);
        this.mConfig.setService(this);
    }
    
    public ConfigMBeanLoader(String earFileName) throws Exception {
        this.mEarFileName = earFileName;
        this.mConfig = new ConfigMBeanConfig(mEarFileName);
        this.mConfig.setService(this);
    }    
    
    public void execute() throws StartServiceException {
        // The parent's execute runs first. The null check after it builds a config only if none
        // exists by then, and setConfig then passes on whichever config is current.
        super.execute();
        if(this.mConfig == null) {
            if(this.mEarFileName == null) {
                Properties aProps = RuntimeProperties.getRuntimeProperties();
                this.mEarFileName = aProps.getProperty("earname");
            }
            this.mConfig = new ConfigMBeanConfig(this.mEarFileName);
            this.mConfig.setService(this);
        }
        setConfig(this.mConfig);
    }
    
    /**
     * A config built in a constructor keeps the ear name it was given. This value only takes
     * effect when execute or getConfig builds a new config while mConfig is null.
     */
    public void setEARFileName(String earFileName) {
        this.mEarFileName = earFileName;
    }
    
    /** this method creates the necessary configuration object
     * for this startup service
     *
     * @return the configuration for this loader
     */
    public StartUpServiceConfig getConfig() {
        if (this.mConfig == null) {
            this.mConfig = new ConfigMBeanConfig(this.mEarFileName);
            this.mConfig.setService(this);
        }
        return mConfig;
    }

    public Object createMbean() throws StartServiceException {
        ((ConfigMBeanConfig)mConfig).getObjectName();
        ConfigurationMBean mBean = null;
        // A StartServiceException is rethrown as it is, and any other exception from the monitor's
        // constructor is wrapped in one.
        try {
            mBean = new ConfigurationMonitor();
        } catch(Exception ex) {
            if(!(ex instanceof StartServiceException)) {
                throw new StartServiceException("Exception occurred in createMbean()", ex);
            }
            throw (StartServiceException)ex;
        }
        return mBean;
    }
    
        /** method to get name of the service
     * @return the name of the service
     */
    public String getName() {
        // The default is applied lazily, so after setName(null) the next call returns
        // "ConfigMbeanLoader" again.
        if (mName == null) {
            mName = "ConfigMbeanLoader" ;
        }
        return this.mName;
    }

    public void setName(String name) {
        mName = name;       
    }    
}
