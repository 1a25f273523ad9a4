/*
 * Tests a repository session opened through RepositoryFactory on a fresh copy of the empty
 * repository, one copy per test method. The tests cover creating and checking in objects, locks
 * held across two sessions, history, labels and tags, branches, uploading Java modules and loading
 * classes from them, registering an API, listing and removing sessions, and storing user files
 * both plainly and under version control. Most tests cast the returned Repository to CUDTracker or
 * Persistable to reach its tracking and resolving roles, and each session test disconnects its
 * sessions at the end.
 */
package com.cyvonor.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.repository.admin.RepositoryAdminInfo;
import com.cyvonor.repository.admin.RepositoryConnectionInfo;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.ReadStream;
import com.cyvonor.repository.file.impl.FileManagerProxy;
import com.cyvonor.repository.impl.RepositoryObjectImpl;
import com.cyvonor.repository.locking.LockManagerTimeOutException;
import com.cyvonor.repository.locking.impl.LockManagerImpl;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's example: a session on a repository made from the shipped empty repository. */
class LocalRepositoryTest {

    /**
     * JUnit gives each test method a new folder here, so every test's newRepository call starts
     * from an unchanged copy.
     */
    @TempDir
    Path tmp;

    /** Copies the empty repository shipped with the main code to a new folder. */
    static Path newRepository(Path parent) throws Exception {
        // The returned folder is put after "file:" to form the URL that RepositoryFactory opens.
        return EmptyRepository.copyTo(parent.resolve("repo"));
    }

    @Test
    void aLockThatCannotBeTakenIsReportedToTheCaller() {
        // A lock manager built with no arguments, asked for an object id it has never seen, ends
        // in LockManagerTimeOutException rather than a quiet return, so callers of acquireLock
        // must handle that exception.
        assertThrows(LockManagerTimeOutException.class,
            () -> new LockManagerImpl().acquireLock("no-such-object", "Administrator", "s1", false));
    }

    @Test
    void sessionCreatesChecksInLabelsBranchesAndUnlocks() throws Exception {
        String url = "file:" + newRepository(tmp);
        // The same session object is later cast to CUDTracker and Persistable, so one instance
        // records changes, resolves objects and gives out the version manager.
        Repository r = RepositoryFactory.getRepository(url, "Administrator", "STC");
        VersionManager vm = r.getVersionManager();

        RepositoryObjectImpl o = new RepositoryObjectImpl();
        // The OID is the class name, a slash and a new NUID from IDGen, so each run stores a
        // distinct object.
        o.setOID("RepositoryObjectImpl/" + IDGen.getNUID());
        o.setName("first");
        // The object is tied to the session and then reported as created, so the following save
        // writes it; the check-in comes only after that save.
        o.setCUDTracker((CUDTracker) r);
        ((CUDTracker) r).objectCreated(o);
        r.save("created first");
        vm.checkIn(o, "first check-in");
        // The first check-in on the trunk numbers the object 1.1.
        assertEquals("1.1", o.getVersionInfo().getVersionNumber());

        // Checking out for write locks the object for this session, which is why exactly one
        // checked-out object is listed.
        vm.checkOutForWrite(o);
        assertEquals(1, vm.getAllCheckedOutObjects().size());
        Repository other = RepositoryFactory.getRepository(url, "Other", "x");
        RepositoryObjectImpl seen = new RepositoryObjectImpl();
        seen.setOID(o.getOID());
        // The second session's copy shares the OID and resolves through that session's resolver,
        // so it loads the stored object; its checkOutForWrite then fails because Administrator
        // holds the lock, and the message names that user.
        seen.getPersistableSupport().setResolver(((Persistable) other).getPersistableSupport().getResolver());
        seen.resolve(true);
        RepositoryException locked = assertThrows(RepositoryException.class,
            () -> other.getVersionManager().checkOutForWrite(seen));
        assertTrue(locked.getMessage().contains("has been locked by user Administrator"), locked.getMessage());
        o.setDescription("changed");
        // A check-in from 1.1 on the trunk raises only the last number, giving 1.2.
        vm.checkIn(o, "second");
        assertEquals("1.2", o.getVersionInfo().getVersionNumber());
        // History comes newest first: index 0 is 1.2 and index 1 is the first check-in with its
        // comment.
        List history = new ArrayList(vm.getHistory(o));
        assertEquals("1.2", ((VersionInfo) history.get(0)).getVersionNumber());
        assertEquals("first check-in", ((VersionInfo) history.get(1)).getComment());

        vm.checkOutForWrite(o);
        // Unlock drops the checkout without making a version, so the checked-out list is empty
        // again.
        vm.unlock(o);
        assertTrue(vm.getAllCheckedOutObjects().isEmpty());

        // label marks the current version, the newest history entry (1.2); tag instead takes a map
        // from object to version number, so T1 lands on 1.1 at index 1.
        vm.label(Collections.singleton(o), "L1");
        assertTrue(((VersionInfo) vm.getHistory(o).iterator().next()).getTags().contains("L1"));
        vm.tag(Collections.singletonMap(o, "1.1"), "T1");
        assertTrue(((VersionInfo) new ArrayList(vm.getHistory(o)).get(1)).getTags().contains("T1"));
        // getPriorVersion gives back a separate object holding the 1.1 state, whose description is
        // null because it was set only before 1.2.
        Persistable prior = vm.getPriorVersion(o, "1.1");
        assertEquals("1.1", prior.getVersionInfo().getVersionNumber());
        assertEquals(null, ((RepositoryObjectImpl) prior).getDescription());

        // With the trunk named HEAD, creating b1 makes two branches; selecting b1 also changes
        // what the session reports as its current branch.
        vm.createBranch("b1");
        vm.selectCurrentBranch("b1");
        assertEquals("b1", r.getCurrentBranch().getBranchName());
        assertEquals(2, vm.getAllBranches().size());
        vm.checkOutForWrite(o);
        o.setDescription("on b1");
        vm.checkIn(o, "on the branch");
        assertEquals("1.2.1.1", o.getVersionInfo().getVersionNumber());
        vm.selectCurrentBranch("HEAD");
        // Back on HEAD, 1.2 still holds "changed", so the branch edit did not touch the trunk's
        // revision.
        assertEquals("changed", ((RepositoryObjectImpl) vm.getPriorVersion(o, "1.2")).getDescription());
        r.disconnect();
        assertFalse(r.isConnected());
    }

    @Test
    void javaModuleJarsAreUploadedAndLoadClasses() throws Exception {
        // The class is compiled with the running JDK's compiler into tmp/demo (beside the source,
        // as no -d is given); a return of 0 means success, and -proc:none skips annotation
        // processing.
        Path src = tmp.resolve("demo/Hello.java");
        Files.createDirectories(src.getParent());
        Files.writeString(src, "package demo; public class Hello { public String toString() { return \"hi\"; } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", src.toString()));
        Path jar = tmp.resolve("hello.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The entry name must match the package path so a class loader can find demo.Hello in
            // the jar.
            out.putNextEntry(new JarEntry("demo/Hello.class"));
            out.write(Files.readAllBytes(tmp.resolve("demo/Hello.class")));
        }

        Repository r = RepositoryFactory.getRepository("file:" + newRepository(tmp), "Administrator", "STC");
        // A module is a name plus a list of local jar paths; adding one also checks in the
        // repository object itself, with the comment asserted just below as its newest version.
        r.getJavaModuleManager().addJavaModule("hello", Collections.singletonList(jar.toString()));
        assertEquals(Collections.singletonList("hello"), new ArrayList(r.getJavaModuleManager().getJavaModules()));
        assertEquals("Added Java module hello",
            ((VersionInfo) r.getVersionManager().getHistory((Persistable) r).iterator().next()).getComment());
        // The module's class loader is built over the given parent, and loading demo.Hello from it
        // gives the compiled class, whose toString returns "hi".
        ClassLoader cl = r.getJavaModuleManager().getClassLoader("hello", getClass().getClassLoader());
        assertEquals("hi", cl.loadClass("demo.Hello").getDeclaredConstructor().newInstance().toString());
        r.disconnect();
    }

    @Test
    void aFailedJavaModuleUploadLeavesTheNextModuleCheckedIn() throws Exception {
        String url = "file:" + newRepository(tmp);
        Repository r = RepositoryFactory.getRepository(url, "Administrator", "STC");
        // A path to a jar that does not exist makes addJavaModule throw RepositoryException.
        assertThrows(RepositoryException.class, () -> r.getJavaModuleManager().addJavaModule("broken",
            Collections.singletonList(tmp.resolve("missing.jar").toString())));
        // An empty file is enough for a module upload to be accepted here.
        Path jar = Files.write(tmp.resolve("good.jar"), new byte[0]);
        r.getJavaModuleManager().addJavaModule("good", Collections.singletonList(jar.toString()));
        r.disconnect();

        // A new session reads the stored state, so only the good module is listed: the failed add
        // left no module behind and did not stop the next add from being stored.
        Repository again = RepositoryFactory.getRepository(url, "Administrator", "STC");
        assertEquals(List.of("good"), new ArrayList(again.getJavaModuleManager().getJavaModules()));
        again.disconnect();
    }

    @Test
    void addingAnInstalledApiAgainIsRefused() throws Exception {
        Repository r = RepositoryFactory.getRepository("file:" + newRepository(tmp), "Administrator", "STC");
        // The repository object itself is checked out for write before addAPI is called.
        r.getVersionManager().checkOutForWrite(r);
        String api = "com.cyvonor.model.common.impl.ModuleManagerImpl";
        r.addAPI("Modules", api, new ArrayList(), new ArrayList());
        // A second addAPI with the same name and class is refused with RepositoryException.
        assertThrows(RepositoryException.class, () -> r.addAPI("Modules", api, new ArrayList(), new ArrayList()));
        r.disconnect();
    }

    @Test
    void adminInfoListsSessionsAndRemovesOne() throws Exception {
        String url = "file:" + newRepository(tmp);
        Repository admin = RepositoryFactory.getRepository(url, "Administrator", "STC");
        // The second session is kept open so the admin view sees two connections.
        RepositoryFactory.getRepository(url, "Other", "x");
        RepositoryAdminInfo info = admin.getRepositoryAdminManager().getRepositoryAdminInfo();
        assertEquals(2, info.getRepositoryConnectionInfos().size());
        // The version number reported is the one the shipped empty repository carries.
        assertEquals("6.0.0", info.getRepositoryVersionNumber());
        String other = null;
        for (Iterator i = info.getRepositoryConnectionInfos().iterator(); i.hasNext();) {
            RepositoryConnectionInfo c = (RepositoryConnectionInfo) i.next();
            // The other session is picked out by user id; its session id is what removeSession
            // takes.
            if (c.getUserId().equals("Other")) {
                other = c.getSessionId();
            }
        }
        admin.getRepositoryAdminManager().removeSession(other);
        // After the removal only the Administrator's connection is listed.
        assertEquals(1, admin.getRepositoryAdminManager().getRepositoryAdminInfo().getRepositoryConnectionInfos().size());
        admin.disconnect();
    }

    @Test
    void userFilesArePutListedFetchedAndVersioned() throws Exception {
        Path repo = newRepository(tmp);
        Repository r = RepositoryFactory.getRepository("file:" + repo, "Administrator", "STC");
        FileManager fm = r.getUserFileManager();
        Path local = tmp.resolve("a.txt");
        Files.writeString(local, "one\n");
        // putFile copies a local file to a repository path; getFileNames for a folder returns bare
        // file names, without the folder.
        fm.putFile(local.toString(), "docs/a.txt");
        assertEquals(Collections.singletonList("a.txt"), new ArrayList(fm.getFileNames("docs")));
        Path back = tmp.resolve("back.txt");
        fm.getFile("docs/a.txt", back.toString());
        assertEquals("one\n", Files.readString(back));

        // In version-control mode the proxy sends each call to the server's file version control.
        FileManagerProxy vc = new FileManagerProxy(new URL("file:" + repo + "/data/files/"),
            (RepositoryControllerClient) ((Persistable) r).getPersistableSupport().getResolver(), "SBYN00");
        vc.setVCEnabled(true);
        // With version control on, putFile returns the new version, 1.1, and putFileOverwrite with
        // new content returns 1.2, so the history holds two entries.
        assertEquals("1.1", vc.putFile(local.toString(), "docs/b.txt").getVersionNumber());
        Files.writeString(local, "two\n");
        assertEquals("1.2", vc.putFileOverwrite(local.toString(), "docs/b.txt").getVersionNumber());
        assertEquals(2, vc.getHistory("docs/b.txt").size());
        // The earlier copy is deleted so the file read back can only hold what this fetch writes,
        // the latest content.
        Files.delete(back);
        vc.getFile("docs/b.txt", back.toString());
        assertEquals("two\n", Files.readString(back));
        r.disconnect();
    }

    @Test
    void versionedListingGivesEachFileItsOwnRevision() throws Exception {
        Path repo = newRepository(tmp);
        Repository r = RepositoryFactory.getRepository("file:" + repo, "Administrator", "STC");
        FileManagerProxy vc = new FileManagerProxy(new URL("file:" + repo + "/data/files/"),
            (RepositoryControllerClient) ((Persistable) r).getPersistableSupport().getResolver(), "SBYN00");
        vc.setVCEnabled(true);
        Path local = Files.writeString(tmp.resolve("x.txt"), "x\n");
        // Each name ends with the one before it, so a listing that matched names by their ending
        // would mix them up.
        for (String name : new String[] {"a.txt", "ba.txt", "cba.txt"}) {
            vc.putFile(local.toString(), "docs/" + name);
        }
        Set names = new TreeSet();
        // In version-control mode each listed stream's file name is the stored name with its own
        // revision appended, here ".1.1" for each of the three.
        for (ReadStream s : vc.listFiles("docs")) {
            names.add(Path.of(s.getName()).getFileName().toString());
        }
        // The TreeSet makes the check independent of listing order, since Set equality compares
        // only elements.
        assertEquals(Set.of("a.txt.1.1", "ba.txt.1.1", "cba.txt.1.1"), names);
        r.disconnect();
    }

    @Test
    void historyOnABranchListsItsRevisions() throws Exception {
        Repository r = RepositoryFactory.getRepository("file:" + newRepository(tmp), "Administrator", "STC");
        VersionManager vm = r.getVersionManager();
        RepositoryObjectImpl o = new RepositoryObjectImpl();
        o.setOID("RepositoryObjectImpl/" + IDGen.getNUID());
        o.setCUDTracker((CUDTracker) r);
        ((CUDTracker) r).objectCreated(o);
        r.save("created");
        vm.checkIn(o, "on the trunk");
        vm.createBranch("b1");
        vm.selectCurrentBranch("b1");
        vm.checkOutForWrite(o);
        vm.checkIn(o, "on the branch");
        List history = new ArrayList(vm.getHistory(o));
        assertEquals(1, history.size());
        assertEquals("1.1.1.1", ((VersionInfo) history.get(0)).getVersionNumber());
        r.disconnect();
    }
}
