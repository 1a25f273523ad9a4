/*
 * Models the saved configuration of an external system as a repository object. It holds the
 * configuration data text and the module name as part-of properties, plus references to a
 * ConfigurationTemplate and an ExternalType. The template-taking constructor derives the string it
 * passes to the base class from the template's name.
 * ExternalSystemManagerImpl.createExternalSystemConfiguration builds one with this constructor and
 * then sets the external type, so a configuration made there always carries both. The
 * configuration-id and template-content accessors are present only to throw RepositoryException.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.externalsystem.ExternalSystemConfiguration;
import com.cyvonor.model.common.externalsystem.ExternalType;
import com.cyvonor.repository.RepositoryException;

import java.util.ResourceBundle;

public class ExternalSystemConfigurationImpl extends ExternalObjectImpl
                               implements ExternalSystemConfiguration {
    static final String RCS_ID = "$Id: ExternalSystemConfigurationImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";
    /**
     * Loaded once per instance when the object is constructed, and used only to build the
     * exception messages of the four accessors that always throw.
     */
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle");
    public static final String EXTERNAL_TYPE 
            = "externalType";
    protected static final String CONFIGURATION_DATA 
            = "configurationData";
    protected static final String CONFIGURATION_TEMPLATE 
            = "configurationTemplate";
    protected static final String MODULE_NAME 
            = "moduleName";
    public static final String CONFIG_ID = "configID";
    
    /**
     * Leaves every property unset: no module name, template or external type is stored.
     */
    public ExternalSystemConfigurationImpl()  throws RepositoryException {}
    
    public ExternalSystemConfigurationImpl(
                    ConfigurationTemplate template,
                    String moduleName)
              throws RepositoryException {
        // A template named "Foo" gives the string "Config_Foo"; a null template gives the empty
        // string.
        super( template == null?"":"Config_"+template.getName());
        // With a null template no reference is stored, and nothing else in this class sets
        // CONFIGURATION_TEMPLATE.
        if (template != null) {
            setReferenceProperty(CONFIGURATION_TEMPLATE,template);
        }
        // The module name is stored whether or not a template was given.
        setModuleName(moduleName);
    }
    
    public void setModuleName(final String value)
               throws RepositoryException {
        setPartOfProperty(MODULE_NAME,value);
    }

    public String getConfigurationData()
                  throws RepositoryException {
        // The cast matches setConfigurationData, the only method here that writes
        // CONFIGURATION_DATA.
        return (String)getPartOfProperty(CONFIGURATION_DATA);
    }
    
    public void setConfigurationData(final String configData)
                throws RepositoryException {
        setPartOfProperty(CONFIGURATION_DATA,configData);
    }
    
    public ConfigurationTemplate getConfigurationTemplate()
                                 throws RepositoryException {
        // This class has no setter for the template, so only the two-argument constructor can
        // supply it.
        return (ConfigurationTemplate)getReferenceProperty(CONFIGURATION_TEMPLATE);
    }
    
    public void setExternalType(final ExternalType value) 
                throws RepositoryException {
        // The manager calls this right after construction, once it has found the named type.
        setReferenceProperty(EXTERNAL_TYPE,value);
    }
    
    public ExternalType getExternalType() throws RepositoryException {
        return (ExternalType)getReferenceProperty(EXTERNAL_TYPE);
    }
    
    /**
     * Always throws; the message is the bundle string STR_51_ONLY_ONE, the method name, then
     * STR_51_ONLY_TWO.
     */
    public String getConfigurationId() throws RepositoryException {
        throw new RepositoryException(rb.getString("STR_51_ONLY_ONE")+
                                      " getConfigurationId() " + 
                                      rb.getString("STR_51_ONLY_TWO"));
    }
    
    /**
     * Always throws, with the same message pattern as getConfigurationId.
     */
    public void setConfigurationId(final String id) throws RepositoryException {
        throw new RepositoryException(rb.getString("STR_51_ONLY_ONE")+
                                      " setConfigurationId(id) " + 
                                      rb.getString("STR_51_ONLY_TWO"));
    }
    
    /**
     * Always throws; callers get no template text from this class.
     */
    public String getConfigurationTemplateContent() throws RepositoryException {
        throw new RepositoryException(rb.getString("STR_51_ONLY_ONE")+
                                      " getConfigurationTemplateContent() " + 
                                      rb.getString("STR_51_ONLY_TWO"));
    }
    
    /**
     * Always throws, whatever content is passed.
     */
    public void 
    setConfigurationTemplateContent(final String content) throws RepositoryException {
        throw new RepositoryException(rb.getString("STR_51_ONLY_ONE")+
                                      " setConfigurationTemplateContent(id) " + 
                                      rb.getString("STR_51_ONLY_TWO"));
    }
}
