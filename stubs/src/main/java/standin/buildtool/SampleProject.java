/*
 * The sample project deployment that the build-tool stand-in builds (sample data of the build tool,
 * a host). The repository's model has no connectivity maps, connector nodes or Java
 * collaboration definitions yet, so the deployment is built in-process: each model object answers
 * its getters from a property map, as a repository object answers from its stored properties.
 * Project CAPSProject4, connectivity map CMap1: the file connector File1 feeds Collaboration_1 (a
 * Java collaboration, port "input"), which writes through File2 (port "FileClient_1") and calls
 * the EJB connector WebLogic1 (port "Account_1"). Deployment1 puts the collaboration on the integration
 * server SunJavaSystemApplicationServer1 of LogicalHost1 in Environment1, and the links on the
 * external systems of the same names. The connector's templates come from the file connector
 * (018) and the EJB connector (019), the link and environment configurations from sample/; installFileConnector puts the
 * connector's module in the repository. addAccountOtd types the port Account_1 with an EJB OTD of
 * 030's Account bean, made by the EJB OTD wizard's stand-in and saved in the repository's project
 * CAPSProject4, where the OTD framework looks it up.
 */
package standin.buildtool;

import com.cyvonor.connector.repository.EwayObjectTypeDefinition;
import com.cyvonor.connector.repository.ExternalSystem;
import com.cyvonor.connector.repository.ExternalSystemType;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.jce.repository.JavaCollaborationDefinition;
import com.cyvonor.jce.repository.JavaCollaborationDefinitionParameter;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.Configurable;
import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.Module;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.model.common.externalsystem.ExternalApplicationType;
import com.cyvonor.model.common.externalsystem.ExternalSystemConfiguration;
import com.cyvonor.model.common.externalsystem.ExternalType;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.repository.Repository;
import standin.designer.EjbOtdWizard;

import java.io.File;
import java.io.FileOutputStream;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class SampleProject {

    private static final String TEMPLATES = "com/cyvonor/connector/codegen/fileadapter/templates/";

    private static final String EJB_TEMPLATES = "com/cyvonor/connector/ejbadapter/templates/";

    private static final String SAMPLE = "standin/buildtool/sample/";

    /** An answer computed from the call's arguments. */
    public interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    /** Property maps of the objects made by this sample, by object. */
    private final Map props = new HashMap();

    public Project project;
    public Environment environment;
    public IntegrationServer server;
    public ConnectivityMap cmap;
    public ConnectorNode file1Node;
    public ConnectorNode file2Node;
    public ConnectorNode ejbNode;
    public ProcessingNode collab;
    public JavaCollaborationDefinition jcd;
    public CMLink inbound;
    public CMLink fileOutbound;
    public CMLink ejbOutbound;
    public ProjectDeployment deployment;
    public Map ports = new HashMap();

    /**
     * The sample's deployment, built in-process; the repository (with the file connector's
     * module installed) becomes the designer's active session, where the connectors' validation
     * reads the module.
     */
    public static ProjectDeployment create(Repository repository) throws Exception {
        installFileConnector(repository);
        GUIRepositoryManager.setActiveRepository(repository);
        SampleProject sample = new SampleProject();
        sample.addAccountOtd(repository);
        return sample.deployment;
    }

    /**
     * Installs the file connector's module FILEADAPTER, with a configuration template per external
     * type, in the repository's ModuleManager (added to the repository first when missing).
     */
    public static void installFileConnector(Repository repository) throws Exception {
        if (repository.getAPI(ModuleManager.MODULE_MANAGER_API_SYSTEM_ID) == null) {
            repository.getVersionManager().checkOutForWrite(repository);
            repository.addAPI("Modules", "com.cyvonor.model.common.impl.ModuleManagerImpl", new ArrayList(), new ArrayList());
            repository.save("Installed the module manager");
            repository.getVersionManager().checkIn(repository, "Installed the module manager");
        }
        ModuleManager mm = (ModuleManager) repository.getAPI(ModuleManager.MODULE_MANAGER_API_SYSTEM_ID);
        if (mm.getModule("FILEADAPTER") == null) {
            repository.getVersionManager().checkOutForWrite(mm);
            Module module = mm.createModule("FILEADAPTER");
            List installed = new ArrayList(Arrays.asList(new Object[] {mm, module}));
            String[] types = {"FileInbound", "FileOutbound"};
            for (int i = 0; i < types.length; i++) {
                ConfigurationTemplate t = module.createConfigurationTemplate(types[i]);
                t.setContent(new String(read(TEMPLATES + types[i] + ".xml"), "UTF-8"));
                installed.add(t);
            }
            repository.getVersionManager().checkIn(installed, "Installed the file connector");
        }
    }


    /**
     * Makes the OTD of the Account EJB (its interfaces put in a jar, as the wizard reads it) and
     * types the port Account_1 with it, its root element being the remote interface; the project's
     * Account_OTD saved by an earlier build is used when there is one.
     */
    public void addAccountOtd(Repository repository) throws Exception {
        File jar = File.createTempFile("account-ejb", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            String[] names = {"Account", "AccountHome", "ProcessingErrorException"};
            for (int i = 0; i < names.length; i++) {
                String entry = "examples/ejb/ejb20/basic/beanManaged/" + names[i] + ".class";
                out.putNextEntry(new JarEntry(entry));
                out.write(read(entry));
            }
        }
        ProjectManager pm = (ProjectManager) repository.getAPI(ProjectManager.PROJECT_MANAGER_API_SYSTEM_ID);
        Project repoProject = pm.getProject(project.getName());
        if (repoProject == null) {
            repoProject = pm.createProject(project.getName());
            pm.addProject(repoProject);
        }
        OtdMetaContainer meta = EjbOtdWizard.build(EjbOtdWizard.analyze(jar.getPath(), project.getName() + "/Account_OTD", "ejb/AccountHome"),
                "capsproject4.account");
        ProjectElement otd = repoProject.getProjectElement("Account_OTD");
        JavaCollaborationDefinitionParameter p = port("Account_1", otd != null ? otd : EjbOtdWizard.save(meta, repoProject));
        set(p, "getRootElementName", "Account");
    }

    public SampleProject() throws Exception {
        project = (Project) object("CAPSProject4", new Class[] {Project.class});
        environment = (Environment) object("Environment1", new Class[] {Environment.class});
        LogicalHost host = (LogicalHost) object("LogicalHost1", new Class[] {LogicalHost.class});
        server = (IntegrationServer) object("SunJavaSystemApplicationServer1", new Class[] {IntegrationServer.class});
        set(server, "getParentLogicalHost", host);
        set(server, "getLogicalHostElementType", "IntegrationServer");
        set(server, "getIntegrationServerType", "SunJavaSystemApplicationServer");
        set(server, "getIntegrationServerJCAVersion", "1.5");
        set(host, "getParentEnvironment", environment);

        ExternalApplicationType fileType = (ExternalApplicationType) object("File", new Class[] {ExternalApplicationType.class});
        set(fileType, "getModuleName", "FILEADAPTER");
        set(fileType, "getConnectorTemplate", read(TEMPLATES + "FileConnector.xml"));
        ExternalType fileIn = externalType("FileInbound", true, TEMPLATES);
        ExternalType fileOut = externalType("FileOutbound", false, TEMPLATES);
        ExternalApplicationType ejbType = (ExternalApplicationType) object("EJB", new Class[] {ExternalApplicationType.class});
        set(ejbType, "getModuleName", "Ejb");
        set(ejbType, "getConnectorTemplate", read(EJB_TEMPLATES + "EjbConnector.xml"));
        ExternalType ejbOut = externalType("EjbOutbound", false, EJB_TEMPLATES);

        cmap = (ConnectivityMap) object("CMap1", new Class[] {ConnectivityMap.class});
        set(cmap, "getParentProject", project);
        set(cmap, "getProjectElementType", "ConnectivityMap");
        set(cmap, "getCMESVG", "<svg/>");
        set(project, "getProjectElements", Arrays.asList(new Object[] {cmap}));
        set(project, "getProjectElementType", "Project");

        file1Node = connectorNode("File1", fileType);
        file2Node = connectorNode("File2", fileType);
        ejbNode = connectorNode("WebLogic1", ejbType);

        jcd = (JavaCollaborationDefinition) object("jcdCollaboration_1", new Class[] {JavaCollaborationDefinition.class});
        set(jcd, "getParentProject", project);
        set(jcd, "getProjectElementType", "jce.JavaCollaborationDefinition");
        set(jcd, "getCallerType", Integer.valueOf(0));
        port("input", fileOtd("FileTextMessage"));
        port("FileClient_1", fileOtd("FileClientApplication"));
        port("Account_1", null);
        set(jcd, "getSource", new Answer() {
            public Object answer(Object[] args) {
                return ports.get(args[0]);
            }
        });
        set(jcd, "getDestination", props(jcd).get("getSource"));

        collab = (ProcessingNode) object("Collaboration_1", new Class[] {ProcessingNode.class});
        set(collab, "getProcessingDefinition", jcd);
        set(collab, "getParentConnectivityMap", cmap);
        set(collab, "getModule", "jce");

        inbound = link("File1_Collaboration_1", file1Node, collab, null, "input", configuration(fileIn, "File1.xml"));
        fileOutbound = link("Collaboration_1_File2", collab, file2Node, "FileClient_1", null, configuration(fileOut, "File2.xml"));
        ejbOutbound = link("Collaboration_1_WebLogic1", collab, ejbNode, "Account_1", null, configuration(ejbOut, "WebLogic1.xml"));
        set(collab, "getLinks", Arrays.asList(new Object[] {inbound, fileOutbound, ejbOutbound}));
        set(cmap, "getAllNodes", Arrays.asList(new Object[] {file1Node, collab, file2Node, ejbNode}));

        ExternalSystemType fileSystemType = (ExternalSystemType) object("FileSystem", new Class[] {ExternalSystemType.class});
        set(fileSystemType, "getConfigurationTemplate", read(TEMPLATES + "FileEnvironment.xml"));
        final Map targets = new HashMap();
        targets.put(collab, server);
        targets.put(inbound, externalSystem("File1", fileSystemType));
        targets.put(fileOutbound, externalSystem("File2", fileSystemType));
        targets.put(ejbOutbound, externalSystem("WebLogic1", null));

        deployment = (ProjectDeployment) object("Deployment1", new Class[] {ProjectDeployment.class});
        set(deployment, "getParentProject", project);
        set(deployment, "getEnvironment", environment);
        List elements = new ArrayList();
        Deployable[] deployables = {collab, inbound, fileOutbound, ejbOutbound};
        for (int i = 0; i < deployables.length; i++) {
            ProjectDeploymentElement el = (ProjectDeploymentElement) object("element" + i, new Class[] {ProjectDeploymentElement.class});
            set(el, "getDeployable", deployables[i]);
            set(el, "getTargetEnvironmentElement", targets.get(deployables[i]));
            elements.add(el);
        }
        set(deployment, "getProjectDeploymentElements", elements);
        set(deployment, "getAllDeployables", Arrays.asList(deployables));
        set(deployment, "getDeployedElement", new Answer() {
            public Object answer(Object[] args) {
                return targets.get(args[0]);
            }
        });
        set(deployment, "getDeployedElements", new Answer() {
            public Object answer(Object[] args) {
                return Arrays.asList(new Object[] {targets.get(args[0])});
            }
        });
        set(environment, "getEnvironmentElements", new ArrayList(targets.values()));
    }

    /** A model object of the given interfaces, named name, answering from its property map. */
    public Object object(final String name, Class[] types) {
        final Map p = new HashMap();
        p.put("getName", name);
        Object o = Proxy.newProxyInstance(getClass().getClassLoader(), types, (self, m, a) -> {
            String n = m.getName();
            if (n.equals("equals")) {
                return Boolean.valueOf(self == a[0]);
            } else if (n.equals("hashCode")) {
                return Integer.valueOf(System.identityHashCode(self));
            } else if (n.equals("toString")) {
                return name;
            } else if (p.containsKey(n)) {
                Object v = p.get(n);
                return v instanceof Answer ? ((Answer) v).answer(a) : v;
            } else if (n.startsWith("set") && a != null && a.length == 1) {
                p.put("get" + n.substring(3), a[0]);
                return null;
            }
            Class r = m.getReturnType();
            return r == boolean.class ? Boolean.FALSE : r == int.class ? Integer.valueOf(0)
                    : Collection.class.isAssignableFrom(r) ? new ArrayList() : null;
        });
        props.put(o, p);
        return o;
    }

    public Map props(Object o) {
        return (Map) props.get(o);
    }

    /** Sets what the object's getter answers (a value, or an Answer). */
    public void set(Object o, String getter, Object value) {
        props(o).put(getter, value);
    }

    private ExternalType externalType(String name, boolean isInbound, String templates) throws Exception {
        ExternalType t = (ExternalType) object(name, new Class[] {ExternalType.class});
        set(t, "getListenerName", "com.cyvonor.connector.fileadapter.eway.FileListener");
        set(t, "isInbound", Boolean.valueOf(isInbound));
        set(t, "getConfigurationTemplate", read(templates + name + ".xml"));
        return t;
    }

    private ConnectorNode connectorNode(String name, ExternalApplicationType type) {
        ExternalApplication app = (ExternalApplication) object(name, new Class[] {ExternalApplication.class, ProjectElement.class});
        set(app, "getExternalApplicationType", type);
        set(app, "getParentProject", project);
        set(app, "getProjectElementType", "ExternalApplication");
        set(app, "getConnectivityMapElementType", "ExternalApplication.Connectable");
        ConnectorNode node = (ConnectorNode) object(name, new Class[] {ConnectorNode.class});
        set(node, "getConnectable", app);
        set(node, "getParentConnectivityMap", cmap);
        return node;
    }

    private EwayObjectTypeDefinition fileOtd(String name) {
        EwayObjectTypeDefinition otd = (EwayObjectTypeDefinition) object(name, new Class[] {EwayObjectTypeDefinition.class});
        set(otd, "getModuleName", "FILEADAPTER");
        set(otd, "getParentProject", project);
        return otd;
    }

    /** A port of the collaboration, typed by the OTD. */
    public JavaCollaborationDefinitionParameter port(String name, Object otd) {
        JavaCollaborationDefinitionParameter p = (JavaCollaborationDefinitionParameter) object(name,
                new Class[] {JavaCollaborationDefinitionParameter.class});
        set(p, "getPortType", otd);
        set(p, "getObjectTypeDefinition", otd);
        ports.put(name, p);
        return p;
    }

    private CMLink link(String name, Object source, Object destination, String sourcePort, String destinationPort,
            ExternalSystemConfiguration cfg) {
        CMLink l = (CMLink) object(name, new Class[] {CMLink.class});
        set(l, "getSourceNode", source);
        set(l, "getDestinationNode", destination);
        set(l, "getSourcePort", sourcePort);
        set(l, "getDestinationPort", destinationPort);
        set(l, "getConnectorConfiguration", cfg);
        set(l, "getParentConnectivityMap", cmap);
        Object connector = source instanceof ConnectorNode ? source : destination;
        set(connector, "getLinks", Arrays.asList(new Object[] {l}));
        return l;
    }

    private ExternalSystemConfiguration configuration(ExternalType type, String instance) throws Exception {
        ExternalSystemConfiguration c = (ExternalSystemConfiguration) object(instance, new Class[] {ExternalSystemConfiguration.class});
        set(c, "getExternalType", type);
        set(c, "getConfigurationTemplateContent", new String(type.getConfigurationTemplate(), "UTF-8"));
        set(c, "getConfigurationData", new String(read(SAMPLE + instance), "UTF-8"));
        return c;
    }

    private ExternalSystem externalSystem(String name, ExternalSystemType type) throws Exception {
        ExternalSystem s = (ExternalSystem) object(name, new Class[] {ExternalSystem.class});
        set(s, "getParentEnvironment", environment);
        set(s, "getExternalSystemType", type);
        set(s, "getEnvironmentElementType", "ExternalSystem");
        if (type != null) {
            Configurable c = (Configurable) object(name, new Class[] {Configurable.class});
            set(c, "getConfigurationData", new String(read(SAMPLE + "FileEnvironment.xml"), "UTF-8"));
            set(s, "getConfiguration", c);
        }
        return s;
    }

    private static byte[] read(String resource) throws Exception {
        InputStream in = SampleProject.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("missing resource " + resource);
        }
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
