package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;

/**
* This object will represent a Repository Persistable Object that has been
* read in through the FileVCWrapper. This object will provide the functionality
* of both reading and writing persistable object to the repository.
* This will also need to provide some global collection caching mechanism,
* that is, if the collections that are associated to this Persist Object
* are located inside an external file, it will read it in and make it available
* to the user object initiating the loading from repository.
* <p>
* Additionally, this layer sits just on the client-side to handle all calls that
* the client needs to give to the server in order to manipulate persistable objects.
*/

public interface PersistableSupport
    extends Persistable, PropertyChangePublisher, PropertyChangeListener {

    public static final String RCS_ID = "$Id: PersistableSupport.java,v 1.54 2005/07/22 17:45:34 ebrown Exp $";

    /**
     * Gets the alias for the class name of the given Marshalable
     *
     * @return the class name alias
     */
    public String getClassNameAlias();

    /**
     * Gets a collection of values for the given array name and sub-key
     *
     * @param name The name of the array property
     * @param subKey the sub-key of the property of the persistable to retrieve the collection
     * @return a collection of values
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Collection getCollection(String name, String subKey)
    throws ClassCastException, RepositoryException;

	/**
	 * Gets the collection that is identified by this Persistable Object
	 * @param name the name of the property
	 * @param subKey the subkey into the property
	 * @param subSubKey the subsubkey into the property
	 * @throws ClassCastException
	 * @throws RepositoryException
	 */
	public Collection getCollection(String name, String subKey, String subSubKey) throws
	ClassCastException,
	RepositoryException;


	/**
	 * Specifies an OwnerOID for this PersistableObject.  The OwnerOID is the project object
	 * that owns this object.  This is only be allowed to be set once.  Once it is set, and
	 * then saved, it cannot be changed.  At such a time there is an error.
	 *
     * @throws RepositoryException
	 * @param oid - the owner OID for this persistableObject - a project is required to be
	 *  the owner.
	 */
	public void setOwnerOID(String oid) throws RepositoryException;

    /**
     * Gets a collection of values for the given array name.
     *
     * @param name The name of the array property
     * @return a collection of values
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Collection getPartOfCollection(String name)
    throws ClassCastException, RepositoryException;

    /**
	 * Sets the given value for the property key specified.
	 * A <code>NullPointerException</code> will be thrown if the name or value is null.
	 *
	 * @param name the name of the property to be set
	 * @param value the value of the property to be set
     * @throws RepositoryException
	 */
	public void setPartOfProperty(String name, Object value) throws RepositoryException;

	/**
	 * Gets the value for the property key specified
	 *
	 * @param name the name of the property
     * @throws RepositoryException
	 * @return gets the value of the property
	 */
	public Object getPartOfProperty(String name) throws RepositoryException;

    /**
     * Gets the value for the property name and index.
     *
     * @param name the name of the property
     * @param index the index of the property
     * @return the value
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object getPartOfValue(String name, int index)
    throws ClassCastException, RepositoryException;


    /**
     * Gets the value for the property name and key.
     *
     * @param name the name of the property
     * @param key the key of the value to retrieve
     * @return the value
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object getPartOfValue(String name, String key)
    throws ClassCastException, RepositoryException;

	/**
	 * Sets the given value for the property key specified.
	 * A <code>NullPointerException</code> will be thrown if the name or value is null.
	 *
	 * @param name the name of the property to be set
	 * @param subKey the subkey to retrieve 
	 * @param value the value of the property to be set
     * @throws RepositoryException
	 */
	public void setProperty(String name, String subKey, Object value)
	throws RepositoryException;

	/**
	 * Gets the value for the property key specified
	 *
	 * @param name the name of the property
	 * @param subKey the subkey to retrieve the property
     * @throws RepositoryException
	 * @return gets the value of the property
	 */
	public Object getProperty(String name, String subKey) throws RepositoryException;

    /**
     * Sets a property map for the given name.  This is only for use by the marshaller.  Use at own risk.
     *
     * @param name The name of the collection to retrieve
     * @param map the new map
     */
    public void setPropertyMap(String name, Map map);

    /**
     * Gets a property map for the given name.  This is only for use by the marshaller.  Use at own risk.
     *
     * @param name The name of the collection to retrieve
     * @param create if required, create the map
     */
    public Map getPropertyMap(String name, boolean create);

    /**
     * Gets a collection of values for the given reference array name
     * @param name The name of the array property
     * @throws ClassCastException
     * @return a collection of values
     */
    public Collection getReferenceCollection(String name)
    throws ClassCastException, RepositoryException;

    /**
     * Sets the reference ID where this Marshalable is being read from.  This is used so there are not circular
     * references created.
     *
     * @param referenceID the reference off of which this Marshalable is unmarshalled
     * @throws RepositoryException
     */
    public void setReferenceID(Object referenceID) throws RepositoryException;

    /**
     * Gets the reference ID off of which this Marshalable is unmarshalled from.
     *
     * @return the reference ID
     */
    public Object getReferenceID();

    /**
     * Sets a reference property for the given name
     * @param name name of the property to be set
     * @param value (Marshalable) the value of the property
     * @throws RepositoryException
     */
    public void setReferenceProperty(String name, Object value)
    throws RepositoryException;

    /**
     * Gets a reference property for the given name
     * @param name name of the property to be set
     * @return gets the Marshalable property
     * @throws RepositoryException
     */
    public Object getReferenceProperty(String name)
    throws RepositoryException;

    /**
     * Gets the reference value for the property name and index.
     * @param name the name of the property
     * @param index the index of the property
     * @return the value
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object getReferenceValue(String name, int index)
    throws ClassCastException, RepositoryException;

    /**
     * Gets the reference value for the property name and key.
     *
     * @param name the name of the property
     * @param key the key of the value to retrieve
     * @return the value
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object getReferenceValue(String name, String key)
	throws ClassCastException, RepositoryException;

    /**
     * Gets the relationship map this marshalable does its work off of.  NOTE: this is ONLY
     * to be used for the script engine and is not a complete Map.  This is also NOT live.
     * Additionally, this is NOT verifiable whether the map is valid or not.
     *
     * @return the relationship map
     */
    public Map getRelationshipMap();

    /**
     * Gets a value property for the given name, key, and index
     * @param name the name of the property
     * @param key the key
     * @param index the index
     * @return the value
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object getValue(String name, String key, int index)
    throws ClassCastException, RepositoryException;

    /**
     * Gets a value property for the given name, key, and subkey
     * @param name the name of the property
     * @param key the key
     * @param subKey the subkey
     * @return the value
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object getValue(String name, String key, String subKey)
    throws ClassCastException, RepositoryException;

	/**
	 * Gets a value property for the given name, key, and subkey and subsubkey
	 * @param name the name of the property
	 * @param key the key
	 * @param subKey the subkey
	 * @param subSubKey the subsubkey
	 * @return the value
	 * @throws ClassCastException
	 * @throws RepositoryException
	 */
	public Object getValue(String name, String key, String subKey, String subSubKey)
	throws ClassCastException, RepositoryException;

	/**
	 * Adds the given value to the  collection identified by the specified property name 
	 * @param name the name of the property
	 * @param value the value of the property to be added
	 * @exception ClassCastException if the value is not a Persistable class
     * @throws RepositoryException
	 */
	public void addPartOfValue(String name, Object value)
	throws ClassCastException, RepositoryException;

     /**
      * Add the given value to the given reference array name
      * @param name The name of the array property
      * @param value (Marshalable) the value of the property
      * @throws RepositoryException
      */
     public void addReferenceValue(String name, Object value)
     throws ClassCastException, RepositoryException;
     
    /**
     * Add the given value to the given array name
     *
     * @param name The name of the array property
     * @param key the key within the array
     * @param value (Marshalable) the value of the property
     * @throws RepositoryException
     */
    public void addValue(String name, String key, Object value)
    throws ClassCastException, RepositoryException;

    /**
     * This method is called when the Marshaler is finished calling the set methods
     *
     */
    public void onUnmarshalFinished();

    /**
     * This method is called when the Marshaler is starting to call the set methods
     *
     */
    public void onUnmarshalStarting();

    /**
     * Removes a multi-valued object identified by the property 'name' and 'key'
     * from this Persistable Object
     *
     * @param name the name of the property
     * @param key the key of the value to be removed
     * @throws ClassCastException 'value' is not a Persistable object
     * @throws RepositoryException
     */
    public Object removePartOfValue(String name, String key)
    throws ClassCastException, RepositoryException;

    /**
     * Removes a multi-valued object identified by the property 'name' and 'value'
     * from this Persistable Object
     *
     * @param name the name of the property
     * @param value the value of the object to be removed
     * @throws ClassCastException value is not a Persistable object
     * @throws RepositoryException
     */
    public Object removePartOfValue(String name, Object value)
    throws ClassCastException, RepositoryException;

    /**
     * Removes the reference value from this reference
     * @param name the name of the property
     * @param index the index of the property to be searched
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object removeReferenceValue(String name, int index)
    throws ClassCastException, RepositoryException;

	/**
	 * Removes the reference value identified by the key from this reference
	 * @param name the name of the property
	 * @param key the key of the value to be removed
	 * @throws ClassCastException
	 * @throws RepositoryException
	 */
	public Object removeReferenceValue(String name, String key)
		throws ClassCastException, RepositoryException;

    /**
     * Removes the specified reference object (identified by the 'value')
     * @param name the name of the property
     * @param value the value to be removed
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object removeReferenceValue(String name, Object value)
    throws ClassCastException, RepositoryException;

    /**
     * Removes the reference value from this reference
     *
     * @param name the name of the property
     * @param index the index to the value of the collection
     * @throws RepositoryException
     */
    public Object removeValue(String name, String key, int index)
    throws ClassCastException, RepositoryException;

    /**
     * Removes a value identified by the property 'name', the property 'subKey', and any value
     * object identified by the property 'value'
     * from this Persistable Object
     *
     * @param name the name of the property
     * @param key the key of the property
     * @param value the value to be removed
     * @throws ClassCastException
     * @throws RepositoryException
     */
    public Object removeValue(String name, String key, Object value)
    throws ClassCastException, RepositoryException;

	/**
	 * Removes a value identified by the property 'name', the property 'subKey', and any value
	 * object identified by the property 'value'
	 * from this Persistable Object
	 *
	 * @param name the name of the property
	 * @param key the key of the property
	 * @param subKey the subkey of the property
	 * @throws ClassCastException
	 * @throws RepositoryException
	 */
	public Object removeValue(String name, String key, String subKey)
	throws ClassCastException, RepositoryException;

	/**
	 * This method will resolve all reference headers.  This will only throw
	 * exceptions if something goes wrong with the one Proxy object to resolve
	 * the reference...every Proxy object in this Persistable is silently logged
	 * and deleted.
	 */
	public void resolveReferenceHeaders();

	/**
	 * Gets a collection of all Persistable references that this Persistable is
	 * pointing off to.  This is NEVER recursive.
	 *
     * @throws RepositoryException - if the marshalable is not PersistableSupport
	 * @return a Collection of references if this Persistable is PersistableSupport, null otherwise.
	 */
	public Collection getPersistableReferences()
		throws RepositoryException;

	/**
	 * Gets a collection of all Persistable references that this Persistable is
	 * pointing off to.
	 *
	 * @param recursively if true, will recurse over all Persistable references
     * @throws RepositoryException
	 * @return a Collection of references if this Persistable is PersistableSupport, null otherwise.
	 */
	public Collection getPersistableReferences(boolean recursively)
		throws RepositoryException;

	/**
	 * Determines if this object can/cannot be resolved.  The reserved ROOT:NODE_PROJECT
	 * project will return false.
	 *
	 * @return true if it cannot be resolved, false otherwise
	 */
	public boolean isUnResolvable();

	/**
	 * Sets if this object can/cannot be resolved
	 *
	 * @param unResolvable if true, this object cannot be resolved
	 */
	public void setUnResolvable(boolean unResolvable);

	/**
	 * Gets the resolver for this Persistable
	 * @return Resolver
	 */
	public Resolver getResolver();

	/**
	 * Gets the ACLHelper for this Persistable Object.
	 *
	 * @throws RepositoryException
	 * @return the ACLHelper for this Persistable.
	 */
	public ACLHelper getACLHelper()
		throws RepositoryException;

	/**
	 * Returns if this persistable object is resolved.
	 *
	 * @returns True if resolved, false otherwise
	 */
	public boolean isResolved();

	/**
	 * This method notifies all listeners that the object has been refreshed from the
	 * server.  This will send an IndexedProperty event out for the ROOT collection
	 * to simulate the regular behavior.
	 *
	 * @param oldMarshalable the old Marshalable
	 * @param newMarshalable the new Marshalable
	 */
	public void notifyListenersForRefreshed(Object oldMarshalable, Object newMarshalable);

	/**
	 * Gets the Repository object associated with this Persistable, NEVER null.
	 *
	 * @return the Repository
	 */
	public Repository getRepository();

	/**
	 * Gets reference to the Blob object within the Persistable.
	 *
     * @param key key
	 * @return Blob object
	 * @throws RepositoryException
	 * @see BlobReference
	 */
	public InputStream getBlobProperty(String key) throws RepositoryException;

	/**
	 * Gets the Blob as a String
	 * 
	 * @param key key
	 * @see getBlobProperty
	 * @throws RepositoryException
	 * @return the blob as a String, null if the blob is null
	 */
	public String getBlobPropertyAsString(String key) throws RepositoryException;

	/**
	 * Sets the Blob using an InputStream
	 *
     * @param key key
	 * @param blob Blob object
	 * @throws RepositoryException
	 */
	public void setBlobProperty(String key, InputStream blob) throws RepositoryException;

	/**
	 * Sets the Blob using a String
	 *
     * @param key key
	 * @param blob Blob object
	 * @see setBlob
     * @throws RepositoryException
	 */
	public void setBlobPropertyUsingString(String key, String blob) throws RepositoryException;

	/**
	 * Saves the Blobs in this Persistable using a Transaction to insert, delete, or modify the
	 * Blobs in question.
	 *
	 * @throws RepositoryException
	 * @see BlobReference
	 */
	public void saveBlobReferencesToWorkspace() throws RepositoryException;

	/**
	 * Gets the update count for this Persistable
	 *
	 * @throws RepositoryException
	 * @return an integer signifying the update count for this Persistable
	 */
	public int getUpdateCount() throws RepositoryException;

	/**
	 * Adds the given dependent reference to be a dependent for this Persistable
	 *
     * @param reference the reference (if this Persistable) to be dependent on this
     * Persistable
	 * @throws RepositoryException
	 */
	public void addDependentReference(Persistable reference) throws RepositoryException;
	
	/**
	 * Adds the Collection of dependent references.
	 *
     * @param references the Collection of dependant references
     * @throws RepositoryException
	 */
	public void addDependentReferences(Collection references) throws RepositoryException;
	
	/**
	 * Gets all the references that are dependent on this Persistable.  For example, a dependency may
	 * be instances on a model
	 *
     * @return a Collection of all dependent references on this Persistable, this will be Proxy objects
     * @throws RepositoryException
	 */
	public Collection getDependentReferences() throws RepositoryException;

	/**
	 * Removes the dependent reference
	 *
     * @param reference the dependant reference
     * @throws RepositoryException
	 */
	public void removeDependentReference(Persistable reference) throws RepositoryException;
	
	/**
	 * Gets the prior OID references for this Persistable.  Not all objects will have a prior OID version of themselves
	 */
	public String getPriorOID() throws RepositoryException;

	/**
	 * Allows the persistable object to ignore property change events
	 */
	public void ignoreEvents() throws RepositoryException;

	/**
	 * Once events are ignored, this allows it to be applied again
	 */
	public void applyEvents() throws RepositoryException;
}
