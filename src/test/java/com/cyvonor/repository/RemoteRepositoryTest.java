/*
 * Runs the repository client against a live HTTP server started once for the whole class on a free
 * localhost port. The server serves a freshly built repository whose name is changed to contain a
 * space. Tests reach it four ways: the client factory, the controller client, a WebDAV file
 * manager and plain HTTP requests. The static tmp, server and url fields are shared state.
 * startServer sets them before any test, and stopServer tears the server down after all of them,
 * so no test may stop the server itself.
 */
package com.cyvonor.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.repository.file.impl.FileManagerProxy;
import com.cyvonor.repository.impl.RepositoryObjectImpl;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.servletcontainer.RepositoryServer;

/** The repository server (RepositoryServlet in the servlet container stand-in) on a free localhost port. */
class RemoteRepositoryTest {

    /**
     * Static, so JUnit makes one temporary directory for the whole class, shared by the server
     * setup and every test that writes files.
     */
    @TempDir
    static Path tmp;

    static RepositoryServer server;

    static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // Realm handed to the server as name=value lines in ISO-8859-1. The text after each equals
        // sign, up to any comma, is what the tests pass as the password, and Guest's line has no
        // comma part.
        byte[] users = "Administrator=STC,all\nOther=pw,all\nGuest=g\n".getBytes("ISO-8859-1");
        Path repo = LocalRepositoryTest.newRepository(tmp);
        // a name that the client's URL carries encoded ("Test+Repo")
        Path settings = repo.resolve("data/objects/SBYN00.properties");
        // Rewritten before start() is called with the repository directory, so the server starts
        // with the new name.
        Files.writeString(settings, Files.readString(settings).replace("Name=Repository", "Name=Test Repo"));
        // Port 0 is passed here and the real port is read back through getPort().
        server = RepositoryServer.start(repo.toFile(), 0, new ByteArrayInputStream(users));
        // The client URL is built from the name the server reports, not from the settings text.
        url = "http://localhost:" + server.getPort() + "/" + server.getName();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * A full session over HTTP: create and save an object, check it in twice with a check-out for
     * write between, read the history, label it, then round-trip a user file.
     */
    @Test
    void sessionOverHttpSavesChecksInAndReadsHistory() throws Exception {
        Repository r = RepositoryFactory.getRepository(url, "Administrator", "STC");
        VersionManager vm = r.getVersionManager();
        RepositoryObjectImpl o = new RepositoryObjectImpl();
        o.setOID("RepositoryObjectImpl/" + IDGen.getNUID());
        o.setName("remote");
        // The object reports changes to the session, and the session is told of the creation
        // before save() so that the save includes it.
        o.setCUDTracker((CUDTracker) r);
        ((CUDTracker) r).objectCreated(o);
        r.save("created remote");
        vm.checkIn(o, "first check-in");
        vm.checkOutForWrite(o);
        o.setDescription("changed");
        vm.checkIn(o, "second");
        // Copied into a list so it can be indexed; index 0 is the newest entry, 1.2, and index 1
        // is the first check-in.
        List history = new ArrayList(vm.getHistory(o));
        assertEquals("1.2", ((VersionInfo) history.get(0)).getVersionNumber());
        assertEquals("first check-in", ((VersionInfo) history.get(1)).getComment());
        vm.label(Collections.singleton(o), "L1");
        // The label is expected on the entry that history iterates first.
        assertTrue(((VersionInfo) vm.getHistory(o).iterator().next()).getTags().contains("L1"));

        Path local = tmp.resolve("a.txt");
        Files.writeString(local, "one\n");
        // Puts the local file at the repository path docs/a.txt and fetches it into a second local
        // file, so equal contents prove the round trip.
        r.getUserFileManager().putFile(local.toString(), "docs/a.txt");
        r.getUserFileManager().getFile("docs/a.txt", tmp.resolve("a-back.txt").toString());
        assertEquals("one\n", Files.readString(tmp.resolve("a-back.txt")));
        r.disconnect();
    }

    @Test
    void wrongPasswordIsRefusedAndRealmUsersAreListed() throws Exception {
        // An unknown user and a wrong password must both fail at login.
        assertThrows(RepositoryException.class, () -> RepositoryFactory.getRepository(url, "Administrator", "wrong"));
        assertThrows(RepositoryException.class, () -> RepositoryFactory.getRepository(url, "Nobody", "STC"));
        RepositoryException noRole = assertThrows(RepositoryException.class,
            () -> RepositoryFactory.getRepository(url, "Guest", "g"));
        // Guest's credentials match the realm, yet the login is refused; the exception must carry
        // this server error code.
        assertEquals("RSM004", noRole.getServerError().getErrorCode());
        Repository r = RepositoryFactory.getRepository(url, "Other", "pw");
        // The controller client is reached through the session's persistable support; its user
        // list must match the realm's three names in the order shown.
        RepositoryControllerClient c =
            (RepositoryControllerClient) ((Persistable) r).getPersistableSupport().getResolver();
        assertEquals(Arrays.asList("Administrator", "Guest", "Other"), c.getJNDIUsers());
        r.disconnect();
    }

    @Test
    void filesArePutListedFetchedAndDeletedOverWebDav() throws Exception {
        // Talks WebDAV directly to the repository's files folder, where the space in the
        // repository name appears as +.
        FileManagerProxy fm = new FileManagerProxy(
            new URL("http://localhost:" + server.getPort() + "/repository/Test+Repo/data/files/"));
        Path local = tmp.resolve("b.txt");
        Files.writeString(local, "over webdav\n");
        fm.putFile(local.toString(), "dav/sub/b.txt");
        Files.writeString(local, "second\n");
        fm.putFile(local.toString(), "dav/sub/c.txt");
        // The listing order isn't relied on, so it is sorted; getDirectories must give only the
        // direct child sub.
        assertEquals(Arrays.asList("b.txt", "c.txt"), sorted(fm.getFileNames("dav/sub")));
        assertEquals(Collections.singletonList("sub"), new ArrayList(fm.getDirectories("dav")));
        fm.getFile("dav/sub/b.txt", tmp.resolve("b-back.txt").toString());
        assertEquals("over webdav\n", Files.readString(tmp.resolve("b-back.txt")));
        assertFalse(fm.exists("dav/sub/none.txt"));
        // After the delete, only b.txt is left in the listing.
        fm.deleteFile("dav/sub/c.txt");
        assertEquals(Collections.singletonList("b.txt"), new ArrayList(fm.getFileNames("dav/sub")));
        fm.disconnect();
    }

    /**
     * Edits the server's repository configuration while it runs. An appended line makes a second
     * repository reachable, and restoring the old text makes it answer 404.
     */
    @Test
    void repositoriesAddedToAndRemovedFromTheConfigurationAreServedAndDropped() throws Exception {
        Path second = Files.createDirectory(tmp.resolve("second"));
        Path repo = LocalRepositoryTest.newRepository(second);
        Path config = tmp.resolve("repo/server/webapps/repository/WEB-INF/repository.properties");
        String before = Files.readString(config);
        // Appends a name=path entry, and the next request for /repository/Second must get 200,
        // with no server restart in between.
        Files.writeString(config, before + "Second=" + repo + "\n");
        URL file = new URL("http://localhost:" + server.getPort() + "/repository/Second/data/objects/SBYN00.properties");
        assertEquals(200, ((HttpURLConnection) file.openConnection()).getResponseCode());
        Files.writeString(config, before);
        // Moves the modification time two seconds ahead, so the restored file's timestamp differs
        // from the earlier write's even when both writes land in the same clock tick.
        config.toFile().setLastModified(System.currentTimeMillis() + 2000);
        assertEquals(404, ((HttpURLConnection) file.openConnection()).getResponseCode());
    }

    /**
     * Copies the collection into a list and sorts it in natural order, for comparing collections
     * whose order isn't fixed.
     */
    private static List sorted(java.util.Collection c) {
        List l = new ArrayList(c);
        Collections.sort(l);
        return l;
    }
}
