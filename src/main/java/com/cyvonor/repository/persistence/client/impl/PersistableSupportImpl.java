/*
 * Gives an owner object a persistence delegate: named properties grouped by relation, lazy loading
 * through a Resolver, and repository bookkeeping such as audit fields, blobs and dependent
 * references. Most reads and writes call resolve(false) first, so the owner's data is fetched
 * through the Resolver on first use and then served from the MarshalableSupportImpl delegate,
 * which holds the property maps. A status field and a header flag record how far loading has got,
 * and a status of RESOLVING stops nested calls from starting a second load. After unmarshalling,
 * the reference maps of this object and of every nested part-of child are walked, their header
 * data is fetched in one batch, and entries that fail are pruned. Other walks over the same maps
 * collect referenced Persistables and replace one referenced object with another.
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.Repository52;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.repository.persistence.client.BlobReference;
import com.cyvonor.repository.persistence.client.DependentMap;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.persistence.client.Resolver;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class PersistableSupportImpl
    implements PersistableSupport {

	static final String RCS_ID =
		"$Id: PersistableSupportImpl.java,v 1.36 2007/10/16 20:41:38 jdoe Exp $";

    /**
     * Load states for mResolvedStatus; resolve(false) returns early for RESOLVING and RESOLVED,
     * and only RESOLVED counts for isResolved.
     */
    private static final int UNRESOLVED = 0;
    private static final int RESOLVING = 1;
    private static final int RESOLVED = 3;
    /**
     * Delegate holding the relation maps, reference ID, listeners and event handling; nearly every
     * accessor here forwards to it, some after calling resolve.
     */
    private MarshalableSupportImpl mMarshalable = null;
    private Object mOwner;
    /**
     * Source of lazy loading; while it is null, resolve and resolveReferenceHeaders do nothing and
     * getRepository returns null.
     */
    private transient Resolver mResolver = null;
    /**
     * Set to RESOLVING before calling the Resolver and to RESOLVED or UNRESOLVED afterwards;
     * setResolved and setUnresolved let callers override it.
     */
    private transient int mResolvedStatus = UNRESOLVED;
    /**
     * When true, the name, description, owner OID and ACL getters read the delegate directly and
     * skip resolve.
     */
    private boolean mHeaderResolved = false;
    private VersionInfo mVersionInfo = null;
    /**
     * Exposed as isUnResolvable; while true, resolve returns at once, even when forced.
     */
    private boolean mNotExists = false;

    /**
     * Keys under the part-of relation; each is read and written through getPartOfProperty and
     * setPartOfProperty, so each access triggers resolve(false).
     */
    private static final String LAST_UPDATED_BY = "lastUpdatedBy";

    private static final String LAST_UPDATED_DATE = "lastUpdatedDate";

    private static final String CREATED_BY = "createdBy";

    private static final String CREATION_DATE = "creationDate";

    private static final String UPDATE_COUNT = "updateCount";

    private static final String DEPENDENT_REFERENCES = "dependentRefs";

    private static final String PRIOR_OID = "priorOID";

    private boolean mIsPriorVersion = false;

    /**
     * Constructor for PersistableSupportImpl.
     * @param owner object that this delegate represents
     */
    public PersistableSupportImpl(Object owner) {
        // The owner is kept so resolve can hand it to the Resolver and the blob and
        // dependent-reference code can cast it to Persistable.
        mOwner = owner;
        mMarshalable = new MarshalableSupportImpl(owner);
    }

    /**
     * Leaves mMarshalable null, which is why setResolver null-checks it; the other methods
     * dereference the delegate directly.
     */
    private PersistableSupportImpl() {
    }

    /**
     * @see com.cyvonor.repository.persistence.client.Marshalable#getClassNameAlias()
     */
    public String getClassNameAlias() {
        // An owner that is a Persistable is aliased by its runtime class name; any other owner
        // takes the alias from the delegate.
        if ((mOwner instanceof Persistable) == true) {
            return mOwner.getClass().getName();
        } else {
            return mMarshalable.getClassNameAlias();
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.Marshalable#getCollection(java.lang.String, java.lang.String)
     */
    public Collection getCollection(String relation, String propertyName)
        throws ClassCastException, RepositoryException {
        // Loads the object first, so the collection reflects repository data and not an empty,
        // unloaded map.
        resolve(false);
        return mMarshalable.getCollection(relation, propertyName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.Marshalable#getCollection(java.lang.String, java.lang.String, java.lang.String)
     */
    public Collection getCollection(
        String relation,
        String propertyName,
        String classNameAlias)
        throws ClassCastException, RepositoryException {
        // The classNameAlias argument is not passed on, so this returns the same collection as the
        // two-argument overload.
        resolve(false);
        Collection coll = null;
        coll = mMarshalable.getCollection(relation, propertyName);
        return coll;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setDescription(java.lang.String)
     */
    public void setDescription(String desc)
        throws ClassCastException, RepositoryException {
        // Goes through setProperty, so the object is loaded before the value is written and the
        // write is not lost by a later load.
        setProperty(
            "intrinsic",
            "desc",
            desc);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getDescription()
     */
    public String getDescription() throws ClassCastException, RepositoryException {
        // Once headers are loaded, the value is read straight from the delegate, which avoids a
        // full resolve just to read a header field.
        if (isHeaderResolved() == true) {
            return (
                String) mMarshalable.getProperty(
                    "intrinsic",
                    "desc");
        } else {
            // Headers are not loaded yet, so getProperty calls resolve(false) first; a successful
            // load also sets the header flag, so later calls take the direct path.
            return (
                String) getProperty(
                    "intrinsic",
                    "desc");
        }
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setName(String)
     */
    public void setName(String name) throws ClassCastException, RepositoryException {
        // Stored under intrinsic/name, the same entry that getObjectFrom and removeValue match
        // against for non-Persistable Marshalable elements.
        setProperty("intrinsic", "name", name);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getName()
     */
    public String getName() throws ClassCastException, RepositoryException {
        // Same header-first lookup as getDescription: the direct read when the header flag is set,
        // otherwise a read that loads first.
        if (isHeaderResolved() == true) {
            return (
                String) mMarshalable.getProperty(
                    "intrinsic",
                    "name");
        } else {
            return (
                String) getProperty(
                    "intrinsic",
                    "name");
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setOID
     */
    public void setOID(String oid) throws RepositoryException {
        // The OID is the delegate's reference ID, so it also drives equals and hashCode.
        mMarshalable.setReferenceID(oid);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getOID
     */
    public String getOID() {
        // The cast means a reference ID set through setReferenceID as a non-String value makes
        // this throw ClassCastException.
        return (String) this.getReferenceID();
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setOwnerOID
     */
    public void setOwnerOID(String oid) throws RepositoryException {
        // Unlike the OID, the owner OID is an ordinary intrinsic property and is written only
        // after resolve(false).
        this.setProperty(
            "intrinsic",
            "ownerOID",
            oid);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getOwnerOID
     */
    public String getOwnerOID() throws RepositoryException {
        // Header-first lookup, as in getName.
        if (isHeaderResolved() == true) {
            return (
                String) mMarshalable.getProperty(
                    "intrinsic",
                    "ownerOID");
        } else {
            return (String) getProperty(
                "intrinsic",
                "ownerOID");
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setCreatedBy
     * Only sets this value if not already set!
     */
    public void setCreatedBy(String userName) throws RepositoryException {
        // Write-once: the first non-null user name is kept and later calls do nothing. For
        // example, setCreatedBy("a") then setCreatedBy("b") leaves "a".
        if (getCreatedBy() == null) {
            setPartOfProperty(CREATED_BY, userName);
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getCreatedBy
     */
    public String getCreatedBy() throws RepositoryException {
        // The cast assumes the stored value is a String; the getter loads the object first through
        // getPartOfProperty.
        return (String) getPartOfProperty(CREATED_BY);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setLastUpdatedBy
     */
    public void setLastUpdatedBy(String userName) throws RepositoryException {
        // Unlike setCreatedBy, this overwrites on every call.
        setPartOfProperty(LAST_UPDATED_BY, userName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getLastUpdatedBy
     */
    public String getLastUpdatedBy() throws RepositoryException {
        return (String) getPartOfProperty(LAST_UPDATED_BY);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setLastUpdatedDate
     */
    public void setLastUpdatedDate(Date date) throws RepositoryException {
        // Converted to the client Date type by copying epoch milliseconds; date must not be null,
        // because getTime is called on it.
        setPartOfProperty(
            LAST_UPDATED_DATE,
            new com.cyvonor.repository.persistence.client.Date(date.getTime()));
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getLastUpdatedDate
     */
    public Date getLastUpdatedDate() throws RepositoryException {
        // The stored client Date is returned typed as java.util.Date, so the client type is
        // assumed to extend it.
        return (Date) getPartOfProperty(LAST_UPDATED_DATE);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setCreationDate
     * Only sets this value if not already set!
     */
    public void setCreationDate(Date date) throws RepositoryException {
        // Write-once like setCreatedBy: a stored creation date is never replaced, and a null date
        // only reaches getTime when no date is stored yet.
        if (getCreationDate() == null) {
            setPartOfProperty(
                CREATION_DATE,
                new com.cyvonor.repository.persistence.client.Date(date.getTime()));
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getCreationDate
     */
    public Date getCreationDate() throws RepositoryException {
        return (Date) getPartOfProperty(CREATION_DATE);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#isVersionable
     */
    public boolean isVersionable() throws RepositoryException {
        // This delegate always reports non-versionable.
        return false;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPartOfCollection(java.lang.String)
     */
    public Collection getPartOfCollection(String propertyName)
        throws ClassCastException, RepositoryException {
        // Convenience wrapper that fixes the relation to part-of; null when the delegate has no
        // such collection.
        return getCollection(
            "part-of",
            propertyName
        );
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setPartOfProperty(java.lang.String, java.lang.Object)
     */
    public void setPartOfProperty(String propertyName, Object value)
        throws RepositoryException {
        // All part-of writes funnel through setProperty, so each one loads the object first.
        setProperty(
            "part-of",
            propertyName,
            value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPartOfProperty(java.lang.String)
     */
    public Object getPartOfProperty(String propertyName)
        throws RepositoryException {
        // Reads through getProperty, so the first call on an unloaded object triggers
        // resolve(false).
        return getProperty(
            "part-of",
            propertyName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPartOfValue(java.lang.String, int)
     */
    public Object getPartOfValue(String propertyName, int index)
        throws ClassCastException, RepositoryException {
        // Positional lookup delegated through getValue, which loads first.
        return getValue(
            "part-of",
            propertyName,
            index);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPartOfValue(java.lang.String, java.lang.String)
     */
    public Object getPartOfValue(String propertyName, String entryName)
        throws ClassCastException, RepositoryException {
        // Name lookup: returns the first element in the part-of collection whose name equals
        // entryName, or null.
        return getValue(
            "part-of",
            propertyName,
            entryName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setProperty(java.lang.String, java.lang.String, java.lang.Object)
     */
    public void setProperty(
        String relation,
        String propertyName,
        Object value)
        throws RepositoryException {
        // Load first, then write; writing before the load could have the value replaced by
        // repository data when resolve runs later.
        resolve(false);
        mMarshalable.setProperty(relation, propertyName, value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getProperty(java.lang.String, java.lang.String)
     */
    public Object getProperty(String relation, String propertyName)
        throws RepositoryException {
        // Load-then-read path used by most typed getters in this class.
        resolve(false);
        return mMarshalable.getProperty(relation, propertyName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setPropertyMap(java.lang.String, java.util.Map)
     */
    public void setPropertyMap(String relation, Map map) {
        // Writes directly without resolve, unlike setProperty; a later first-time resolve may
        // still fill the maps from the repository.
        mMarshalable.setPropertyMap(relation, map);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPropertyMap(java.lang.String, boolean)
     */
    public Map getPropertyMap(String relation, boolean create) {
        // No resolve here; the create flag is forwarded to the delegate, and the header walks
        // always pass false.
        return mMarshalable.getPropertyMap(relation, create);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getReferenceCollection(java.lang.String)
     */
    public Collection getReferenceCollection(String propertyName)
        throws ClassCastException, RepositoryException {
        // Reference-relation counterpart of getPartOfCollection.
        return getCollection(
            "reference",
            propertyName
        );
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setReferenceID(java.lang.Object)
     */
    public void setReferenceID(Object value) throws RepositoryException {
        // Bypasses resolve; the reference ID is identity data, not loaded content.
        mMarshalable.setReferenceID(value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getReferenceID()
     */
    public Object getReferenceID() {
        // Read without resolve, so equals and hashCode never trigger a load.
        return mMarshalable.getReferenceID();
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setReferenceProperty(java.lang.String, java.lang.Object)
     */
    public void setReferenceProperty(String propertyName, Object value)
        throws RepositoryException {
        // Reference-relation write, loading first through setProperty.
        setProperty(
            "reference",
            propertyName,
            value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getReferenceProperty(java.lang.String)
     */
    public Object getReferenceProperty(String propertyName)
        throws RepositoryException {
        // Reference-relation read, loading first through getProperty.
        return getProperty(
            "reference",
            propertyName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getReferenceValue(java.lang.String, int)
     */
    public Object getReferenceValue(String propertyName, int index)
        throws ClassCastException, RepositoryException {
        // Positional read of a reference collection, delegated after a load.
        return getValue("reference", propertyName, index);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getReferenceValue(java.lang.String, java.lang.String)
     */
    public Object getReferenceValue(String propertyName, String entryName)
        throws ClassCastException, RepositoryException {
        // Name-based read from the reference collection using the same matching rules as
        // getObjectFrom.
        return getValue(
            "reference",
            propertyName,
            entryName);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getRelationshipMap()
     */
    public Map getRelationshipMap() {
        // Raw access to every relation map, without resolve.
        return mMarshalable.getRelationshipMap();
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setResolver(Resolver)
     */
    public void setResolver(Resolver value) {
        // Kept here for resolve and the header walks, and passed to the delegate so it can resolve
        // too.
        mResolver = value;
        // The delegate is null only after the private no-arg constructor.
        if (mMarshalable != null) {
            mMarshalable.setResolver(value);
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setUnresolved()
     */
    public void setUnresolved() {
        // Only the status is reset; the header flag is untouched, so header getters keep reading
        // the delegate directly.
        mResolvedStatus = UNRESOLVED;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setResolved()
     */
    public void setResolved() {
        // Marks the object as loaded without calling the Resolver, so later resolve(false) calls
        // return immediately.
        mResolvedStatus = RESOLVED;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getValue(java.lang.String, java.lang.String, int)
     */
    public Object getValue(String relation, String propertyName, int index)
        throws ClassCastException, RepositoryException {
        // Loads first, then reads by index from the delegate.
        resolve(false);
        return mMarshalable.getValue(relation, propertyName, index);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getValue(String, String, String)
     */
    public Object getValue(
        String relation,
        String propertyName,
        String entryName)
        throws ClassCastException, RepositoryException {
        Object ret = null;
        // A null name matches nothing, so null is returned before the collection is fetched or the
        // object loaded.
        if (null == entryName) {
            return null;
        }
        // getCollection performs the resolve, so the search runs over loaded data.
        Collection coll = this.getCollection(relation, propertyName);
        if (null == coll) {
            return null;
        }
        // First match wins; duplicates later in the collection are never returned.
        ret = getObjectFrom(entryName, coll);
        return ret;
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getValue(String, String, String, String)
     */
    public Object getValue(
        String relation,
        String propertyName,
        String entryName,
        String classNameAlias)
        throws ClassCastException, RepositoryException {
        Object ret = null;
        // Same flow as the three-argument getValue, except the collection comes from the alias
        // overload.
        if (null == entryName) {
            return null;
        }
        Collection coll =
            this.getCollection(relation, propertyName, classNameAlias);
        if (null == coll) {
            return null;
        }
        ret = getObjectFrom(entryName, coll);
        return ret;
    }

    /** 
     * Iterate through collection looking for Persistable or Marshalable with 
     * that name.
     */
    private Object getObjectFrom(String entryName, Collection collection)
        throws RepositoryException {
        // Linear scan in the collection's iteration order; returns the first element whose name
        // equals entryName, or null when none matches.
        Iterator ii = collection.iterator();
        Object ret = null;
        while (ii.hasNext()) {
            ret = ii.next();
            // Persistable is tested first, so an element that is both Persistable and Marshalable
            // is matched through getName rather than its intrinsic map.
            if (Persistable.class
                .isAssignableFrom(ret.getClass())) {
                if (entryName.equals(((Persistable) ret).getName())) {
                    return ret;
                }
            } else if (Marshalable.class
                .isAssignableFrom(ret.getClass())) {
                // Plain Marshalable elements are matched on the name entry of their intrinsic map,
                // read with create set to false.
                if (entryName
                    .equals(
                        ((Marshalable) ret).getPropertyMap(
                            "intrinsic",
                            false).get(
                            "name"))) {
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setVersionInfo(com.cyvonor.repository.versioncontrol.VersionInfo)
     */
    public void setVersionInfo(VersionInfo value)
        throws RepositoryException {
        // Stored only on this delegate; isLocked reports unlocked exactly when this is non-null.
        mVersionInfo = value;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getVersionInfo()
     */
    public VersionInfo getVersionInfo() throws RepositoryException {
        return mVersionInfo;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#addPartOfValue(String, Object)
     */
    public void addPartOfValue(String propertyName, Object value)
        throws ClassCastException, RepositoryException {
        // Appends to a part-of collection, loading first through addValue.
        addValue("part-of", propertyName, value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener value) {
        // Listener bookkeeping belongs to the delegate; this class adds none of its own.
        mMarshalable.addPropertyChangeListener(value);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#addPropertyChangeListener(String, PropertyChangeListener)
     */
    public void addPropertyChangeListener(
        String propertyName,
        PropertyChangeListener value) {
        // Registers a listener for one property name, through the delegate.
        mMarshalable.addPropertyChangeListener(propertyName, value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#addPropertyChangeListeners(java.util.Collection)
     */
    public void addPropertyChangeListeners(Collection value) {
        // Bulk registration forwarded to the delegate.
        mMarshalable.addPropertyChangeListeners(value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#addReferenceValue(String, Object)
     */
    public void addReferenceValue(String propertyName, Object entry)
        throws ClassCastException, RepositoryException {
        // Appends to a reference collection through addValue.
        addValue("reference", propertyName, entry);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#addValue(java.lang.String, java.lang.String, java.lang.Object)
     */
    public void addValue(String relation, String propertyName, Object entry)
        throws ClassCastException, RepositoryException {
        // Load first so the new entry joins the loaded collection instead of an empty placeholder.
        resolve(false);
        mMarshalable.addValue(relation, propertyName, entry);
    }

    /**
     * Equal to a Persistable with the same reference ID, or, when either
     * reference ID is missing, with the same name.
     */
    public boolean equals(Object obj) {
        // Any Persistable can compare equal to this delegate, not only another
        // PersistableSupportImpl.
        if (null == obj)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof Persistable))
            return false;
        Persistable that = (Persistable) obj;
        // When both reference IDs are present they decide alone. For example, IDs "x1" and "x1"
        // are equal even if the names differ.
        if (null != this.getReferenceID() && null != that.getReferenceID()) {
            return (that.getReferenceID().equals(getReferenceID()));
        }
        try {
            // Fallback when either ID is missing: compares names, which may load either object; a
            // lookup failure counts as not equal.
            return (that.getName().equals(this.getName()));
        } catch (RepositoryException ex) {
            return false;
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#onUnmarshalFinished()
     */
    public void onUnmarshalFinished() {
        // The delegate finishes first so its relation maps are complete before the reference
        // headers are walked and resolved.
        mMarshalable.onUnmarshalFinished();
        resolveReferenceHeaders();
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#onUnmarshalStarting()
     */
    public void onUnmarshalStarting() {
    }

    /**
     * @see com.cyvonor.repository.persistence.client.Marshalable#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Property change events are handled entirely by the delegate.
        mMarshalable.propertyChange(evt);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removePartOfValue(java.lang.String, java.lang.String)
     */
    public Object removePartOfValue(String propertyName, String entryName)
        throws ClassCastException, RepositoryException {
        // Name-based removal from a part-of collection; returns the removed element or null.
        return removeValue(
            "part-of",
            propertyName,
            entryName);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removePartOfValue(java.lang.String, java.lang.Object)
     */
    public Object removePartOfValue(String propertyName, Object entry)
        throws ClassCastException, RepositoryException {
        // Object-based removal from a part-of collection, loading first.
        return removeValue(
            "part-of",
            propertyName,
            entry);
    }

    public void removePropertyChangeListener(PropertyChangeListener value) {
        // Forwarded to the delegate, which owns the listener list.
        mMarshalable.removePropertyChangeListener(value);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removePropertyChangeListener(String, PropertyChangeListener)
     */
    public void removePropertyChangeListener(
        String propertyName,
        PropertyChangeListener value) {
        // Removes a listener registered for one property name.
        mMarshalable.removePropertyChangeListener(propertyName, value);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removePropertyChangeListeners(java.util.Collection)
     */
    public void removePropertyChangeListeners(Collection value) {
        // Bulk removal forwarded to the delegate.
        mMarshalable.removePropertyChangeListeners(value);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeReferenceValue(String, int)
     */
    public Object removeReferenceValue(String propertyName, int index)
        throws ClassCastException, RepositoryException {
        // Positional removal from a reference collection.
        return this.removeValue(
            "reference",
            propertyName,
            index);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeReferenceValue(String, String)
     */
    public Object removeReferenceValue(String propertyName, String entryName)
        throws ClassCastException, RepositoryException {
        // Removes the first reference entry whose name equals entryName.
        return removeValue(
            "reference",
            propertyName,
            entryName);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeReferenceValue(String, Object)
     */
    public Object removeReferenceValue(String propertyName, Object entry)
        throws ClassCastException, RepositoryException {
        // Removes the given object from a reference collection, loading first.
        return removeValue(
            "reference",
            propertyName,
            entry);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeValue(String, String, int)
     */
    public Object removeValue(String relation, String propertyName, int index)
        throws ClassCastException, RepositoryException {
        // Load first so the index refers to the loaded collection.
        resolve(false);
        return mMarshalable.removeValue(relation, propertyName, index);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeValue(String, String, Object)
     */
    public Object removeValue(
        String relation,
        String propertyName,
        Object entry)
        throws ClassCastException, RepositoryException {
        // Load first, then let the delegate remove the given entry.
        resolve(false);
        return mMarshalable.removeValue(relation, propertyName, entry);
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeValue(String, String, String)
     */
    public Object removeValue(
        String relation,
        String propertyName,
        String entryName)
        throws ClassCastException, RepositoryException {
        Object ret = null;
        // A null name removes nothing and returns null without loading.
        if (null == entryName) {
            return null;
        }
        // getCollection loads, so the search sees loaded entries.
        Collection coll = this.getCollection(relation, propertyName);
        if (null == coll) {
            return null;
        }
        // Finds the first element with a matching name, using the same rules as getObjectFrom, and
        // removes that object through the delegate.
        Iterator ii = coll.iterator();
        while (ii.hasNext()) {
            ret = ii.next();
            if (Persistable.class
                .isAssignableFrom(ret.getClass())) {
                if (entryName.equals(((Persistable) ret).getName())) {
                    // Removal goes through the delegate by object, not through the iterator, and
                    // the method returns at once so the scan does not continue over the changed
                    // collection.
                    mMarshalable.removeValue(relation, propertyName, ret);
                    return ret;
                }
            } else if (Marshalable.class
                .isAssignableFrom(ret.getClass())) {
                if (entryName
                    .equals(
                        ((Marshalable) ret).getPropertyMap(
                            "intrinsic",
                            false).get(
                            "name"))) {
                    // Same removal path for plain Marshalable elements matched on their intrinsic
                    // name.
                    mMarshalable.removeValue(relation, propertyName, ret);
                    return ret;
                }
            }
        }
        return null;
    }

    /** 
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#resolve(boolean)
     */
    public void resolve(boolean force)
        throws RepositoryException {
            // Set only for a forced reload of an object that was already RESOLVED.
            boolean resetBlobCache = false;
        // Objects flagged as unresolvable are never loaded, even when force is true.
        if (isUnResolvable())
            return;
        // Unless forced, a load that is finished or in progress is not repeated; the RESOLVING
        // case stops re-entrant calls made from inside the Resolver.
        if (force == false
            && (RESOLVING == mResolvedStatus || RESOLVED == mResolvedStatus)) {
            return;
        }
        // With no Resolver, the status stays as it is and nothing is loaded.
        if (null == mResolver) {
            return;
        }
        // A first-time forced load leaves the flag false: there is no blob cache from an earlier
        // load to flush.
        if (force == true) {
        	if (mResolvedStatus == RESOLVED) {
        		// a forced re-resolve also resets the blob cache
        		resetBlobCache = true;
        	} 
        }
        try {
            // Set before calling out, so nested getProperty or setProperty calls made during
            // resolveAll return early instead of starting another load.
            mResolvedStatus = RESOLVING;
            if (mOwner instanceof Persistable) {
                // A Persistable owner is resolved as itself; any other owner is resolved through
                // this delegate.
                mResolver.resolveAll((Persistable) mOwner);
                if (resetBlobCache) {
                	// Runs after resolveAll, so the blob references being flushed are the reloaded
                	// ones.
                	resetBlobReferencesCache();
                }
            } else {
                mResolver.resolveAll(this);
            }
            // Success marks both the full load and the header load as done.
            mResolvedStatus = RESOLVED;
            setHeaderResolved(true);
        } catch (MarshalException ex) {
            // On failure both flags are cleared so a later call tries again; a MarshalException is
            // rethrown unchanged.
            mResolvedStatus = UNRESOLVED;
            setHeaderResolved(false);
            throw ex;
        } catch (RepositoryException ex) {
            // Any other repository failure also clears the flags, and is wrapped in a
            // MarshalException that keeps the original as its cause.
            mResolvedStatus = UNRESOLVED;
            setHeaderResolved(false);
            throw (MarshalException) (new MarshalException("Unable to resolve").initCause(
                ex));
        }
    }

    /* 
     * Get the reference map that contains the references.  This may be from the owner OR from something 
     * in the partOf relationship.  If from the partOf then get all the children to resolve.
     */
    public void resolveReferenceHeaders() {
        // Without a Resolver there is nowhere to fetch headers from, so unmarshalling leaves
        // references as they are.
        if (null == mResolver)
            return;
        // The object's own reference map is handled first, then every nested part-of child.
        Map map =
            mMarshalable.getPropertyMap("reference", false);
        if (null != map) {
            processReferenceMap(map);
        }
        processPartOfHeaders();
    }

    private void processPartOfHeaders() {
        // With no part-of map there are no children to walk.
        Map map =
            mMarshalable.getPropertyMap("part-of", false);
        if (null == map)
            return;
        processPartOfMap(map);
    }

    /**
     * Values may be single Marshalables or collections of them; other values are skipped.
     */
    private void processPartOfMap(Map map) {
        Iterator iter = map.values().iterator();
        while (iter.hasNext()) {
            Object element = iter.next();

            if (element instanceof Collection) {
                Iterator iter2 = ((Collection) element).iterator();
                while (iter2.hasNext()) {
                    Object temp = iter2.next();
                    if (temp instanceof Marshalable) {
                        Marshalable tempMarshalable = (Marshalable) temp;
                        // Each child's references and its own part-of children are walked, so
                        // nesting of any depth is covered.
                        this.processMarshalableReferenceHeaders(tempMarshalable);
                    }

                }

            } else if (element instanceof Marshalable) {
                Marshalable tempMarshalable = (Marshalable) element;
                this.processMarshalableReferenceHeaders(tempMarshalable);
            }
        }
    }

    /**
     * Handles one child: its reference map first, then a recursive descent into its part-of map.
     */
    private void processMarshalableReferenceHeaders(Marshalable tempMarshalable) {
        Map refMap =
            tempMarshalable.getPropertyMap("reference", false);
        if (refMap != null) {
            processReferenceMap(refMap);
        }
        Map partOfMap =
            tempMarshalable.getPropertyMap(
                "part-of",
                false);
        if (partOfMap != null) {
            processPartOfMap(partOfMap);
        }
    }

    /**
     * Batch-loads header data for every Persistable in one reference map and drops the entries the
     * Resolver reports as failed. Each OID is mapped to the key and map it came from. For example,
     * {owner: p1, links: [p2, p3]} sends [p1, p2, p3]; if p3 fails it is removed from the links
     * list, and if p1 fails the owner key is removed.
     */
    private void processReferenceMap(Map map) {
        Map persistableMap = new HashMap();
        Collection toResolve = new ArrayList();
        Collection errorList = null;
        Iterator ii = map.keySet().iterator();
        while (ii.hasNext()) {
            Object key = ii.next();
            Object ref = map.get(key);
            // Collection-valued keys add every element to the batch; each element is assumed to be
            // a Persistable.
            if (ref instanceof Collection) {
                toResolve.addAll((Collection) ref);

                Iterator jj = ((Collection) ref).iterator();

                while (jj.hasNext()) {
                    Persistable element = (Persistable) jj.next();
                    try {
                        // Keyed by OID, so when two entries share an OID the later one overwrites
                        // the association and a failure is pruned only from that later location.
                        persistableMap.put(
                            element.getOID(),
                            new PropertyNameMapAssocation(key, map, true));
                    } catch (RepositoryException ex) {
                        // If the OID cannot be read the element is still in the batch but has no
                        // association, so it cannot be pruned.
                        continue;
                    }
                }
            } else {
                // A single-valued key adds its value to the batch; the value is assumed to be a
                // Persistable.
                toResolve.add(ref);
                Persistable tempPersistable = (Persistable) ref;
                try {
                    persistableMap.put(
                        tempPersistable.getOID(),
                        new PropertyNameMapAssocation(key, map, false));
                } catch (RepositoryException ex) {
                    continue;
                }
            }
        }
        try {
            // One call for the whole batch; a null result means nothing needs pruning.
            errorList = mResolver.resolveHeaders(toResolve);
            if (errorList != null) {
                Iterator iter = errorList.iterator();
                while (iter.hasNext()) {
                    Persistable element = (Persistable) iter.next();
                    PropertyNameMapAssocation association =
                        (PropertyNameMapAssocation) persistableMap.get(
                            element.getOID());
                    // Pruning happens after the key iteration has ended, so the map being walked
                    // is no longer in use.
                    association.removeFromMap(element);
                }
            }

        } catch (RepositoryException ex) {
            // A batch failure is turned into an unchecked IllegalStateException carrying this
            // object's text and the error detail, so callers such as onUnmarshalFinished see it
            // without a declared exception.
            ex.printStackTrace();
            throw new IllegalStateException(
                "Unable to resolve headers for: "
                    + this.toString()
                    + "\n"
                    + ex.getDetail());
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setHeaderResolved(boolean)
     */
    public void setHeaderResolved(boolean value) throws RepositoryException {
        mHeaderResolved = value;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#isHeaderResolved()
     */
    public boolean isHeaderResolved() {
        return mHeaderResolved;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#isLocked()
     */
    public boolean isLocked() throws RepositoryException {
        // Reports locked whenever no VersionInfo has been set, and unlocked as soon as one exists.
        boolean locked = true;
        if (getVersionInfo() != null) {
            locked = false;
        }
        return locked;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#isUnResolvable()
     */
    public boolean isUnResolvable() {
        // Backed by mNotExists; resolve checks it before anything else.
        return mNotExists;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setUnResolvable(boolean)
     */
    public void setUnResolvable(boolean value) {
        mNotExists = value;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPersistableReferences()
     */
    public Collection getPersistableReferences() throws RepositoryException {
        return getPersistableReferences(false);
    }

    /**
     * Collects every Persistable referenced by this object or by any nested part-of child, keyed
     * by OID so that duplicates collapse. When includePartOf is true, the part-of children
     * themselves are added too, keyed by the child object. The result is the value view of a
     * HashMap, so its order is not defined.
     */
    public Collection getPersistableReferences(boolean includePartOf) throws RepositoryException {
        HashMap references = new HashMap();
        // Loads first, so the maps walked below hold repository data.
        resolve(false);

        Map refMap =
            mMarshalable.getPropertyMap("reference", false);
        if (refMap != null) {
            addPersistableReferences(refMap, references);
        }
        Map partMap =
            mMarshalable.getPropertyMap("part-of", false);
        if (partMap != null) {
            addPersistableReferencesFromPart(partMap, references, includePartOf);
        }
        return references.values();
    }

    private void addPersistableReferences(Map refMap, Map references)
        throws RepositoryException {
        // Values may be single Persistables or collections; non-Persistable elements are ignored.
        Iterator ii = refMap.values().iterator();
        while (ii.hasNext()) {
            Object refObject = ii.next();
            Persistable temp = null;

            if (refObject instanceof Collection) {
                Collection tempCollection = (Collection) refObject;
                Iterator jj = tempCollection.iterator();
                Object anObj = null;
                while (jj.hasNext()) {
                    anObj = jj.next();
                    if (anObj instanceof Persistable) {
                        temp = (Persistable) anObj;
                        // A later Persistable with the same OID replaces the earlier one in the
                        // result.
                        references.put(temp.getOID(), temp);
                    }
                }

            } else if (refObject instanceof Persistable) {
                temp = (Persistable) refObject;
                references.put(temp.getOID(), temp);
            }
        }
    }

    /**
     * Two-argument form: walks references only, without adding the part-of children.
     */
    private void addPersistableReferencesFromPart(Map partMap, Map references)
        throws RepositoryException {
    	addPersistableReferencesFromPart(partMap, references, false);
    }

    private void addPersistableReferencesFromPart(Map partMap, Map references, boolean includeParOf)
        throws RepositoryException {

        // Same traversal as processPartOfMap, but collecting instead of resolving headers.
        Iterator iter = partMap.values().iterator();

        while (iter.hasNext()) {
            Object element = iter.next();
            if (element instanceof Collection) {
                Iterator iter2 = ((Collection) element).iterator();
                while (iter2.hasNext()) {
                    Object temp = iter2.next();
                    if (temp instanceof Marshalable) {
                        Marshalable tempMarshalable = (Marshalable) temp;
                        if (includeParOf) {
                        	// The child is its own key, so it stays distinct from the OID-keyed
                        	// references.
                        	references.put(temp, temp);
                        }
                        // The flag is passed down so deeper children follow the same inclusion
                        // rule.
                        addPersistableReferencesFromMarshalable(
                            tempMarshalable,
                            references, includeParOf);
                    }

                }

            } else if (element instanceof Marshalable) {
                Marshalable tempMarshalable = (Marshalable) element;
                if (includeParOf) {
                	references.put(tempMarshalable, tempMarshalable);
                }
                addPersistableReferencesFromMarshalable(
                    tempMarshalable,
                    references, includeParOf);
            }
        }
    }

    /**
     * Two-argument form: visits a child without adding its part-of children.
     */
    private void addPersistableReferencesFromMarshalable(
        Marshalable tempMarshalable,
        Map references)
        throws RepositoryException {
        addPersistableReferencesFromMarshalable(tempMarshalable, references, false);
    }
    /**
     * Collects a child's references, then recurses into its part-of map with the same inclusion
     * flag.
     */
    private void addPersistableReferencesFromMarshalable(
            Marshalable tempMarshalable,
            Map references, boolean includePartOf)
            throws RepositoryException {

        Map refMap =
            tempMarshalable.getPropertyMap("reference", false);
        if (refMap != null) {
            addPersistableReferences(refMap, references);
        }
        Map partOfMap =
            tempMarshalable.getPropertyMap(
                "part-of",
                false);
        if (partOfMap != null) {
            addPersistableReferencesFromPart(partOfMap, references, includePartOf);
        }
    }

    public String toString() {
        // Text comes from the delegate; the IllegalStateException message in processReferenceMap
        // uses it.
        return mMarshalable.toString();
    }

    public int hashCode() {
        // Hashes the reference ID when there is one, and otherwise falls back to identity.
        Object id = getReferenceID();
        return (id != null) ? id.hashCode() : super.hashCode();
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPersistableSupport()
     */
    public PersistableSupport getPersistableSupport()
        throws RepositoryException {
        // Returns this delegate itself.
        return this;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getMarshalableSupport()
     */
    public MarshalableSupport getMarshalableSupport()
        throws RepositoryException {
        // Exposes the inner delegate; changes made through it bypass the resolve calls of this
        // class.
        return mMarshalable;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getResolver()
     */
    public Resolver getResolver() {
        // Read by setBlobProperty through the owner and cast by getRepository.
        return mResolver;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setACLInfo(String)
     */
    public void setACLInfo(String aclInfo)
        throws ClassCastException, RepositoryException {
        // Stored as an intrinsic property and read back by getACLHelper.
        setProperty("intrinsic",
                        "aclInfo",
                        aclInfo);

    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getACLInfo()
     */
    public String getACLInfo() throws ClassCastException, RepositoryException {
        // Header-first lookup, as in getName.
        if (isHeaderResolved() == true) {
            return (String) mMarshalable.getProperty(
                                "intrinsic",
                                "aclInfo");
        }
        else {
            return (String) getProperty("intrinsic", 
                                    "aclInfo");
        }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getACLHelper()
     */
    public ACLHelper getACLHelper() throws RepositoryException {
        // Each call builds a fresh helper from the current ACL text.
        return new BranchACLHelperImpl(getACLInfo());
    }
    

    /**
     * Inner ACL helper that adds the current branch's permissions on top of the object's own ACL.
     */
    private class BranchACLHelperImpl extends ACLHelperImpl {

        /**
         * Constructor for BranchACLHelper.
         * @param encodedString
         */
        public BranchACLHelperImpl(String encodedString) {
            super(encodedString);
        }
        /**
         * @see ACLHelperImpl#isAuthorized(String, String)
         */
        public boolean isAuthorized(String aPrinciple, String aPermission) {
            // The object's own ACL decides first; a denial here is final.
            boolean authorized =
                super.isAuthorized(aPrinciple, aPermission);
            // getRepository is null when there is no Resolver, and then only the base answer
            // counts.
            if (authorized
                && PersistableSupportImpl.this.getRepository() instanceof Repository52) {
                try {
                    ACLHelper brACLHelper =
                        ((Repository52) PersistableSupportImpl.this.getRepository())
                            .getCurrentBranchACLHelper();
                    if (brACLHelper != null) {
                        // With a branch helper present, its answer replaces the base grant, so
                        // both must allow.
                        authorized =
                            brACLHelper.isAuthorized(aPrinciple, aPermission);
                    }
                } catch (RepositoryException re) {
                    //
                    // no branch, continue
                    //
                    authorized = true;
                }
            }
            return authorized;
        }
    }

    /**
     * @return boolean based on the value of mResolvedStatus
     */
    public boolean isResolved() {
        // True only after a successful resolve or setResolved; RESOLVING counts as not resolved.
        return mResolvedStatus == RESOLVED;
    }

    /**
     * Method notifyListenersForRefreshed.
     * Fire an event similar to a beans propertyChangeEvent
     * @param oldValue
     * @param newValue
     */
    public void notifyListenersForRefreshed(Object oldValue, Object newValue) {
        // Event firing belongs to the delegate.
        mMarshalable.notifyListenersForRefreshed(oldValue, newValue);
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getRepository()
     */
    public Repository getRepository() {
        Repository ret = null;

        if (mResolver != null) {
            // Assumes the Resolver is a RepositoryControllerClientImpl; any other Resolver type
            // makes this cast throw ClassCastException.
            ret = ((RepositoryControllerClientImpl) mResolver).getRepository();
        }

        return ret;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getBlobProperty(String)
     */
    public InputStream getBlobProperty(String propertyName)
        throws RepositoryException {
            InputStream ret = null;
            
            // Null when no blob reference with this name exists under part-of blobReferences.
            BlobReference blobRef = getBlobReference(propertyName);
            
            if (blobRef != null) {
            	ret = blobRef.getBlob();
            }
            return ret;
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getBlobPropertyAsString(String)
     */
    public String getBlobPropertyAsString(String propertyName)
        throws RepositoryException {
            String ret = null;
            
            // Same lookup as getBlobProperty, returning the content as text.
            BlobReference blobRef = getBlobReference(propertyName);
            
            if (blobRef != null) {
            	ret = blobRef.getBlobAsString();
            }
            return ret;				
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setBlobProperty(String, InputStream)
     */
    public void setBlobProperty(String propertyName, InputStream value)
        throws RepositoryException {
            // Assumes the owner is a Persistable, because a ClassCastException is thrown
            // otherwise.
            Persistable temp = (Persistable) mOwner;

        // The editability check runs before any blob change, using the resolver held by the
        // owner's support.
        Resolver tempResolver = temp.getPersistableSupport().getResolver();
		if (tempResolver != null) { 
			// check if the editor open before save...
			tempResolver.checkEditability(temp);
		}
            
            BlobReference blobRef = getBlobReference(propertyName);
            
            // A non-null stream creates and registers the reference if needed before storing; a
            // null stream removes any existing reference instead.
            if (value != null) {
            	if (blobRef == null) {
	            	blobRef = new BlobReferenceImpl(temp, propertyName);
	            	// Registered under part-of blobReferences, the collection getBlobReference
	            	// searches and saveBlobReferencesToWorkspace walks.
	            	addPartOfValue("blobReferences", blobRef);	
            	}
	            blobRef.setBlob(value);
            } else {
            	if (blobRef != null) {
            		removePartOfValue("blobReferences", blobRef);
            	}
            }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setBlobPropertyUsingString(String, String)
     */
    public void setBlobPropertyUsingString(String propertyName, String value)
        throws RepositoryException {
            // String variant of setBlobProperty with the same owner cast and editability check.
            Persistable temp = (Persistable) mOwner;

            Resolver tempResolver = temp.getPersistableSupport().getResolver();
    		if (tempResolver != null) { 
    			// check if the editor open before save...
    			tempResolver.checkEditability(temp);
    		}

            BlobReference blobRef = getBlobReference(propertyName);
            
            // Non-null text creates or updates the reference; null removes it.
            if (value != null) {
            	if (blobRef == null) {
	            	blobRef = new BlobReferenceImpl(temp, propertyName);
	            	addPartOfValue("blobReferences", blobRef);	
            	}
	            blobRef.setBlob(value);
            } else {
            	if (blobRef != null) {
            		removePartOfValue("blobReferences", blobRef);
            	}
            }
    }

    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#saveBlobReferencesToWorkspace()
     */
    public void saveBlobReferencesToWorkspace() throws RepositoryException {
		BlobReference element = null;		
		// Every element of the blobReferences collection is assumed to be a BlobReference, and
		// each is saved in collection order.
		Collection refs = getPartOfCollection("blobReferences");
		
		if (refs != null) {
			Iterator iterator = refs.iterator();
			while (iterator.hasNext()) {
				element = (BlobReference)iterator.next();
				element.saveToWorkspace();
			}
		}
    }

    /**
     * gets a BlobReference * 
     */
    private BlobReference getBlobReference(String propertyName) throws RepositoryException {
		BlobReference ret = null;		
		// Linear search that returns the first reference whose name equals propertyName.
		Collection refs = getPartOfCollection("blobReferences");
		
		if (refs != null) {
			Iterator iterator = refs.iterator();
			BlobReference element;
			while (iterator.hasNext()) {
				element = (BlobReference)iterator.next();
				// A reference with a null name would throw here, because equals is called on it.
				if (element.getName().equals(propertyName)) {
					ret =  element;
					break;
				}
			}
		}    	
    	return ret;
    }
    
    /**
     * This will flush the blob caches of this object's blob references.
     */
    private void resetBlobReferencesCache() throws RepositoryException {
		BlobReference element = null;		
		// Reached from resolve after a forced reload; getPartOfCollection calls resolve(false),
		// which returns at once because the status is still RESOLVING.
		Collection refs = getPartOfCollection("blobReferences");
		
		if (refs != null) {
			Iterator iterator = refs.iterator();
			while (iterator.hasNext()) {
				element = (BlobReference)iterator.next();
				element.resetBlobCache();
			}
		}
    	
    }
    
    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#incrementUpdateCount()
     */    
    public void incrementUpdateCount() throws RepositoryException {
        // Read-modify-write with no synchronization. For example, a missing count becomes 1 and 5
        // becomes 6.
        Integer value = (Integer) getPartOfProperty(UPDATE_COUNT);
        
        if (value == null) {
        	value = new Integer(1);
        } else {
        	// Plain int addition, so Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
        	value = new Integer(value.intValue() + 1);
        }
        setPartOfProperty(UPDATE_COUNT, value);
    }
    
    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#getUpdateCount()
     */
    public int getUpdateCount() throws RepositoryException {
    	int retVal = 0;
        Integer value = (Integer) getPartOfProperty(UPDATE_COUNT);
        // A missing count reads as 0, which matches incrementUpdateCount storing 1 on its first
        // call.
        if (value == null) {
        	retVal = 0;
        } else {
        	retVal = value.intValue();
        }
        return retVal;        
     }

     /**
      * @see com.cyvonor.repository.persistence.client.PersistableSupport#isPriorVersion()
      */
    public boolean isPriorVersion() {
    	// Stored only here and set through setPriorVersion.
    	return mIsPriorVersion;
    }
    
    /**
     * @see com.cyvonor.repository.persistence.client.PersistableSupport#setPriorVersion(boolean)
     */
    public void setPriorVersion(boolean isPriorVersion) {
    	mIsPriorVersion = isPriorVersion;
    }

	/**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#fireBlobChangedEvent(String, Object, Object)
	 */
	public void fireBlobChangedEvent(String propertyName, Object oldValue, Object newValue) {
		// Blob change events go out through the delegate's listener machinery.
		mMarshalable.fireBlobChangedEvent(propertyName, oldValue, newValue);
	}
    
    

    /**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#addDependentReferences(Collection)
	 */
	public void addDependentReferences(Collection dependentReferences) throws RepositoryException {
		
		// A null collection is ignored; each element must be a Persistable and is added one at a
		// time, so duplicates are filtered by addDependentReference.
		if (dependentReferences == null) return;
				
		Iterator iter = dependentReferences.iterator();
		
		while (iter.hasNext()) {
			Persistable element = (Persistable)iter.next();
			addDependentReference(element);			
		}		
	}

    /**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#addDependentReference(Persistable)
	 */
	public void addDependentReference(Persistable dependentReference) throws RepositoryException {

		// Deduplicates by OID: a dependent whose OID is already recorded is not added again.
		if (dependentReference == null) return;
		
		DependentMap element = null;		
		Persistable aPersistable = null;
		// When this returns null, nothing is added, because both the search and the add sit inside
		// the non-null branch.
		Collection existing = getDependentReferences();
		DependentMap newDependentObj = null;
		boolean found = false;
		
		if (existing != null) {
			Iterator iter = existing.iterator();
			
			while (iter.hasNext()) {
				element = (DependentMap)iter.next();
				aPersistable = element.getDependentReferenceObject();
				if (aPersistable != null) {
					// Entries without a dependent object are skipped; the match compares OIDs, not
					// object identity.
					if (aPersistable.getOID().equals(dependentReference.getOID())) {
						found = true;
						break;
					}
				}	
			}
			if (found == false) {
	            // The new entry wraps the owner, which must be a Persistable, and is then appended
	            // to part-of dependentRefs.
	            newDependentObj = (DependentMap) new DependentMapImpl((Persistable) mOwner);               
	            ((DependentMapImpl)newDependentObj).setDependentReferenceObject(dependentReference);
	            addPartOfValue(DEPENDENT_REFERENCES, newDependentObj);
			}			
		}						
	}

    /**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#getDependentReferences()
	 */
	public Collection getDependentReferences() throws RepositoryException {
		// Part-of collection of DependentMap entries maintained by the add and remove methods.
		return getPartOfCollection(DEPENDENT_REFERENCES);
	}

    /**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#removeDependentReference(Persistable)
	 */
	public void removeDependentReference(Persistable dependentReference) throws RepositoryException {
		// A null argument removes nothing.
		if (dependentReference == null) return;
		
		DependentMap element = null;		
		Persistable aPersistable = null;
		Collection existing = getDependentReferences();
		DependentMap newDependentObj = null;
		boolean found = false;
		
		if (existing != null) {
			Iterator iter = existing.iterator();
			
			while (iter.hasNext()) {
				element = (DependentMap)iter.next();
				aPersistable = element.getDependentReferenceObject();
				if (aPersistable != null) {
					// Matches by OID, as in addDependentReference; only the first matching entry
					// is found.
					if (aPersistable.getOID().equals(dependentReference.getOID())) {
						found = true;
						break;
					}
				}	
			}
			if (found == true) {		
	            // Removes the matched DependentMap wrapper, not the Persistable passed in.
	            removePartOfValue(DEPENDENT_REFERENCES, element);
			}
		}			
	}

    /**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#getPriorOID()
	 */
	public String getPriorOID() throws RepositoryException {
		// A plain part-of string, read after resolve(false).
		return (String) getPartOfProperty(PRIOR_OID);
	}

    /**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#setPriorOID(String)
	 */
	public void setPriorOID(String oid) throws RepositoryException {
		// Overwrites any earlier value.
		setPartOfProperty(PRIOR_OID, oid);		
	}
	
    /**
     * It will replace any references
     * to aFromPersistable with aToPersistable.
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#replaceReferencesFromTo(Persistable, Persistable)
	 */
	public void replaceReferencesFromTo(Persistable aFromPersistable, Persistable aToPersistable) throws RepositoryException {
	    
        // Replaces references in this object's own reference map first, then in every nested
        // part-of child; matching uses OIDs.
        Map map = mMarshalable.getPropertyMap("reference", false);
        if (null != map) {
            replaceReferenceMap(map, aFromPersistable, aToPersistable);
        }
        replacePartOf(aFromPersistable, aToPersistable);	
        
	}
	
    /**
     * 
     * @param aFromPersistable
     * @param aToPersistable
     */
    private void replacePartOf(Persistable aFromPersistable, Persistable aToPersistable) throws RepositoryException {
        
        // Nothing to replace when there is no part-of map.
        Map map = mMarshalable.getPropertyMap("part-of", false);
        
        if (null == map) return;
        
        replacePartOfMap(map, aFromPersistable, aToPersistable);

    }
    
    /**
     * Same traversal as processPartOfMap, descending through single children and collections of
     * children.
     */
    private void replacePartOfMap(Map map, Persistable aFromPersistable, Persistable aToPersistable) throws RepositoryException {
        
        Iterator iter = map.values().iterator();
        
        while (iter.hasNext()) {
            Object element = iter.next();
            
            if (element instanceof Collection) {
                Iterator iter2 = ((Collection) element).iterator();
                
                while (iter2.hasNext()) {
                    Object temp = iter2.next();
                    if (temp instanceof Marshalable) {
                        Marshalable tempMarshalable = (Marshalable) temp;
                        this.replaceMarshalableReference(tempMarshalable, aFromPersistable, aToPersistable);
                    }
                }
                
            } else if (element instanceof Marshalable) {
                Marshalable tempMarshalable = (Marshalable) element;
                this.replaceMarshalableReference(tempMarshalable, aFromPersistable, aToPersistable);
                
            }
        } 
        
    }
    /**
     * Replaces one child's references, then recurses into its part-of children.
     */
    private void replaceMarshalableReference(Marshalable tempMarshalable, Persistable aFromPersistable, Persistable aToPersistable) throws RepositoryException {
        Map refMap = tempMarshalable.getPropertyMap("reference", false);
        
        if (refMap != null) {
            this.replaceReferenceMap(refMap, aFromPersistable, aToPersistable);
        }
        
        Map partOfMap = tempMarshalable.getPropertyMap("part-of",false);
        
        if (partOfMap != null) {
            this.replacePartOfMap(partOfMap, aFromPersistable, aToPersistable);
        }
    } 
    
    /**
     * The first pass only records which keys hold the old object, by OID, and the second pass in
     * replace edits the map. For a collection, the key is recorded once after the first match.
     */
    private void replaceReferenceMap(Map map, Persistable aFromPersistable, Persistable aToPersistable) throws RepositoryException {
        Map persistableMap = new HashMap();
        ArrayList toReplace = new ArrayList();
        Collection errorList = null;
        Persistable element = null;
        
        Iterator ii = map.keySet().iterator();
        
        while (ii.hasNext()) {
            Object key = ii.next();
            Object ref = map.get(key);
            
            if (ref instanceof Collection) {

                Iterator jj = ((Collection) ref).iterator();

                while (jj.hasNext()) {
                    // Every element of a collection value is assumed to be a Persistable.
                    element = (Persistable) jj.next();
                    
                    if (element.getOID().equals(aFromPersistable.getOID())) {
                        toReplace.add(key);
                        break;
                    }
                }
            } else if (ref instanceof Persistable) {
                element = (Persistable) ref;
                
                if (element.getOID().equals(aFromPersistable.getOID())) {
                    toReplace.add(key);
                }  
            }
        } // while
        
        if (toReplace.size() > 0) {
            // The cast requires the reference map to be a HashMap.
            replace((HashMap) map, toReplace, aFromPersistable, aToPersistable);
        }
    }
    
    private void replace(HashMap aMap, ArrayList anKeyList, Persistable aFromPersistable, Persistable aToPersistable) throws RepositoryException {
        ArrayList temp = null;
        Persistable element = null;
        
        for (int ii = 0; ii < anKeyList.size(); ii++) {
            Object key = anKeyList.get(ii);

            Object ref = aMap.get(key);

            // Only ArrayList values are edited in place; other Collection types under a recorded
            // key are left unchanged. For example, [a, b, a] with a replaced by c becomes [c, b,
            // c].
            if (ref instanceof ArrayList) {
                temp = (ArrayList) ref;
                
                for (int jj = 0; jj < temp.size(); jj++) {
                    element = (Persistable) temp.get(jj);
        
                    if (element.getOID().equals(aFromPersistable.getOID())) {
                        temp.set(jj, aToPersistable);
                    }
                }
            } else if (ref instanceof Persistable) {
                // Single-valued keys get the new object; putting to an existing key leaves the key
                // set unchanged.
                aMap.put(key, aToPersistable);
            }
        }
    }
    
    
	/**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#ignoreEvents()
	 */
	public void ignoreEvents() throws RepositoryException {
		// Event suppression is handled by the delegate.
		mMarshalable.ignoreEvents();
	}

	/**
	 * @see com.cyvonor.repository.persistence.client.PersistableSupport#applyEvents()
	 */
	public void applyEvents() throws RepositoryException {
		// Pairs with ignoreEvents; the delegate decides what is applied.
		mMarshalable.applyEvents();
	}

    /**
     * Remembers where a header-batch entry came from, the map, its key and whether the value is a
     * collection, so a failed entry can be pruned later.
     */
    private class PropertyNameMapAssocation {

        private Map mIcMap;
        private Object mIcPropertyName;
        private boolean mIcIsCollection;

        PropertyNameMapAssocation(Object name, Map aMap, boolean bCollection) {
            mIcPropertyName = name;
            mIcMap = aMap;
            mIcIsCollection = bCollection;
        }

        void removeFromMap(Persistable persistable) {
            // For a collection, only the failed element is removed and the key stays.
            if (mIcIsCollection == true) {
                Collection tempCol =
                    (Collection) mIcMap.get(mIcPropertyName);
                tempCol.remove(persistable);
            }
            else {
                //No need to verify object as our list was generated from
                //the same references during headers resolve.
                mIcMap.remove(mIcPropertyName);
            }
        }
    }
}
