package com.cyvonor.model.common.impl;

import com.cyvonor.configuration.Configuration;
import com.cyvonor.configuration.factory.DefaultConfigurationFactory;
import com.cyvonor.configuration.io.XMLInstanceWriter;
import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.EnvironmentConfiguration;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.io.ByteArrayOutputStream;
import java.util.ResourceBundle;

/**
 * 
 * Saved reference to the configuration template on creation of this environment.
 * Allows configuration instance data to be stored as an xml string.
 */
public class EnvironmentConfigurationImpl
  extends EnvironmentMarshalableImpl
  implements EnvironmentConfiguration {
    
  static String RCS_ID = "$Id: EnvironmentConfigurationImpl.java,v 1.6 2007/10/29 18:15:38 devuser Exp $";
  ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
  
  private static final String CONFIGURATION_DATA = "EnvironmentConfigurationData";
  private static final String CONFIGURATION_TEMPLATE = "ConfigurationTemplate";
  private static final String LDAP_SECTION = "LDAP Configuration";
  private static final String TEMPLATES = "templates";
  private static final String HOST = "Host";
  private static final String PORT_NUMBER = "LDAPPort";
  private static final String SSL_PORT_NUMBER = "LDAPSSLPort";
  private static final String LOGIN_DN = "LoginDN";
  private static final String PASSWORD = "Password";
  public static final String LDAP_VERSION = "LDAPVersion";
  

  /**
   * Simple empty contstructor to support marshalling.
   */
  public EnvironmentConfigurationImpl( ) throws RepositoryException {
  }
  
  /**
   * Convention setName("Config_"+template.getName())
   */
  public EnvironmentConfigurationImpl(ConfigurationTemplate template) throws RepositoryException {
    // The name is "Config_" plus the template name, for example template "Ldap" gives
    // "Config_Ldap". A null template gives an empty name and no template reference. The parent
    // passed up is always null.
    super(null,template==null ? "" : "Config_"+template.getName() );
    if (template != null)
      setReferenceProperty(CONFIGURATION_TEMPLATE, template);
  }
  
  /**
   * Convention setName("Config_"+template.getName())
   */
  public EnvironmentConfigurationImpl(Persistable persistable, ConfigurationTemplate template) throws RepositoryException {
    super(persistable,template==null ? "" : "Config_"+template.getName() );
    if (template != null)
      setReferenceProperty(CONFIGURATION_TEMPLATE, template);
  }
  
  /**
   * Getter for the configuration instance data.
   * @return String returns a configuration instance in xml format
   */
  public String getConfigurationData() throws RepositoryException {
    String st = (String) getPartOfProperty( CONFIGURATION_DATA );

    
    if( st == null ) {
      return null;
    }

    return st;	
  }


  public void setConfigurationData( String value ) throws RepositoryException {
	  
    // A null value is ignored and the stored data is kept, so this setter cannot clear the data.
    if( value == null ) {  
      return;  
    }
 
     setPartOfProperty( CONFIGURATION_DATA, value );
   
  }
  
 
  
   
  public ConfigurationTemplate getConfigurationTemplate() throws RepositoryException {
    return (ConfigurationTemplate)getReferenceProperty(CONFIGURATION_TEMPLATE);
  }
  

  /**
   * Create a configuration instance using the current template and configuration instance
   * to retrieve the provided parameter.
   */
  private Configuration constructConfigurationObject() throws RepositoryException {
    // Both the instance data and the template are needed. If either is missing, a
    // RepositoryException is thrown instead of returning null.
    if( null != getConfigurationData() && null != getConfigurationTemplate()) {
   
      byte[] configInstance = getConfigurationData().getBytes();
      byte[] configTemplate = getConfigurationTemplate().getContent().getBytes();
      Configuration cfg =null;
      try {
           
        DefaultConfigurationFactory factory = new DefaultConfigurationFactory();
        cfg = (Configuration) factory.getConfiguration(configTemplate,configInstance);
      } catch (Exception e) {
        // Any failure from the factory is wrapped, with the original exception kept as the cause.
        throw new RepositoryException( rb.getString("STR_ERROR_CONST_CONF_INS"), e );
      } 
       
    return cfg;
    }
     throw new RepositoryException( rb.getString("STR_LH_CONF_NOT_EXIST") );
    
  }
  
  /**
   * Converting the configurationobject to String.
   */  
  private String convertConfigToString(Configuration config) throws RepositoryException{
     try {
    	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
          XMLInstanceWriter templateWriter = new XMLInstanceWriter(baos);
          templateWriter.visit(config);
          templateWriter.write();
          baos.close();
          return baos.toString();
   
     } catch (Exception e) { 
    	 throw new RepositoryException(e.getMessage());
     }

  }

 
  /**
   * Retrieves the ldap hostname in the ldap configuration section
	 *
   * @params none 
   */
  public String getLDAPHostName() throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     String hostName = (String)cfg.getSection(LDAP_SECTION).getParameter(HOST).getValue();
     return hostName; 
  }
	
  /**
   * Sets the ldap hostname in the ldap configuration section
	 *
   * @params String hostName
 
   */
  public void setLDAPHostName(String hostName) throws RepositoryException { 
     // Each LDAP setter is a read-modify-write. It rebuilds the whole configuration from the
     // stored XML, changes one parameter and writes the full instance back. It therefore needs
     // existing data and a template.
     Configuration cfg = constructConfigurationObject();
     cfg.getSection(LDAP_SECTION).getParameter(HOST).setValue(hostName);
     setConfigurationData(convertConfigToString(cfg));

  }

  /**
   * Retrieves the ldap port in the ldap configuration section
	 *
   * @params none 
   */
  public int getLDAPPort() throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     String basePort = (String)cfg.getSection(LDAP_SECTION).getParameter(PORT_NUMBER)
                 .getValue();
     
     // The stored value must be a decimal string, for example "389" gives 389. An empty or
     // non-numeric value makes the Integer constructor throw NumberFormatException.
     return new Integer(basePort); 
  }

  /**
   * Sets the ldap port in the ldap configuration section
	 *
   * @params int port
 
   */
  public void setLDAPPort(int port) throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     // The port is stored as its decimal string, for example 636 becomes "636".
     cfg.getSection(LDAP_SECTION).getParameter(PORT_NUMBER).setValue(new Integer(port).toString());
     setConfigurationData(convertConfigToString(cfg));
 
  }
	
  /**
   * Retrieves the ldap login dn in the ldap configuration section.
	 *
   * @params none 
   */
  public String getLDAPLoginDN() throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     String loginDN = (String)cfg.getSection(LDAP_SECTION).getParameter(LOGIN_DN).getValue();
     return loginDN; 
  }

  /**
   * Set the ldap login DN in the ldap configuration section.
   * 
   * @params String loginDN 
   */
  public void setLDAPLoginDN(String loginDN) throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     cfg.getSection(LDAP_SECTION).getParameter(LOGIN_DN).setValue(loginDN);
     
     setConfigurationData(convertConfigToString(cfg));
 
  }
	
   /**
   * Retrieves the ldap password in the ldap configuration section.
   * 
   * @params none 
   */
  public String getLDAPPassword() throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     String password= (String)cfg.getSection(LDAP_SECTION).getParameter(PASSWORD).getValue();
     return password; 
  }

  /**
   * Sets the ldap password in the ldap configuration section.
   *
   * @params String password 
   */
  public void setLDAPPassword(String password) throws RepositoryException { 
     Configuration cfg = constructConfigurationObject();
     cfg.getSection(LDAP_SECTION).getParameter(PASSWORD).setValue(password);
     setConfigurationData(convertConfigToString(cfg));
 
  }

  /**
   * Retrieves the ldap version in the ldap configuration section.
   * 
   * @return int
   * @params none 
   */
  public int getLDAPVersion() throws RepositoryException{
	  Configuration cfg = constructConfigurationObject();
	  String ldapversion = (String)cfg.getSection(LDAP_SECTION).getParameter(LDAP_VERSION).getValue();
	  // Same parsing rule as the ports: a non-numeric value throws NumberFormatException.
	  return new Integer(ldapversion);
  }
  
   /**
   * Sets the ldap version in the ldap configuration section.
   * 
   * @params int version 
   */
  public void setLDAPVersion(int version) throws RepositoryException{
	  Configuration cfg = constructConfigurationObject();
	  cfg.getSection(LDAP_SECTION).getParameter(LDAP_VERSION).setValue(new Integer(version).toString());
     setConfigurationData(convertConfigToString(cfg));
	  
  }
  public String getConfigurationTemplateContent() throws RepositoryException{
	  // This is a copy of the template content kept on this object. When it is null or empty, it
	  // is fetched from the referenced template and stored, which reports an update if a tracker
	  // is set. Later calls use the copy even if the template changes.
	  String resultStr = (String) getPartOfProperty(CONFIGURATION_TEMPLATE);
	  if (resultStr==null || resultStr.length()==0) {
		 resultStr = getConfigurationTemplate().getContent();
		 setConfigurationTemplateContent(resultStr);
	  }
	  return resultStr;
  }
  
  public void setConfigurationTemplateContent(String content) throws RepositoryException{
    setPartOfProperty(CONFIGURATION_TEMPLATE,content);
  }
  
  
  public int getLDAPSSLPort() throws RepositoryException { 
    Configuration cfg = constructConfigurationObject();
    String basePort = (String)cfg.getSection(LDAP_SECTION).getParameter(SSL_PORT_NUMBER)
                .getValue();
    
    return new Integer(basePort); 
 }
 
 public void setLDAPSSLPort(int sslPort) throws RepositoryException { 
    Configuration cfg = constructConfigurationObject();
    cfg.getSection(LDAP_SECTION).getParameter(SSL_PORT_NUMBER).setValue(new Integer(sslPort).toString());
    setConfigurationData(convertConfigToString(cfg));

 }
    
}
