/*
 * Describes a kind of external connection through string part-of properties: release version,
 * activation spec class, MCF class, listener name, inbound flag and configuration template text.
 * The inbound flag is stored as the text "true" or "false". The template is kept as a String and
 * converted to and from bytes using the platform default charset.
 */
package com.cyvonor.model.common.externalsystem.impl;

import com.cyvonor.model.common.externalsystem.ExternalType;
import com.cyvonor.repository.RepositoryException;

public class ExternalTypeImpl extends ExternalObjectImpl
                              implements ExternalType{
    static final String RCS_ID = "$Id: ExternalTypeImpl.java,v 1.2 2003/07/26 05:46:41 devuser Exp $";
    public static final String RELEASE_VERSION = "releaseVersion";
    public static final String ACTIVATION_CLASS_NAME = "ActivationClassName";
    public static final String MCF_CLASS_NAME = "MCFClassName";
    public static final String LISTENER_NAME = "ListenerName";
    public static final String IS_INBOUND = "isInbound";
    public static final String CONNECTION_PROPERTIES
            = "ConnectionProperties";
    public static final String CONFIGURATION_TEMPLATE
            = "configurationTemplate";
    
    public ExternalTypeImpl() throws RepositoryException {}
    
    public ExternalTypeImpl(String name) throws RepositoryException {
        // The same string is passed twice, and ExternalSystemManagerImpl.addExternalType checks
        // duplicates by getName().
        super(name,name);
    }
    
    public String getReleaseVersion() throws RepositoryException {
        return (String)getPartOfProperty(RELEASE_VERSION);
    }
    
    public String getListenerName() throws RepositoryException {
        return (String)getPartOfProperty(LISTENER_NAME);
    }
    
    public String getMCFClassName() throws RepositoryException {
        return (String)getPartOfProperty(MCF_CLASS_NAME);
    }
    
    public String getActivationSpecClassName() throws RepositoryException {
        return (String)getPartOfProperty(ACTIVATION_CLASS_NAME);
    }
    
    /**
     * Package-private, so only classes in this package can set the release version.
     */
    void setReleaseVersion(String value) throws RepositoryException {
        setPartOfProperty(RELEASE_VERSION,value);
    }
    
    public void setActivationSpecClassName(String value) throws RepositoryException {
        setPartOfProperty(ACTIVATION_CLASS_NAME,value);
    }
    
    public void setMCFClassName(final String value) throws RepositoryException {
        setPartOfProperty(MCF_CLASS_NAME,value);
    }
    
    public void setListenerName(final String value) throws RepositoryException {
        setPartOfProperty(LISTENER_NAME,value);
    }
    
    /**
     * Returns null only when the property was never set; after setConfigurationTemplate(null) the
     * stored "" comes back as an empty array, not null.
     */
    public byte[] getConfigurationTemplate() throws RepositoryException {
        String temp = (String)getPartOfProperty(CONFIGURATION_TEMPLATE);
        if (temp != null) return temp.getBytes();
        else return null;
    }
    
    public void setConfigurationTemplate(final byte[] value) 
                throws RepositoryException {
        if (value==null) {
            // A null template is stored as the empty string.
            setPartOfProperty(CONFIGURATION_TEMPLATE,"");
        } else {
            // Decoded with the platform default charset, so bytes in another encoding may not
            // round-trip.
            setPartOfProperty(CONFIGURATION_TEMPLATE,new String(value));
        }
    }
    
    public boolean isInbound() throws RepositoryException {
        // Boolean.valueOf gives true only for "true" ignoring case; an unset property (null) reads
        // as false.
        return (Boolean.valueOf((String)getPartOfProperty(IS_INBOUND))).booleanValue();
    }
    
    public void setIsInbound(boolean value) throws RepositoryException {
        // Stores the text "true" or "false", which isInbound parses back.
        setPartOfProperty(IS_INBOUND,String.valueOf(value));
    }
}
