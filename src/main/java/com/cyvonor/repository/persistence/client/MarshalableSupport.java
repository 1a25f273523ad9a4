package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

import java.beans.PropertyChangeListener;
import java.util.Collection;

/**
 * This interface defines what a Marshalable support object needs to implement.  Only developers writing there
 * own Marshaler or developers needing to more closely control what is happening with a Marshalable would use
 * this interface and its methods directly.
 * <p>
 */

public interface MarshalableSupport
extends Marshalable, PropertyChangePublisher, PropertyChangeListener {
	
	/**
	 * Redeclaring RCS_ID hides the fields inherited from Marshalable and PropertyChangePublisher.
	 * Without it, an unqualified RCS_ID in an implementing class would be ambiguous and fail to
	 * compile. Extending PropertyChangeListener means implementations must also provide
	 * propertyChange, so an instance can be registered on other publishers. Overloads are bound at
	 * compile time by static type. removePartOfValue(name, 0) calls the index version, but
	 * removePartOfValue(name, Integer.valueOf(0)) calls the Object version, because a reference
	 * match is found before unboxing is tried. removeReferenceValue and removeValue behave the
	 * same way. ClassCastException is unchecked, so declaring it forces no caller to catch it.
	 * notifyListenersForRefreshed takes Object parameters, so nothing checks at compile time that
	 * Marshalables are passed.
	 */
	static final String RCS_ID = "$Id: MarshalableSupport.java,v 1.33 2003/08/18 23:37:26 cwhite Exp $";

	/**
	 * Gets a collection of values for the given array name
	 *
	 * @param name The name of the array property
	 * @param subKey the key within the array
	 * @return a collection of values
	 */
	public Collection getCollection(String name, String subKey);

	/**
	 * Gets a collection of values for the given array name
	 *
	 * @param name The name of the array property
	 * @return a collection of values
	 */
	public Collection getPartOfCollection(String name);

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
	 * @return gets the value of the property
	 */
	public Object getPartOfProperty(String name);

	/**
	 * Gets the value for the property name and index.
	 *
	 * @param name the name of the property
	 * @param index the index of the property
	 * @return the value
	 */
	public Object getPartOfValue(String name, int index)
		throws ClassCastException;

	/**
	 * Sets the given value for the property key specified.
	 * A <code>NullPointerException</code> will be thrown if the name or value is null.
	 *
	 * @param name the name of the property to be set
	 * @param subKey the sub-key into the parent property
	 * @param value the value of the property to be set
	 * @throws RepositoryException
	 */
	public void setProperty(String name, String subKey, Object value)
	throws RepositoryException;

	/**
	 * Gets the value for the property key specified
	 *
	 * @param name the name of the property
	 * @param subKey the sub-key into the parent property
	 * @return gets the value of the property
	 */
	public Object getProperty(String name, String subKey);

	/**
	 * Gets a collection of values for the given reference array name
	 * @param name The name of the array property
	 * @return a collection of values
	 */
	public Collection getReferenceCollection(String name);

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
	 */
	public Object getReferenceProperty(String name);

	/**
	 * Gets the reference value for the property name and index.
	 * @param name the name of the property
	 * @param index the index of the property
	 * @return the value
	 */ 
	public Object getReferenceValue(String name, int index)
		throws ClassCastException;


	/**
	 * Gets a value property for the given name, key, and index
	 * @param name the name of the property
	 * @param key the key
	 * @param index the index
	 * @return the value
	 */
	public Object getValue(String name, String key, int index);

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
	 * @param value (Marshalable)the value to be added
	 * @throws RepositoryException
	 */
	public void addReferenceValue(String name, Object value) throws RepositoryException;	

	/**
	 * Add the given value to the given array name
	 * @param name The name of the array property
	 * @param subKey the subKey of the property
	 * @param value the value to be added
	 * @throws RepositoryException
	 */
	public void addValue(String name, String subKey, Object value)
	throws RepositoryException;

	/**
	 * Removes a multi-valued object identified by the property 'name' and 'value'
	 * from this Persistable Object
	 * @param name the name of the property
	 * @return the object that has been removed
	 * @throws RepositoryException
	 */
	public Object removePartOfProperty(String name) throws RepositoryException;

	/**
	 * Removes a multi-valued object identified by the property 'name' and 'value'
	 * from this Persistable Object
	 * @param name the name of the property
	 * @param value the value of the object to be removed
	 * @return the object that has been removed
	 * @throws ClassCastException value is not a Persistable object
	 * @throws RepositoryException
	 */
	public Object removePartOfValue(String name, Object value)
	throws ClassCastException, RepositoryException;

	/**
	 * Removes a multi-valued object identified by the property 'name' and 'value'
	 * from this Persistable Object
	 * @param name the name of the property
	 * @throws RepositoryException
	 */
	public Object removePartOfValue(String name, int index)
	throws ClassCastException, RepositoryException;

	/**
	 * Removes a multi-valued object identified by the property 'name' and 'value'
	 * from this Persistable Object
	 * @param subKey property key
	 * @throws RepositoryException
	 */
	public Object removeProperty(String name, String subKey)
	throws RepositoryException;

	/**
	 * Removes the previously set reference property for 'name'.
	 * @param name the name of the property to be set
	 * @throws RepositoryException;
	 */
	public Object removeReferenceProperty(String name)
		throws RepositoryException;
	
	
	/**
	 * Removes the specified reference object (identified by the 'value')
	 * @param name the name of the property
	 * @param value the value to be removed
	 * @throws RepositoryException;
	 */	
	public Object removeReferenceValue(String name, Object value) 
		throws ClassCastException, RepositoryException;
	
	/**
	 * Removes the reference value from this reference
	 * @param name the name of the property
	 * @throws RepositoryException
	 */
	public Object removeReferenceValue(String name, int index) 
		throws ClassCastException, RepositoryException;
	
	/**
	 * Removes the reference value from this reference
	 * @param name the name of the property
	 * @param subKey the subkey into the property
	 * @throws RepositoryException
	 */
	public Object removeValue(String name, String subKey, int index)
	throws RepositoryException;

	/**
	 * Removes a value identified by the property 'name', the property 'subKey', and any value
	 * object identified by the property 'value'
	 * from this Persistable Object
	 * @param name the name of the property
	 * @param subKey the subKey of the property
	 * @param value the value to be removed
	 * @throws RepositoryException
	 */
	public Object removeValue(String name, String subKey, Object value)
	throws RepositoryException;

	/**
	 * Signals to all listeners that this Marshalable object has been refreshed.
	 *
	 * @param oldMarshalable (Marshalable) the Marshalable being replaced
	 * @param newMarshalable (Marshalable) the new Marshalable
	 */
	public void notifyListenersForRefreshed(Object oldMarshalable, Object newMarshalable);

}
