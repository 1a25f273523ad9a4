package com.cyvonor.model.common.externalsystem.impl;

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
import java.util.ResourceBundle;

/*
 * RepositoryObject implementation that delegates to a PersistableSupport
 * and reports changes to the CUDTracker, if one is set.
 */

public class ExternalObjectImpl implements RepositoryObject {
    
    
 	static final String RCS_ID = "$Id: ExternalObjectImpl.java,v 1.3 2005/07/22 17:43:46 builduser Exp $";    
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.externalsystem.impl.Bundle"); // ///$NON-NLS-1$
    protected CUDTracker tracker = null;
    protected PersistableSupport persistable = null;
    
    public ExternalObjectImpl()
			throws RepositoryException {
        // Every constructor reaches this one, so persistable is set before any setter runs. No
        // tracker is set here, so objects built without an owner report nothing until
        // setCUDTracker is called.
        persistable = RepositoryFactory.createPersistableSupport(this);    
	}

	public ExternalObjectImpl(String id, String name)
			throws RepositoryException {
		this();
		// The name is set before the OID. With no tracker yet, neither step is reported. A null id
		// gets a generated one in initializeOID.
		if (null != name)
			setName(name);
		initializeOID(id);
	}

	public ExternalObjectImpl(String name)
			throws RepositoryException {
		this((String) null, name);
	}

	public ExternalObjectImpl(RepositoryObject owner, String id, String name)
			throws RepositoryException {
		this();
		// The owner's tracker is taken first so that setName and setOwnerOID report to it. An
		// owner without a tracker reports nothing. The tracker receives these updates before the
		// creation.
		setCUDTracker(owner.getCUDTracker());
		if (null != name)
			setName(name);
		initializeOID(id);
		setOwnerOID(owner.getOID());
		if (null != tracker)
			tracker.objectCreated(this);
	}

	public ExternalObjectImpl(RepositoryObject owner, String name)
			throws RepositoryException {
		// Passes a null id, so the OID is generated.
		this(owner, null, name);
	}
    
    /**
	 * Returns a class type alias to be represented in XML.  Derived
	 * classes can override this method to provide possibly more
	 * appropriate aliases.
	 */
    public String getClassNameAlias() {
		// Uses the runtime class, so each subclass gets its own alias, and initializeOID uses that
		// alias as the OID prefix.
		return ExternalSystemManagerImpl.ClassNameMapper.getInstance().getAlias(this.getClass());
	}  
    
    public String getClassNameAlias(Class aClazz){
    	return ExternalSystemManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
    }

	/**
	 * Returns the reference ID.
	 */
	public Object getReferenceID() {
		return persistable.getReferenceID();
	}

	/**
	 * Sets reference ID. This method provides a way to set an objects
	 * reference ID. *
	 * 
	 * @param value
	 *            The reference ID. *
	 * @exception RepositoryException
	 */
	public void setReferenceID(Object value) throws RepositoryException {
		persistable.setReferenceID(value);
	}

	/**
	 * Returns the relationship map of this object.
	 */
	public Map getRelationshipMap() {
		return persistable.getRelationshipMap();
	}

	/**
	 * Get a property map or sub property map depending the input parameters.
	 * 
	 * @param key
	 *            the property name or sub property key
	 * @param createIfNotFound
	 *            indicates create a new map if the specified property or sub
	 *            Property can't be found
	 * @return the property map
	 */
	public Map getPropertyMap(String key, boolean createIfNotFound) {
		return persistable.getPropertyMap(key, createIfNotFound);
	}

	/**
	 * Sets property map for the specificed key.
	 */
	public void setPropertyMap(String key, Map map) {
		persistable.setPropertyMap(key, map);
	}

	/**
	 * Call by persisting utility, before unmarshaling
	 * this ExternalObjectImpl.
	 */
	public void onUnmarshalStarting()
	{
		persistable.onUnmarshalStarting();
	}

	/**
	 * Call by persisting utility, after unmarshaling
	 * this RepositoryObject.
	 */
	public void onUnmarshalFinished ()
	{
		persistable.onUnmarshalFinished();
	}

    //---- returns true when no tracker is set.
    public boolean isLocked() throws RepositoryException {
        // With a tracker present, the answer comes from the tracker.
        if (getCUDTracker() != null) {
            return getCUDTracker().isLocked(this);
        }
        return true;
    }

    //
    //
    //---------------------  RepositoryObject implementation required methods
    //
    //

    /** Get the unique object ID
     * @return the object ID
     * @exception RepositoryException
     */
    public String getOID()  throws RepositoryException{return persistable.getOID();}

    /** Set the unique object ID
     * @param     the object ID
     * @exception RepositoryException
     */
    public void setOID(String value) throws RepositoryException{
    	// Unlike setName, setDescription, setOwnerOID and setACLInfo, OID changes are not reported
    	// to the tracker. The same holds for the resolver, version, audit and date setters below.
    	persistable.setOID(value);
    }

    /** Get the object name
     * @return the object name
     * @exception RepositoryException
     */
    public String getName() throws RepositoryException{return persistable.getName();}

    /** Set the object name
     * This method does not verify whether the name is unique.
     * @param  the object name
     * @exception RepositoryException
     */
    public void setName(String value) throws RepositoryException{
     // The tracker is told after the value changes, and only when one is set.
     persistable.setName(value);
     if (null != getCUDTracker()) {
         getCUDTracker().objectUpdated(this);
     }         
	}

    /** Get the description stored with this object.
     * @return Description
     * @exception RepositoryException
     */
    public String getDescription() throws RepositoryException{return persistable.getDescription();}

    /** Set the description to be stored with this object.
     * @param     Description
     * @exception RepositoryException
     */
    public void setDescription(String value) throws RepositoryException{
        persistable.setDescription(value);
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }          
    }

    /** Get the owner reference.
     * @return the owner OID
     * @exception RepositoryException
     */
    public String getOwnerOID() throws RepositoryException{return persistable.getOwnerOID();}

    /** Set the owner reference.
     * <p>Sets the owner of this object. The owner reference is a OID.
     * @param owner reference
     * @exception RepositoryException
     */
    public void setOwnerOID(String value) throws RepositoryException{
        persistable.setOwnerOID(value);
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }        
    }

    /** Get the ACL information
     * @return the ACL information
     * @exception RepositoryException
     */
    public String getACLInfo() throws RepositoryException{return persistable.getACLInfo();}

    /** Set the ACL information
     * @param     the ACL information to be stored with this object
     * @exception RepositoryException
     */
    public void setACLInfo(String value) throws RepositoryException{
        persistable.setACLInfo(value);
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }          
    }


    /** Set a resolver to resolve object references
     * @exception RepositoryException
     */
    public void setResolver( Resolver value) throws RepositoryException{
    	persistable.setResolver(value);
    }

    /** Set the object unresolved.
     * @exception RepositoryException
     */
    public void setUnresolved()throws RepositoryException{
    	persistable.setUnresolved();
    }

    /** Resolve the object
     * @param     force if true load the object if it is not yet loaded.
     * @exception RepositoryException
     */
    public void resolve(boolean force) throws RepositoryException{
    	persistable.resolve(force);
    }

    /** Get the version information of this object.
     * @exception RepositoryException
     */
    public VersionInfo getVersionInfo()  throws  RepositoryException{
    	return persistable.getVersionInfo();
    }


    /** Set the version information of this object.
     * @exception RepositoryException
     */
    public void setVersionInfo(VersionInfo value)  throws  RepositoryException{
       persistable.setVersionInfo(value);
    }

    /** Set whether only the header of this object is resolved.
     * @param     flag;
     * @exception RepositoryException.
     */
    public void setHeaderResolved(boolean value)  throws  RepositoryException{
    	persistable.setHeaderResolved(value);
    }

    /** Returns whether only the header of this object is resolved.
     * @exception RepositoryException
     */

    public boolean isHeaderResolved() throws RepositoryException {
        return persistable.isHeaderResolved();
    }


    /*
     *   Sets the user name of the object creator.
     * @param userName user name
     * @see RepositoryObject#getCreatedBy()
     */
    public void setCreatedBy(String userName)  throws  RepositoryException{
       persistable.setCreatedBy(userName);
    }

    /**
     * Returns an audit data for who created the object.
     * @return first creator of this object.
     */
    public String getCreatedBy() throws  RepositoryException{
    	return persistable.getCreatedBy();
    }

    /*
     * Set the user name of the updater.
     * @param user's name
     * @exception RepositoryException if error occurs
     * @see #getLastUpdatedBy.
     */
    public void setLastUpdatedBy(String userName) throws RepositoryException {
       persistable.setLastUpdatedBy(userName);
    }

    /**
     * Obtain an audit data for who updated the object.
     * @return the last updater's name of this object.
     */
   public String getLastUpdatedBy() throws RepositoryException{
	   return persistable.getLastUpdatedBy();
    }

    /**
     * Set the last updated date.
     * @exception RepositoryException if error occurs
     */
    public void setLastUpdatedDate(java.util.Date theDate)  throws RepositoryException{
        persistable.setLastUpdatedDate(theDate);
    }

    /**
     * Retrieve the last updated date
     * @return the last updated date
     */
    public java.util.Date getLastUpdatedDate() throws RepositoryException{
    	return persistable.getLastUpdatedDate();
    }
    /**
     * Set the creation date
     */
    public void setCreationDate(java.util.Date theDate) throws RepositoryException
    {
        persistable.setCreationDate(theDate);
    }

    /**
     * Obtain the creation date
     * @return the creation date
     */
    public java.util.Date getCreationDate() throws RepositoryException {
                return persistable.getCreationDate();
    }

    /*
     * Returns whether this object is versionable
     */
    public boolean isVersionable() throws RepositoryException
    {
    	return persistable.isVersionable();
    }


    /** Adds a PropertyChangeListener to the listener list.
     * @param      the PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        persistable.addPropertyChangeListener(l);
    }

    /** Adds a PropertyChangeListener to the listener list.
     * @param      the PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(String listenerType, PropertyChangeListener l)
    {
        persistable.addPropertyChangeListener(listenerType,l);
    }

    /** Adds a list of PropertyChangeListener to the listener list.
     * @param      the collection of PropertyChangeListener to be added
     */
    public void addPropertyChangeListeners(Collection listeners)
   {
        persistable.addPropertyChangeListeners(listeners);
    }

    /** Removes a PropertyChangeListener from the listener list.
     * @param      the PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener l)
     {
        persistable.removePropertyChangeListener(l);
     }

    /** Removes a PropertyChangeListener from the listener list.
     * @param      the PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(String listenerType, PropertyChangeListener l)
    {
        persistable.removePropertyChangeListener(listenerType, l);
    }

    /** Removes a list of PropertyChangeListener to the listener list.
     * @param      the collectionof PropertyChangeListener to be removed
     */

    public void removePropertyChangeListeners(Collection listeners)
    {
        persistable.removePropertyChangeListeners(listeners);
    }

    /**
     * @return the CUDTracker
     */
    public CUDTracker getCUDTracker() {
        return tracker;
    }

    /**
     * @param cudTracker the cudTracker to set
     */
    public void setCUDTracker(CUDTracker cudTracker) {
        this.tracker = cudTracker;
    }


    /**
     * No cleanup is done at this level. Subclasses can override this to add their own.
     */
    public void onDelete() throws RepositoryException
    {
    	//Nothing
    }

    /** This is the Object handler entry to the binding property objects
     * when binding objects are changed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // propertyChange cannot throw checked exceptions, so a tracker failure is rethrown
        // unchecked. The persistable has already applied the change by then.
        persistable.propertyChange(evt);
        if (null != getCUDTracker()) {
            try {
                getCUDTracker().objectUpdated(this);
            } catch (Exception ex) {
                throw new RuntimeException(rb.getString("STR_UNABLE_ADD_LIST") + " " + ex.getMessage());  // ///$NON-NLS-1$  // ///$NON-NLS-2$
            }
        }
    }

    /*
     * ----------------------------- protected methods -----------------------------------------
     */


    /**
     * Returns a part of a property object.
     */
   protected Object getPartOfProperty(String aPropertyOid) throws RepositoryException
    {
        return persistable.getPartOfProperty(aPropertyOid);
    }

    /**
     * Set the data into the property object
     */
    protected void setPartOfProperty(String aPropertyOid, Object value)
    throws RepositoryException {
    	persistable.setPartOfProperty(aPropertyOid, value);
        // Reported on every call, even when the new value equals the old one.
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }                       
    }

    /**
     * Return the values belonging to the collection.
     */
      protected Collection getPartOfCollection(String aPropertyOid) throws RepositoryException {
          return persistable.getPartOfCollection(aPropertyOid);
      }

    /**
     * Get a particular item from a part Collection
     */
     protected Object getPartOfValue(String aProperty, String aId) throws RepositoryException {
         return persistable.getPartOfValue(aProperty, aId);
     }

    /**
     * Adds a value to a Collection
     */
    protected void addPartOfValue(String aPropertyOid, Object value) throws RepositoryException{
    	persistable.addPartOfValue(aPropertyOid, value);
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }      
    }

	/**
	 * Remove a value from a Collection
	 * @param aPropertyOid the property OID
	 * @param anId an ID of an object
	 */
	protected Object removePartOfValue(String aPropertyOid, String anId)
			throws RepositoryException {
        Object ret = persistable.removePartOfValue(aPropertyOid, anId);
        // Only an actual removal, meaning a non-null result, is reported.
        if (null != ret && null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }       
        return ret;
    }

	/**
	 * Remove a value from a collection
	 * @param aPropertyOid the property OID
	 * @param anObj any one of primitive types, i.e. String, Integer ,... or an Object
	 */
	protected Object removePartOfValue(String aPropertyOid, Object anObj)
			throws RepositoryException {
        Object ret = persistable.removePartOfValue(aPropertyOid, anObj);
        // Same rule as the id variant: nothing is reported unless something was removed.
        if (null != ret && null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }            
        return ret;
    }

    /*------------------------------ protected reference collection/value handling --------------------------*/

    /**
     * Returns an object that is being referenced by this ExternalObjectImpl.
     *
     */
 	protected Object getReferenceProperty(String aPropertyOid) throws RepositoryException
    {
        Object ret = persistable.getReferenceProperty(aPropertyOid);
        // The returned object receives this object's tracker, replacing any it had, even with
        // null. Changes made through it then report to the same tracker.
        if (null != ret && ret instanceof RepositoryObject) {
            ((RepositoryObject) ret).setCUDTracker(getCUDTracker());
        }
        return ret;
    }

    /**
     * Set the property into the reference slot
     */
    protected void setReferenceProperty(String aPropertyOid, Object value)
    throws RepositoryException {
    	persistable.setReferenceProperty(aPropertyOid, value);
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }           
    }

    /**
     * Return the values belonging to the reference collection.
     */
 	protected Collection getReferenceCollection(String aPropertyOid) throws RepositoryException {
 	    CUDTracker aTracker = getCUDTracker();
        // Every non-null element receives this tracker. Each element must be a RepositoryObject,
        // or the cast throws ClassCastException.
        Collection coll = persistable.getReferenceCollection(aPropertyOid);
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
     * Get a particular item from a reference Collection
     */
    protected Object getReferenceValue(String aProperty, String anId) throws RepositoryException {
        // Same tracker hand-off as getReferenceProperty.
        Object ret = persistable.getReferenceValue(aProperty, anId);
        if (null != ret && ret instanceof RepositoryObject) {
            ((RepositoryObject) ret).setCUDTracker(getCUDTracker());
        }
        return ret;
    }

    /**
     * Adds a value to a Collection
     */
   protected void addReferenceValue(String aPropertyOid, Object value) throws RepositoryException{
       persistable.addReferenceValue(aPropertyOid, value);
        // Reported on every call, whether or not the collection changed.
        if (null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }
    }

    /**
	 * Remove a value from a collection
	 * 
	 * @param aPropertyOid
	 *            the property OID
	 * @param anId
	 *            an ID of an object
	 */
	protected Object removeReferenceValue(String aPropertyOid, String anId)
			throws RepositoryException {
        Object ret = persistable.removeReferenceValue(aPropertyOid, anId);
        if (null != ret && null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }        
        return ret;
    }

    /**
	 * Remove a value from a reference collection
	 * 
	 * @param aPropertyOid
	 *            the property OID
	 * @param anObj
	 *            any one of primitive types, i.e. String, Integer ,... or an
	 *            Object
	 */
	protected Object removeReferenceValue(String aPropertyOid, Object anObj)
			throws RepositoryException {
		Object ret = persistable.removeReferenceValue(aPropertyOid, anObj);
        if (null != ret && null != getCUDTracker()) {
            getCUDTracker().objectUpdated(this);
        }        
        return ret;
    }

	/**
	 * Delete a value from a collection
	 * 
	 * @param aPropertyOid
	 *            the property OID
	 * @param anId
	 *            an ID of an object
	 */
	protected Object deleteReferenceValue(String aPropertyOid, String anId)
			throws RepositoryException {
        // removeReferenceValue already reports this object as updated. The removed object is then
        // reported as deleted. The removed value must be a RepositoryObject.
        RepositoryObject ret = (RepositoryObject) removeReferenceValue(
                aPropertyOid, anId);
        if (ret != null && getCUDTracker() != null) {
            getCUDTracker().objectDeleted(ret);
        }
        return ret;
    }

    /**
	 * Delete a value from a reference collection
	 * 
	 * @param aPropertyOid
	 *            the property OID
	 * @param anObj
	 *            any one of primitive types, i.e. String, Integer ,... or an
	 *            Object
	 */
	protected Object deleteReferenceValue(String aPropertyOid, Object anObj)
			throws RepositoryException {
        // Same two-step reporting as the id variant.
        RepositoryObject ret = (RepositoryObject) removeReferenceValue(
                aPropertyOid, anObj);
        if (ret != null && getCUDTracker() != null) {
        	getCUDTracker().objectDeleted(ret);
        }
        return ret;
    }

    /**
     * Delete a reference collection and the objects below it.
     */
   protected void deleteReferenceCollection(String aPropertyOid) {
		// A RepositoryException ends the loop silently, and objects deleted before it stay
		// deleted. Each element is removed by object, not by id.
		try {
			Collection references = getReferenceCollection(aPropertyOid);
			for (Iterator ii = references.iterator(); ii.hasNext();) {
				RepositoryObject obj = (RepositoryObject) ii.next();
				deleteReferenceValue(aPropertyOid, obj);
			}
        } catch (RepositoryException ex) {
            //ignore
        }
    }

    @Override
    public boolean equals(Object obj) {
        if( this == obj ) return true;
        if( ! (obj instanceof RepositoryObject) ) return false;
        RepositoryObject that = (RepositoryObject) obj;
        // Reference IDs decide only when both are set. Otherwise names decide, and a null name on
        // this side never matches any other object. A RepositoryException while reading names
        // counts as not equal.
        if( null == this.getReferenceID() || null == that.getReferenceID() ) {
            // at least one of the refid is null, compare by name
            try {
                if( null == this.getName() ) {
                    return false;
                }
                return this.getName().equals(that.getName());
            } catch( RepositoryException ex ) {
                ex.printStackTrace();
            }
            return false;
        } else {
            return this.getReferenceID().equals(that.getReferenceID());
        }
    }


		@Override
		public String toString () {return persistable.toString();}

	    // -------------  internal routines ----------------------------

		@Override
		public int hashCode() {
			// equals may match on reference ID or on name, so no single field gives a hash that agrees with it.
			return 0;
		}

	    /** Sets the OID as the class name alias followed by the given id,
	     * or by a generated id when none is given.
	     */
		protected void initializeOID(String id) throws RepositoryException {
	        // Example: alias "A" and id "42" give the OID "A/42". With no id, IDGen supplies the
	        // part after the slash.
	        if (id == null) setOID(getClassNameAlias() + '/' + IDGen.getNUID());
	        else setOID(getClassNameAlias() + '/' + id);
	    }

	public PersistableSupport getPersistableSupport() throws RepositoryException {return persistable;}
	public MarshalableSupport getMarshalableSupport() throws RepositoryException {return persistable.getMarshalableSupport();}
}
