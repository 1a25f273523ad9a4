/*
 * Drives the start-up service manager against the platform MBean server and checks which MBeans
 * its services register and remove. Each test builds an execution context from a configuration
 * element, asks for a manager, and starts services. The element is either the one returned by
 * readStartUpServiceConfig or XML parsed from a string here. Every test calls stopAllServices in a
 * finally block, so the JVM-wide server holds none of these names when the next test runs. The
 * ObjectName constants are shared by all tests and must match the objectName attributes written
 * into the inline configurations.
 */
package com.cyvonor.codegen.framework.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class StartUpServiceManagerTest {

    /**
     * Built through name() because the ObjectName constructor throws a checked exception, which a
     * static field initializer cannot let through.
     */
    private static final ObjectName META =
        name("SeeBeyond:name=Sample,type=MetaDataManager,proj=Project1,deployment=Deployment1");
    private static final ObjectName COLLAB =
        name("SeeBeyond:name=Sample,type=CollabMonitor,proj=Project1,collab=Collaboration_1");

    private static final ObjectName CONFIG =
        name("SeeBeyond:name=Sample,type=ConfigurationMonitor");

    /**
     * The platform server is shared by the whole JVM, so anything a test leaves registered is
     * still there for the next test.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

    @Test
    void shippedConfigStartsAndStopsTheMBeans() throws Exception {
        // The first context argument is null; only the configuration element is supplied.
        StartUpServiceManager manager = StartUpServiceManager.getInstance(
            new StartUpServiceExcecutionContext(null,
                StartUpServiceManager.readStartUpServiceConfig()));
        try {
            manager.startAllServices();
            assertTrue(server.isRegistered(META));
            assertTrue(server.isRegistered(COLLAB));
            assertTrue(server.isRegistered(CONFIG));
            // After start, the metadata loader must report "LOADED" and the collaboration monitor
            // exactly one instance.
            assertEquals("LOADED", server.getAttribute(META, "Status"));
            assertEquals(1, server.getAttribute(COLLAB, "CollabInstances"));
            // A JMX operation call needs the argument values and the parameter type names. The
            // catalog path here has no leading slash, while the second test uses one.
            String xml = (String) server.invoke(META, "getMetaDataObjectAsString",
                new Object[] {"em/EM_ConnectivityMap.xml"}, new String[] {"java.lang.String"});
            assertTrue(xml.contains("name=\"CMap1\""), xml);
            // The loader registry must map the key "MetaDataManager" to the name the metadata
            // MBean was registered under.
            assertEquals(META, MbeanLoaderRegistry.getInstance().getObjectName("MetaDataManager"));
        } finally {
            manager.stopAllServices();
        }
        // After stopAllServices each of the three names must be gone, and the registry entry must
        // be cleared to null.
        assertFalse(server.isRegistered(META));
        assertFalse(server.isRegistered(COLLAB));
        assertFalse(server.isRegistered(CONFIG));
        assertEquals(null, MbeanLoaderRegistry.getInstance().getObjectName("MetaDataManager"));
    }

    @Test
    void constraintStartsTheNamedServiceFirstAndCatalogPathMayStartWithSlash() throws Exception {
        // Two services sit in one MBeanLoader group. Collab's constraint names type MBeanLoader
        // and service Meta, and Meta's catalog lists its file with a leading slash. The ObjectName
        // constants are concatenated in through their string form.
        String config = "<StartUpServices><MBeanLoader>"
            + "<StartUpService name='Meta' objectName='" + META + "'"
            + " className='com.cyvonor.codegen.frameworkImpl.metadata.mbean.MetaDataManagerMBeanLoader'>"
            + "<Catalog><MetaData fileName='/em/DeploymentPlan.xml'"
            + " className='com.cyvonor.codegen.frameworkImpl.metadata.MDDeploymentPLanImpl'/>"
            + "</Catalog></StartUpService>"
            + "<StartUpService name='Collab' objectName='" + COLLAB + "'"
            + " constraints='type=MBeanLoader,serviceName=Meta'"
            + " className='com.cyvonor.codegen.mbeans.CollabMBeanLoader'/>"
            + "</MBeanLoader></StartUpServices>";
        // The string is parsed into a DOM, and its root element goes to the context in place of
        // the shipped configuration.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(config))).getDocumentElement();
        StartUpServiceManager manager =
            StartUpServiceManager.getInstance(new StartUpServiceExcecutionContext(null, root));
        try {
            // Only Collab is requested by group and name, so finding Meta registered afterwards
            // shows that the constraint started it.
            manager.startService("MBeanLoader", "Collab");
            assertTrue(server.isRegistered(META));
            assertTrue(server.isRegistered(COLLAB));
            // The catalog lookup must accept the same slash-prefixed path that appears in the
            // configuration.
            Object plan = server.invoke(META, "getMetaDataObject",
                new Object[] {"/em/DeploymentPlan.xml"}, new String[] {"java.lang.String"});
            assertNotNull(plan);
        } finally {
            manager.stopAllServices();
        }
    }

    @Test
    void aServiceStartedAsAConstraintIsNotStartedAgain() throws Exception {
        // HashMap order visits "Config" before "Collab", which Config's constraint starts first.
        String config = "<StartUpServices><MBeanLoader>"
            + "<StartUpService name='Collab' objectName='" + COLLAB + "'"
            + " className='com.cyvonor.codegen.mbeans.CollabMBeanLoader'/>"
            + "<StartUpService name='Config' objectName='" + CONFIG + "'"
            + " constraints='type=MBeanLoader,serviceName=Collab'"
            + " className='com.cyvonor.codegen.frameworkImpl.runtime.mbeans.ConfigMBeanLoader'/>"
            + "</MBeanLoader></StartUpServices>";
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(config))).getDocumentElement();
        StartUpServiceManager manager =
            StartUpServiceManager.getInstance(new StartUpServiceExcecutionContext(null, root));
        try {
            manager.startAllServices();
            // A count of one shows that Collab was not started a second time when its own turn
            // came after Config's constraint had started it.
            assertEquals(1, server.getAttribute(COLLAB, "CollabInstances"));
        } finally {
            manager.stopAllServices();
        }
    }

    /**
     * Any exception from the ObjectName constructor becomes an unchecked IllegalArgumentException,
     * so the static constants can call this method.
     */
    private static ObjectName name(String s) {
        try {
            return new ObjectName(s);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
