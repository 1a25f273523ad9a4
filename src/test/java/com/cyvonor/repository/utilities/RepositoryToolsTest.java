/*
 * Runs the repository's command-line main classes in child JVMs and checks their printed output
 * and the files they leave behind. The run helper starts java from the current JVM with the test
 * class path in a chosen folder, merges error output into standard output, requires exit code 0
 * and returns the text. The tests cover export and import between two copies of the empty
 * repository followed by validation, the rewriting of catalog.xml on import, the RCS_ID listing
 * written by VersionLister, and RepositoryFactory's main.
 */
package com.cyvonor.repository.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.EmptyRepository;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.impl.RepositoryObjectImpl;
import com.cyvonor.repository.persistence.client.Persistable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The repository's command-line tools, run as the README starts them. */
class RepositoryToolsTest {

    @TempDir
    Path tmp;

    private Path newRepository(String name) throws Exception {
        // Distinct names let two repository copies sit side by side under the same temporary
        // folder.
        return EmptyRepository.copyTo(tmp.resolve(name));
    }

    /** Runs a main class in a new JVM in folder dir and returns what it printed. */
    private String run(Path dir, Class main, String... args) throws Exception {
        List cmd = new ArrayList();
        // Using java.home's launcher and java.class.path gives the child the same JVM and the same
        // classes as the test.
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(main.getName());
        Collections.addAll(cmd, args);
        // Error output is merged so that failures show in the assertion message; reading all
        // output before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void exportThenImportIntoAnEmptyRepositoryCarriesTheObjects() throws Exception {
        Path first = newRepository("first");
        Repository r = RepositoryFactory.getRepository("file:" + first, "Administrator", "STC");
        RepositoryObjectImpl o = new RepositoryObjectImpl();
        o.setOID("RepositoryObjectImpl/" + IDGen.getNUID());
        o.setName("carried");
        o.setCUDTracker((CUDTracker) r);
        ((CUDTracker) r).objectCreated(o);
        r.save("created");
        // The object is checked in and the session closed before the export runs in a separate
        // process.
        r.getVersionManager().checkIn(o, "first");
        r.disconnect();

        Path backup = tmp.resolve("backup.zip");
        // Arguments are the command, the repository URL, the user, STC and the archive path;
        // success is judged by the printed text.
        assertTrue(run(tmp, ExImUtil.class, "export", "file:" + first, "Administrator", "STC", backup.toString())
            .contains("Backup Succeeded"));
        Path second = newRepository("second");
        assertTrue(run(tmp, ExImUtil.class, "import", "file:" + second, "Administrator", "STC", backup.toString())
            .contains("Restore Succeeded"));

        Repository r2 = RepositoryFactory.getRepository("file:" + second, "Administrator", "STC");
        // o comes from the first repository, yet the imported one still gives its one version with
        // the comment "first", so the import carried the check-in with its history.
        List history = new ArrayList(r2.getVersionManager().getHistory(o));
        assertEquals(1, history.size());
        assertEquals("first", ((com.cyvonor.repository.versioncontrol.VersionInfo) history.get(0)).getComment());
        r2.disconnect();

        String out = run(tmp, RepositoryValidator.class, "validate", "file:" + second, "Administrator", "STC");
        assertTrue(out.contains("No ERRORS were detected"), out);
    }

    @Test
    void importPointsTheCatalogAtThisRepositoryAndKeepsItsOtherLines() throws Exception {
        Path backup = tmp.resolve("backup.zip");
        run(tmp, ExImUtil.class, "export", "file:" + newRepository("first"), "Administrator", "STC", backup.toString());
        Path withCatalog = tmp.resolve("catalog.zip");
        // The JarOutputStream constructor already writes the manifest from the backup, so the loop
        // skips MANIFEST_NAME; copying it again would be a duplicate entry and raise a
        // ZipException.
        try (JarFile in = new JarFile(backup.toFile());
             JarOutputStream out = new JarOutputStream(new FileOutputStream(withCatalog.toFile()), in.getManifest())) {
            for (JarEntry e : Collections.list(in.entries())) {
                if (!e.getName().equals(JarFile.MANIFEST_NAME)) {
                    out.putNextEntry(new JarEntry(e.getName()));
                    out.write(in.getInputStream(e).readAllBytes());
                }
            }
            // The added catalog points a systemId at a URL on another host and under another
            // repository name.
            out.putNextEntry(new JarEntry("catalog.xml"));
            out.write(("<catalog xmlns=\"http://www.w3.org/catalog\">\n"
                + "<system systemId=\"a.xsd\" uri=\"http://oldhost:80/repository/Old/data/a.xsd\"/>\n"
                + "</catalog>\n").getBytes());
        }
        Path second = newRepository("second");
        // The target repository's install.info names its own URL, which import uses to rewrite the
        // catalog.
        Files.write(second.resolve("install.info"), "REPOSITORY_URL=http://localhost:12001/Repository\n".getBytes());
        assertTrue(run(tmp, ExImUtil.class, "import", "file:" + second, "Administrator", "STC", withCatalog.toString())
            .contains("Restore Succeeded"));

        assertEquals(Arrays.asList("<catalog xmlns=\"http://www.w3.org/catalog\">",
            "<system systemId=\"a.xsd\" uri=\"http://localhost:12001/repository/Repository/data/a.xsd\"/>",
            "</catalog>"), Files.readAllLines(second.resolve("data/catalog.xml")));
    }

    @Test
    void versionListerWritesTheRcsIdOfEachClassInTheJar() throws Exception {
        Path jar = tmp.resolve("repository.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // Class files are copied from the test class path into the jar under their package
            // paths.
            for (Class c : new Class[] {Repository.class, ExImUtil.class, RepositoryFile.class}) {
                String name = c.getName().replace('.', '/') + ".class";
                out.putNextEntry(new JarEntry(name));
                out.write(getClass().getClassLoader().getResourceAsStream(name).readAllBytes());
            }
        }
        run(tmp, VersionLister.class, jar.toString());
        // VersionLister writes versionInfo.txt in its working folder, one line per class in the
        // jar.
        List lines = Files.readAllLines(tmp.resolve("versionInfo.txt"));
        assertEquals(3, lines.size());
        assertTrue(lines.contains("com.cyvonor.repository.utilities.ExImUtil :: "
            + "$Id: ExImUtil.java,v 1.16 2007/10/16 20:41:38 user1 Exp $"), lines.toString());
        // A class with no RCS_ID field gets a "Cannot find RCS_ID" line naming the exception type,
        // instead of ending the run.
        assertTrue(lines.contains("com.cyvonor.repository.utilities.RepositoryFile:: Cannot find RCS_ID. "
            + "Exception of type java.lang.NoSuchFieldException"), lines.toString());
    }

    @Test
    void factoryMainPrintsARepositoryForEachUrl() throws Exception {
        Path repo = newRepository("repo");
        String out = run(tmp, RepositoryFactory.class, "file:" + repo);
        // The main prints each URL followed by a colon and then the repository it opened.
        assertTrue(out.startsWith("file:" + repo + ":"), out);
        assertTrue(out.contains("{intrinsic:"), out);
    }
}
