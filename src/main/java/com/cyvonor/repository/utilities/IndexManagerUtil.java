package com.cyvonor.repository.utilities;

import com.cyvonor.repository.persistence.server.IndexedRepositoryInfo;

import java.util.Hashtable;
import java.util.Map;

public class IndexManagerUtil {
    static final String RCS_ID =
            "$Id: IndexManagerUtil.java,v 1.8 2003/04/24 22:32:13 user4 Exp $";

    /**
     * OID_KEY_DELIM is the deliminator for string representation of OID.
     * for ex: the oid /abc/def/g will be represented
     * /abc/def/g where / is the deliminator.
     */
    public static final String OID_KEY_DELIM = "/";

    public static final String DEFAULT_HASH_KEY = "DefaultHashKey";
    public static final String ERROR_NULL_BASE_DIR =
            "Index base dir cannot be null";
    public static final String ERROR_OBJECT_ALREADY_EXISTS =
            "Trying to add an object to the index that already exists";
    public static final String ERROR_OBJECT_DOES_NOT_EXIST =
            "The object does not exist for this operation to be performed";
    public static final String ERROR_INDEX_NOT_LOADED =
            "Index is either not loaded or is being refreshed";


    private IndexManagerUtil() {
    }

    /**
     * Returns the part of the key up to its second delimiter, i.e. the first
     * containing package folder.
     * @param completeKey - OID string.
     * @return containing package folder, DEFAULT_HASH_KEY if the key has fewer
     * delimiters, or null for a null key.
     */
    public static String getIndexMasterTableHashKey(String completeKey) {
        if (completeKey == null) {
            return null;
        }

        // Only a delimiter after the first character counts. Examples: /abc/def/g gives
        // DEFAULT_HASH_KEY, abc/def/g gives abc/def, and abc/def gives DEFAULT_HASH_KEY.
        int ind1 = completeKey.indexOf(OID_KEY_DELIM);
        if (ind1 <= 0) {
            return DEFAULT_HASH_KEY;
        }

        int ind2 = completeKey.indexOf(OID_KEY_DELIM, ind1+1);
        // ind2 is either -1 or greater than ind1, so only a missing second delimiter reaches this
        // return.
        if (ind2 <= 0) {
            return DEFAULT_HASH_KEY;
        }
        return completeKey.substring(0, ind2);
    }

    /**
     * Put value to the masterIndex Table, and create the sub-map for the key's hash key if needed.
     * @param key
     * @param value
     * @param masterTable
     */
    public static void index(String key, IndexedRepositoryInfo value, Map masterTable) {
        String hashKey = getIndexMasterTableHashKey(key);
        if (hashKey == null) {
            return;
        }

        // Each hash key owns one sub-map, created on first use. A later put with the same key
        // replaces the value. Sub-maps are Hashtables, so a null value throws
        // NullPointerException.
        Map map = (Map) masterTable.get(hashKey);
        if (map == null) {
            map = new Hashtable();
            masterTable.put(hashKey, map);
        }
        map.put(key, value);
    }
}
