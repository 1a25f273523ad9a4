package com.cyvonor.model.common.impl;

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

/**
 * Base for repository objects. All state lives in the PersistableSupport, and every change is
 * reported to the CUDTracker when one is set. Setters call objectUpdated only after the
 * persistable has accepted the value, so a set that throws records no update.
 */
public abstract class CommonObjectImpl implements RepositoryObject {
  static final String RCS_ID = "$Id: CommonObjectImpl.java,v 1.5 2005/07/22 17:43:47 relmgr Exp $";

  //property to support I18N
  ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
  protected CUDTracker tracker = null;

  protected PersistableSupport persistable = null;

  /**
   * Creates the persistable support for this object. The OID is not set here;
   * inheriting classes are expected to call setOID.
   */
  public CommonObjectImpl() throws RepositoryException {
    // Created here so that every accessor can rely on persistable being non-null. The OID stays
    // unset until a subclass calls setOID or initializeOID.
    persistable = RepositoryFactory.createPersistableSupport(this);
  }

  
  public Object getReferenceID(){
  	return persistable.getReferenceID();
  }
  
  public void setReferenceID(Object value) throws RepositoryException{
  	persistable.setReferenceID(value);
  }
  
  /**
   * Returns the alias name of the class.
   *
   * @return The alias name of the class.
   */
  public abstract String getClassNameAlias();

  /**
   * Returns the alias name of the given class.
   *
   * @param clz
   *            The class instance to get the name of.
   * @return The alias name of the given class.
   */
  public abstract String getClassNameAlias(Class clz);
  
  
  public Map getRelationshipMap(){
  	return persistable.getRelationshipMap();
  }
  
  public Map getPropertyMap(String relation,boolean create) {
  	return persistable.getPropertyMap(relation, create);
  }
  
  public void setPropertyMap(String relation,Map map) {
  	persistable.setPropertyMap(relation, map);
  }
  
  public void onUnmarshalStarting(){
  	persistable.onUnmarshalStarting();
  }
  
  public void onUnmarshalFinished() {
  	persistable.onUnmarshalFinished();
  }

  public boolean isLocked() throws RepositoryException {
    // An object without a tracker reports itself as locked (returns true) rather than unlocked.
    if (getCUDTracker() != null) {
      return getCUDTracker().isLocked( this );
    } else {
      return true;
    }

  }

  /**
   * Getter for a property called OID.
   *
   * @return OID returned in the form <GroupName>/<UniqueIdentifier>. For
   *         example: folder/123JHSD4456<BR>
   */
  public String getOID() throws RepositoryException {
    return persistable.getOID();
  }

  /**
   * Setter for a property called OID.
   *
   * @param String
   *            the new OID
   */
  public void setOID( String value ) throws RepositoryException {
    persistable.setOID(value);
  }

  /**
   * Getter for a property called Name.
   *
   * @return Name
   */
  public String getName() throws RepositoryException {
    return persistable.getName();
  }

  /**
   * Setter for a property called Name.
   *
   * @param String
   *            the new Name
   */
  public void setName( String value ) throws RepositoryException {
    persistable.setName(value);
    // Only a tracked object reports the change. With no tracker the value is still stored, but
    // nothing records the update.
    if (getCUDTracker() != null) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Getter for a property called Description.
   *
   * @return Description
   */
  public String getDescription() throws RepositoryException {
    return persistable.getDescription();
  }

  /**
   * Setter for a property called Description.
   *
   * @param String
   *            the new Description.
   */
  public void setDescription( String value ) throws RepositoryException {
    persistable.setDescription(value);
    if (getCUDTracker() != null) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Getter for a property called Owner.
   *
   * @return Owner
   */
  public String getOwnerOID() throws RepositoryException {
      return persistable.getOwnerOID();
  }

  /**
   * Setter for a property called Owner.
   *
   * @param String
   *            the new Owner
   */
  public void setOwnerOID( String value ) throws RepositoryException {
    persistable.setOwnerOID(value);
    if (getCUDTracker() != null) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Getter for a property called ACLInfo.
   *
   * @return ACLInfo
   */
  public String getACLInfo() throws RepositoryException {
    return persistable.getACLInfo();
  }

  /**
   * Setter for a property called ACLInfo.
   *
   * @param String
   *            the new ACLInfo
   */
  public void setACLInfo( String value ) throws RepositoryException {
    persistable.setACLInfo(value);
    if (getCUDTracker() != null) {
      getCUDTracker().objectUpdated( this );
    }
  }

 
  public void setResolver(Resolver value)
	    throws RepositoryException {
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
 
  public void setCreatedBy(String userName)
	    throws RepositoryException {
	  persistable.setCreatedBy(userName);
  }
  public String getCreatedBy() throws RepositoryException {
  	return persistable.getCreatedBy();
 }
  
  public void setLastUpdatedBy(String userName)
  	    throws RepositoryException {
  	  persistable.setLastUpdatedBy(userName);
    }
    public String getLastUpdatedBy() throws RepositoryException {
    	return persistable.getLastUpdatedBy();
    }
    
    public void setLastUpdatedDate(Date date)
    	    throws RepositoryException {
    	  persistable.setLastUpdatedDate(date);
      }
    public Date getLastUpdatedDate() throws RepositoryException {
      	return persistable.getLastUpdatedDate();
    }
    
    public void setCreationDate(Date date)
	    throws RepositoryException {
	  persistable.setCreationDate(date);
  }
  public Date getCreationDate() throws RepositoryException {
  	return persistable.getCreationDate();
  }
  
  public boolean isVersionable() throws RepositoryException {
  	return persistable.isVersionable();
  }
 
   public void addPropertyChangeListener(PropertyChangeListener listener) {
    persistable.addPropertyChangeListener(listener);
   }
   
  public void addPropertyChangeListener(String name, PropertyChangeListener listener){
    persistable.addPropertyChangeListener(name,listener);
  }
  
  public void addPropertyChangeListeners(Collection value) {
    persistable.addPropertyChangeListeners(value);
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    persistable.removePropertyChangeListener(listener);
  }
  
  public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
    persistable.removePropertyChangeListener(name, listener);
  }
  
  public void removePropertyChangeListeners(Collection value) {
    persistable.removePropertyChangeListeners(value);
  }
	
  public CUDTracker getCUDTracker(){
  	return tracker;
  }
  
  public void setCUDTracker(CUDTracker tracker){
  	this.tracker = tracker;
  }
  
  public void onDelete() throws RepositoryException {
  }
  
  public void propertyChange( PropertyChangeEvent evt ) {
 	 // The persistable sees the event before the tracker is told. A tracker failure is rethrown
 	 // unchecked because PropertyChangeListener.propertyChange cannot declare checked exceptions.
 	 persistable.propertyChange(evt);
    if( null != getCUDTracker() ) {
      try {
				getCUDTracker().objectUpdated( this );
			} catch (Exception ex) {
        // the change cannot be recorded, so report it to the caller unchecked
        throw new RuntimeException( rb.getString("STR_UNABLE_ADD_LIST")+" "+ex.getMessage() );
      }
    }
  }

  /**
   * Getter for a property of the type assigned to the RepositoryObject.
   *
   * @return Object that this value represents.
   */
  protected Object getPartOfProperty(String name) throws RepositoryException {
    return persistable.getPartOfProperty(name);
  }

  /**
   * Setter for a property of the type assigned to the RepositoryObject.
   *
   * @param java.lang.Object
   *            the new value of this property type.
   */
  protected void setPartOfProperty( String name, Object value ) throws RepositoryException {
    persistable.setPartOfProperty(name, value);
    if( getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Getter for a property of the type assigned to the RepositoryObject, this
   * property has a 1 to many relationship.
   *
   * @return java.util.Collection that this value represents.
   */
  protected Collection getPartOfCollection(String name) throws RepositoryException {
    return persistable.getPartOfCollection(name);
  }

  /**
   * Getter for a single value of a property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @return Object representing this key.
   */
  protected Object getPartOfValue(String name, String key) throws RepositoryException {
    return persistable.getPartOfValue(name, key);
  }

  /**
   * Adds a value to a property of the type assigned to the RepositoryObject,
   * this property has a 1 to many relationship.
   *
   * @param java.lang.Object
   *            is the new value to included
   */
  protected void addPartOfValue( String name, Object value ) throws RepositoryException {
    persistable.addPartOfValue(name, value);
    if( getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Remove a value from the property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @param String
   *            key is the hashKey of the value to remove.
   * @return Object is the old value removed.
   */
  protected Object removePartOfValue( String name, String key ) throws RepositoryException {
  	// The tracker is told only when something was actually removed. A key that is not present
  	// gives null and records no update.
  	Object ret = persistable.removePartOfValue(name, key);
    if( null != ret &&
        getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
    return ret;
  }

  /**
   * Remove a value from the property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @param Object
   *            value of the value to remove.
   * @return Object is the old value removed.
   */
  protected Object removePartOfValue( String name, Object value ) throws RepositoryException {
    // Same rule as the key form: no removed value, no update reported.
    Object ret = persistable.removePartOfValue(name,value);
    if( null != ret &&
        getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
    return ret;
  }

  /**
   * Getter for a property of the type assigned to the RepositoryObject.
   *
   * @param name
   *            the name of the reference property.
   * @return Object that this value represents.
   */
  protected Object getReferenceProperty(String name) throws RepositoryException {
    // A referenced object takes on this object's tracker, so edits made through it reach the same
    // tracker. A null tracker is passed on as well.
    Object ret = persistable.getReferenceProperty(name);
    if( null != ret &&
        ret instanceof RepositoryObject ) {
      ((RepositoryObject)ret).setCUDTracker( getCUDTracker() );
    }
    return ret;
  }

  /**
   * Setter for a property of the type assigned to the RepositoryObject.
   *
   * @param java.lang.Object
   *            the new value of this property type.
   */
  protected void setReferenceProperty( String name, Object value ) throws RepositoryException {
    persistable.setReferenceProperty(name, value);
    if( getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Getter for a property of the type assigned to the RepositoryObject, this
   * property has a 1 to many relationship.
   *
   * @param name
   *            the name of the reference collection.
   * @return java.util.Collection of the type assigned to the property that this
   *         value represents.
   */
  protected Collection getReferenceCollection( String name ) throws RepositoryException {
    CUDTracker aTracker = getCUDTracker();
    // Every non-null element must be a RepositoryObject, or the cast throws ClassCastException.
    // Null entries are skipped and left in the returned collection.
    Collection coll = persistable.getReferenceCollection(name);
    Iterator ii = coll.iterator();
    while (ii.hasNext()) {
      RepositoryObject obj = (RepositoryObject) ii.next();
      if (obj!=null)
        obj.setCUDTracker( aTracker );
    }
    return coll;
  }

  /**
   * Getter for a property of the type assigned to the RepositoryObject, this
   * property has a 1 to many relationship.
   *
   * @param key
   * @return Object representing this key.
   */
  protected Object getReferenceValue( String name, String key ) throws RepositoryException {
    Object ret = persistable.getReferenceValue(name, key);
    if( null != ret &&
        ret instanceof RepositoryObject ) {
      ((RepositoryObject)ret).setCUDTracker( getCUDTracker() );
    }
    return ret;
  }

  /**
   * Adds a value to a property of the type assigned to the RepositoryObject,
   * this property has a 1 to many relationship.
   *
   * @param java.lang.Object
   *            is the new value to included
   */
  protected void addReferenceValue( String name, Object value ) throws RepositoryException {
    persistable.addReferenceValue(name, value);
    if( getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
  }

  /**
   * Remove a value from the property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @param String
   *            key is the hashKey of the value to remove.
   * @return Object is the old value removed.
   */
  protected Object removeReferenceValue( String name, String key ) throws RepositoryException {
    Object ret = persistable.removeReferenceValue(name, key);
    if( null != ret &&
        getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
    return ret;
  }

  /**
   * Remove a value from the property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @param Object
   *            value of the value to remove.
   * @return Object is the old value removed.
   */
  protected Object removeReferenceValue( String name, Object value )
      throws RepositoryException {
    Object ret = persistable.removeReferenceValue(name, value);
    if( null != ret &&
        getCUDTracker() != null ) {
      getCUDTracker().objectUpdated( this );
    }
    return ret;
  }

  /**
   * Delete a value from the property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @param String
   *            key is the hashKey of the value to delete.
   */
  protected Object deleteReferenceValue( String name, String key )
      throws RepositoryException {
    // removeReferenceValue has already reported objectUpdated for this owner. objectDeleted then
    // marks the removed child itself as deleted. The removed value must be a RepositoryObject for
    // the cast.
    RepositoryObject ret = (RepositoryObject)removeReferenceValue( name, key );
    if( ret != null &&
        getCUDTracker() != null ) {
      getCUDTracker().objectDeleted( ret );
    }
    return ret;
  }

  /**
   * Delete a value from the property of the type assigned to the
   * RepositoryObject, this property has a 1 to many relationship.
   *
   * @param Object
   *            value of the value to delete.
   */
  protected Object deleteReferenceValue( String name, Object value )
      throws RepositoryException {
    RepositoryObject ret =  (RepositoryObject)removeReferenceValue( name, value );
    if( ret != null &&
        getCUDTracker() != null ) {
      getCUDTracker().objectDeleted( ret );
    }
    return ret;
  }

  /**
   * Deletes each element through deleteReferenceValue, so every element is reported as deleted. A
   * RepositoryException ends the loop early and is swallowed, which is why this method declares
   * none.
   */
  protected void deleteReferenceCollection(String name) {
    try {
      Iterator ii = getReferenceCollection(name).iterator();
      while (ii.hasNext()) {
        RepositoryObject obj = (RepositoryObject) ii.next();
        deleteReferenceValue(name,obj);
      }
    } catch (RepositoryException ex) {
    }
  }

  public boolean equals( Object obj )
  {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if ( !(obj instanceof RepositoryObject) ) {
      return false;
    }
    RepositoryObject that = (RepositoryObject)obj;
    // Two objects that both have a reference ID are compared by it alone. Otherwise they are
    // compared by name. A null name on this side gives false unless both are the same instance.
    if ( null != getReferenceID() &&
         null != that.getReferenceID() ) {
      return getReferenceID().equals(that.getReferenceID());
    }
    try {
			if( null == getName() ) {
	      return false;
	    }
			return getName().equals(that.getName());
		} catch (RepositoryException ex) {
			ex.printStackTrace();
		}
    return false;
  }

  public String toString()
  {
    return persistable.toString();
  }
  
  public int hashCode() {
  	// equals may match on the reference ID or on the name, so only a constant hash agrees with it.
  	return 0;
  }
  
  protected void initializeOID() throws RepositoryException {
    // The OID takes the form <alias>/<unique id>, for example folder/123JHSD4456, matching the
    // format described for getOID.
    setOID( getClassNameAlias() +
            '/' +
            IDGen.getNUID() );
  }

	public PersistableSupport getPersistableSupport() throws RepositoryException {
		return persistable;
	}

	public MarshalableSupport getMarshalableSupport() throws RepositoryException {
		return persistable.getMarshalableSupport();
	}
}
