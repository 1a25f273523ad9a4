/*
 * Checks access lists across two sessions on a file-based repository copied fresh into each test's
 * own temp directory. One user's session writes a branch or object list, and a session opened
 * afterwards for another user reads it back. A separate test runs ACLHelperImpl's main with
 * standard output captured.
 */
package com.cyvonor.repository.persistence.client.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.EmptyRepository;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.Repository52;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.impl.RepositoryObjectImpl;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.repository.persistence.client.Persistable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ACLHelperImplTest {

    @TempDir
    Path tmp;

    @Test
    void mainParsesItsSampleAndPrintsDone() {
        // System.out is swapped for a buffer and restored in finally, so a failing main doesn't
        // leave standard output redirected for later tests.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            ACLHelperImpl.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // main must print only Done, apart from surrounding whitespace.
        assertEquals("Done", out.toString().trim());
    }

    private Path newRepository() throws Exception {
        // copyTo needs a target that doesn't exist yet, so each test may call this only once; tmp
        // is fresh per test.
        return EmptyRepository.copyTo(tmp.resolve("repo"));
    }

    @Test
    void branchAccessListIsStoredAndReadByAnotherSession() throws Exception {
        Path repo = newRepository();
        Repository52 admin = (Repository52) RepositoryFactory.getRepository("file:" + repo, "Administrator", "STC");
        ACLHelper acl = admin.getCurrentBranchACLHelper(true);
        acl.setReadable("Administrator", true);
        acl.setWritable("Administrator", true);
        acl.setReadable("Other", true);
        acl.setWritable("Other", false);
        // The helper is written back here, before the second session is opened to read it.
        admin.updateCurrentBranchACLHelper(acl);

        Repository52 other = (Repository52) RepositoryFactory.getRepository("file:" + repo, "Other", "x");
        ACLHelper read = other.getCurrentBranchACLHelper();
        // Comparing against a helper re-parsed from the encoded text checks that the stored form
        // equals a parse-and-encode round trip.
        assertEquals(new ACLHelperImpl(acl.getEncodedString()).getEncodedString(), read.getEncodedString());
        assertTrue(read.isReadable("Other"));
        assertFalse(read.isWritable("Other"));
        assertTrue(read.isWritable("Administrator"));
        // A user absent from the list is not readable.
        assertFalse(read.isReadable("Nobody"));
        admin.disconnect();
    }

    @Test
    void anObjectsAccessListShowsOtherUsersItsHeaderOnly() throws Exception {
        String url = "file:" + newRepository();
        Repository r = RepositoryFactory.getRepository(url, "Administrator", "STC");
        RepositoryObjectImpl o = new RepositoryObjectImpl();
        o.setOID("RepositoryObjectImpl/" + IDGen.getNUID());
        o.setName("secret");
        // Entries are user`flags separated by |, and flags are separated by ;. Here Other is
        // denied both Read and Write.
        o.getPersistableSupport().setACLInfo("Administrator`Read-Y;Write-Y|Other`Read-N;Write-N");
        o.setCUDTracker((CUDTracker) r);
        ((CUDTracker) r).objectCreated(o);
        r.save("created");
        // Created, registered and saved before check-in, in the same order as the remote session
        // test.
        r.getVersionManager().checkIn(o, "first");

        Repository other = RepositoryFactory.getRepository(url, "Other", "x");
        RepositoryObjectImpl seen = new RepositoryObjectImpl();
        seen.setOID(o.getOID());
        // The blank object holds only the OID; giving it Other's resolver makes resolve load it as
        // Other sees it.
        seen.getPersistableSupport().setResolver(((Persistable) other).getPersistableSupport().getResolver());
        seen.resolve(true);
        assertEquals("secret", seen.getName());
        // Other still gets the name but no part-of property map, which is what the test name calls
        // the header only.
        assertNull(seen.getPropertyMap("part-of", false));
        r.disconnect();
    }
}
