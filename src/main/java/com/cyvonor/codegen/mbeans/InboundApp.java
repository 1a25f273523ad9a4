/*
 * Holds one inbound source as two string properties, its object name and a short type tag such as
 * "JCE" or "CONNECTOR". The startup factory and the config's XML parsing write these values, and
 * the config's element writing reads them.
 */
package com.cyvonor.codegen.mbeans;

import java.util.Properties;

public class InboundApp {
  public static final String ObjectNameKey = "ObjectName";
  public static final String CollabTypeKey = "CollabType";
  
  static final String JCE_Collab_Type = "JCE";
  static final String BP_Collab_Type = "BPEL";
  static final String ETL_Collab_Type = "ETL";
  static final String CONNECTOR_Type = "CONNECTOR";
  static final String OTHER_Collab_Type = "OTHER";
     
  private Properties props = new Properties();
  
  public InboundApp() {
       
  }
  
  public String get(String key){
      return props.getProperty(key);
  }
  
  /**
   * Properties is a Hashtable, so a null key or value throws NullPointerException here.
   */
  public void set(String key, String value){
      props.setProperty(key, value);
  }
}
