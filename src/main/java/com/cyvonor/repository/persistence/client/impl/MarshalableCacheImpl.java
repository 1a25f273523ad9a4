/*
 * Caches Marshalable objects in a HashMap keyed by their reference ID, so lookup and remove return
 * the same instance that was added. Null objects and null IDs are ignored, and lookup or remove
 * with an empty ID returns null without touching the map.
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableCache;
import com.cyvonor.repository.utilities.MethodArgument;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MarshalableCacheImpl implements MarshalableCache {
    static final String RCS_ID = "$Id: MarshalableCacheImpl.java,v 1.18 2004/03/10 22:55:11 devthree Exp $";

    private Map mCache = new HashMap();

    public MarshalableCacheImpl() {
    }

    public void add(Marshalable obj) {
        if (MethodArgument.isNull(obj)) return;
        Object id = obj.getReferenceID();
        if (MethodArgument.isNull(id)) {
            return;
        }
        // The first add wins: a later object with an ID already in the cache is dropped, not
        // swapped in.
        if (mCache.containsKey(id)) {
            return;
        }
        mCache.put(id, obj);
    }

    public void clear() {
        mCache.clear();
    }

    public Marshalable lookup(String id) {
        if (MethodArgument.isEmpty(id)) {
            return null;
        }
        Marshalable ret = (Marshalable) mCache.get(id);
        return ret;
    }

    public String toString() {
        return mCache.toString();
    }

    public Collection toCollection() {
        // This is the map's live values view, so later clear and remove calls show through it.
        return mCache.values();
    }

    public Marshalable remove(String id) {
        if (MethodArgument.isEmpty(id)) {
            return null;
        }
        Marshalable ret = (Marshalable) mCache.remove(id);
        return ret;
    }
}
