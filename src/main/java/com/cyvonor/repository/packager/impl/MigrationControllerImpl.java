/*
 * Holds the state of one import run: objects explicitly added to or removed from the import, the
 * current import list, and a map from old to new port values. invokeMigrationHandler gives each
 * object to the installed API whose ID prefix matches the object's OID prefix. If that API is a
 * MigrationHandler, it migrates the object and can update this controller's lists while doing so.
 * The add and remove sets are kept disjoint by the two mutators.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.MigrationController;
import com.cyvonor.repository.packager.MigrationHandler;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MigrationControllerImpl implements MigrationController {
    /**
     * Objects excluded from the import; never shares an element with mAddList.
     */
    private Set mRemoveList = new HashSet();
    private Set mAddList = new HashSet();
    private Map mModifiedPortsMap = new HashMap();
    /**
     * Stays null until setImportList is called; isInImportList then answers false.
     */
    private Collection mImportList;
    private Repository mRepository = null;
    private String mImportFileVersion = "";
    private String mImportFileName = "";

    /** Creates a new instance of MigrationControllerImpl */
    public MigrationControllerImpl(Repository r, String aImportFileVersion) {
        mRepository = r;
        mImportFileVersion = aImportFileVersion;
    }

    /**
     * Use this method to remove an object from the import list.
     */
    public void removeFromImportList(Persistable anObject)
            throws RepositoryException {
        // Rejects an object already marked for addition, so that the two sets never disagree about
        // the same object.
        if (mAddList.contains(anObject)) {
            throw new RepositoryException("Object: " + anObject.getOID() +
                " was already added to the import list.");
        } else {
            mRemoveList.add(anObject);
        }
    }

    /**
     * Use this method to add an object to the import list.
     */
    public void addToImportList(Persistable anObject)
            throws RepositoryException {
        // Mirror of removeFromImportList: an object already marked for removal cannot be added.
        if (mRemoveList.contains(anObject)) {
            throw new RepositoryException("Object: " + anObject.getOID() +
                " was added to the remove import list.");
        } else {
            mAddList.add(anObject);
        }
    }

    public Repository getRepository() {
        return mRepository;
    }

    public Set getRemoveList() {
        // The live set is returned, so changes made through it skip the disjointness check in the
        // mutators.
        return mRemoveList;
    }

    public Set getAddList() {
        return mAddList;
    }

    public String getImportFileVersion() {
        return mImportFileVersion;
    }

    public boolean isInAddList(Persistable anObject) {
        return mAddList.contains(anObject);
    }

    public boolean isInRemoveList(Persistable anObject) {
        return mRemoveList.contains(anObject);
    }

    public void invokeMigrationHandler(Persistable anObj)
            throws RepositoryException {
        if (anObj != null) {
            // The namespace is the OID's text before its first '/', e.g. "ABC" for "ABC/7/obj".
            String apiNmspc = anObj.getOID();
            apiNmspc =
                apiNmspc.substring(0, apiNmspc.indexOf('/'));

            for (Iterator iter =
                    getRepository().getInstalledAPIIDs()
                               .iterator(); iter.hasNext();) {
                String apiID = (String) iter.next();
                String apiPrefix =
                    apiID.substring(0, apiID.indexOf('/'));

                // Only the first installed API with a matching prefix is considered. APIs that do
                // not implement MigrationHandler are left alone, and the loop ends either way.
                if (apiPrefix.equals(apiNmspc)) {
                    API api = getRepository()
                                  .getAPI(apiID);

                    if (api instanceof MigrationHandler) {
                        ((MigrationHandler) api).migrate(anObj,
                            this);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Checks if a object is in the import list.
     * @param anObj object to check.
     * @return true if the object is in the import list.
     */
    public boolean isInImportList(Persistable anObj) {
        boolean ans = false;
        if (mImportList != null) {
            ans  = mImportList.contains(anObj);
        }
        return ans;
    }
    
    /**
     * Sets the current importlist.
     */
    public void setImportList(Collection col) {
        mImportList = col;
    }
    
    public Collection getImportList() {
        return mImportList;
    }
    
    /**
     * Records an old property value to the correct portID associated with the property value.
     *
     */
    public void addToModifiedPortsMap(Object oldValue, Object newValue) {
        // Keys on the old value, so a second call with the same old value replaces the earlier new
        // value.
        mModifiedPortsMap.put(oldValue, newValue);
    }
    
    public Map getModifiedPortsMap() {
        return mModifiedPortsMap;
    }
    
    public String getImportFileName() {
        return mImportFileName;
    }
    
    public void setImportFileName(String name) {
        mImportFileName = name;
    }
}
