/*
 * Saves an archive with two revisions, two tags and a lock, then moves the archive file to its
 * backup name, as a save that stopped midway would leave it. Opening STCArchive on the original
 * path recovers revisions, logs, locks and tags from the backup and reports it in
 * getRecoveryInfoMesg. Removing a tag and clearing the lock then survive a save and a reload, and
 * that reload reports an empty recovery message.
 */
package org.apache.commons.jrcs.rcs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class STCArchiveTest {

    @TempDir
    Path tmp;

    @Test
    void anArchiveLeftOnlyAsItsBackupIsRecoveredWithLocksAndTags() throws Exception {
        String path = tmp.resolve("a.xml,v").toString();
        STCArchive a = new STCArchive(new Object[] {"<a>", "one", "</a>"}, "first");
        a.setFileName(path);
        a.save();
        a.addRevision(new Object[] {"<a>", "two", "</a>"}, "second");
        a.addSymbol("L1", new Version("1.2"));
        a.addSymbol("old", new Version("1.1"));
        a.addLock("Administrator", new Version("1.2"));
        a.save();
        // After a completed save, no backup file is left beside the archive.
        assertFalse(Files.exists(Path.of(path + STCArchive.BACK_UP_EXT)));

        // a save that stopped after moving the archive to its backup
        Files.move(Path.of(path), Path.of(path + STCArchive.BACK_UP_EXT));
        STCArchive b = new STCArchive(path);
        assertTrue(b.getRecoveryInfoMesg().startsWith("Recovered archive"));
        assertEquals("1.2", b.getRevisionVersion().toString());
        assertEquals("Administrator", b.getNode(new Version("1.2")).getLocker());
        assertArrayEquals(new Object[] {"<a>", "one", "</a>"}, b.getRevision(new Version("1.1")));
        assertEquals("first", b.getNode(new Version("1.1")).getLog());

        // L1 points to 1.2, so removing it at 1.1 leaves it in place; only removal at 1.2 takes it
        // out.
        b.removeSymbol("L1", new Version("1.1"));
        assertTrue(b.getTags().containsKey("L1"));
        b.removeSymbol("L1", new Version("1.2"));
        // An empty locker name is stored and read back as an empty string.
        b.addLock("", new Version("1.2"));
        b.save();
        STCArchive c = new STCArchive(path);
        assertEquals("", c.getRecoveryInfoMesg());
        assertFalse(c.getTags().containsKey("L1"));
        assertEquals(new Version("1.1"), c.getTags().get("old"));
        assertEquals("", c.getNode(new Version("1.2")).getLocker());
    }
}
