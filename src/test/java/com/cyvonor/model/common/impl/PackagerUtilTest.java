/*
 * Builds file-based repositories from a copy of an empty repository, installs the model APIs and
 * registers the "File" external application type in each. It then fills repository A with project
 * Alpha and its parts, and with environment Env1 and its parts. The tests read these objects back
 * through the manager APIs and exercise check-out and check-in. They export with PackagerUtil
 * in-process, capturing System.out, and import into fresh repositories in separate JVMs using the
 * keep, replace, duplicate-list and exclude-list options. repoA is shared by every test and is
 * filled once by populate. The import test changes its inputDir value to "/changed" and checks it
 * in.
 */
package com.cyvonor.model.common.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.deployment.repository.DeploymentManager;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.logicalhost.repository.impl.IntegrationServerImpl;
import com.cyvonor.logicalhost.repository.impl.LogicalHostImpl;
import com.cyvonor.deployment.repository.ProjectParameterDeployment;
import com.cyvonor.model.common.ConfigurationTemplate;
import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.EnvironmentManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ModuleManager;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.model.common.externalsystem.ExternalApplication;
import com.cyvonor.model.common.externalsystem.ExternalSystem;
import com.cyvonor.model.common.externalsystem.ExternalSystemConfiguration;
import com.cyvonor.model.common.externalsystem.ExternalSystemManager;
import com.cyvonor.model.common.externalsystem.ExternalSystemUtil;
import com.cyvonor.model.common.variableconstant.EnvironmentConstantBundle;
import com.cyvonor.model.common.variableconstant.ParameterBundleManager;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.model.common.variableconstant.ProjectVariableBundle;
import com.cyvonor.repository.EmptyRepository;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.impl.ExternalApplicationChecker;
import com.cyvonor.repository.packager.impl.ExternalReferenceInfoImpl;
import com.cyvonor.repository.packager.impl.PackagerInfoImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The README's steps: a repository made from the empty one, the model APIs installed, a project
 * with a sub-project, an environment with an external system, a logical host, variables,
 * constants and a deployment profile; PackagerUtil exports it and imports it into other repositories.
 */
class PackagerUtilTest {

    /**
     * Static, so one directory is shared by the whole class and the repositories made in populate
     * remain for every test.
     */
    @TempDir
    static Path tmp;

    static Path repoA;

    /**
     * Every connection uses a "file:" URL built from the repository path, plus the same user name
     * and password.
     */
    static Repository connect(Path repo) throws Exception {
        return RepositoryFactory.getRepository("file:" + repo, "Administrator", "STC");
    }

    /**
     * Each call copies the empty repository under a new name in tmp. The names used here ("a",
     * "addenv", "keep", "replace") are all different, because they would otherwise collide in the
     * shared directory.
     */
    static Path newRepository(String name) throws Exception {
        Path to = EmptyRepository.copyTo(tmp.resolve(name));
        ModelAPIInstaller.main(new String[] {"file:" + to, "Administrator", "STC"});
        // the external application type the exported project depends on, as a product installs it
        Repository r = connect(to);
        ExternalSystemManager xm = (ExternalSystemManager) r.getAPI(ExternalSystemManager.EXTERNAL_SYSTEM_MANAGER_API_SYSTEM_ID);
        // The manager has to be checked out before it is changed. The check-in then lists both the
        // manager and the new type so that both are stored.
        r.getVersionManager().checkOutForWrite(xm);
        xm.addExternalApplicationType(xm.createExternalApplicationType("File"));
        r.getVersionManager().checkIn(Arrays.asList(new Object[] {xm, xm.getExternalApplicationType("File")}), "type");
        r.disconnect();
        return to;
    }

    @BeforeAll
    static void populate() throws Exception {
        repoA = newRepository("a");
        Repository r = connect(repoA);
        ProjectManager pm = (ProjectManager) r.getAPI(ProjectManager.PROJECT_MANAGER_API_SYSTEM_ID);
        EnvironmentManager em = (EnvironmentManager) r.getAPI(EnvironmentManager.ENVIRONMENT_MANAGER_API_SYSTEM_ID);
        ParameterBundleManager bm = (ParameterBundleManager) r.getAPI(ParameterBundleManager.PARAMETER_MANAGER_API_SYSTEM_ID);
        ExternalSystemManager xm = (ExternalSystemManager) r.getAPI(ExternalSystemManager.EXTERNAL_SYSTEM_MANAGER_API_SYSTEM_ID);
        DeploymentManager dm = (DeploymentManager) r.getAPI(DeploymentManager.DEPLOYMENT_MANAGER_API_SYSTEM_ID);

        Project alpha = pm.createProject("Alpha");
        pm.addProject(alpha);
        alpha.addProjectElement(pm.createProject("Beta"));
        Environment env = em.createEnvironment("Env1");
        em.addEnvironment(env);
        // The type name "File" here refers to the application type that newRepository registered.
        ExternalSystemUtil.addExternalSystem(r, env, "FileSys", "File");

        ProjectVariableBundle vars = bm.createProjectVariableBundle(alpha, "Vars");
        ParameterVariable inputDir = vars.createParameterVariable("inputDir", "dirs", "input folder", false);
        inputDir.setValue("/in");
        alpha.addProjectElement(vars);
        EnvironmentConstantBundle consts = bm.createEnvironmentConstantBundle(env, "Consts");
        consts.createParameterVariable("host", "net", "host name", true).setValue("localhost");
        env.addEnvironmentElement(consts);

        alpha.addProjectElement((ProjectElement) xm.createExternalApplication("FileApp", "File"));

        // The host and server are built from their implementation classes and nested as host then
        // server, which gives the path Env1/LH1/IS1 checked later.
        LogicalHostImpl host = new LogicalHostImpl("LH1");
        env.addEnvironmentElement(host);
        IntegrationServerImpl server = new IntegrationServerImpl("IS1");
        host.addLogicalHostElement(server);

        // The profile targets IS1 in Env1 and is marked active. It also overrides inputDir with
        // "/data/in", while the variable itself keeps "/in".
        ProjectDeployment deployment = dm.getProjectDeploymentFactory().createProjectDeployment("Deploy1");
        ProjectDeploymentElement onServer = deployment.createProjectDeploymentElement("e1");
        onServer.setTargetEnvironmentElement(server);
        deployment.addProjectDeploymentElement(onServer);
        deployment.setEnvironment(env);
        deployment.setActive(true);
        deployment.createProjectParameterDeployment(inputDir).setValue("/data/in");
        alpha.addProjectElement(deployment);
        r.disconnect();
    }

    @Test
    void apisHoldProjectsEnvironmentsVariablesAndDeploymentProfiles() throws Exception {
        Repository r = connect(repoA);
        ProjectManager pm = (ProjectManager) r.getAPI(ProjectManager.PROJECT_MANAGER_API_SYSTEM_ID);
        EnvironmentManager em = (EnvironmentManager) r.getAPI(EnvironmentManager.ENVIRONMENT_MANAGER_API_SYSTEM_ID);
        DeploymentManager dm = (DeploymentManager) r.getAPI(DeploymentManager.DEPLOYMENT_MANAGER_API_SYSTEM_ID);

        // Lookups take a path with a leading slash, and getProjectPath returns it without one.
        Project beta = (Project) pm.getProjectElementByPath("/Alpha/Beta");
        assertEquals("Alpha/Beta", pm.getProjectPath(beta));
        ExternalSystem fileSys = (ExternalSystem) em.getEnvironmentElementByPath("Env1/FileSys");
        assertEquals("Env1/FileSys", em.getEnvironmentPath(fileSys));
        ProjectVariableBundle vars = (ProjectVariableBundle) pm.getProjectElementByPath("/Alpha/Vars");
        assertEquals("/in", vars.getParameterVariable("inputDir").getValue());

        // One active profile exists in total and one for host LH1 in Env1; asking about LH2 finds
        // none.
        ProjectDeployment deployment = dm.getProjectDeploymentWithPrjTraversal("Deploy1", "Alpha", r);
        assertEquals("Env1", deployment.getEnvironment().getName());
        assertEquals(1, dm.getActiveProjectDeployments(r).size());
        assertEquals(1, dm.getActiveProjectDeployments("LH1", "Env1", r).size());
        assertEquals(0, dm.getAllProjectDeployments("LH2", "Env1", r).size());
        LogicalHostImpl host = (LogicalHostImpl) em.getEnvironmentElementByPath("Env1/LH1");
        assertEquals("Env1/LH1/IS1", em.getEnvironmentPath((EnvironmentElement) host.getLogicalHostElements().iterator().next()));
        ProjectParameterDeployment value = deployment.getProjectParameterDeployment(vars.getParameterVariable("inputDir"));
        assertEquals("/data/in", value.getValue());
        r.disconnect();
    }

    @Test
    void addingAnEnvironmentLeavesNothingCheckedOut() throws Exception {
        // Uses a fresh repository, so the checked-out and history counts see only this one
        // addEnvironment call.
        Repository r = connect(newRepository("addenv"));
        EnvironmentManager em = (EnvironmentManager) r.getAPI(EnvironmentManager.ENVIRONMENT_MANAGER_API_SYSTEM_ID);
        em.addEnvironment(em.createEnvironment("Env2"));
        assertEquals(0, r.getVersionManager().getAllCheckedOutObjects().size());
        assertEquals(1, r.getVersionManager().getHistory(em).size());
        r.disconnect();
    }

    @Test
    void externalSystemConfigurationsFollowTheTemplatesOfAModule() throws Exception {
        Repository r = connect(repoA);
        ModuleManager mm = (ModuleManager) r.getAPI(ModuleManager.MODULE_MANAGER_API_SYSTEM_ID);
        ExternalSystemManager xm = (ExternalSystemManager) r.getAPI(ExternalSystemManager.EXTERNAL_SYSTEM_MANAGER_API_SYSTEM_ID);
        // Adding a module first requires the module manager to be checked out. The check-in must
        // list the manager, the module and the template together.
        r.getVersionManager().checkOutForWrite(mm);
        com.cyvonor.model.common.Module module = mm.createModule("FileModule");
        ConfigurationTemplate template = module.createConfigurationTemplate("outbound");
        template.setContent("<cfg/>");
        module.createFile("lib/file.jar");
        r.getVersionManager().checkIn(Arrays.asList(new Object[] {mm, module, template}), "module");
        r.getVersionManager().checkOutForWrite(xm);
        xm.addExternalType(xm.createExternalType("FileType"));
        r.getVersionManager().checkIn(Arrays.asList(new Object[] {xm, xm.getExternalType("FileType")}), "type");
        r.disconnect();

        // Reconnecting shows that the module, its file and the new type were stored and are not
        // only held in memory.
        r = connect(repoA);
        mm = (ModuleManager) r.getAPI(ModuleManager.MODULE_MANAGER_API_SYSTEM_ID);
        xm = (ExternalSystemManager) r.getAPI(ExternalSystemManager.EXTERNAL_SYSTEM_MANAGER_API_SYSTEM_ID);
        module = mm.getModule("FileModule");
        assertEquals(1, module.getFiles().size());
        ExternalSystemConfiguration config = xm.createExternalSystemConfiguration(module.getConfigurationTemplate("outbound"), "File", "FileType");
        assertEquals("<cfg/>", config.getConfigurationTemplate().getContent());
        assertEquals("FileType", config.getExternalType().getName());
        r.disconnect();
    }

    @Test
    void exportHoldsTheObjectsAndTheCheckerFindsTheExternalApplicationType() throws Throwable {
        File export = tmp.resolve("export.zip").toFile();
        // Runs main in this JVM with System.out captured. -pList and -eList choose what is
        // exported, -f names the archive and -e asks for an export.
        String out = run(() -> PackagerUtil.main(new String[] {"-url", "file:" + repoA, "-u", "Administrator", "-p", "STC",
                "-pList", "/Alpha", "-eList", "Env1", "-f", export.getPath(), "-e"}));
        assertTrue(out.contains("Export file created"), out);

        // The export holds nested archives. Two project entries are expected, matching Alpha and
        // its sub-project Beta.
        List names = entries(export, "projects/Alpha.zip");
        assertEquals(2, names.stream().filter(n -> ((String) n).startsWith("ProjectManager/Project/{")).count(), names.toString());
        assertTrue(names.stream().anyMatch(n -> ((String) n).startsWith("ParameterManager/ProjectVariableBundle/")), names.toString());
        assertTrue(entries(export, "environments/Env1.zip").stream()
                .anyMatch(n -> ((String) n).startsWith("CommonExternalSystemManager/ExternalSystem/")));

        File projectJar = tmp.resolve("Alpha.zip").toFile();
        // Files.copy without a replace option throws if Alpha.zip already exists in the shared
        // directory, so this copy can run only once per class run.
        try (ZipFile zip = new ZipFile(export); InputStream in = zip.getInputStream(zip.getEntry("projects/Alpha.zip"))) {
            Files.copy(in, projectJar.toPath());
        }
        // The checker reads the nested project archive and must report the external application
        // type the project depends on.
        out = run(() -> ExternalApplicationChecker.main(new String[] {projectJar.getPath()}));
        assertTrue(out.contains("CommonExternalSystemManager/ExternalApplicationType/File"), out);
    }

    @Test
    void importKeepsReplacesOrListsTheObjectsFoundInBothRepositories() throws Throwable {
        File first = tmp.resolve("first.zip").toFile();
        run(() -> PackagerUtil.packageExport("file:" + repoA, "Administrator", "STC", "/Alpha", "Env1", first.getPath()));
        Path keep = newRepository("keep");
        Path replace = newRepository("replace");
        // Both target repositories are new, so both imports of the first export succeed with
        // nothing to keep or replace.
        assertTrue(packagerUtil("-url", "file:" + keep, "-f", first.getPath(), "-kr", "keepAll", "-i").contains("Imported successfully."));
        assertTrue(packagerUtil("-url", "file:" + replace, "-f", first.getPath(), "-kr", "keepAll", "-i").contains("Imported successfully."));

        Repository r = connect(repoA);
        ProjectManager pm = (ProjectManager) r.getAPI(ProjectManager.PROJECT_MANAGER_API_SYSTEM_ID);
        ProjectVariableBundle vars = (ProjectVariableBundle) pm.getProjectElementByPath("/Alpha/Vars");
        // Changes inputDir in repoA to "/changed" and exports again, so the second archive differs
        // from what both targets already hold.
        r.getVersionManager().checkOutForWrite(vars);
        vars.getParameterVariable("inputDir").setValue("/changed");
        r.getVersionManager().checkIn(vars, "changed");
        r.disconnect();
        File second = tmp.resolve("second.zip").toFile();
        run(() -> PackagerUtil.packageExport("file:" + repoA, "Administrator", "STC", "/Alpha", "Env1", second.getPath()));

        File duplicates = tmp.resolve("duplicates.txt").toFile();
        // createDuplicateList writes the paths present in both repositories to the file. The
        // comparison is line by line, so the order of the paths matters as well.
        packagerUtil("-url", "file:" + keep, "-f", second.getPath(), "-kr", "createDuplicateList", "-exList", duplicates.getPath(), "-i");
        assertEquals(Arrays.asList("Alpha/FileApp", "Alpha/Vars", "Env1", "Env1/Env1_Constants", "Env1/FileSys", "Env1/IS1", "Env1/LH1"), Files.readAllLines(duplicates.toPath()));
        // keepAll leaves keep at "/in", while replaceAll gives replace the exported "/changed", as
        // asserted next.
        packagerUtil("-url", "file:" + keep, "-f", second.getPath(), "-kr", "keepAll", "-i");
        packagerUtil("-url", "file:" + replace, "-f", second.getPath(), "-kr", "replaceAll", "-i");
        assertEquals("/in", inputDir(keep));
        assertEquals("/changed", inputDir(replace));

        // an exclude list takes the other choice for the paths it names, and stops on a path
        // that is not in both repositories
        File exclude = tmp.resolve("exclude.txt").toFile();
        // Alpha/Nothing is not in either repository, so the tool reports it under the not-found
        // message.
        Files.write(exclude.toPath(), Arrays.asList("Alpha/Nothing"));
        String out = packagerUtil("-url", "file:" + keep, "-f", second.getPath(), "-kr", "keepAll", "-exList", exclude.getPath(), "-i");
        assertTrue(out.contains("Following elements from the exclude list not found:\nAlpha/Nothing"), out);
        // Naming Alpha/Vars under keepAll makes the import replace that one path, which is why
        // keep ends up with "/changed".
        Files.write(exclude.toPath(), Arrays.asList("Alpha/Vars"));
        packagerUtil("-url", "file:" + keep, "-f", second.getPath(), "-kr", "keepAll", "-exList", exclude.getPath(), "-i");
        assertEquals("/changed", inputDir(keep));
    }

    @Test
    void aPackageNarrowsItsExternalReferencesByType() throws Exception {
        PackagerInfoImpl info = new PackagerInfoImpl();
        ExternalReferenceInfo byName = new ExternalReferenceInfoImpl("1", "2", "SBYN04", "projects/Alpha", ExternalReferenceInfo.REF_TYPE_NAME);
        // One reference is by name and one by object id. Asking for REF_TYPE_NAME must return only
        // the first.
        info.setExternalReferenceInfos(Arrays.asList(byName, new ExternalReferenceInfoImpl("1", "3", "SBYN04", null, ExternalReferenceInfo.REF_TYPE_OID)));
        assertEquals(Arrays.asList(byName), info.getExternalReferenceInfos(ExternalReferenceInfo.REF_TYPE_NAME));
    }

    @Test
    void missingArgumentsAreReported() throws Throwable {
        // Each missing argument has its own message. trim drops the line end println adds.
        assertEquals("Missing URL.", run(() -> PackagerUtil.main(new String[] {"-u", "u", "-p", "p", "-f", "f", "-e"})).trim());
        assertEquals("Missing file name.", run(() -> PackagerUtil.main(new String[] {"-url", "file:x", "-u", "u", "-p", "p", "-i"})).trim());
        // With a URL and a file given but no -kr choice, the subprocess reports the missing
        // option.
        assertTrue(packagerUtil("-url", "file:x", "-f", "f", "-i").contains("Missing Keep All/Replace All/CreateDuplicateList option."));
    }

    /**
     * Opens its own connection and disconnects before returning, so a later connection to the same
     * repository starts clean.
     */
    static String inputDir(Path repo) throws Exception {
        Repository r = connect(repo);
        ProjectManager pm = (ProjectManager) r.getAPI(ProjectManager.PROJECT_MANAGER_API_SYSTEM_ID);
        String ret = ((ProjectVariableBundle) pm.getProjectElementByPath("/Alpha/Vars")).getParameterVariable("inputDir").getValue();
        r.disconnect();
        return ret;
    }

    static List entries(File export, String nested) throws Exception {
        // createTempFile has already created an empty file, so the copy needs REPLACE_EXISTING;
        // without it Files.copy throws because the target exists.
        File f = File.createTempFile("nested", ".zip", tmp.toFile());
        try (ZipFile zip = new ZipFile(export); InputStream in = zip.getInputStream(zip.getEntry(nested))) {
            Files.copy(in, f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        List names = new ArrayList();
        try (ZipFile zip = new ZipFile(f)) {
            for (java.util.Enumeration e = zip.entries(); e.hasMoreElements();) {
                names.add(((ZipEntry) e.nextElement()).getName());
            }
        }
        return names;
    }

    /** Runs PackagerUtil as its users do, in a JVM of its own, and returns what it printed. */
    static String packagerUtil(String... args) throws Exception {
        // Starts the same java binary with the test class path and places the user name and
        // password before the caller's arguments. The caller therefore passes neither.
        List cmd = new ArrayList(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), PackagerUtil.class.getName(), "-u", "Administrator", "-p", "STC"));
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout so that messages on either stream appear in the returned
        // text. The working directory is the shared tmp.
        Process p = new ProcessBuilder(cmd).directory(tmp.toFile()).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a child that fills the pipe is not left blocked
        // waiting for a reader.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return out;
    }

    interface Body {
        void run() throws Throwable;
    }

    /**
     * Swaps System.out for an autoflushing buffer and restores it in finally, so a throwing body
     * does not leave output redirected. Only System.out is captured, not System.err.
     */
    static String run(Body body) throws Throwable {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            body.run();
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }
}
