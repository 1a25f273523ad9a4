/*
 * Checks that AlerterSupport delivers a custom alert, as CompositeData, to an MBean registered
 * under the event forwarder's name. A local standard MBean records each event it receives, and the
 * test reads the event's fields back by key. The forwarder is unregistered in finally because the
 * platform server outlives the test.
 */
package com.cyvonor.codegen.frameworkImpl.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import org.junit.jupiter.api.Test;

class AlerterSupportTest {

    /**
     * Under the standard MBean pattern the interface is public and named after the class plus
     * "MBean", so the server can expose forwardEvent.
     */
    public interface ForwarderMBean {
        void forwardEvent(CompositeData event);
    }

    public static class Forwarder implements ForwarderMBean {
        /**
         * Raw list of every CompositeData received, read by the test after the alert is sent.
         */
        final List events = new ArrayList();

        public void forwardEvent(CompositeData event) {
            events.add(event);
        }
    }

    @Test
    void alertReachesTheEventForwarderAsCompositeData() throws Exception {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("EventManagement:name=EventForwarderMBean");
        Forwarder forwarder = new Forwarder();
        server.registerMBean(forwarder, name);
        try {
            AlerterSupport alerter = new AlerterSupport(server);
            alerter.setUnConvertedCollabName("Collaboration_1");
            // The first three arguments must arrive as messageDetails, severity and messageCode;
            // the last argument is not checked here.
            alerter.sendCustomAlert("disk full", 2, "DISK", 1);
            assertEquals(1, forwarder.events.size());
            CompositeData event = (CompositeData) forwarder.events.get(0);
            assertEquals("disk full", event.get("messageDetails"));
            assertEquals("Alert", event.get("eventType"));
            assertEquals("DISK", event.get("messageCode"));
            assertEquals(2, event.get("severity"));
            // componentName comes from the value given to setUnConvertedCollabName.
            assertEquals("Collaboration_1", event.get("componentName"));
        } finally {
            server.unregisterMBean(name);
        }
    }
}
