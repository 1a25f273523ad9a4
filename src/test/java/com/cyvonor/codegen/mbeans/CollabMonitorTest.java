/*
 * Registers a CollabMonitor and drives it only through MBean invocations, checking its instance
 * count, its messages in process and its stop state.
 */
package com.cyvonor.codegen.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class CollabMonitorTest {

    @Test
    void countsMessagesAndInstancesThroughTheMBeanServer() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("SeeBeyond:type=CollabMonitor,test=counts");
        // Twelve constructor arguments are filled with "x", and the ObjectName string is passed as
        // the thirteenth; the array's last slot is unused.
        String[] s = new String[13];
        java.util.Arrays.fill(s, "x");
        server.registerMBean(new CollabMonitor(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7],
            s[8], s[9], s[10], s[11], name.toString()), name);
        try {
            // A primitive parameter needs the signature "int", and the boxed 1 is passed to it.
            server.invoke(name, "setCollaborationType", new Object[] {1}, new String[] {"int"});
            // Two adds and one remove leave one instance.
            server.invoke(name, "addCollabInstance", null, null);
            server.invoke(name, "addCollabInstance", null, null);
            server.invoke(name, "removeCollabInstance", null, null);
            // Three starts, then one end and one rollback, leave 3 - 1 - 1 = 1 message in process,
            // so each of the last two calls lowers the count by one.
            server.invoke(name, "startProcessing", null, null);
            server.invoke(name, "startProcessing", null, null);
            server.invoke(name, "startProcessing", null, null);
            server.invoke(name, "endProcessing", null, null);
            server.invoke(name, "rollbackProcessing", null, null);
            assertEquals(1, server.getAttribute(name, "CollabInstances"));
            assertEquals(1L, server.getAttribute(name, "NumberMsgInProcess"));
            // Stoppable must be false at this point, yet stop still sets Status to "Stopped".
            assertEquals(false, server.getAttribute(name, "Stoppable"));
            server.invoke(name, "stop", null, null);
            assertEquals("Stopped", server.getAttribute(name, "Status"));
        } finally {
            server.unregisterMBean(name);
        }
    }
}
