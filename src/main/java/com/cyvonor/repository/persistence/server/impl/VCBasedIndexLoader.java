/*
 * Builds index entries from repository object headers. loadIndexInfo parses a header into a key
 * map, takes the name, OID, description, access info, owner and alias, and stores them under the
 * OID in the master table given to the constructor. A flag rejects starting a load while one is
 * marked as running. The full load only asks the persister for its version-control wrapper, and
 * the pattern load always throws.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.server.IndexedRepositoryInfo;
import com.cyvonor.repository.persistence.server.RepositoryIndexLoader;
import com.cyvonor.repository.persistence.server.RepositoryPersister;
import com.cyvonor.repository.utilities.IndexManagerUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads repository object header information into an index.
 */
public class VCBasedIndexLoader implements RepositoryIndexLoader
{
    static final String RCS_ID = "$Id: VCBasedIndexLoader.java,v 1.11 2005/07/22 17:45:35 buildacct Exp $";

    static final String OID_KEY_DELIM = "/";
    static final String FILE_SUFFIX   = ".xml";
   
    static final String FILE_PREFIX = ".xml";


    String mBaseDirectory = null;

    RepositoryPersister mVcPersister = null;

    private Map mMasterTable = null;

    // The volatile is to ensure one thread's changes will be reflected to others right away.
    private volatile boolean mIsBeingLoaded = false;

    /**
     * Package-private; a null master table throws IllegalArgumentException, while the persister is
     * stored without a null check.
     */
    VCBasedIndexLoader(RepositoryPersister pvcPersister, Map pMasterTable)
        throws RepositoryServerException
    {
        this.mVcPersister = pvcPersister;

        if (pMasterTable == null) {
            throw new IllegalArgumentException();
        }

        this.mMasterTable = pMasterTable;
    }

    public void loadRepositoryIndex()
        throws RepositoryServerException
    {
        if (this.isBeingLoaded()) {
            throw new RepositoryServerException("Concurrent loading of index not supported");
        }

        // The finally block clears the flag whether the load succeeds or fails, so a failed load
        // does not block the next one.
        this.setBeingLoaded(true);

        try {
            // A persister that is null or not a RepositoryPersisterVCImpl fails here and is
            // wrapped below; the wrapped message carries the exception's text but not the
            // exception as a cause.
            RepositoryPersisterVCImpl vcPersister = (RepositoryPersisterVCImpl)this.mVcPersister;

            vcPersister.getVCWrapper();
        } catch (Exception ex) {
            throw new RepositoryServerException("Could not load VC objects to index" + ex);
        } finally {
            this.setBeingLoaded(false);
        }
    }

    /*
      Not supported; always throws.
    */
    public void loadRepositoryIndex(String ooidOidPattern, boolean versionable)
        throws RepositoryServerException
    {
        // A caller sees the concurrency message while a load is flagged and the unsupported
        // message otherwise.
        if (this.isBeingLoaded()) {
            throw new RepositoryServerException("Concurrent loading of index not supported");
        }

        throw new RepositoryServerException("Unsupported operation loadRepositoryIndex with ooidPattern");
    }

    public void loadIndexInfo(String fileName, StringBuffer data)
        throws RepositoryServerException
    {
        Map map = this.getIntrinsicInformation(data);

        String name = (String)map.get("Name");
        String oid = (String)map.get("OID");
        String desc = (String)map.get("Description");
        String alcInfo =(String)map.get("aclInfo");
        String ownerId = (String)map.get("OwnerOID");
        // Missing keys give null fields; the alias comes from the Alias key, not the
        // ClassNameAlias key that RequestResponseInfoImpl uses.
        String alias = (String)map.get("Alias");

        // Data without an OID is not indexed.
        if (oid == null) {
            return;
        }

        IndexedRepositoryInfo repositoryInfo = new IndexedRepositoryInfoImpl(name, desc, ownerId, alcInfo, null, null, alias);

        IndexManagerUtil.index(oid, repositoryInfo, this.mMasterTable);
    }

    protected Map getIntrinsicInformation(StringBuffer data)
        throws RepositoryServerException
    {
        Map map = new HashMap();

        try {
            // Any parser failure is rethrown as RepositoryServerException with the original as its
            // cause; as a protected method, this can be overridden to read headers another way.
            RepositoryObjectHeaderParser.parseHeader(data, map);
        } catch (Exception ex) {
            throw new RepositoryServerException("Unable to read header inforation", ex);
        }

        return map;
    }

    private synchronized void setBeingLoaded(boolean status)
    {
        this.mIsBeingLoaded = status;
    }

    private synchronized boolean isBeingLoaded()
    {
        return this.mIsBeingLoaded;
    }
}
