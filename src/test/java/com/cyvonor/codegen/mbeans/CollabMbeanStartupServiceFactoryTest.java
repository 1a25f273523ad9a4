/*
 * Checks what the build tool writes when two start-up service factories are registered, and how a
 * configuration MBean config is saved again under a new object name. The first test runs a whole
 * build into a JUnit temporary directory and reads the resulting StartUpServiceConfig.xml back
 * with the JDK DOM parser. The second test never builds: it fills a fresh DOM document by hand
 * through the config's convertToElement.
 */
package com.cyvonor.codegen.mbeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.codegen.frameworkImpl.runtime.mbeans.ConfigMBeanConfig;
import com.cyvonor.codegen.frameworkImpl.runtime.mbeans.ConfigMBeanLoader;
import com.cyvonor.codegen.frameworkImpl.runtime.mbeans.ConfigStartupConnFact;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.buildtool.BuildTool;
import standin.buildtool.SampleProject;

/**
 * The start-up service factories run by the build-tool stand-in for the sample's integration
 * server: the collaboration monitor of Collaboration_1 and the configuration MBean.
 */
class CollabMbeanStartupServiceFactoryTest {

    /**
     * JUnit gives each test method a fresh directory, so the XML checked below always comes from
     * this test's own build.
     */
    @TempDir
    Path tmp;

    @Test
    void theBuildWritesTheCollaborationMonitorAndConfigurationServices() throws Exception {
        SampleProject sample = new SampleProject();
        // The build writes its output files into tmp, which is where the XML is read from below.
        BuildTool tool = new BuildTool(null, sample.deployment, tmp.toFile());
        // The assertions read the collaboration service at index 0 and the configuration service
        // at index 1, which is the order the two factories are registered in.
        tool.registerStartUpServiceFactory(new CollabMbeanStartupServiceFactory());
        tool.registerStartUpServiceFactory(new ConfigStartupConnFact());
        // The build result has to equal the empty list; anything build returns makes the test fail
        // before the XML is read.
        assertEquals(Collections.EMPTY_LIST, tool.build());

        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(tmp.toFile(), "StartUpServiceConfig.xml")).getDocumentElement();
        // getElementsByTagName searches all descendants of root in document order, so the length
        // of 2 counts every StartUpService element in the file, however deeply nested.
        NodeList services = root.getElementsByTagName("StartUpService");
        assertEquals(2, services.getLength());
        Element collab = (Element) services.item(0);
        assertEquals(CollabMBeanLoader.class.getName(), collab.getAttribute("className"));
        assertEquals("Collaboration_1", collab.getAttribute("collabName"));
        assertEquals("SunJavaSystemApplicationServer1", collab.getAttribute("isName"));
        assertEquals("LogicalHost1", collab.getAttribute("lhName"));
        assertEquals("Environment1", collab.getAttribute("environment"));
        Element inbound = (Element) collab.getElementsByTagName("InboundObjectName").item(0);
        assertEquals("CONNECTOR", inbound.getAttribute("CollabType"));
        // Only the end of the object name is pinned; whatever comes before the last
        // "|CAPSProject4|..." part may vary. The text is passed as the message so a failure shows
        // it.
        assertTrue(inbound.getTextContent().endsWith("|CAPSProject4|Deployment1|File1_Collaboration_1"), inbound.getTextContent());
        // Only the simple-name suffix of the class name is compared here.
        assertTrue(((Element) services.item(1)).getAttribute("className").endsWith(".ConfigMBeanLoader"));
    }

    @Test
    void aConfigSavedAgainWritesItsNewObjectName() throws Exception {
        ConfigMBeanConfig config = (ConfigMBeanConfig) new ConfigMBeanLoader("Sample.ear").getConfig();
        config.setObjectName("SeeBeyond:name=First");
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("StartUpServices");
        // The first save adds an element for the first name under root; the second call on the
        // same root must return an element that carries the second name.
        config.convertToElement(doc, root);
        config.setObjectName("SeeBeyond:name=Second");
        Element saved = config.convertToElement(doc, root);
        assertEquals("SeeBeyond:name=Second", saved.getAttribute("objectName"));
    }
}
