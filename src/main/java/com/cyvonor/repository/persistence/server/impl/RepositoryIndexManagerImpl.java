/*
 * Keeps a two-level table. The outer map goes from a hash key derived from the OID to a bucket
 * map, and each bucket maps OIDs to headers. Lookups, updates and deletes find the bucket through
 * getTable, while getOwnedObjects and printIndex walk every bucket. buildIndex clears the table
 * and has a file-based or version-control loader refill it, as set by the flag given at
 * construction.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.server.IndexedRepositoryInfo;
import com.cyvonor.repository.persistence.server.RepositoryIndexLoader;
import com.cyvonor.repository.persistence.server.RepositoryIndexManager;
import com.cyvonor.repository.persistence.server.RepositoryPersister;
import com.cyvonor.repository.utilities.IndexManagerUtil;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * In-memory index of the repository objects' headers (name, description, owner, ACL, class
 * alias, version info), keyed by OID in the master table of IndexManagerUtil. Entries are added
 * as objects are created or read, and can be rebuilt from the stored objects by buildIndex.
 */
public class RepositoryIndexManagerImpl implements RepositoryIndexManager {

    /**
     * Hashtable from bucket key to bucket Map; it is shared with the loader in buildIndex, which
     * fills it in place.
     */
    private final Map mMasterTable = new Hashtable();
    private String mBaseDirectory = null;
    private RepositoryPersister mPersister = null;
    private RepositoryPersister mVcPersister = null;
    private boolean mVersionControlEnabled = false;

    public RepositoryIndexManagerImpl(String baseDirectory, RepositoryPersister persister,
                                      RepositoryPersister vcPersister, boolean versionControlEnabled) {
        mBaseDirectory = baseDirectory;
        mPersister = persister;
        mVcPersister = vcPersister;
        mVersionControlEnabled = versionControlEnabled;
    }

    /** Adds the header of an object; an existing entry for the OID is replaced. */
    public void add(String oid, String name, String description, String ownerOID, String aclInfo,
                    byte[] data, VersionInfo versionInfo, String classNameAlias, VCArgument vcArgument) {
        // The class alias is set only here; update never changes it.
        IndexedRepositoryInfoImpl info = new IndexedRepositoryInfoImpl(name, description, ownerOID,
            aclInfo, data, versionInfo, classNameAlias);
        IndexManagerUtil.index(oid, info, mMasterTable);
    }

    public void updateVersionInfo(String oid, VersionInfo versionInfo, VCArgument vcArgument) {
        // An OID with no entry is ignored, so no entry is created here.
        IndexedRepositoryInfoImpl info = (IndexedRepositoryInfoImpl) get(oid, true);
        if (info != null) {
            info.safeUpdateVersionInfo(versionInfo);
        }
    }

    public IndexedRepositoryInfo get(String oid, boolean usePickedVersion) {
        Map map = getTable(oid);
        // Null when the OID gives no hash key or when its bucket does not exist yet.
        return map == null ? null : (IndexedRepositoryInfo) map.get(oid);
    }

    /** Updates the header of an object, keeping its class alias; an unknown OID is added. */
    public void update(String oid, String name, String description, String ownerOID, String aclInfo,
                       byte[] data, VersionInfo versionInfo, VCArgument vcArgument) {
        IndexedRepositoryInfoImpl info = (IndexedRepositoryInfoImpl) get(oid, true);
        if (info == null) {
            // The new entry gets a null class alias, so getOwnedObjects matches it only when
            // className is null.
            add(oid, name, description, ownerOID, aclInfo, data, versionInfo, null, vcArgument);
        } else {
            info.safeUpdate(name, description, ownerOID, aclInfo, data, versionInfo);
        }
    }

    public void delete(String oid) {
        Map map = getTable(oid);
        if (map != null) {
            // An unknown OID is a no-op; a bucket emptied by this call stays in the master table.
            map.remove(oid);
        }
    }

    /** OID to header of the objects owned by objectOid whose class alias is className. */
    public Map getOwnedObjects(String objectOid, String className, boolean includeSubclass) {
        Map owned = new HashMap();
        Iterator tables = mMasterTable.values().iterator();
        while (tables.hasNext()) {
            Iterator entries = ((Map) tables.next()).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                IndexedRepositoryInfo info = (IndexedRepositoryInfo) entry.getValue();
                // objectOid must not be null. A null className matches every class; otherwise the
                // alias must equal className or, with includeSubclass, name a subclass of it.
                // Example: for className X and an alias Y that extends X, the entry matches only
                // when includeSubclass is true.
                if (objectOid.equals(info.getOwnerOID())
                    && (className == null || className.equals(info.getClassNameAlias())
                        || (includeSubclass && isSubclass(info.getClassNameAlias(), className)))) {
                    owned.put(entry.getKey(), info);
                }
            }
        }
        return owned;
    }

    private boolean isSubclass(String alias, String className) {
        try {
            // Both names are loaded with Class.forName, and a name that cannot be loaded gives
            // false instead of an error.
            return alias != null && Class.forName(className).isAssignableFrom(Class.forName(alias));
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops the index and loads it again from the stored objects. */
    public void buildIndex() throws RepositoryServerException {
        RepositoryIndexLoader loader = null;
        // The table is cleared before loading, so a failed load leaves only what the loader added
        // before it failed.
        mMasterTable.clear();
        // The flag set at construction chooses the source: the version-control persister, or the
        // files under the base directory.
        if (mVersionControlEnabled) {
            loader = new VCBasedIndexLoader(mVcPersister, mMasterTable);
        } else {
            loader = new FileBasedIndexLoader(mBaseDirectory, mPersister, mMasterTable);
        }
        loader.loadRepositoryIndex();
    }

    public void printIndex(PrintWriter pw) throws RepositoryServerException {
        Iterator tables = mMasterTable.values().iterator();
        while (tables.hasNext()) {
            Iterator entries = ((Map) tables.next()).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                IndexedRepositoryInfo info = (IndexedRepositoryInfo) entry.getValue();
                // Prints one line per entry, for example "{A1} name=Order alias=Po owner={B2}
                // version=3"; version prints null when the entry has no VersionInfo.
                pw.println(entry.getKey() + " name=" + info.getName() + " alias=" + info.getClassNameAlias()
                           + " owner=" + info.getOwnerOID() + " version="
                           + (info.getVersionInfo() == null ? null : info.getVersionInfo().getVersionNumber()));
            }
        }
        // Flushes so the output appears even if the caller leaves a buffered writer open.
        pw.flush();
    }

    private Map getTable(String oid) {
        // The bucket key comes from IndexManagerUtil; a null key means the OID has no bucket.
        String hashKey = IndexManagerUtil.getIndexMasterTableHashKey(oid);
        return hashKey == null ? null : (Map) mMasterTable.get(hashKey);
    }
}
