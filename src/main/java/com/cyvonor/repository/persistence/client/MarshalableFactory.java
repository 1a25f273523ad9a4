package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

import java.util.Map;

/**
 * A MarshalableFactory is a cache of Marshalable objects.  Marshalable objects are added
 * to the cache and if there are two objects with the same ID, then they are considered the
 * same object.  This is necessary to avoid the problems of cyclic-aggregations.
 *
 */

public interface MarshalableFactory
extends MarshalableCache {

	/**
	 * The reflective exceptions on getMarshalable and newMarshalable are checked, so every caller
	 * must handle or declare them. The two getMarshalable overloads differ only in the ClassLoader
	 * used when the object is not cached. addClassNameMapper takes a loader but
	 * removeClassNameMapper does not, so removal is by mapper alone. ClassNameMapper is a nested
	 * interface, so it is implicitly public and static and needs no factory instance. Because this
	 * interface extends MarshalableCache, a factory also offers add, lookup, remove and clear. Per
	 * the contract above, getMarshalable is the call that instantiates a missing entry.
	 */
	public static final String RCS_ID = "$Id: MarshalableFactory.java,v 1.16 2003/05/18 08:53:17 asmith Exp $";

	/**
	 * Gets a Marshalable from the cache using an ID and a class name.  If the Marshalable
	 * is not in the cache, it will be instantiated from the class name.
	 *
	 * @param className name of the class to instantiate.
	 * @param oid the OID of the Marshalable
	 * @return The new Marshalable
	 * @exception ClassNotFoundException if there is no class with the corresponding
	 *  fullClassName
	 * @exception InstantiationException if a new instance of the class
	 *  fullClassName cannot be instantiated
	 * @exception IllegalAccessException if a new instance of the class
	 *  fullClassName cannot be accessed
	 * @exception MarshalException the OID is null
	 * @exception RepositoryException if the OID does not capture the class 
	 *  information
	 */
	public Marshalable getMarshalable(
		String className,
		String oid)
		throws
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		RepositoryException;

	/**
	 * Gets a Marshalable from the cache using an ID and a class name.  If the Marshalable
	 * is not in the cache, it will be instantiated from the class name using the given
	 * class loader.
	 *
	 * @param className name of the class to instantiate.
	 * @param oid the OID of the Marshalable
	 * @param loader the class loader to be used for loading the class
	 * @return The new Marshalable
	 * @exception ClassNotFoundException if there is no class with the corresponding
	 *  fullClassName
	 * @exception InstantiationException if a new instance of the class
	 *  fullClassName cannot be instantiated
	 * @exception IllegalAccessException if a new instance of the class
	 *  fullClassName cannot be accessed
	 * @exception MarshalException the OID is null
	 * @exception RepositoryException if the OID does not capture the class 
	 *  information
	 */
	public Marshalable getMarshalable(
		String className,
		String oid,
		ClassLoader loader)
		throws
		ClassNotFoundException,
		InstantiationException,
		IllegalAccessException,
		RepositoryException;

	/**
	 * Determines if the Marshalable is the same class as the className.
	 *
	 * @param marshalable the marshalable object
	 * @param className the name of a class
	 * @return true if the marshalable is of the same class, false otherwise
	 */	
	public boolean isSameClass(Marshalable marshalable, String className);

	/**
	 * Adds a mapper to the set of mappers
	 *
	 * @param mapper the mapper
	 * @param loader the class loader
	 */	 
	public void addClassNameMapper(ClassNameMapper mapper, ClassLoader loader);

	/**
	 * The factory method to create a new Marshaleable
	 *
	 * @param className The class name
	 * @return a new Marshaleable object
	 * @exception ClassNotFoundException if there is no class with the corresponding
	 *  fullClassName
	 * @exception InstantiationException if a new instance of the class
	 *  fullClassName cannot be instantiated
	 * @exception IllegalAccessException if a new instance of the class
	 *  fullClassName cannot be accessed
	 * @exception RepositoryException if the OID does not capture the class 
	 *  information
	 */ 
	public Marshalable newMarshalable(String className)
	throws ClassNotFoundException, InstantiationException, IllegalAccessException, RepositoryException;

	/**
	 * Removes a class name mapper from the set of mappers
	 *
	 * @param mapper the mapper
	 */
	public void removeClassNameMapper(ClassNameMapper mapper);

	/**
	 * Gets the class name mappers
	 *
	 * @return a map of mappers where the key is the class name and the value is the mapper.
	 */	
	public Map getClassNameMappers();

    /**
     * Maps a Fully Qualified Class Name to an Alias.  An example would be:
     * <br>
     * com.cyvonor.repository.persistence.client.PersistableWorkspace turning into PersistableWorkspace
     * <br>
     * This allows for classes to be moved between packages.
     * <br>
     * No polymorphism is allowed - the name of the alias must be exactly the same as the class name
     */
	public static interface ClassNameMapper {

        /**
         * Gets the class name mapped alias
         *
         * @param clazz the class on which to perform the alias
         * @return the alias
         */
		public String getAlias(Class clazz);

        /**
         * Gets the class name based on the alias
         *
         * @param alias the alias for the class name
         * @return the class name mapped to the alias
         */
		public String getClassName(String alias);
	
	}

}
