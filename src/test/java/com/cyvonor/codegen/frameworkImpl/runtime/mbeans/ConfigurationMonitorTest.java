/*
 * Starts an in-memory LDAP server on loopback and calls ConfigurationMonitor.attemptTransform
 * through the platform MBean server. An ldap URL that names an entry and an attribute yields that
 * attribute's value. Plain text and non-LDAP URLs come back unchanged, and a URL naming a missing
 * entry yields null. The test then checks unregistration on a Containers notification. In finally
 * the name is unregistered if still present and the LDAP server is shut down.
 */
package com.cyvonor.codegen.frameworkImpl.runtime.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class ConfigurationMonitorTest {

    /**
     * Signature for the attemptTransform operation, which takes one String.
     */
    private static final String[] SIG = {"java.lang.String"};

    @Test
    void attemptTransformReadsLdapValueThroughTheMBean() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Port 0 makes the listener take any free port, which is read back later with
        // getListenPort.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        // The base entry must exist before the child entry under it can be added.
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: cn=db,dc=example,dc=com", "objectClass: device", "cn: db",
            "description: jdbc:derby://localhost/orders");
        ldap.startListening();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("SeeBeyond:type=ConfigurationMonitor,test=transform");
        server.registerMBean(new ConfigurationMonitor(), name);
        try {
            // URL layout: host and port, then the entry's DN, then "?" and the attribute to read,
            // here description.
            String url = "ldap://localhost:" + ldap.getListenPort()
                + "/cn=db,dc=example,dc=com?description";
            assertEquals("jdbc:derby://localhost/orders",
                server.invoke(name, "attemptTransform", new Object[] {url}, SIG));
            assertEquals("plain value",
                server.invoke(name, "attemptTransform", new Object[] {"plain value"}, SIG));
            // An http URL is not resolved and comes back as given.
            assertEquals("http://localhost/x",
                server.invoke(name, "attemptTransform", new Object[] {"http://localhost/x"}, SIG));
            assertNull(server.invoke(name, "attemptTransform", new Object[] {
                "ldap://localhost:" + ldap.getListenPort() + "/cn=none,dc=example,dc=com?description"},
                SIG));

            // a change notification to "0" (the container was removed) unregisters the monitor
            ConfigurationMonitor monitor = new ConfigurationMonitor();
            // preRegister is called directly to give this separate instance the server and the
            // name. Unregistering then removes the MBean registered above under that name.
            monitor.preRegister(server, name);
            // Arguments: source, sequence 1, timestamp 0, message, attribute Containers of type
            // Integer, old value 1, new value 0.
            monitor.handleNotification(new AttributeChangeNotification(name, 1, 0L, "removed",
                "Containers", "java.lang.Integer", 1, 0), null);
            assertFalse(server.isRegistered(name));
        } finally {
            if (server.isRegistered(name)) {
                server.unregisterMBean(name);
            }
            ldap.shutDown(true);
        }
    }
}
