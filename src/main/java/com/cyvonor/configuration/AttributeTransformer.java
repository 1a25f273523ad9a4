package com.cyvonor.configuration;

/**
 * Turns a reference such as "ldap://host/dn?attribute" into the value it names.
 */
public interface AttributeTransformer {

  /**
   * Any failure to resolve the reference is thrown to the caller.
   */
  String getValue(String reference) throws Exception;
}
