/*
 * Stand-in (host): a custom resource of the application server's configuration, as a standard
 * MBean holding the resource's properties. Register it on the platform MBeanServer under
 * "com.sun.appserv:category=config,jndi-name=<name>,type=custom-resource".
 */
package com.sun.appserv;

import java.util.Properties;

public class CustomResource implements CustomResourceMBean {

    private final Properties properties;

    public CustomResource(Properties properties) {
        this.properties = properties;
    }

    public String getPropertyValue(String name) {
        return properties.getProperty(name);
    }
}
