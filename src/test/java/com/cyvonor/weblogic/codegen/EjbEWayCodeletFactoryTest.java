/*
 * Runs BuildTool with EjbEWayCodeletFactory on SampleProject's deployment. Each test uses a new
 * repository copied from EmptyRepository, which is given the model APIs and the file connector and
 * is made active in GUIRepositoryManager. build returns the collection of ErrorEntry objects, and
 * an empty collection means the build ran. The tests check the output: the wrapper jar, the
 * connector archive and the collaboration's ejb-jar.xml with its encoded configuration. They also
 * check a build after reconnecting to the saved repository, and the validation errors when the
 * collaboration port has no OTD.
 */
package com.cyvonor.weblogic.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.codegen.framework.model.ErrorEntry;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.model.common.impl.ModelAPIInstaller;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.buildtool.BuildTool;
import standin.buildtool.SampleProject;

/**
 * The EJB connector's codelet run by the build-tool stand-in on the sample deployment:
 * Collaboration_1 calls the Account EJB through its port Account_1 and the external application WebLogic1.
 */
class EjbEWayCodeletFactoryTest {

    @TempDir
    Path tmp;

    private Repository repository;

    /** A copy of the empty repository with the model's APIs (the projects the OTD is saved in). */
    @BeforeEach
    void openRepository() throws Exception {
        Path to = EmptyRepository.copyTo(tmp.resolve("repo"));
        // The model APIs are installed on the copied files before the repository is opened here.
        ModelAPIInstaller.main(new String[] {"file:" + to, "Administrator", "STC"});
        repository = RepositoryFactory.getRepository("file:" + to, "Administrator", "STC");
        SampleProject.installFileConnector(repository);
        GUIRepositoryManager.setActiveRepository(repository);
    }

    @AfterEach
    void closeRepository() throws Exception {
        GUIRepositoryManager.setActiveRepository(null);
        repository.disconnect();
    }

    private Collection build(SampleProject sample, Path out) throws Exception {
        // BuildTool reads from this repository and this deployment and writes under out.
        BuildTool tool = new BuildTool(repository, sample.deployment, out.toFile());
        tool.registerCodeletFactory(new EjbEWayCodeletFactory());
        return tool.build();
    }

    @Test
    void buildsTheWrapperJarTheArchiveAndTheCollaborationsEntriesWithTheOtdsJndiName() throws Exception {
        SampleProject sample = new SampleProject();
        sample.addAccountOtd(repository);
        Path out = tmp.resolve("out");
        assertTrue(build(sample, out).isEmpty());

        // The output paths are named after the map, the collaboration and the external
        // application, and the jar after the project and the OTD.
        try (JarFile jar = new JarFile(out.resolve("jar/CMap1_Collaboration_11_WebLogic1/CAPSProject4_Account_OTD.jar").toFile())) {
            assertTrue(jar.getEntry("capsproject4/account/AccountWrapper.class") != null);
        }
        try (JarFile rar = new JarFile(out.resolve("con/CAPSProject4Deployment1_CMap1_Collaboration_11_WebLogic1.rar").toFile())) {
            String ra = new String(rar.getInputStream(rar.getEntry("META-INF/ra.xml")).readAllBytes(), "UTF-8");
            assertTrue(ra.contains("com.cyvonor.connector.ejbadapter.eway.EjbManagedConnectionFactory"), ra);
        }

        String collab = Files.readString(out.resolve("ejb/CMap1_Collaboration_11/META-INF/ejb-jar.xml"));
        assertTrue(collab.contains("<pojo-class>com.cyvonor.weblogic.codegen.EjbEWayRuntimeHandler</pojo-class>"), collab);
        // The message type entry names the wrapper's full class name, whose package
        // capsproject4.account comes from the project and OTD names.
        assertTrue(collab.contains("ServiceDetails/CMap1_Collaboration_11_WebLogic1/stc/MESSAGE_TYPES/capsproject4.account.AccountWrapper"), collab);
        // Captures the env-entry-value that follows the env-entry-name ending in
        // stc/Ejb/Configuration and its env-entry-type; [^<]* stops each match at the next tag.
        Matcher cfg = Pattern.compile("stc/Ejb/Configuration</env-entry-name>\\s*<env-entry-type>[^<]*</env-entry-type>\\s*<env-entry-value>([^<]*)")
                .matcher(collab);
        assertTrue(cfg.find(), collab);
        ConfigurationHelper config = new ConfigurationHelper(ConfigurationHelper.decode(cfg.group(1)), null);
        // The decoded configuration holds the JNDI name the OTD was built with.
        assertEquals("ejb/AccountHome", config.getConfiguration().getParameter("EjbJndiName").getValue());
    }

    @Test
    void aBuildInANewSessionUsesTheSavedOtdReadBack() throws Exception {
        new SampleProject().addAccountOtd(repository);
        // The first session saves the OTD. The repository is then reopened from the same files, so
        // the build reads the OTD as saved rather than the first session's objects.
        repository.disconnect();
        repository = RepositoryFactory.getRepository("file:" + tmp.resolve("repo"), "Administrator", "STC");
        GUIRepositoryManager.setActiveRepository(repository);
        SampleProject sample = new SampleProject();
        sample.addAccountOtd(repository);

        assertTrue(build(sample, tmp.resolve("out")).isEmpty());
    }

    @Test
    void aCollaborationPortWithoutOtdIsAValidationErrorAndNothingIsBuilt() throws Exception {
        Path out = tmp.resolve("out");

        List messages = new ArrayList();
        // Keeps the messages in the order build returns them, since the assertion compares an
        // ordered list.
        for (Iterator it = build(new SampleProject(), out).iterator(); it.hasNext();) {
            messages.add(((ErrorEntry) it.next()).getMessage());
        }

        // Without addAccountOtd the collaboration port has no type, which gives these two errors.
        assertEquals(List.of("The collaboration port of the link CMap1/Collaboration_1_WebLogic1 of the Ejb connector has no type",
                "The link CMap1/Collaboration_1_WebLogic1 must start at a collaboration port typed by a Ejb connector OTD"), messages);
        // No jar directory means nothing was generated once validation failed.
        assertFalse(Files.exists(out.resolve("jar")));
    }
}
