/*
 * Generates a connector link's RAR in two steps that callers run separately: validate records
 * problems with the link in an ErrorBundle, and generatePackage writes a staging folder and jars
 * it. Before generatePackage, setRAMBeanName and setProjectInfo supply the values that go into
 * ra.xml and project-info.xml. generatePackage also stores the link's template and instance, so
 * the getters return them afterwards. The ra.xml DOM is built from the connector template by
 * toElement, extended with one config-property by addConfigProperty, and written by write.
 */
package com.cyvonor.connector.codegen.common;

import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.ErrorBundle;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.configuration.IConfiguration;
import com.cyvonor.configuration.IParameter;
import com.cyvonor.configuration.ISectionContainer;
import com.cyvonor.configuration.factory.Factory;
import com.cyvonor.configuration.io.XMLInstanceWriter;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.ConnectorConfiguration;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the resource adapter archive (RAR) of a connector link: META-INF/ra.xml from the
 * external application type's connector template (each section an element, each parameter an
 * element holding its value, else its default) with the RA's MBean name as a config-property, plus the link's
 * configuration (template and instance) and the project information. It also checks a link
 * before the build (validate).
 */
public class RARGenerator {

    /**
     * Resource bundle in which error looks up its message keys.
     */
    private static final String BUNDLE = "com.cyvonor.connector.codegen.common.Bundle";

    private final ProjectDeployment deployment;

    private final ModuleManager moduleManager;

    private final FileManager fileManager;

    private final VelocityHelper velocityHelper;

    private final AntTasksWrapper antWrapper;

    private final String nodeName;

    private final CodeGenFramework framework;

    private final IntegrationServer integrationServer;

    private final boolean outbound;

    /**
     * Set through setRAMBeanName; if never set, ra.xml gets an empty value for the RAMBeanName
     * property.
     */
    private String raMBeanName;

    /**
     * Optional; project-info.xml is written only when this is non-null.
     */
    private IConfiguration projectInfo;

    /**
     * Null until generatePackage runs, then the template of the last link packaged.
     */
    private String configTemplate;

    private String configInstance;

    /**
     * The shorter constructors delegate to the full one with a null integration server, and with
     * outbound false unless it is given.
     */
    public RARGenerator(ProjectDeployment deployment, ModuleManager moduleManager, FileManager fileManager, VelocityHelper velocityHelper,
            AntTasksWrapper antWrapper, String nodeName, CodeGenFramework framework) {
        this(deployment, moduleManager, fileManager, velocityHelper, antWrapper, nodeName, framework, null, false);
    }

    public RARGenerator(ProjectDeployment deployment, ModuleManager moduleManager, FileManager fileManager, VelocityHelper velocityHelper,
            AntTasksWrapper antWrapper, String nodeName, CodeGenFramework framework, boolean outbound) {
        this(deployment, moduleManager, fileManager, velocityHelper, antWrapper, nodeName, framework, null, outbound);
    }

    public RARGenerator(ProjectDeployment deployment, ModuleManager moduleManager, FileManager fileManager, VelocityHelper velocityHelper,
            AntTasksWrapper antWrapper, String nodeName, CodeGenFramework framework, IntegrationServer integrationServer) {
        this(deployment, moduleManager, fileManager, velocityHelper, antWrapper, nodeName, framework, integrationServer, false);
    }

    public RARGenerator(ProjectDeployment deployment, ModuleManager moduleManager, FileManager fileManager, VelocityHelper velocityHelper,
            AntTasksWrapper antWrapper, String nodeName, CodeGenFramework framework, IntegrationServer integrationServer, boolean outbound) {
        this.deployment = deployment;
        this.moduleManager = moduleManager;
        this.fileManager = fileManager;
        this.velocityHelper = velocityHelper;
        this.antWrapper = antWrapper;
        this.nodeName = nodeName;
        this.framework = framework;
        this.integrationServer = integrationServer;
        this.outbound = outbound;
    }

    public void setRAMBeanName(String name) {
        raMBeanName = name;
    }

    public void setProjectInfo(IConfiguration projectInfo) {
        this.projectInfo = projectInfo;
    }

    /** The link's configuration template, as packaged by generatePackage. */
    public String getConfigTemplate() {
        return configTemplate;
    }

    /** The link's configuration instance, as packaged by generatePackage. */
    public String getConfigInstance() {
        return configInstance;
    }

    /**
     * Adds an error when the connector has no connector template, when the link has no
     * configuration, or when its configuration does not parse against its template.
     */
    public void validate(ErrorBundle errorBundle, CMLink link, ExternalApplication extApp) {
        try {
            String linkName = framework.createCodeGenHelper().getDisplayName(link);
            // A missing connector template is recorded but does not stop the checks, so one link
            // can collect several errors.
            if (extApp.getExternalApplicationType().getConnectorTemplate() == null) {
                error(errorBundle, link, "RAR_NO_CONNECTOR_TEMPLATE", new Object[] {extApp.getName()});
            }
            ConnectorConfiguration cfg = link.getConnectorConfiguration();
            // Without configuration data there is nothing to parse, so the method stops after this
            // error.
            if (cfg == null || cfg.getConfigurationData() == null || cfg.getConfigurationData().length() == 0) {
                error(errorBundle, link, "RAR_NO_CONFIGURATION", new Object[] {linkName});
                return;
            }
            try {
                // Only whether it parses matters; the configuration built here is discarded, and a
                // failure's message becomes the error's second argument.
                new Factory().getConfiguration(cfg.getConfigurationTemplateContent().getBytes("UTF-8"), cfg.getConfigurationData().getBytes("UTF-8"));
            } catch (Exception e) {
                error(errorBundle, link, "RAR_BAD_CONFIGURATION", new Object[] {linkName, e.getMessage()});
            }
        } catch (RepositoryException e) {
            // Repository failures are not link errors, so they escape as an unchecked exception
            // instead of an ErrorBundle entry.
            throw new IllegalStateException(e);
        }
    }

    private void error(ErrorBundle errorBundle, CMLink link, String key, Object[] args) {
        // The key is appended in parentheses: a message M for RAR_NO_CONFIGURATION reads "M
        // (RAR_NO_CONFIGURATION)".
        String msg = framework.createResourceBundleUtil().getMessage(BUNDLE, key, args) + " (" + key + ")";
        errorBundle.addError(framework.createErrorEntry(framework.createCodeGenHelper().getParentConnectivityMap(link), link, msg));
    }

    /** Writes the archive into outputDir and returns it. */
    public File generatePackage(CMLink link, ExternalApplication extApp, File outputDir) throws Exception {
        ConnectorConfiguration cfg = link.getConnectorConfiguration();
        // Stored before anything is written, so getConfigTemplate and getConfigInstance reflect
        // this link even if a later step fails.
        configTemplate = cfg.getConfigurationTemplateContent();
        configInstance = cfg.getConfigurationData();
        String rarName = getGeneratedRARFilename(link, framework);
        // The staging folder is the archive name less its four-character ".rar" suffix, so
        // "Link1.rar" gives the folder "Link1".
        File dir = new File(outputDir, rarName.substring(0, rarName.length() - 4));
        File metaInf = new File(dir, "META-INF");
        metaInf.mkdirs();

        // The connector template is parsed without instance data; toElement uses each parameter's
        // value and falls back to its default when the value is null.
        IConfiguration connector = new Factory().getConfiguration(extApp.getExternalApplicationType().getConnectorTemplate(), null);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element top = null;
        for (Iterator it = connector.getSections().values().iterator(); it.hasNext();) {
            Element e = toElement(doc, (ISectionContainer) it.next());
            doc.appendChild(e);
            top = e;
            // A DOM document holds only one root element, so only the first top-level section
            // becomes ra.xml and the loop exits after it.
            break;
        }
        Element ra = top;
        // The config-property goes under a direct child named resourceadapter when there is one
        // (the last such child if there are several), otherwise under the root itself.
        for (org.w3c.dom.Node n = top.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeName().equals("resourceadapter")) {
                ra = (Element) n;
            }
        }
        addConfigProperty(doc, ra, "RAMBeanName", raMBeanName);
        write(doc, new File(metaInf, "ra.xml"));

        writeString(new File(metaInf, "configuration-template.xml"), configTemplate);
        writeString(new File(metaInf, "configuration-instance.xml"), configInstance);
        if (projectInfo != null) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            XMLInstanceWriter w = new XMLInstanceWriter(b);
            w.visit(projectInfo);
            w.write();
            // The writer fills an in-memory buffer, which is decoded as UTF-8 here and re-encoded
            // as UTF-8 by writeString.
            writeString(new File(metaInf, "project-info.xml"), b.toString("UTF-8"));
        }
        File rar = new File(outputDir, rarName);
        // Packs the staging folder into the archive file beside it in outputDir.
        antWrapper.jar(rar, dir, null);
        return rar;
    }

    private static Element toElement(Document doc, ISectionContainer section) {
        // Builds one element per section, recursively: nested sections are appended first and then
        // one child element per parameter, so in the XML a section's subsections come before its
        // parameters.
        Element e = doc.createElement(section.getName());
        for (Iterator it = section.getSections().values().iterator(); it.hasNext();) {
            e.appendChild(toElement(doc, (ISectionContainer) it.next()));
        }
        // Only ISection instances carry parameters; a container that is not an ISection
        // contributes just its nested sections.
        if (section instanceof com.cyvonor.configuration.ISection) {
            for (Iterator it = ((com.cyvonor.configuration.ISection) section).getParameters().values().iterator(); it.hasNext();) {
                IParameter p = (IParameter) it.next();
                Element pe = doc.createElement(p.getName());
                Object v = p.getValue() != null ? p.getValue() : p.getDefault();
                // A null value with a null default becomes an empty element rather than the text
                // "null".
                pe.setTextContent(v == null ? "" : String.valueOf(v));
                e.appendChild(pe);
            }
        }
        return e;
    }

    private static void addConfigProperty(Document doc, Element parent, String name, String value) {
        // Produces a config-property element holding a config-property-name child and then a
        // config-property-value child, appended after the parent's existing children; a null value
        // becomes empty text.
        Element p = doc.createElement("config-property");
        Element n = doc.createElement("config-property-name");
        n.setTextContent(name);
        Element v = doc.createElement("config-property-value");
        v.setTextContent(value == null ? "" : value);
        p.appendChild(n);
        p.appendChild(v);
        parent.appendChild(p);
    }

    private static void write(Document doc, File file) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // Indentation is requested so ra.xml is readable; the output encoding is left to the
        // transformer's default.
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        OutputStream out = new FileOutputStream(file);
        // The stream is closed in finally, so a failed transform does not leave the file open.
        try {
            t.transform(new DOMSource(doc), new StreamResult(out));
        } finally {
            out.close();
        }
    }

    private static void writeString(File file, String text) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            // Always UTF-8; a null text yields an empty file rather than an exception.
            out.write((text == null ? "" : text).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The archive's file name: the node name, or the link's name for an inbound link. */
    public String getGeneratedRARFilename(CMLink link, CodeGenFramework framework) throws RepositoryException {
        // An outbound link with no node name also falls back to the link's name, which passes
        // through getValidName first; outbound with node N gives "N.rar".
        return (outbound && nodeName != null ? nodeName : framework.getValidName(link.getName())) + ".rar";
    }

    /**
     * The JNDI name under which the connector's connection factory is bound for a collaboration
     * on that integration server: the name the deployment gives it (defaultName).
     */
    public static String getJNDIResRef(CMLink link, ProjectDeployment deployment, CodeGenFramework framework, IntegrationServer is,
            String resType, String defaultName) throws Exception {
        return defaultName;
    }
}
