/*
 * Configuration for the service tagged STC_CONFIG_MBEAN, holding the ear file name it belongs to.
 * Its object name is built on first request from that ear name and the tag, then cached in the
 * inherited mObjectName.
 */
package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

import com.cyvonor.codegen.framework.model.AbstractMBeanLoaderServiceConfig;
import com.cyvonor.codegen.framework.model.MBeanLoaderException;
import com.cyvonor.codegen.framework.model.ObjectNameGenerator;
import com.cyvonor.codegen.framework.model.XMLDocumentException;

import java.io.Serializable;

import org.w3c.dom.Element;

/** This class represents the configuration for the MBean monitor
 * loading service
 */
public class ConfigMBeanConfig extends AbstractMBeanLoaderServiceConfig implements Serializable {
    
    private static final String CONFIG_MBEAN = "STC_CONFIG_MBEAN";
    private String mEarFileName = null;

    /** constructor */
    public ConfigMBeanConfig() {
    }
    
    /**
     * The no-argument constructor leaves the ear name null, and the generator then receives null.
     */
    public ConfigMBeanConfig(String earName) {
        this.mEarFileName = earName;
    }
    
    /** get the tag name for the service configuration
     *
     * @return the service for this config
     */
    public String getName() {
        return CONFIG_MBEAN;
    }

    protected void additionalParse(Element xmlElement) throws XMLDocumentException {
        super.additionalParse(xmlElement);
    }
    
    public String getObjectNameStr() throws MBeanLoaderException {
        // Later calls return the cached string. Any failure from the generator is wrapped in
        // MBeanLoaderException and leaves the cache null, so the next call tries again.
        if (mObjectName == null) {
            try {
                mObjectName = ObjectNameGenerator.getInstance().getObjectName(mEarFileName, CONFIG_MBEAN);
            } catch (Exception exc) {
                throw new MBeanLoaderException("Fail to obtain ObjectName:",  exc);
            }
        }
        return mObjectName;        
    }

}
