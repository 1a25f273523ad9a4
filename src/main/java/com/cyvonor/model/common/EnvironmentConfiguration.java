/*
 * Extends Configurable with paired getters and setters for LDAP connection settings. Host name,
 * login DN and password are strings; port, protocol version and SSL port are ints. Every accessor
 * may throw RepositoryException.
 */
package com.cyvonor.model.common;

import com.cyvonor.repository.RepositoryException;

public interface EnvironmentConfiguration extends Configurable{

  public static final String RCS_ID = "$Id: EnvironmentConfiguration.java,v 1.4 2006/03/15 02:14:36 relbot Exp $";

  public String getLDAPHostName() throws RepositoryException;
  public void setLDAPHostName(String hostName) throws RepositoryException;
  /**
   * Ports and version are plain ints, so the signatures place no range on the values.
   */
  public int getLDAPPort() throws RepositoryException;
  public void setLDAPPort(int port) throws RepositoryException;
  public String getLDAPLoginDN() throws RepositoryException;
  public void setLDAPLoginDN(String loginDN) throws RepositoryException;
  public String getLDAPPassword() throws RepositoryException;
  public void setLDAPPassword(String password) throws RepositoryException;
  public int getLDAPVersion()throws RepositoryException;
  public void setLDAPVersion(int version)throws RepositoryException;
  public int getLDAPSSLPort()throws RepositoryException;
  public void setLDAPSSLPort(int ldapSSLPort) throws RepositoryException;
}
