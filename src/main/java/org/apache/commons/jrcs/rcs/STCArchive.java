package org.apache.commons.jrcs.rcs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The repository's RCS archive. It adds locks set per revision, removal of a symbol, the symbol
 * table as tags, and a safe save: the previous file is kept as "<archive>.old" while the new one
 * is written, and an archive found only as its ".old" backup (a save that did not finish) is
 * recovered from it when opened.
 */
public class STCArchive extends Archive {

    public static final String BACK_UP_EXT = ".old";

    /**
     * Stays empty unless the constructor recovered the archive from its backup.
     */
    private String mRecoveryInfoMesg = "";

    public STCArchive(String path)
    throws ParseException, FileNotFoundException, UnsupportedEncodingException {
        super();
        File file = new File(path);
        File backup = new File(path + BACK_UP_EXT);
        // Recovers only when the archive is missing and the backup exists; if both exist, the
        // archive is loaded and the backup left as it is.
        if (!file.exists() && backup.exists()) {
            // Fails here rather than going on to load a file that is not there.
            if (!backup.renameTo(file)) {
                throw new FileNotFoundException("Could not recover archive " + path + " from " + backup);
            }
            mRecoveryInfoMesg = "Recovered archive " + path + " from its backup " + backup;
        }
        load(path);
    }

    public STCArchive(Object[] text, String log) {
        this(text, log, null);
    }

    public STCArchive(Object[] text, String log, Version version) {
        super(text, log, version);
        getHead().setLog(log);
    }

    /** Sets the lock on a revision to user; an empty user clears it. */
    public void addLock(String user, Version version) {
        Node node = getNode(version);
        if (null == node) {
            throw new NodeNotFoundException("Cannot lock version " + version + ": it does not exist.");
        }
        node.setLocker(user);
    }

    /** Removes the symbol if it names this version. */
    public void removeSymbol(String name, Version version) {
        // Removes the symbol only while it names this version, so a symbol since moved to another
        // version is kept.
        Version current = (Version) symbols.get(name);
        if (null != current && current.equals(version)) {
            symbols.remove(name);
        }
    }

    /** The symbols (tags and branch names) of the archive, name to Version. */
    public Map getTags() {
        // A copy, so changing it leaves the archive's symbols unchanged.
        return new LinkedHashMap(symbols);
    }

    public String getRecoveryInfoMesg() {
        return mRecoveryInfoMesg;
    }

    public String getRepositoryRecoveryMesg() {
        return mRecoveryInfoMesg;
    }

    /** Writes the archive while its previous file is kept as the ".old" backup. */
    public void save(String path) throws IOException {
        File file = new File(path);
        File backup = new File(path + BACK_UP_EXT);
        boolean backedUp = false;
        if (file.exists()) {
            // Clears any stale backup first, because File.renameTo can fail when the target
            // exists.
            backup.delete();
            if (!file.renameTo(backup)) {
                throw new IOException("Could not back up archive " + path);
            }
            backedUp = true;
        }
        boolean saved = false;
        try {
            super.save(path);
            saved = true;
        } finally {
            if (!saved && backedUp) {
                file.delete();
                backup.renameTo(file);
            }
        }
        backup.delete();
    }
}
