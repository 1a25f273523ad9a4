/*
 * Stand-in for the build tool that builds a project deployment into its files (a host, not rebuilt
 * here). It plays the code-generation framework: it creates the codelets from the registered
 * codelet factories for each deployed element, then calls them in the framework's order
 * (validation, metadata, pre/file/post generation, pre/deployment-profile/post generation), runs
 * the registered start-up service factories for each integration server, compiles the generated
 * EJB sources and writes the descriptors, the metadata and the start-up service configuration to
 * the output folder. Members no codelet calls are refused.
 *
 * Start: BuildTool REPOSITORY-URL USER PASSWORD OUTPUT-FOLDER (the sample deployment of
 * SampleProject, built in the repository's session).
 */
package standin.buildtool;

import com.cyvonor.codegen.framework.metadata.base.MetaDataGeneratorCodelet;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.model.AbstractStartupService;
import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.CodeGenListener;
import com.cyvonor.codegen.framework.model.Codelet;
import com.cyvonor.codegen.framework.model.CodeletFactory;
import com.cyvonor.codegen.framework.model.DeploymentProfileMgrCodelet;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.codegen.framework.model.FileGeneratorCodelet;
import com.cyvonor.codegen.framework.model.StartUpService;
import com.cyvonor.codegen.framework.model.StartUpServiceFactory;
import com.cyvonor.codegen.framework.model.ValidationCodelet;
import com.cyvonor.codegen.framework.model.Validator;
import com.cyvonor.codegen.framework.model.XAAObject;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.CodeGenHelper;
import com.cyvonor.codegen.framework.model.util.DeploymentProfileGenerator;
import com.cyvonor.codegen.framework.model.util.DirectoryUtil;
import com.cyvonor.codegen.framework.model.util.ResourceBundleUtil;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.codegen.frameworkImpl.metadata.EMConnectivityMapGeneratorCodelet;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectorNode;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.cme.ProcessingNode;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BuildTool implements CodeGenFramework {

    /** The codelet factories registered with the build tool (the connectors installed in it). */
    static final String[] CODELET_FACTORIES = {
        "com.cyvonor.connector.codegen.fileadapter.EWayCodeletFactory",
        "com.cyvonor.weblogic.codegen.EjbEWayCodeletFactory",
    };

    /** The start-up service factories registered with the build tool. */
    static final String[] STARTUP_SERVICE_FACTORIES = {
        "com.cyvonor.codegen.mbeans.CollabMbeanStartupServiceFactory",
        "com.cyvonor.codegen.frameworkImpl.runtime.mbeans.ConfigStartupConnFact",
    };

    private final Repository repository;

    private final ProjectDeployment deployment;

    private final File output;

    private final BuildHelpers helpers = new BuildHelpers();

    private final ProfileGenerator profileGenerator = new ProfileGenerator();

    private final List codeletFactories = new ArrayList();

    private final List startUpServiceFactories = new ArrayList();

    private final Map properties = new HashMap();

    private final Map pojoClasses = new HashMap();

    private final Map names = new HashMap();

    private final Map nameCounts = new HashMap();

    private BuildFileSystem fs;

    private boolean lastGood;

    public BuildTool(Repository repository, ProjectDeployment deployment, File output) {
        this.repository = repository;
        this.deployment = deployment;
        this.output = output;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("Usage: BuildTool <repository URL> <user> <password> <output folder>");
            return;
        }
        Repository repo = RepositoryFactory.getRepository(args[0]);
        repo.connect(args[1], args[2], "./temp", new RepositoryClassLoader(Repository.class.getClassLoader()));
        try {
            ProjectDeployment dp = SampleProject.create(repo);
            BuildTool tool = new BuildTool(repo, dp, new File(args[3]));
            tool.registerDefaultFactories();
            Collection errors = tool.build();
            for (Iterator it = errors.iterator(); it.hasNext();) {
                System.out.println("Validation error: " + ((ErrorEntry) it.next()).getMessage());
            }
            System.out.println(errors.isEmpty() ? "Built " + dp.getName() + " into " + args[3] : "Build stopped");
        } finally {
            repo.disconnect();
        }
    }

    /** Registers the factories of CODELET_FACTORIES and STARTUP_SERVICE_FACTORIES. */
    public void registerDefaultFactories() throws Exception {
        for (int i = 0; i < CODELET_FACTORIES.length; i++) {
            try {
                codeletFactories.add(Class.forName(CODELET_FACTORIES[i]).getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                System.out.println("Codelet factory not installed: " + CODELET_FACTORIES[i]);
            }
        }
        for (int i = 0; i < STARTUP_SERVICE_FACTORIES.length; i++) {
            registerStartUpServiceFactory((StartUpServiceFactory) Class.forName(STARTUP_SERVICE_FACTORIES[i])
                    .getDeclaredConstructor().newInstance());
        }
    }

    public void registerCodeletFactory(CodeletFactory factory) {
        codeletFactories.add(factory);
    }

    /**
     * Builds the deployment into the output folder. Returns the validation errors; when there
     * are any, nothing is generated.
     */
    public Collection build() throws Exception {
        fs = new BuildFileSystem(output, this);
        List errors = new ArrayList();
        List codelets = new ArrayList();
        List deployables = new ArrayList();
        Set servers = new LinkedHashSet();
        for (Iterator it = deployment.getProjectDeploymentElements().iterator(); it.hasNext();) {
            ProjectDeploymentElement pde = (ProjectDeploymentElement) it.next();
            deployables.add(pde.getDeployable());
            if (pde.getTargetEnvironmentElement() instanceof IntegrationServer) {
                servers.add(pde.getTargetEnvironmentElement());
            }
        }
        for (Iterator it = deployables.iterator(); it.hasNext();) {
            Deployable d = (Deployable) it.next();
            for (Iterator f = codeletFactories.iterator(); f.hasNext();) {
                CodeletFactory factory = (CodeletFactory) f.next();
                if (factory instanceof Validator) {
                    errors.addAll(((Validator) factory).validate(this, deployment, d).getErrors());
                }
                codelets.addAll(factory.createCodelets(deployment, d, this));
            }
        }
        for (Iterator it = codelets.iterator(); it.hasNext();) {
            Object c = it.next();
            if (c instanceof ValidationCodelet) {
                errors.addAll(((ValidationCodelet) c).validate().getErrors());
            }
        }
        lastGood = errors.isEmpty();
        if (!lastGood) {
            return errors;
        }

        MetaDataGeneratorCodelet em = new EMConnectivityMapGeneratorCodelet(null, deployment, repository, this);
        Map metadata = em.createMetaDataObjects();
        for (Iterator it = metadata.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            write(new File(new File(output, "metadata"), (String) e.getKey()),
                    ((MetaDataObject) e.getValue()).convertToXMLString().getBytes("UTF-8"));
        }

        List files = select(codelets, FileGeneratorCodelet.class);
        for (Iterator it = files.iterator(); it.hasNext();) {
            ((FileGeneratorCodelet) it.next()).preFileGeneration(fs);
        }
        for (Iterator it = files.iterator(); it.hasNext();) {
            ((FileGeneratorCodelet) it.next()).generateFiles(fs);
        }
        for (Iterator it = files.iterator(); it.hasNext();) {
            ((FileGeneratorCodelet) it.next()).postFileGeneration(fs);
        }

        List profiles = select(codelets, DeploymentProfileMgrCodelet.class);
        for (Iterator it = profiles.iterator(); it.hasNext();) {
            ((DeploymentProfileMgrCodelet) it.next()).preDeploymentProfileGeneration(fs);
        }
        for (Iterator it = profiles.iterator(); it.hasNext();) {
            DeploymentProfileMgrCodelet c = (DeploymentProfileMgrCodelet) it.next();
            if (c.isEntryPointToDeployedService()) {
                profileGenerator.addMDBean(folderOf(c), c.getEntryPointAttributes());
            }
            if (c.isDeployedService()) {
                addDeployedService(c);
            }
            c.generateDeploymentProfile(fs);
        }
        for (Iterator it = profiles.iterator(); it.hasNext();) {
            ((DeploymentProfileMgrCodelet) it.next()).postDeploymentProfileGeneration(fs);
        }

        writeStartUpServices(servers);
        compile();
        writeDescriptors();
        delete(new File(output, CodeGenFileSystem.CodeGenFolder.TEMP_FOLDER));
        return errors;
    }

    private static List select(List codelets, Class type) {
        List l = new ArrayList();
        for (Iterator it = codelets.iterator(); it.hasNext();) {
            Object c = it.next();
            if (type.isInstance(c)) {
                l.add(c);
            }
        }
        return l;
    }

    private CodeGenFileSystem.CodeGenFolder folderOf(Codelet c) {
        for (Iterator it = fs.getFolderList().iterator(); it.hasNext();) {
            CodeGenFileSystem.CodeGenFolder f = (CodeGenFileSystem.CodeGenFolder) it.next();
            if (f.getOwner() == c) {
                return f;
            }
        }
        throw new IllegalStateException("no folder made by " + c.getDebugName());
    }

    /** A service that a collaboration calls: recorded with the collaboration's EJB. */
    private void addDeployedService(DeploymentProfileMgrCodelet c) throws Exception {
        Deployable owner = c.getOwner();
        Deployable partner = owner;
        if (owner instanceof CMLink) {
            CMLink link = (CMLink) owner;
            partner = (Deployable) (link.getSourceNode() instanceof ProcessingNode ? link.getSourceNode() : link.getDestinationNode());
        }
        String name = getDeployedElementName(owner).getLocalPart();
        Map bean = ProfileGenerator.bean(fs.findEJBFolder(partner), name, "pojo-service");
        DeploymentProfileMgrCodelet.DeployedServiceAttributes attrs = c.getDeployedServiceAttributes();
        bean.put("pojo-class", attrs.getClassName());
        if (attrs instanceof DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes) {
            bean.put("stateful", String.valueOf(((DeploymentProfileMgrCodelet.ExtendedDeployedServiceAttributes) attrs).isStateful()));
        }
    }

    private void writeStartUpServices(Set servers) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("StartUpServices");
        doc.appendChild(root);
        Map byType = new LinkedHashMap();
        for (Iterator s = servers.iterator(); s.hasNext();) {
            IntegrationServer is = (IntegrationServer) s.next();
            for (Iterator f = startUpServiceFactories.iterator(); f.hasNext();) {
                Collection services = ((StartUpServiceFactory) f.next()).createStartUpServices(deployment, this, is);
                for (Iterator it = services.iterator(); it.hasNext();) {
                    StartUpService service = (StartUpService) it.next();
                    Element type = (Element) byType.get(service.getType());
                    if (type == null) {
                        type = doc.createElement(service.getType());
                        root.appendChild(type);
                        byType.put(service.getType(), type);
                    }
                    ((AbstractStartupService) service).getConfig().convertToElement(doc, type);
                }
            }
        }
        writeXml(doc, new File(output, "StartUpServiceConfig.xml"));
    }

    /** Compiles each EJB folder's sources into its classes folder. */
    private void compile() throws CodeGenException {
        for (Iterator it = fs.getFolderList().iterator(); it.hasNext();) {
            CodeGenFileSystem.CodeGenFolder f = (CodeGenFileSystem.CodeGenFolder) it.next();
            CodeGenFileSystem.CompileAttributes attrs = f.getCompileAttributes();
            if (attrs == null) {
                continue;
            }
            helpers.javac(new File(f.getDir(), "classes").getPath(), f.getDir().getPath(), attrs.getExtDirs(),
                    attrs.getClassPath(), System.getProperty("java.class.path"), false);
        }
        if (helpers.getBuildErrors().length() > 0) {
            throw new CodeGenException("compilation failed:\n" + helpers.getBuildErrors());
        }
    }

    /** Writes the entries of each folder's beans as its META-INF/ejb-jar.xml. */
    private void writeDescriptors() throws Exception {
        for (Iterator it = fs.getFolderList().iterator(); it.hasNext();) {
            CodeGenFileSystem.CodeGenFolder f = (CodeGenFileSystem.CodeGenFolder) it.next();
            Map beans = (Map) f.getDeploymentProfileVariables().get("beans");
            if (beans == null) {
                continue;
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("ejb-jar");
            root.setAttribute("module", f.getName());
            doc.appendChild(root);
            for (Iterator b = beans.values().iterator(); b.hasNext();) {
                Map bean = (Map) b.next();
                Element e = doc.createElement((String) bean.get("kind"));
                root.appendChild(e);
                addEntries(doc, e, bean);
            }
            writeXml(doc, new File(f.getDir(), "META-INF/ejb-jar.xml"));
        }
    }

    private static void addEntries(Document doc, Element parent, Map entries) {
        for (Iterator it = entries.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (e.getKey().equals("kind")) {
                continue;
            }
            if (e.getValue() instanceof List) {
                for (Iterator l = ((List) e.getValue()).iterator(); l.hasNext();) {
                    Element child = doc.createElement((String) e.getKey());
                    parent.appendChild(child);
                    addEntries(doc, child, (Map) l.next());
                }
            } else if (e.getValue() != null) {
                Element child = doc.createElement((String) e.getKey());
                child.setTextContent(String.valueOf(e.getValue()));
                parent.appendChild(child);
            }
        }
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }

    private static void writeXml(Document doc, File file) throws Exception {
        file.getParentFile().mkdirs();
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        OutputStream out = new FileOutputStream(file);
        try {
            t.transform(new DOMSource(doc), new StreamResult(out));
        } finally {
            out.close();
        }
    }

    private static void write(File file, byte[] data) throws java.io.IOException {
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    // ---- CodeGenFramework

    public Repository getRepository() {
        return repository;
    }

    public ClassLoader getSystemClassLoader() {
        return getClass().getClassLoader();
    }

    public ProjectDeployment getProjectDeployment() {
        return deployment;
    }

    public AntTasksWrapper createAntTasksWrapper() {
        return helpers;
    }

    public CodeGenHelper createCodeGenHelper() {
        return helpers;
    }

    /** Copies files (a target folder receives the file under its own name); nothing else. */
    public DirectoryUtil createDirUtil() {
        return (DirectoryUtil) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {DirectoryUtil.class}, (p, m, a) -> {
            if (!m.getName().equals("copyFile")) {
                throw new UnsupportedOperationException("build tool stand-in: DirectoryUtil." + m.getName());
            }
            File from = new File(String.valueOf(a[0]));
            File to = new File(String.valueOf(a[1]));
            try {
                Files.copy(from.toPath(), (to.isDirectory() ? new File(to, from.getName()) : to).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                return Boolean.TRUE;
            } catch (java.io.IOException e) {
                return Boolean.FALSE;
            }
        });
    }

    public VelocityHelper createVelocityHelper() {
        return helpers;
    }

    public ResourceBundleUtil createResourceBundleUtil() {
        return helpers;
    }

    public DeploymentProfileGenerator createDeploymentProfileHelper() {
        return profileGenerator;
    }

    public ErrorBundle createErrorBundle() {
        return new BuildErrors();
    }

    public ErrorEntry createErrorEntry(ProjectElement projectElement, Object location, String message) {
        return new BuildErrors.Entry(projectElement, location, message);
    }

    public ErrorEntry createErrorEntry(EnvironmentElement environmentElement, Object location, String message) {
        return new BuildErrors.Entry(environmentElement, location, message);
    }

    /**
     * The namespace is the deployment's EAR name. A processing node's local part is its map's
     * name, "_", its own name and a running number; a link's joins the connector end's name and
     * the processing end's local part with "_", in the link's direction.
     */
    public synchronized DeployedElementName getDeployedElementName(Deployable ne) throws CodeGenException {
        DeployedElementName name = (DeployedElementName) names.get(ne);
        if (name != null) {
            return name;
        }
        try {
            String local;
            if (ne instanceof CMLink) {
                CMLink link = (CMLink) ne;
                local = endName(link.getSourceNode()) + "_" + endName(link.getDestinationNode());
            } else if (ne instanceof CMNode) {
                String base = getValidName(((CMNode) ne).getParentConnectivityMap().getName() + "_" + ne.getName());
                Integer n = (Integer) nameCounts.get(base);
                n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
                nameCounts.put(base, n);
                local = base + n;
            } else {
                local = getValidName(ne.getName());
            }
            final String namespace = getEarFileName(deployment);
            final String localPart = local;
            name = new DeployedElementName() {
                public String getNamespace() {
                    return namespace;
                }

                public String getLocalPart() {
                    return localPart;
                }
            };
            names.put(ne, name);
            return name;
        } catch (Exception e) {
            throw new CodeGenException(e);
        }
    }

    private String endName(CMNode node) throws Exception {
        if (node instanceof ConnectorNode || !(node instanceof Deployable)) {
            return getValidName(node.getName());
        }
        return getDeployedElementName((Deployable) node).getLocalPart();
    }

    public void setProperty(Object key, Object value) {
        properties.put(key, value);
    }

    public Object getProperty(Object key) {
        return properties.get(key);
    }

    public void setPOJOClass(String POJOInterfaceName, String POJOClassName) {
        pojoClasses.put(POJOInterfaceName, POJOClassName);
    }

    public String getPOJOClass(String POJOInterfaceName) {
        return (String) pojoClasses.get(POJOInterfaceName);
    }

    public void registerStartUpServiceFactory(StartUpServiceFactory factory) {
        startUpServiceFactories.add(factory);
    }

    /** The project's name followed by its deployment's, as a valid name. */
    public String getEarFileName(ProjectDeployment prjDep) {
        try {
            return getValidName(prjDep.getParentProject().getName() + prjDep.getName());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEarFileNameForEM(ProjectDeployment prjDep) {
        return getEarFileName(prjDep);
    }

    public IntegrationServer getIntegrationServer(Deployable deployable) throws CodeGenException {
        try {
            return (IntegrationServer) deployment.getDeployedElement(deployable, deployment.getEnvironment());
        } catch (Exception e) {
            throw new CodeGenException(e);
        }
    }

    public boolean isLastCodeGenGood() {
        return lastGood;
    }

    /** Characters that cannot stand in a Java name become '_'; at most MAX_LENGTH_STRING long. */
    public String getValidName(String origName) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < origName.length() && b.length() < MAX_LENGTH_STRING; i++) {
            char c = origName.charAt(i);
            b.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        return b.toString();
    }

    public void registerServicePartner(Deployable service, String ep) {
        throw new UnsupportedOperationException("build tool stand-in: registerServicePartner");
    }

    public List getServicePartners(Deployable so) {
        throw new UnsupportedOperationException("build tool stand-in: getServicePartners");
    }

    public void process(File applicationProject) {
        throw new UnsupportedOperationException("build tool stand-in: process");
    }

    public void saveRar(File rar, Deployable deployable) {
        throw new UnsupportedOperationException("build tool stand-in: saveRar");
    }

    public void saveMar(File mar, Deployable deployable) {
        throw new UnsupportedOperationException("build tool stand-in: saveMar");
    }

    public void registerDeploymentProfileTemplate(String targetServerType, DeploymentProfileMgrCodelet.DPTemplateAttributes templateInfo) {
        throw new UnsupportedOperationException("build tool stand-in: registerDeploymentProfileTemplate");
    }

    public void registerApplicationDeploymentProfileTemplate(String targetServerType, String templateFileName) {
        throw new UnsupportedOperationException("build tool stand-in: registerApplicationDeploymentProfileTemplate");
    }

    public Map getRegisteredDeploymentProfileTemplate() {
        throw new UnsupportedOperationException("build tool stand-in: getRegisteredDeploymentProfileTemplate");
    }

    public Map getRegisteredApplicationXMLDeploymentProfileTemplate() {
        throw new UnsupportedOperationException("build tool stand-in: getRegisteredApplicationXMLDeploymentProfileTemplate");
    }

    public void addJarInCache(String jarName, File file) {
        throw new UnsupportedOperationException("build tool stand-in: addJarInCache");
    }

    public void registerMessageFactoryInfo(String key, String messageFactoryClassName) {
        throw new UnsupportedOperationException("build tool stand-in: registerMessageFactoryInfo");
    }

    public void addApplicationXMLWebEntries(Map entriesMap) {
        throw new UnsupportedOperationException("build tool stand-in: addApplicationXMLWebEntries");
    }

    public void addApplicationXMLSecurityRoleEntries(Map rolesMap) {
        throw new UnsupportedOperationException("build tool stand-in: addApplicationXMLSecurityRoleEntries");
    }

    public File getCachedJar(String jarName) {
        throw new UnsupportedOperationException("build tool stand-in: getCachedJar");
    }

    public void addCodeGenListener(CodeGenListener listener) {
        throw new UnsupportedOperationException("build tool stand-in: addCodeGenListener");
    }

    public void removeCodeGenListener(CodeGenListener listener) {
        throw new UnsupportedOperationException("build tool stand-in: removeCodeGenListener");
    }

    public File[] getGeneratedEARFiles() {
        throw new UnsupportedOperationException("build tool stand-in: getGeneratedEARFiles");
    }

    public void addToPropertyList(String key, Object objectToBeStored) {
        throw new UnsupportedOperationException("build tool stand-in: addToPropertyList");
    }

    public boolean canUseForLocalTransaction(XAAObject xaoObject) {
        throw new UnsupportedOperationException("build tool stand-in: canUseForLocalTransaction");
    }

    public void registerTransaction(XAAObject xaoObject) {
        throw new UnsupportedOperationException("build tool stand-in: registerTransaction");
    }
}
