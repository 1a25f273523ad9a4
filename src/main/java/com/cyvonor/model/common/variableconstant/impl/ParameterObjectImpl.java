package com.cyvonor.model.common.variableconstant.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.persistence.client.Resolver;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Base class for parameter repository objects.
 */
public abstract class ParameterObjectImpl extends Object implements RepositoryObject {
    static final String RCS_ID = "$Id: ParameterObjectImpl.java,v 1.2 2003/06/23 22:30:33 devuser Exp $";

    //---------- Member data for this class
    private CUDTracker tracker = null;
    protected PersistableSupport persistable = null;

    //---------- Constructor
    public ParameterObjectImpl() throws RepositoryException {
        // Every other constructor chains here, so the support object exists before any setter
        // runs.
        persistable = RepositoryFactory.createPersistableSupport(this);
    }

    /**
     * Constructor with 'name' parameter.
     *
     * @param name   The name of this object
     */
    public ParameterObjectImpl(String oid, String name) throws RepositoryException {
        this();

        if (null != name) {
           setName(name);
        }

        // A null, empty or all-whitespace OID makes the constructor generate a new OID. Any other
        // value is used unchanged, without trimming.
        if (null == oid || oid.trim().length() == 0) {
            initializeOID();
        } else {
            setOID(oid);
        }
    }

    /**
     * Constructor with 'owner' parameter.<P>
     *
     * The name of this object must be unique within the owner when this
     * object is added to the owner.
     *
     * @param owner   Owning object
     * @param name   The name of this object
     */
    public ParameterObjectImpl(RepositoryObject owner, String oid, String name) throws RepositoryException {
        this();

        // The tracker is taken from the owner before setName and setOwnerOID, so those updates
        // reach the owner's tracker. The owner must be non-null.
        setCUDTracker( owner.getCUDTracker());

        if (null != name) {
           setName(name);
        }

        if (null == oid || oid.trim().length() == 0) {
            initializeOID();
        } else {
            setOID(oid);
        }

        // This also reports an update to the tracker. After that, the object is registered as
        // created.
        setOwnerOID(owner.getOID());
        // register this new object with the owner's tracker
        if (tracker != null) {
            tracker.objectCreated(this);
        }
    }

    /**
     * Constructor with 'owner' parameter.<P>
     *
     * The name of this object must be unique within the owner when this
     * object is added to the owner.
     *
     * @param owner   Owning object
     * @param name   The name of this object
     */
    public ParameterObjectImpl(RepositoryObject owner, String name) throws RepositoryException {
        this(owner, null, name);
    }

    protected void initializeOID() throws RepositoryException {
        // The OID is the class alias and a generated NUID joined by '/'. For example, alias "P"
        // and NUID "abc" give "P/abc".
        setOID(getClassNameAlias() + '/' + IDGen.getNUID());
    }

    /**
     * Return the reference of this object.
     *
     * @return Reference object
     */
    public Object getReferenceID() {
        return persistable.getReferenceID();
    }

    public void setReferenceID(Object value) throws RepositoryException {
        persistable.setReferenceID(value);
    }

    //---------- Public methods
    public String getClassNameAlias() {
        return ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(this.getClass());
    }

    public String getClassNameAlias(Class aClazz) {
        return ParameterBundleManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
    }


    public Map getRelationshipMap() {
        return persistable.getRelationshipMap();
    }

    public Map getPropertyMap(String relationship, boolean create) {
        return persistable.getPropertyMap(relationship, create);
    }

    public void setPropertyMap(String relationship, Map value) {
        persistable.setPropertyMap(relationship, value);
    }

    // distributed methods
    public void onUnmarshalStarting() {
        persistable.onUnmarshalStarting();
    }

    public void onUnmarshalFinished() {
        persistable.onUnmarshalFinished();
    }

    /**
     * Check if this instance is locked or not. If there is no tracker
     * then return <tt>true</tt>.
     *
     * @return <tt>true</tt> if it is locked
     */
    public boolean isLocked() throws RepositoryException {
        // An object with no tracker counts as locked.
        if (getCUDTracker() != null) {
            return getCUDTracker().isLocked(this);
        }
        return true;
    }

    /**
     * Returns the unique ID of this object.
     *
     * @return Unique identification of this object
     */
    public String getOID() throws RepositoryException {
        return persistable.getOID();
    }

    /**
     * Sets the unique ID of this object.
     *
     * @param value Unique identification of this object
     */
    public void setOID(String value) throws RepositoryException {
        persistable.setOID(value);
    }

    /**
     * Returns the name of this object.
     *
     * @return String
     */
    public String getName() throws RepositoryException {
          return persistable.getName();
    }

    /**
     * Sets the name of this object. If this object has a tracker,
     * the update is reported to it.
     *
     * @param value String
     */
    public void setName(String value) throws RepositoryException {
        // Every mutating setter below follows the same order: change the support object first,
        // then report objectUpdated if a tracker is set.
        persistable.setName(value);
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    /**
     * Get description of this object.
     *
     * @return String
     */
    public String getDescription() throws RepositoryException {
          return persistable.getDescription();
    }

    /**
     * Sets the description of this object. If this object has a tracker,
     * the update is reported to it.
     *
     * @param value Description
     */
    public void setDescription(String value) throws RepositoryException {
        persistable.setDescription(value);
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    public String getOwnerOID() throws RepositoryException {
        return persistable.getOwnerOID();
    }

    public void setOwnerOID(String value) throws RepositoryException {
        persistable.setOwnerOID(value);
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    //---------- Version Control Support
    public void setResolver(Resolver value) throws RepositoryException {
        persistable.setResolver(value);
    }

    public void setUnresolved() throws RepositoryException {
        persistable.setUnresolved();
    }

    public void resolve(boolean considerVersion) throws RepositoryException {
        persistable.resolve(considerVersion);
    }

    /**
     * Get version information of this instance.
     *
     * @return VersionInfo
     */
    public VersionInfo getVersionInfo() throws RepositoryException {
        return persistable.getVersionInfo();
    }

    /**
     * Set the version-info for this instance.
     *
     * @param value VersionInfo
     */
    public void setVersionInfo(VersionInfo value) throws RepositoryException {
        persistable.setVersionInfo(value);
    }

    /**
     * Set the header-resolved state of this instance.
     *
     * @param value Boolean flag to indicate resolved state of this instance
     */
    public void setHeaderResolved(boolean value) throws RepositoryException {
        persistable.setHeaderResolved(value);
    }

    public boolean isHeaderResolved() throws RepositoryException {
        return persistable.isHeaderResolved();
    }

    /**
     * Set the name of the user who created this object.
     *
     * @param userName Name of the user who created this object
     */
    public void setCreatedBy(String userName) throws RepositoryException {
        persistable.setCreatedBy(userName);
    }

    /**
     * Get the name of the user who created this object.
     *
     * @return Name of the user who created this object
     */
    public String getCreatedBy() throws RepositoryException {
        return persistable.getCreatedBy();
    }

    /**
     * Set the name of the user who last updated this object.
     *
     * @param userName Name of the user who updated this object
     */
    public void setLastUpdatedBy(String userName) throws RepositoryException {
        persistable.setLastUpdatedBy(userName);
    }

    /**
     * Get the name of the user who last updated this object.
     *
     * @return Name of the user who last updated this object
     */
    public String getLastUpdatedBy() throws RepositoryException {
        return persistable.getLastUpdatedBy();
    }

    /**
     * Set the date on which this object was updated.
     *
     * @param date Last updated date
     */
    public void setLastUpdatedDate(Date date) throws RepositoryException {
        persistable.setLastUpdatedDate(date);
    }

    /**
     * Get the date on which this object was last updated.
     *
     * @return Date on which this object was last updated
     */
    public Date getLastUpdatedDate() throws RepositoryException {
        return persistable.getLastUpdatedDate();
    }

    /**
     * Set the date on which this object was created.
     *
     * @param date Creation date
     */
    public void setCreationDate(Date date) throws RepositoryException {
        persistable.setCreationDate(date);
    }

    /**
     * Get the date on which this object was created.
     *
     * @return Date on which this object was created
     */
    public Date getCreationDate() throws RepositoryException {
        return persistable.getCreationDate();
    }

    public boolean isVersionable() throws RepositoryException {
        return persistable.isVersionable();
    }

    //---------- Implement PropertyChangePublisher
    /**
     * Add a propertychange listener. This listener will be notified of
     * all changes to this object.
     *
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)  {
        persistable.addPropertyChangeListener(listener);
    }

    /**
     * Add a propertychange listener. This listener will be notified of
     * all changes to the object with the property name specified.
     *
     * @param property
     * @param listener
     */
    public void addPropertyChangeListener(String property,
            PropertyChangeListener listener) {
        persistable.addPropertyChangeListener(property, listener);
    }

    /**
     * Add a collection of propertychange listeners. Each one of these
     * listeners will be notified of all changes to this object.
     *
     * @param value
     */
    public void addPropertyChangeListeners(Collection value) {
        persistable.addPropertyChangeListeners(value);
    }

    public void removePropertyChangeListener(
            PropertyChangeListener listener) {
        persistable.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(
            String property, PropertyChangeListener listener) {
        persistable.removePropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListeners(Collection value) {
        persistable.removePropertyChangeListeners(value);
    }

    public CUDTracker getCUDTracker()
    {
        return tracker;
    }

    public void setCUDTracker(CUDTracker tracker)
    {
        this.tracker = tracker;
    }

    //---------- pre-delete method - may be overridden in subclasses
    public void onDelete() throws RepositoryException {
    }

    // ---------- Implement PropertyChangeListener
    public void propertyChange(PropertyChangeEvent evt) {
        persistable.propertyChange(evt);

        // propertyChange cannot throw checked exceptions, so a tracker failure is rethrown as a
        // RuntimeException carrying only the message.
        if (null != getCUDTracker()) {
            try
            {
                getCUDTracker().objectUpdated(this);
            }
            catch (Exception ex)
            {
                throw new RuntimeException( "Unable to add to updated list: " + ex.getMessage());
            }
        }
    }

    //---------- Accessors
    /**
     * Return the ACLInfo for this object.
     *
     * @return  ACLInfo for this object
     */
    public String getACLInfo() throws RepositoryException {
        return persistable.getACLInfo();
    }

    /**
     * Sets the ACLInfo for this object.
     */
    public void setACLInfo(String value) throws RepositoryException {
        persistable.setACLInfo(value);
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    //---------- RepositoryObject methods
    protected Object getPartOfProperty(String name) throws RepositoryException {
        return persistable.getPartOfProperty(name);
    }

    protected void setPartOfProperty(String name, Object obj) throws RepositoryException {
        persistable.setPartOfProperty(name, obj);
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    protected Collection getPartOfCollection(String name) throws RepositoryException {
        return persistable.getPartOfCollection(name);
    }

    protected Object getPartOfValue(String name, String oid) throws RepositoryException {
        return persistable.getPartOfValue(name, oid);
   }

    protected void addPartOfValue(String name, Object obj) throws RepositoryException {
        persistable.addPartOfValue(name, obj);
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    protected Object removePartOfValue(String name, String oid) throws RepositoryException {
        Object ret = persistable.removePartOfValue(name, oid);
        // The update is reported only when something was actually removed. A null result means no
        // change.
        if (null != ret && getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }

        return ret;
   }

    protected Object removePartOfValue(String name, Object obj) throws RepositoryException {
        Object ret = persistable.removePartOfValue(name, obj);
        if (null != ret && getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }

        return ret;
   }

    // ---- references here
    /**
     * Return the value of a reference property of the specified name.
     *
     * @param name Name of the reference
     * @return  Value associated with the name
     */
    protected Object getReferenceProperty(String name)
        throws RepositoryException {

        Object ret = persistable.getReferenceProperty(name);

        // A returned reference takes this object's tracker, even when that tracker is null.
        if (null != ret && ret instanceof RepositoryObject) {
            ((RepositoryObject)ret).setCUDTracker(getCUDTracker());
        }

        return ret;
    }

    /**
     * Set a reference property of this object.
     *
     * @param name
     * @param value
     */
    protected void setReferenceProperty(String name, Object value)
        throws RepositoryException {

        persistable.setReferenceProperty(name, value);
        
        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    /**
     * Return the value of a reference collection of the specified name.
     *
     * @param name Name of the reference
     * @return  Value associated with the name
     */
    protected Collection getReferenceCollection(String name)
        throws RepositoryException {
        CUDTracker aTracker = getCUDTracker(); 
        Collection coll = persistable.getReferenceCollection(name);
        // Every non-null element must be a RepositoryObject, or the cast throws. Null elements are
        // skipped.
        Iterator ii = coll.iterator();
        while (ii.hasNext()) {
            RepositoryObject obj = (RepositoryObject) ii.next();
            if (obj != null) {
                obj.setCUDTracker(aTracker);
            }
        }
        return coll;
    }

    /**
     * Return an element in the reference collection identified by the
     * specified name and OID.
     *
     * @param name Name of the reference collection
     * @param oid OID of the reference object within the collection
     * @return
     */
    protected Object getReferenceValue(String name, String oid)
        throws RepositoryException {

        Object ret = persistable.getReferenceValue(name, oid);

        if (null != ret && ret instanceof RepositoryObject) {
            ((RepositoryObject)ret).setCUDTracker(getCUDTracker());
        }

        return ret;
    }

    /**
     * Add a reference object to the collection associated with the specified
     * name.
     *
     * @param name Name of the reference collection
     * @param obj Object to add to the reference collection
     */
    protected void addReferenceValue(String name, Object obj)
        throws RepositoryException {

        persistable.addReferenceValue(name, obj);

        if (getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }
    }

    /**
     * Remove a reference object from the collection associated with the
     * specified name and OID.  Returns the removed object.
     *
     * @param name Name of the reference collection
     * @param oid OID of the object to remove
     * @return  Removed object
     */
    protected Object removeReferenceValue(String name, String oid)
        throws RepositoryException {

        Object ret =  persistable.removeReferenceValue(name, oid);
        if (null != ret && getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }

        return ret;
   }

    /**
     * Remove a reference object from the collection associated with the
     * specified name.  Returns the removed object.
     *
     * @param name Name of the reference collection
     * @param obj Object to remove
     * @return  Removed object
     */
    protected Object removeReferenceValue(String name, Object obj)
        throws RepositoryException {

        Object ret = persistable.removeReferenceValue(name, obj);
        if (null != ret && getCUDTracker() != null) {
            getCUDTracker().objectUpdated(this);
        }

        return ret;
    }

    /**
     * Delete the reference object from the collection associated with the
     * specified name and repository id.  Returns the deleted object.
     * If this object has a tracker, the deletion is reported to it.
     *
     * @param name Name of the reference collection
     * @param oid Repository ID of the object to delete
     * @return  deleted object
     */
    protected Object deleteReferenceValue(String name, String oid)
        throws RepositoryException {

        // The removal reports objectUpdated for this object, and then the removed object itself is
        // reported as deleted.
        RepositoryObject ret = (RepositoryObject)removeReferenceValue(name, oid);
        if (ret != null) {
            if (getCUDTracker() != null) {
                getCUDTracker().objectDeleted(ret);
            }
        }
        return ret;
   }

    /**
     * Delete the reference object from the collection associated with the
     * specified name.  Returns the deleted object.
     * If this object has a tracker, the deletion is reported to it.
     *
     * @param name Name of the reference collection
     * @param obj Object to delete
     * @return  deleted object
     */
    protected Object deleteReferenceValue(String name, Object obj)
        throws RepositoryException {

        RepositoryObject ret = (RepositoryObject)removeReferenceValue(name, obj);
        if (ret != null) {
            if (getCUDTracker() != null) {
                getCUDTracker().objectDeleted(ret);
            }
        }

        return ret;
    }

    /**
     * Delete each reference object in the collection associated with the
     * specified name.
     *
     * @param name Name of the reference collection
     */
    protected void deleteReferenceCollection(String name)
        throws RepositoryException {
        // A RepositoryException stops the loop and is swallowed, so the objects deleted before it
        // stay deleted.
        try {
            Iterator ii = getReferenceCollection(name).iterator();
            while (ii.hasNext()) {
                RepositoryObject obj = (RepositoryObject) ii.next();
                deleteReferenceValue(name, obj);
            }
        } catch (RepositoryException ex) {
            // ignore exception
        }
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any RepositoryObject may be compared, not only instances of this class.
        if (obj instanceof RepositoryObject == false) {
            return false;
        }
        RepositoryObject that = (RepositoryObject)obj;

        // Try comparing reference ids first
        if (null != getReferenceID() && null != that.getReferenceID()) {
            return getReferenceID().equals(that.getReferenceID());
        }

        // Try comparing names
        try {
            // An object with no name is never equal to another instance.
            if (null == getName()) {
                return false;
            }
            return getName().equals(that.getName());
        }
        catch (RepositoryException ex) {
            ex.printStackTrace();

            return false;
        }
    }

    public String toString() {
        return persistable.toString();
    }

    public int hashCode() {
        // equals may match on the reference ID or on the name, so only a constant hash agrees with it.
        return 0;
    }

    // expose Persistable support
    public PersistableSupport getPersistableSupport() throws RepositoryException {
        return persistable;
    }

    // expose Marshalable support
    public MarshalableSupport getMarshalableSupport() throws RepositoryException {
        return persistable.getMarshalableSupport();
    }
}
