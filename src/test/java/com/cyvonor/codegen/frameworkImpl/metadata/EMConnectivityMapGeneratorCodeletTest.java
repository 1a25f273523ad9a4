/*
 * Checks that the connectivity-map codelet and the two metadata helpers read a project deployment
 * as expected. Every model object is a dynamic proxy built by fake, which answers calls from a
 * per-object property map kept in props, and set fills those maps before the code under test runs.
 * The first test generates the connectivity-map and deployment-plan metadata, renders each to XML,
 * parses it back and checks names and links in the parsed copy. The second test checks how nodes
 * are gathered across a project and its sub project.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.codegen.framework.metadata.MDCMNode;
import com.cyvonor.codegen.framework.metadata.MDDeploymentPlan;
import com.cyvonor.codegen.framework.metadata.MDEMMetaData;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.frameworkImpl.metadata.util.ConnectivityMapMetaDataHelper;
import com.cyvonor.codegen.frameworkImpl.metadata.util.DeploymentPlanMetaDataHelper;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.model.common.externalsystem.ExternalApplicationType;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Runs the codelet on a small project deployment: a connectivity map where the external system
 * File1 feeds Collaboration_1, deployed to one logical host. The model objects are answered by
 * the fakes below from their property maps, as a repository would.
 */
class EMConnectivityMapGeneratorCodeletTest {

    /** Property map of each fake: method name to value; a setter stores under the getter. */
    private final Map props = new HashMap();

    /**
     * Each call builds its own map, seeded with getName, and registers it under the new proxy, so
     * set can later change what any getter returns. For example, fake("A", ProcessingNode.class)
     * answers getName() with "A" until a setter or set replaces it.
     */
    private Object fake(String name, Class... types) {
        Map p = new HashMap();
        p.put("getName", name);
        Object o = Proxy.newProxyInstance(getClass().getClassLoader(), types, (self, m, a) -> {
            String n = m.getName();
            // equals and hashCode are answered by identity, so two fakes with the same name stay
            // distinct and each proxy can serve as its own key in props.
            if (n.equals("equals")) {
                return self == a[0];
            } else if (n.equals("hashCode")) {
                return System.identityHashCode(self);
            } else if (n.equals("toString")) {
                return name;
            } else if (n.startsWith("set") && a != null && a.length == 1) {
                p.put("get" + n.substring(3), a[0]);
                return null;
            } else if (p.containsKey(n)) {
                return p.get(n);
            }
            // Unset getters fall back to false for boolean results and to a fresh empty list for
            // collection results, so code that loops over an unset collection sees no items
            // instead of null; other unset getters return null.
            Class r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE
                : Collection.class.isAssignableFrom(r) ? new ArrayList() : null;
        });
        props.put(o, p);
        return o;
    }

    /**
     * The method string must be the exact getter name the code calls, since lookups match on the
     * method name alone and ignore any arguments.
     */
    private void set(Object o, String method, Object value) {
        ((Map) props.get(o)).put(method, value);
    }

    @Test
    void buildsConnectivityMapAndDeploymentPlanFromADeployment() throws Exception {
        Project project = (Project) fake("Project1", Project.class);
        ProjectDeployment deployment = (ProjectDeployment) fake("Deployment1", ProjectDeployment.class);
        Environment env = (Environment) fake("Environment1", Environment.class);
        ConnectivityMap cm = (ConnectivityMap) fake("CMap1", ConnectivityMap.class, ProjectElement.class);
        ExternalApplicationType fileType = (ExternalApplicationType) fake("File", ExternalApplicationType.class);
        ExternalApplication fileApp = (ExternalApplication) fake("File1", ExternalApplication.class, ProjectElement.class);
        ConnectorNode fileNode = (ConnectorNode) fake("File1", ConnectorNode.class);
        ProcessingNode collab = (ProcessingNode) fake("Collaboration_1", ProcessingNode.class, Deployable.class);
        CMLink link = (CMLink) fake("File1_Collaboration_1", CMLink.class, Deployable.class);
        LogicalHost lh = (LogicalHost) fake("LogicalHost1", LogicalHost.class);
        IntegrationServer is = (IntegrationServer) fake("IntegrationServer1", IntegrationServer.class);
        // The names given here reappear in the assertions below, for example Project1, Deployment1
        // and File1_Collaboration_1 inside the link object name.
        CodeGenFramework framework = (CodeGenFramework) fake("framework", CodeGenFramework.class);

        set(deployment, "getParentProject", project);
        set(deployment, "getEnvironment", env);
        set(deployment, "getProjectDeploymentElements", Arrays.asList(
            deployed(collab, is), deployed(link, is)));
        set(project, "getProjectElements", Arrays.asList(cm));
        set(cm, "getParentProject", project);
        set(cm, "getAllNodes", Arrays.asList(fileNode, collab));
        set(cm, "getCMESVG", "<svg/>");
        set(fileApp, "getProjectElementType", "ExternalApplication");
        set(fileApp, "getExternalApplicationType", fileType);
        set(fileApp, "getParentProject", project);
        set(fileNode, "getConnectable", fileApp);
        set(fileNode, "getLinks", Arrays.asList(link));
        set(fileNode, "getParentConnectivityMap", cm);
        set(collab, "getLinks", Arrays.asList(link));
        set(collab, "getParentConnectivityMap", cm);
        set(link, "getSourceNode", fileNode);
        set(link, "getDestinationNode", collab);
        set(link, "getParentConnectivityMap", cm);
        set(is, "getParentLogicalHost", lh);
        set(is, "getLogicalHostElementType", "IntegrationServer");
        set(framework, "getEarFileNameForEM", "Project1Deployment1");
        set(framework, "getProjectDeployment", deployment);

        // Only the deployment and the framework are passed; the returned map holds the generated
        // metadata objects, read below under CM_FILE_NAME and DP_FILE_NAME.
        Map objects = new EMConnectivityMapGeneratorCodelet(null, deployment, null, framework)
            .createMetaDataObjects();

        MDEMMetaData em = (MDEMMetaData) objects.get(EMConnectivityMapGeneratorCodelet.CM_FILE_NAME);
        // The checks run on a copy parsed back from the XML, so they cover both rendering and
        // parsing; the XML is also each assertion's message, so a failure shows it.
        String emXml = em.convertToXMLString();
        MDEMMetaDataImpl read = new MDEMMetaDataImpl();
        read.parse(emXml);
        assertEquals("Project1Deployment1", read.getProject().getEarName(), emXml);
        // Nodes are looked up by map name and node name joined with a bar, as in
        // CMap1|Collaboration_1.
        MDCMNode collabNode = read.getCMNode("CMap1|Collaboration_1");
        assertEquals("File1", collabNode.getCmSourceLinks()[0].getSource().getName(), emXml);
        String linkName = read.getCMNode("CMap1|File1").getCmDestinationLinks()[0].getObjectName();
        // The link's object name must end with the EAR name, project, deployment and link name
        // joined by bars, after a Name= key.
        assertTrue(linkName.endsWith(",Name=Project1Deployment1|Project1|Deployment1|File1_Collaboration_1"), emXml);

        MDDeploymentPlan plan = (MDDeploymentPlan) objects.get(EMConnectivityMapGeneratorCodelet.DP_FILE_NAME);
        String planXml = plan.convertToXMLString();
        MDDeploymentPLanImpl readPlan = new MDDeploymentPLanImpl();
        readPlan.parse(planXml);
        assertEquals("Environment1", readPlan.getEnvironment().getName(), planXml);
        // collab and link are both deployed to is, whose parent logical host is lh, so
        // Collaboration_1 is expected under the first logical host and its first integration
        // server.
        assertEquals("Collaboration_1", readPlan.getEnvironment().getLogicalHosts()[0]
            .getIntegrationServers()[0].getProcessingNodes()[0].getName(), planXml);
        // The expected type "File" is the name given to fileType, which fileApp returns from
        // getExternalApplicationType.
        assertEquals("File", readPlan.getEnvironment().getExternalSystems()[0].getType(), planXml);
    }

    @Test
    void eachSubprojectsNodesAreGatheredOnceWhateverMapsItsParentHolds() throws Exception {
        Project top = (Project) fake("Top", Project.class);
        Project sub = (Project) fake("Sub", Project.class);
        ConnectivityMap cm1 = (ConnectivityMap) fake("CMap1", ConnectivityMap.class);
        ConnectivityMap cm2 = (ConnectivityMap) fake("CMap2", ConnectivityMap.class);
        ConnectivityMap subMap = (ConnectivityMap) fake("CMap3", ConnectivityMap.class);
        Object a = fake("A", ProcessingNode.class);
        Object b = fake("B", ProcessingNode.class);
        Object c = fake("C", ProcessingNode.class);
        set(cm1, "getAllNodes", Arrays.asList(a));
        set(cm2, "getAllNodes", Arrays.asList(b));
        set(subMap, "getAllNodes", Arrays.asList(c));
        set(sub, "getProjectElements", Arrays.asList(subMap));
        set(top, "getProjectElements", Arrays.asList(cm1, cm2, sub));
        ProjectDeployment deployment = (ProjectDeployment) fake("Deployment1", ProjectDeployment.class);
        set(deployment, "getParentProject", top);
        DeploymentPlanMetaDataHelper helper = new DeploymentPlanMetaDataHelper(deployment, null, null);

        ArrayList nodes = new ArrayList();
        // Top holds two maps and the sub project, so a, b and c come back in element order; a walk
        // of the sub project once per map of its parent would add c more than once.
        helper.getAllCMNodes(top, nodes);
        assertEquals(Arrays.asList(a, b, c), nodes);

        set(top, "getProjectElements", Arrays.asList(sub));
        nodes.clear();
        helper.getAllCMNodes(top, nodes);
        // With no maps of its own, top still yields the nodes of its sub project.
        assertEquals(Arrays.asList(c), nodes);

        set(deployment, "getProjectDeploymentElements", Arrays.asList(deployed((Deployable) c, null)));
        nodes.clear();
        // The connectivity-map helper gets a deployment that deploys c with no target server and
        // must gather the same single node.
        new ConnectivityMapMetaDataHelper(deployment, null, null).getAllCMNodes(top, nodes);
        assertEquals(Arrays.asList(c), nodes);
    }

    /**
     * Every element made here is named pde, which is harmless because fakes compare by identity.
     */
    private ProjectDeploymentElement deployed(Deployable d, Object server) {
        ProjectDeploymentElement el = (ProjectDeploymentElement) fake("pde", ProjectDeploymentElement.class);
        set(el, "getDeployable", d);
        set(el, "getTargetEnvironmentElement", server);
        return el;
    }
}
