/*
 * Carries one repository request or response as a single property map. Plain values such as OID,
 * name, data and the checked-out list live directly in mInfo under fixed string keys. The version
 * info, version-control argument and server error are held as objects and are written into the map
 * as nested maps only when toMap runs. The map constructor does the reverse: it adopts the given
 * map and rebuilds those three objects from their nested entries.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.VCArgumentImpl;
import com.cyvonor.repository.versioncontrol.impl.VersionInfoImpl;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

public final class RequestResponseInfoImpl implements RequestResponseInfo {
    static final String RCS_ID = "$Id: RequestResponseInfoImpl.java,v 1.17 2004/04/26 21:50:05 devone Exp $";
    private static final String VERSION_INFO_KEY = "VersionInfo";
    private static final String VC_ARGUMENT_KEY = "VCArguments";
    private static final String SERVER_ERROR_KEY = "ServerError";
    private static final String VERSION_HISTORY = "VersionHistory";
    private static final String CHECKEDOUT_LIST = "CheckedOutList";
    private static final String NEW_OBJECT_LIST = "NewObjectList";

    /**
     * Defaults to an empty argument and keeps it when the source map has no VCArguments entry, so
     * it is null only after setVCArgument(null).
     */
    private VCArgument mVcArgument = new VCArgumentImpl();
    /**
     * Defaults to a Hashtable, which throws NullPointerException on a null key or value; this is
     * why each setter removes its key instead of storing null.
     */
    private Map mInfo = new Hashtable();
    private VersionInfo mVersionInfo = null;
    private RepositoryServerError mServerError = null;

    public RequestResponseInfoImpl() {
    }

    /**
     * Uses the given map itself, not a copy, so later setters and toMap also change the caller's
     * map; map must not be null, since init reads from it at once.
     */
    public RequestResponseInfoImpl(Map map) {
        mInfo = map;
        init(map);
    }

    private void init(Map map) {
        Map tempMap = null, vcArgs = null;
        // Each nested entry must be a Map, or these casts throw ClassCastException; absent entries
        // leave mVersionInfo and mServerError null.
        tempMap = (Map)map.get(VERSION_INFO_KEY);

        if(tempMap != null)
            mVersionInfo = new VersionInfoImpl(tempMap);

        vcArgs = (Map)map.get(VC_ARGUMENT_KEY);

        if(vcArgs != null)
            mVcArgument = new VCArgumentImpl(null, vcArgs);

        tempMap = (Map)map.get(SERVER_ERROR_KEY);

        if(tempMap != null)
            mServerError = new RepositoryServerErrorImpl(tempMap);
    }

    /**
     * Only adds or replaces the three nested entries. A field that is null leaves whatever entry
     * is already under its key, so a map taken by the constructor keeps its original nested map
     * for a field later set to null. Returns mInfo itself.
     */
    public Map toMap() {
        Map tempMap = null, vcArgs = null;

        if(mVersionInfo != null) {
            tempMap = mVersionInfo.toMap();

            if(tempMap != null)
                mInfo.put(VERSION_INFO_KEY, tempMap);
        }

        if(mVcArgument != null) {
            // With the default Hashtable, VCArgument.toMap must return a non-null map here,
            // because this put has no null check like the version-info one.
            vcArgs = mVcArgument.toMap();

            mInfo.put(VC_ARGUMENT_KEY, vcArgs);
        }

        if(mServerError != null)
            mInfo.put(SERVER_ERROR_KEY, mServerError.toMap());

        return mInfo;
    }

    public String getOID() {
        return (String)mInfo.get("OID");
    }

    public void setOID(String value) {
        if(value != null)
            mInfo.put("OID", value);
        else
            mInfo.remove("OID");
    }

    public String getName() {
        return (String)mInfo.get("Name");
    }

    public void setName(String value) {
        if(value != null)
            mInfo.put("Name", value);
        else
            mInfo.remove("Name");
    }

    public String getDescription() {
        return (String)mInfo.get("Description");
    }

    public void setDescription(String value) {
        if(value != null)
            mInfo.put("Description", value);
        else
            mInfo.remove("Description");
    }

    public byte[] getData() {
        return (byte[])mInfo.get("Data");
    }

    public void setData(byte[] value) {
        if(value != null)
            mInfo.put("Data", value);
        else
            mInfo.remove("Data");
    }

    public String getOwnerOID() {
        return (String)mInfo.get("OwnerOID");
    }

    public void setOwnerOID(String value) {
        if(value != null)
            mInfo.put("OwnerOID", value);
        else
            mInfo.remove("OwnerOID");
    }

    /**
     * A missing Versionable entry reads as false; a value of another type under that key throws
     * ClassCastException.
     */
    public boolean isVersionable() {
        Boolean ret = null;

        ret = (Boolean)mInfo.get("Versionable");

        if(ret == null)
            ret = Boolean.FALSE;

        return (ret).booleanValue();
    }

    /**
     * Unlike the other setters this always stores a value, so after any call the key is present.
     */
    public void setVersionable(boolean value) {
        if(value)
            mInfo.put("Versionable", Boolean.TRUE);
        else
            mInfo.put("Versionable", Boolean.FALSE);
    }

    public String getClassNameAlias() {
        return (String)mInfo.get("ClassNameAlias");
    }

    public void setClassNameAlias(String value) {
        if(value != null)
            mInfo.put("ClassNameAlias", value);
        else
            mInfo.remove("ClassNameAlias");
    }

    public VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public void setVersionInfo(VersionInfo vcInfo) {
        mVersionInfo = vcInfo;
    }

    public VCArgument getVCArgument() {
        return mVcArgument;
    }

    public void setVCArgument(VCArgument value) {
        mVcArgument = value;
    }

    public RepositoryServerError getServerError() {
        return mServerError;
    }

    /**
     * Creates an empty error only when none is set, so repeated calls keep the first error and
     * whatever it already holds.
     */
    public void setServerError() {
        if(mServerError == null)
            mServerError = new RepositoryServerErrorImpl();
    }

    public void setServerError(RepositoryServerError value) {
        mServerError = value;
    }

    /**
     * Returns the live map without syncing the nested objects, so its version-info, argument and
     * error entries reflect the last toMap or the constructor's map.
     */
    public Map getInfoAsMap() {
        return mInfo;
    }

    public Collection getVersionHistory() {
        return (Collection)mInfo.get(VERSION_HISTORY);
    }

    public void setVersionHistory(Collection value) {
        if(value != null)
            mInfo.put(VERSION_HISTORY, value);
        else
            mInfo.remove(VERSION_HISTORY);
    }

    public Collection getCheckedOutList() {
        return (Collection)mInfo.get(CHECKEDOUT_LIST);
    }

    public void setCheckedOutList(Collection value) {
        if(value != null)
            mInfo.put(CHECKEDOUT_LIST, value);
        else
            mInfo.remove(CHECKEDOUT_LIST);
    }

    /**
     * Uses the lowercase key aclInfo, the same key VCBasedIndexLoader reads from parsed headers.
     */
    public String getACLInfo() {
        return (String)mInfo.get("aclInfo");
    }

    public void setACLInfo(String value) {
        if(value != null)
            mInfo.put("aclInfo", value);
        else
            mInfo.remove("aclInfo");
    }

    public String getServerBaseDirectory() {
        return (String)mInfo.get("ServerBaseDirectory");
    }

    public void setServerBaseDirectory(String value) {
        if(value != null)
            mInfo.put("ServerBaseDirectory", value);
        else
            mInfo.remove("ServerBaseDirectory");
    }

    public Collection getNewObjectList() {
        return (Collection) this.mInfo.get(NEW_OBJECT_LIST);
    }

    public void setNewObjectList(final Collection value) {
        if(value != null) {
            mInfo.put(NEW_OBJECT_LIST, value);
        } else {
            mInfo.remove(NEW_OBJECT_LIST);
        }
    }


}
