package com.cyvonor.connector.ejbadapter;

/**
 * Constants containing name of configuration properties.
 *
 *
 */
public interface Configurations {
     /**
     * Name of the configuration section holding the parameters
     */
    public static final String PARAMETER_SECTION_NAME = "parameter-settings";
    
    /**
     * Property name for the name of the server to which to connect.
     */
    public static final String SERVER_NAME_PROPERTY = "ServerName";
    
    /**
     * Property name for the port number on the EJB server.
     */
    public static final String PORT_NUMBER_PROPERTY = "Port";
    
    /**
     * Property name for the JNDI name for the Home interface that should be looked up.
     */
    public static final String EJB_JNDI_NAME_PROPERTY = "EjbJndiName";
    
    /**
     * Property name for the local JNDI name for the Home interface that should be looked up.
     */
    public static final String EJB_LOCAL_JNDI_NAME_PROPERTY = "EjbLocalJndiName";
    
}
