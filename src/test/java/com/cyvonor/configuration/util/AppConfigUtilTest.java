/*
 * Checks that an external system's id is built from the environment, logical host and component
 * names found in a project-info configuration. It also checks that the configuration stored for
 * that id is read back from a custom-resource MBean on the platform MBean server, whose JNDI name
 * is made from the same three names.
 */
package com.cyvonor.configuration.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.appserv.CustomResource;

import java.lang.management.ManagementFactory;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class AppConfigUtilTest {

  @Test
  void readsConfigurationOfTheExternalSystemFromTheConfigMBean() throws Exception {
    String projInfo = "<![CDATA[<configuration><instance><cfg><configuration name='projInfo'><header/>"
      + "<section name='info'>"
      + "<parameter name='EnvironmentName'><value>Env1</value></parameter>"
      + "<parameter name='LogicalHostName'><value>LH1</value></parameter>"
      + "<parameter name='ComponentName'><value>File1</value></parameter>"
      + "<parameter name='Url'><value>jdbc:oracle:thin:@<host>:1521:<sid></value></parameter>"
      + "</section></configuration></cfg></instance></configuration>]]>";
    // The id joins the EnvironmentName, LogicalHostName and ComponentName values with semicolons,
    // giving Env1;LH1;File1, and the Url parameter plays no part in it.
    String id = AppConfigUtil.getExternalSystemId(projInfo);
    assertEquals("Env1;LH1;File1", id);

    Properties props = new Properties();
    props.setProperty("Configuration", "BASE64PGNmZy8+");
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    // The jndi-name key is capsenv/ followed by the three names of the id separated by slashes,
    // matching the id the lookup below is given.
    ObjectName name = new ObjectName(
      "com.sun.appserv:category=config,jndi-name=capsenv/Env1/LH1/File1,type=custom-resource");
    mbs.registerMBean(new CustomResource(props), name);
    try {
      assertEquals("BASE64PGNmZy8+", AppConfigUtil.getCAPSEnvConfig(id, null));
      // No MBean is registered for LH2, so the lookup fails with AppConfigException rather than
      // returning a value.
      assertThrows(AppConfigException.class, () -> AppConfigUtil.getCAPSEnvConfig("Env1;LH2;File1", null));
    }
    finally {
      // The platform MBean server lives for the whole JVM, so unregistering in finally keeps this
      // name free and a later registration under it does not fail.
      mbs.unregisterMBean(name);
    }
  }
}
