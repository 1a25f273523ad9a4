/*
 * Checks that environment-map and deployment-plan XML resources are parsed into metadata objects.
 * A path into the map is the map name, a vertical bar, then a node or link name, and an unknown
 * path must throw PathNotFoundException. The first test also writes the parsed model back to XML,
 * parses that text again and requires the second write to match the first. This keeps the writer
 * and the parser in step with each other.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.codegen.framework.metadata.MDCMLink;
import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDEnvironment;
import com.cyvonor.codegen.framework.metadata.PathNotFoundException;
import com.cyvonor.codegen.framework.model.util.ReadWriteFile;

import java.util.Map;

import org.junit.jupiter.api.Test;

class MDEMMetaDataImplTest {

    /**
     * Each resource name passed in starts with a slash, so it resolves from the classpath root and
     * not from this class's package.
     */
    private static String read(String resource) throws Exception {
        return ReadWriteFile.readFile(MDEMMetaDataImplTest.class.getResource(resource));
    }

    @Test
    void parsesTestEMDocumentAndWritesItBack() throws Exception {
        MDEMMetaDataImpl em = new MDEMMetaDataImpl();
        em.parse(read("/TestEM_Read.xml"));

        // Link names map to ObjectName strings. The only link here, SAP_to_Process, has a name
        // that begins with its GUID key, L1.
        Map links = em.getLinkObjectNames("BAPI_BPEL|SAP         BAPI1");
        assertEquals(1, links.size());
        assertTrue(((String) links.get("SAP_to_Process")).startsWith("SeeBeyond:GUID=L1,"));

        // The SAP node has only outgoing links. Seen from SAP the link is DESTINATION and points
        // to Process1; seen from Process1 the same connection is SOURCE. getCMNode on the link
        // gives back the node that holds it.
        MDCMNode sap = em.getCMNode("BAPI_BPEL|SAP         BAPI1");
        assertEquals("BAPI/", sap.getProjectPath());
        assertEquals(0, sap.getCmSourceLinks().length);
        MDCMLink toProcess = sap.getCmDestinationLinks()[0];
        assertEquals("DESTINATION", toProcess.getLinkType());
        assertEquals("Process1", toProcess.getDestination().getName());
        assertEquals(sap, toProcess.getCMNode());
        assertEquals("SOURCE", em.getCMNode("BAPI_BPEL|Process1").getCmSourceLinks()[0].getLinkType());
        assertEquals("P1", em.getGUID("BAPI_BPEL|Process1"));

        // Round trip: the second model is parsed from the first model's output, and its output
        // must be identical, so no attribute may be lost or reordered.
        MDEMMetaDataImpl again = new MDEMMetaDataImpl();
        again.parse(em.convertToXMLString());
        assertEquals(em.convertToXMLString(), again.convertToXMLString());
        String xml = again.convertToXMLString();
        assertTrue(xml.contains("<cm:Destination name=\"Process1\" type=\"bp\"/>"), xml);
        assertTrue(xml.contains("<cm:ConnectivityMap name=\"BAPI_BPEL\" svgUri=\"BAPI/BAPI_BPEL.svg\" version=\"1.0\">"), xml);
        // The map's embedded SVG must survive the round trip and come back as an element string.
        assertEquals("<svg width=\"10\" height=\"10\"/>",
            again.getProject().getConnectivityMaps()[0].getSVG());
    }

    @Test
    void unknownPathsAndGuidsThrow() throws Exception {
        MDEMMetaDataImpl em = new MDEMMetaDataImpl();
        em.parse(read("/TestEM_Read.xml"));
        assertThrows(PathNotFoundException.class, () -> em.getLinkObjectNames("nope"));
        assertThrows(PathNotFoundException.class, () -> em.getCMNode("BAPI_BPEL|nope"));
        // An unknown map name fails even when it is followed by a known link name.
        assertThrows(PathNotFoundException.class, () -> em.getObjectName("CMap9|SAP_to_Process"));
        // A GUID lookup returns the link's full ObjectName string.
        assertEquals("SeeBeyond:GUID=L1,Name=BAPI_Deployment1|BAPI|Deployment1|SAP_to_Process",
            em.getObjectNameByGuid("L1"));
    }

    @Test
    void deploymentPlanKeepsEnvironmentTree() throws Exception {
        MDDeploymentPLanImpl plan = new MDDeploymentPLanImpl();
        // The deployment plan nests an environment, its logical hosts, their message servers with
        // queues, and integration servers with processing nodes, plus external systems.
        plan.parse(read("/em/DeploymentPlan.xml"));
        MDEnvironment env = plan.getEnvironment();
        assertEquals("Environment1", env.getName());
        assertEquals("Queue1", env.getLogicalHosts()[0].getMessageServers()[0].getQueues()[0].getName());
        assertEquals("Collaboration_1",
            env.getLogicalHosts()[0].getIntegrationServers()[0].getProcessingNodes()[0].getName());
        // An external system with no inbound nodes gives null, not an empty array, while its
        // outbound list holds the collaboration.
        assertNull(env.getExternalSystems()[0].getInboundNodes());
        assertEquals("Collaboration_1", env.getExternalSystems()[0].getOutboundNodes()[0].getName());
    }
}
