package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

import java.util.Map;

/**
 * This interface defines the methods needed by a marshalable object.  The methods of this interface
 * are used by the marshaller and by the marshalable factory.  Developers do NOT need to implement this
 * interface directly.  This interface is internal to the system.
 *
 */

public interface Marshalable {

	/**
	 * Persistable and MarshalableSupport redeclare RCS_ID, which hides this field for code that
	 * reads it through those types. It is a compile-time constant, so it is copied into the
	 * classes that read it, and a change only shows after they are recompiled.
	 */
	public static final String RCS_ID = "$Id: Marshalable.java,v 1.23 2003/04/24 22:32:12 asmith Exp $";

	/**
	 * Gets the alias for the class name of the given Marshalable
	 *
	 * @return the class name alias
	 */
	public String getClassNameAlias();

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
	 * Gets the relationship map this marshalable does its work off of.  NOTE: this is ONLY
	 * to be used for the script engine and is not a complete Map.  This is also NOT live.
	 * Additionally, this is NOT verifiable whether the map is valid or not.
	 *
	 * @return the relationship map
	 */
	public Map getRelationshipMap();

	/**
	 * Used by the marshaller
	 */
	public void onUnmarshalFinished();

	/**
	 * Used by the marshaller
	 */ 
	public void onUnmarshalStarting();

	/**
	 * Gets the marshalable support object.  This is very internal and developers should not need to use this.
	 *
	 * @throws RepositoryException
	 * @return the marshalable support object
	 */
	public MarshalableSupport getMarshalableSupport() throws RepositoryException;
}
