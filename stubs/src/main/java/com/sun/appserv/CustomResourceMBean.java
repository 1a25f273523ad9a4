/*
 * Stand-in (host): the management interface of the application server's custom-resource
 * configuration MBean ("com.sun.appserv:category=config,jndi-name=...,type=custom-resource"),
 * with the one operation that AppConfigUtil invokes.
 */
package com.sun.appserv;

public interface CustomResourceMBean {

    /**
     * @return The value of the resource's property, or null when it has none.
     */
    String getPropertyValue(String name);
}
