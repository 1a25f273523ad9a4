/*
 * Builds the sample deployment into a temporary folder with the file connector's codelet factory
 * registered, and checks what comes out. On success that is generated MDB source and classes,
 * ejb-jar descriptors, the resource-adapter archive and connectivity-map metadata; on bad input it
 * is the error entries the build returns for a missing port OTD, missing configuration data or an
 * old template revision. Each test gets its own copy of an empty repository with the connector
 * installed, made active before the build and cleared and disconnected afterwards, so no
 * repository carries over between tests.
 */
package com.cyvonor.connector.codegen.fileadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.repository.EmptyRepository;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.buildtool.BuildTool;
import standin.buildtool.SampleProject;

/**
 * The file connector's codelets run by the build-tool stand-in on the sample deployment: File1
 * feeds Collaboration_1, which writes through File2.
 */
class EWayCodeletFactoryTest {

    @TempDir
    Path tmp;

    private Repository repository;

    @BeforeEach
    void openRepository() throws Exception {
        // Copying the empty repository into the per-test folder means changes made by one test
        // never reach another; the file: URL then opens that copy.
        Path to = EmptyRepository.copyTo(tmp.resolve("repo"));
        repository = RepositoryFactory.getRepository("file:" + to, "Administrator", "STC");
        SampleProject.installFileConnector(repository);
        // Made active here and cleared in closeRepository, so no test leaves its repository active
        // for the next.
        GUIRepositoryManager.setActiveRepository(repository);
    }

    @AfterEach
    void closeRepository() throws Exception {
        GUIRepositoryManager.setActiveRepository(null);
        repository.disconnect();
    }

    /**
     * Returns the build's error entries; the tests treat an empty collection as a successful build
     * and read each element as an ErrorEntry.
     */
    private Collection build(SampleProject sample, Path out) throws Exception {
        BuildTool tool = new BuildTool(repository, sample.deployment, out.toFile());
        tool.registerCodeletFactory(new EWayCodeletFactory());
        return tool.build();
    }

    @Test
    void buildsTheListenerMdbTheArchivesAndTheirDescriptorEntries() throws Exception {
        Path out = tmp.resolve("out");
        assertTrue(build(new SampleProject(), out).isEmpty());

        Path mdbFolder = out.resolve("ejb/File1_CMap1_Collaboration_11");
        String mdb = Files.readString(mdbFolder.resolve("STC_MDB__File1_CMap1_Collaboration_11.java"));
        assertTrue(mdb.contains("public class STC_MDB__File1_CMap1_Collaboration_11 extends AbstractFileAdapterMDB"), mdb);
        // The MDB source holds the port name input as a returned literal; this is the same port
        // the validation test below leaves without an OTD.
        assertTrue(mdb.contains("return \"input\";"), mdb);
        assertTrue(Files.exists(mdbFolder.resolve("classes/STC_MDB__File1_CMap1_Collaboration_11.class")));

        String ejbJar = Files.readString(mdbFolder.resolve("META-INF/ejb-jar.xml"));
        assertTrue(ejbJar.contains("<ejb-class>STC_MDB__File1_CMap1_Collaboration_11</ejb-class>"), ejbJar);
        assertTrue(ejbJar.contains("<env-entry-value>JavaCollab</env-entry-value>"), ejbJar);
        // The env entry carries the project, deployment, collaboration and external names together
        // as one comma-separated key=value string.
        assertTrue(ejbJar.contains("project=CAPSProject4,deployment=Deployment1,collab=Collaboration_1,external=File1"), ejbJar);
        assertTrue(ejbJar.contains("<ejb-class>com.cyvonor.connector.codegen.fileadapter.FileObjectFactoryDelegate</ejb-class>"), ejbJar);
        assertTrue(ejbJar.contains("<connectionpoolsize>10</connectionpoolsize>"), ejbJar);
        // The descriptor names the archive File1_Collaboration_1.rar, which is the archive opened
        // and checked next.
        assertTrue(ejbJar.contains("<resource-adapter>File1_Collaboration_1.rar</resource-adapter>"), ejbJar);

        // try-with-resources closes the archive before the temporary folder is cleaned up.
        try (JarFile rar = new JarFile(out.resolve("con/File1_Collaboration_1.rar").toFile())) {
            String ra = new String(rar.getInputStream(rar.getEntry("META-INF/ra.xml")).readAllBytes(), "UTF-8");
            assertTrue(ra.contains("<EwayEndpointClass>com.cyvonor.connector.fileadapter.eway.FileEndpoint</EwayEndpointClass>"), ra);
            assertTrue(ra.contains("<config-property-name>RAMBeanName</config-property-name>"), ra);
            String info = new String(rar.getInputStream(rar.getEntry("META-INF/project-info.xml")).readAllBytes(), "UTF-8");
            assertTrue(info.contains("LogicalHost1") && info.contains("File1"), info);
        }

        String collab = Files.readString(out.resolve("ejb/CMap1_Collaboration_11/META-INF/ejb-jar.xml"));
        assertTrue(collab.contains("<pojo-class>com.cyvonor.connector.codegen.fileadapter.EWayRuntimeHandler</pojo-class>"), collab);
        // Outbound side: the collaboration's descriptor names the File2 destination under
        // ServiceDetails.
        assertTrue(collab.contains("ServiceDetails/CMap1_Collaboration_11_File2/stc/DESTINATION"), collab);

        assertTrue(Files.exists(out.resolve("metadata/em/EM_ConnectivityMap.xml")));
        // No temp folder is left in the output after a successful build.
        assertFalse(Files.exists(out.resolve("temp")));
    }

    @Test
    void aCollaborationPortWithoutOtdIsAValidationErrorAndNothingIsBuilt() throws Exception {
        SampleProject sample = new SampleProject();
        // Clearing the OTD of port input makes validation fail before any code is generated.
        sample.port("input", null);
        Path out = tmp.resolve("out");

        List messages = new ArrayList();
        for (Iterator it = build(sample, out).iterator(); it.hasNext();) {
            messages.add(((ErrorEntry) it.next()).getMessage());
        }

        // One fault gives two entries, in this order: the first ends with the
        // EWAY_PORTTYPE_NOTFOUND code, the second is the link-level message.
        assertEquals(2, messages.size(), messages.toString());
        assertTrue(((String) messages.get(0)).endsWith("(EWAY_PORTTYPE_NOTFOUND)"), messages.toString());
        assertTrue(((String) messages.get(1)).startsWith("The link CMap1/File1_Collaboration_1 must end at a collaboration port typed by a FILEADAPTER connector OTD"),
                messages.toString());
        // A validation error stops the build before any ejb output is written.
        assertFalse(Files.exists(out.resolve("ejb")));
    }

    @Test
    void anOutboundLinkWithoutConfigurationDataIsReportedByTheFactoryAndItsCodelet() throws Exception {
        SampleProject sample = new SampleProject();
        // An empty configuration-data string on the outbound link counts as missing configuration.
        sample.set(sample.fileOutbound.getConnectorConfiguration(), "getConfigurationData", "");

        List messages = new ArrayList();
        for (Iterator it = build(sample, tmp.resolve("out")).iterator(); it.hasNext();) {
            messages.add(((ErrorEntry) it.next()).getMessage());
        }

        // The list comparison fixes both count and order: the CFG_MISSING message twice, then the
        // connection-level RAR_NO_CONFIGURATION.
        assertEquals(List.of("The link CMap1/Collaboration_1_File2 has no connector configuration (CFG_MISSING)",
                "The link CMap1/Collaboration_1_File2 has no connector configuration (CFG_MISSING)",
                "The connection CMap1/Collaboration_1_File2 has no configuration (RAR_NO_CONFIGURATION)"), messages);
    }

    @Test
    void aConfigurationMadeFromAnOlderTemplateRevisionNeedsAMerge() throws Exception {
        SampleProject sample = new SampleProject();
        Object cfg = sample.inbound.getConnectorConfiguration();
        String template = (String) sample.props(cfg).get("getConfigurationTemplateContent");
        // Rewriting revision="1" to revision="0.9" in the stored template makes the configuration
        // look older than the connector's revision 1.
        sample.set(cfg, "getConfigurationTemplateContent", template.replace("revision=\"1\"", "revision=\"0.9\""));

        Collection errors = build(sample, tmp.resolve("out"));

        // Exactly one error comes back, and its message names both revisions, 0.9 and 1.
        assertEquals(1, errors.size());
        assertEquals("The configuration of the link CMap1/File1_Collaboration_1 was made from template revision 0.9;"
                + " the connector now has revision 1: merge it (CFG_NEEDS_MERGE)", ((ErrorEntry) errors.iterator().next()).getMessage());
    }
}
