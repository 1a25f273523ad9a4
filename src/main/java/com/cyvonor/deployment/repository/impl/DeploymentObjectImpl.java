/*
 * Base repository object that keeps its state in a PersistableSupport created by RepositoryFactory
 * and can report changes to a CUDTracker. The setters for name, description, owner OID, ACL info,
 * and part-of and reference properties write through the support first and then call objectUpdated
 * when a tracker is attached. Removals report only when something was actually removed.
 * deleteReferenceValue also reports objectDeleted for the removed object. Reference getters hand
 * this object's tracker to the RepositoryObject values they return, so those values share it.
 * equals and hashCode use the reference ID when present and fall back to the name.
 */
package com.cyvonor.deployment.repository.impl;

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

public abstract class DeploymentObjectImpl implements RepositoryObject
{     
     static final String RCS_ID = "$Id: DeploymentObjectImpl.java,v 1.8 2007/10/16 21:15:03 jdoe Exp $";
     
     /**
      * Null means no change reporting: every tracker call below is guarded, and isLocked treats a
      * missing tracker as locked.
      */
     private CUDTracker tracker = null;
     
     /**
      * Created by the no-argument constructor; every state read and write goes through it.
      */
     protected PersistableSupport persistable  = null;
     
     /**
      * Creates a new <code>DeploymentObjectImpl</code> instance.
      *
      */
     public DeploymentObjectImpl() 
     {
          persistable = RepositoryFactory.createPersistableSupport(this);    
     }


     /**
      * Creates a new <code>DeploymentObjectImpl</code> instance.
      *
      * @param id an <code>String</code> value that represents
      *                     the OID
      * @param name an <code>String</code> that represents the name
      * @exception RepositoryException if an error occurs
      */
     public DeploymentObjectImpl(String id, String name) throws RepositoryException 
     {              
          this();                    
          
          // The tracker field is still null during construction, so this name write is not
          // reported.
          if (null != name) setName(name);
          
          // A null, empty or all-whitespace id gets a generated OID. For example, "  " trims to
          // length 0 and takes this branch, while " x " is stored as given, untrimmed.
          if (null == id || id.trim().length() == 0)
          {
              initializeOID();
          }
          else
          {     
              setOID(id);
          }                                                                                        
    }

     /**
      * Creates a new <code>DeploymentObjectImpl</code> instance.
      *
      * @param name a <code>String</code> that represents the friendly name
      * @exception RepositoryException if an error occurs
      */
     public DeploymentObjectImpl(String name) throws RepositoryException 
     {
         // The cast selects the (String, String) overload; a bare null would be ambiguous with the
         // (RepositoryObject, String) constructor.
         this((String)null, name);
     }


     /**
      * Creates a new <code>DeploymentObjectImpl</code> instance.
      *
      * @param owner the <code>RepositoryObject </code>owner object
      * @param id a <code>String</code> value that represents OID
      * @param name a <code>String</code> that represents the
      *                        friendly name
      * @exception RepositoryException if an error occurs
      */
     public DeploymentObjectImpl(RepositoryObject owner, 
                                 String id, 
                                 String name) throws RepositoryException
    {
        // owner must be non-null; an owner without a tracker reports nothing. The tracker is
        // attached before the owner OID is set, so that write is reported as an update before the
        // creation is reported.
        this(id, name);
        setCUDTracker(owner.getCUDTracker());
        setOwnerOID( owner.getOID() );    
        if (tracker != null)
            tracker.objectCreated(this);
    }

     /**
      * Creates a new <code>DeploymentObjectImpl</code> instance.
      *
      * @param owner the <code>RepositoryObject </code>owner object
      * @param name a <code>String</code> that represents the
      *                        friendly name
      * @exception RepositoryException if an error occurs
      */
     public DeploymentObjectImpl(RepositoryObject owner, String name) throws RepositoryException
    {
        // Passing a null id makes the chained constructor generate the OID.
        this(owner, null, name);
    }


     protected void initializeOID() throws RepositoryException {
          // The OID is the class alias, a slash, and a value from IDGen.getNUID. For example, an
          // alias of "Env" yields "Env/" followed by the generated value.
          setOID(getClassNameAlias() + '/' + IDGen.getNUID());
    }
     
     public Object getReferenceID() 
     {
         return persistable.getReferenceID();
     }

     public void setReferenceID(Object value) 
         throws RepositoryException 
     {
         persistable.setReferenceID(value);
     }
     
      /**
      * Gets the class name alias of this object from the class name mapper.
      *
      * @return a <code>String</code> value of the Class Name
      */
     public String getClassNameAlias()
     {
         // Uses the runtime class, so each subclass resolves to its own alias.
         return DeploymentManagerImpl.ClassNameMapper.getInstance().getAlias(getClass());
     }

     public String getClassNameAlias(Class aClazz)
     {
         return DeploymentManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
     }

     public Map getRelationshipMap() {
     	return persistable.getRelationshipMap();
     }

     public Map getPropertyMap(String relation,
                               boolean create) {
     	return persistable.getPropertyMap(relation,create);
     }

     public void setPropertyMap(String relation,
                                Map map) {
     	persistable.setPropertyMap(relation,map);
     }
     
     
     public void onUnmarshalStarting() 
     {
         persistable.onUnmarshalStarting();
     }

     public void onUnmarshalFinished() {
     	persistable.onUnmarshalFinished();
     }



     /**
      * Returns whether the tracker reports this object as locked.
      * Without a tracker the object counts as locked.
      * 
      * @return boolean is object is locked.
      */
     public boolean isLocked() throws RepositoryException {
    	 if (getCUDTracker() != null) return getCUDTracker().isLocked(this);
     	 return true;
     }

     public String getOID() throws RepositoryException 
     {
          return persistable.getOID();
     }


     public void setOID(String value) throws RepositoryException 
     {
         persistable.setOID(value);
     }

     
     public String getName()
         throws RepositoryException 
     {
         return persistable.getName();
     }
     

     public void setName(String value) throws RepositoryException 
     {
         // The support is written first; if it throws, no update is reported.
         persistable.setName(value);
         if (getCUDTracker() != null)
        	 getCUDTracker().objectUpdated(this);
     }
     

     /**
      * Gets the Description property.
      *
      * @return a <code>String</code> value
      * @exception RepositoryException if an error occurs
      */
     public String getDescription() 
         throws RepositoryException {
         return persistable.getDescription();
     }
     
     public void setDescription(String value) throws RepositoryException {
         persistable.setDescription(value);
         if (getCUDTracker() != null)
        	 getCUDTracker().objectUpdated(this);
     }
     

     public String getOwnerOID() throws RepositoryException {
         return persistable.getOwnerOID();
     }
     

     public void setOwnerOID(String value) throws RepositoryException {
    	 persistable.setOwnerOID(value);
         if (getCUDTracker() != null)
        	 getCUDTracker().objectUpdated(this);
     }
     

     public String getACLInfo() throws RepositoryException {
         return persistable.getACLInfo();
     }
     

     public void setACLInfo(String value) throws RepositoryException {
         persistable.setACLInfo(value);
         if (getCUDTracker() != null)
        	 getCUDTracker().objectUpdated(this);
     }
     
     /**
      * The resolver, resolution, version and audit setters from here on delegate without notifying
      * the tracker, unlike setName, setDescription, setOwnerOID and setACLInfo.
      */
     public void setResolver(Resolver value) throws RepositoryException {
         persistable.setResolver(value);
     }

     public void setUnresolved() throws RepositoryException {
         persistable.setUnresolved();
     }

     public void resolve(boolean force) throws RepositoryException {
         persistable.resolve(force);
     }
     
     public VersionInfo getVersionInfo() throws RepositoryException {
         return persistable.getVersionInfo();
     }

     public void setVersionInfo(VersionInfo value) throws RepositoryException {
         persistable.setVersionInfo(value);
     }

     public void setHeaderResolved(boolean value) throws RepositoryException {
         persistable.setHeaderResolved(value);
     }

     public boolean isHeaderResolved() throws RepositoryException {
         return persistable.isHeaderResolved();
     }

     public void setCreatedBy(String userName) throws RepositoryException {
         persistable.setCreatedBy(userName);
     }

     public String getCreatedBy() throws RepositoryException {
         return persistable.getCreatedBy();
     }

     public void setLastUpdatedBy(String userName) throws RepositoryException {
         persistable.setLastUpdatedBy(userName);
     }

     public String getLastUpdatedBy() throws RepositoryException {
         return persistable.getLastUpdatedBy();
     }

     public void setLastUpdatedDate(Date date) throws RepositoryException {
         persistable.setLastUpdatedDate(date);
     }

     public Date getLastUpdatedDate() throws RepositoryException {
         return persistable.getLastUpdatedDate();
     }
     
     public void setCreationDate(Date date) throws RepositoryException{
    	 persistable.setCreationDate(date);
     }
     
     public Date getCreationDate() throws RepositoryException{
    	 return persistable.getCreationDate();
     }     

     public boolean isVersionable() throws RepositoryException {
         return persistable.isVersionable();
     }

     public void addPropertyChangeListener(PropertyChangeListener listener) {
         persistable.addPropertyChangeListener(listener);
     }

     public void addPropertyChangeListener(String name,
                                            PropertyChangeListener listener) {
         persistable.addPropertyChangeListener(name, listener);
     }

     public void addPropertyChangeListeners(Collection value) {
         persistable.addPropertyChangeListeners(value);
     }
     
     public void removePropertyChangeListener(PropertyChangeListener listener) {
         persistable.removePropertyChangeListener(listener);
     }

     public void removePropertyChangeListener(String name,
                                               PropertyChangeListener listener) {
         persistable.removePropertyChangeListener(name, listener);
     }
     
     public void removePropertyChangeListeners(Collection value) {
         persistable.removePropertyChangeListeners(value);
     }
     
     //////////////////////// Start cacheable implementation ///////////
     
     public CUDTracker getCUDTracker()
     {
    	 // The tracker is held only in this field, not in the persistable support.
    	 return tracker;
     }

     public void setCUDTracker(CUDTracker tracker)
     {
    	 // Replaces any earlier tracker. Passing null turns off reporting for later changes.
    	 this.tracker = tracker;
     }
     
     public void onDelete() throws RepositoryException
     {
    	 
     }
     
     /////////////////////////////////////////////////////////////////
    /**
     * Implements the ProperyChangeListener interface for this class
     *
     * @param evt a <code>PropertyChangeEvent</code> value
      */
    public void propertyChange(PropertyChangeEvent evt) {
       // The event reaches the support before the tracker is told. propertyChange cannot throw
       // checked exceptions, so a tracker failure is rethrown unchecked, keeping only the original
       // message.
       persistable.propertyChange(evt);
      if (null != getCUDTracker()) 
      {
		try {
			getCUDTracker().objectUpdated(this);
		} catch (RepositoryException e) {
            throw new RuntimeException("Unable to add to updated list: " + e.getMessage());
		}
      }
    }

    protected Object getPartOfProperty(String name)
    		throws RepositoryException{
    	return persistable.getPartOfProperty(name);
    }
    
    protected void setPartOfProperty(String name, Object value)
			throws RepositoryException {
    	persistable.setPartOfProperty(name, value);
        if (getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);
    }

    protected Collection getPartOfCollection(String name)
			throws RepositoryException {
    	return persistable.getPartOfCollection(name);
    }

    protected Object getPartOfValue(String name, String value)
			throws RepositoryException {
    	return persistable.getPartOfValue(name, value);
    }
    
    protected void addPartOfValue(String name, Object value)
			throws RepositoryException {
    	persistable.addPartOfValue(name, value);
        if (getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);
    }

    protected Object removePartOfValue(String name, String value)
			throws RepositoryException {
    	// Removal is reported only when the support returns a non-null removed value; a miss
    	// leaves the tracker untouched.
    	Object ret =  persistable.removePartOfValue(name, value);
        if (null != ret && getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);
        return ret;
    }
    
    protected Object removePartOfValue(String name, Object value)
			throws RepositoryException {
    	Object ret =  persistable.removePartOfValue(name, value);
        if (null != ret && getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);
        return ret;
    }

    protected Object getReferenceProperty(String name)
			throws RepositoryException {
    	Object ret = persistable.getReferenceProperty(name);
        // The returned object gets this object's tracker even when that tracker is null, which
        // clears any tracker it held. DeploymentMarshalableImpl, by contrast, copies only a
        // non-null tracker.
        if (null != ret && (ret instanceof RepositoryObject))
        {
                ((RepositoryObject)ret).setCUDTracker(getCUDTracker());
        }
        return ret;
    }
    
    protected void setReferenceProperty(String name, Object value)
			throws RepositoryException {
    	persistable.setReferenceProperty(name, value);
        if (getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);    	
    }
    
    protected Collection getReferenceCollection(String name)
			throws RepositoryException {
    	CUDTracker aTracker = getCUDTracker();
    	// Each element is cast to RepositoryObject, and null elements are skipped. The collection
    	// is returned as received from the support.
    	Collection coll = persistable.getReferenceCollection(name);
    	
        Iterator ii = coll.iterator();
        while (ii.hasNext()) {
            RepositoryObject obj = (RepositoryObject)ii.next();
            if (obj != null)
            	obj.setCUDTracker(aTracker);
        }
        return coll;
    }

    protected Object getReferenceValue(String name, String value)
			throws RepositoryException {
    	Object ret =  persistable.getReferenceValue(name, value);
        if (null != ret && (ret instanceof RepositoryObject))
        {
                ((RepositoryObject)ret).setCUDTracker(getCUDTracker());
        }
        return ret;
    }
    
    protected void addReferenceValue(String name, Object value)
			throws RepositoryException {
    	persistable.addReferenceValue(name, value);
        if (getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);    	
    }
    
    protected Object removeReferenceValue(String name, String value)
			throws RepositoryException {
    	Object ret = persistable.removeReferenceValue(name, value);
        if (null != ret && getCUDTracker() != null)
       	 getCUDTracker().objectUpdated(this);        	
        return ret;
    }

    protected Object removeReferenceValue(String name, Object value)
			throws RepositoryException {
    	Object ret = persistable.removeReferenceValue(name, value);
        if (null != ret && getCUDTracker() != null)
        	getCUDTracker().objectUpdated(this);
        return ret;
    }

    protected Object deleteReferenceValue(String name, String value)
			throws RepositoryException {
    	// Delete means remove plus objectDeleted. removeReferenceValue has already reported
    	// objectUpdated for this object, so with a tracker a successful delete yields an update
    	// for this object and a deletion for the removed one. The removed value must be a
    	// RepositoryObject.
    	RepositoryObject ret = (RepositoryObject) removeReferenceValue(name, value);
        if(ret != null && getCUDTracker() != null)
        	getCUDTracker().objectDeleted(ret);       	
        return ret;    	
    }
    
    protected Object deleteReferenceValue(String name, Object value)
			throws RepositoryException {
    	RepositoryObject ret = (RepositoryObject) removeReferenceValue(name, value);
        if(ret != null && getCUDTracker() != null)
        	getCUDTracker().objectDeleted(ret);
        return ret;    	
    }
    
    protected void deleteReferenceCollection(String name)
    		throws RepositoryException
    {
    	// Each element is deleted through deleteReferenceValue(name, Object), after
    	// getReferenceCollection has given it this tracker. A RepositoryException stops the loop
    	// and is swallowed, so elements after the failing one stay and the caller is not told.
    	try{
	    	Iterator ii = getReferenceCollection(name).iterator();
	        while (ii.hasNext()) {
	            RepositoryObject obj = (RepositoryObject)ii.next();
	            deleteReferenceValue(name, obj);
	        }
    	}catch(RepositoryException ex){}
    }

    /**
     * Any RepositoryObject can compare equal, not only this class. When both reference IDs are
     * non-null they decide. Otherwise names decide, and a null name on this side means not equal
     * unless it is the same instance. For example, two objects with null reference IDs and the
     * name "web" are equal.
     */
    public boolean equals(Object obj) 
    {
        if (this == obj) 
        {
            return true;
        } 
        else if (!(obj instanceof RepositoryObject)) 
        {
            return false;
        } 
        else 
        {
            RepositoryObject that = (RepositoryObject) obj;

            if (null != this.getReferenceID()
                && null != that.getReferenceID()) 
            {
                // Reference IDs are non-null; check equality
                return this.getReferenceID().equals(that.getReferenceID());
            }
            else
            {
            	try{
	            	if (null == this.getName())
	            	{
	            		return false;	            		
	            	}
	            	else
	            	{
	            		return this.getName().equals(that.getName());
	            	}
            	} catch (RepositoryException ex)
            	{
            		// A failing name lookup prints the stack trace and counts as not equal.
            		ex.printStackTrace();
            		return false;
            	}
            }
        }
    }
    
    public String toString() {
        return persistable.toString();
    }	
	/**
	 * Checks the same keys as equals: the reference ID hash first, then the name hash, then the
	 * identity hash when both are null or the name lookup fails. For example, with no reference ID
	 * and the name "web", the result is "web".hashCode().
	 */
	public int hashCode() {		
		Object refId = getReferenceID();
		if (null != refId)
		{
			return refId.hashCode();
		}
		try {
			String name = getName();
			if (null != name)
			{
				return name.hashCode();
			}
		} catch (RepositoryException ex) {
			ex.printStackTrace();
		}
		return super.hashCode();		
						
	}

	public PersistableSupport getPersistableSupport() throws RepositoryException {
		return persistable;
	}

	public MarshalableSupport getMarshalableSupport() throws RepositoryException {
		// Returns the marshalable support held by the persistable support, not one created here.
		return persistable.getMarshalableSupport();
	}
	   
}
