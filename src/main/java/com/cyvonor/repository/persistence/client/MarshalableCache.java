package com.cyvonor.repository.persistence.client;

import java.util.Collection;

/**
 * A MarshalableCache is a cache (a map) of Marshalables
 *
 */

public interface MarshalableCache {

	/**
	 * add takes no key, so the String used by lookup and remove must come from the Marshalable
	 * itself. A key that is absent or changed after add cannot be matched.
	 */
	static final String RCS_ID = "$Id: MarshalableCache.java,v 1.14 2004/03/10 22:55:11 cwhite Exp $";

	/**
	 * Adds a Marshalable to the cache
	 *
	 * @param marshalable a marshalable
	 */
	public void add(Marshalable marshalable);

	/**
	 * Clears the cache
	 */
	public void clear();

	/**
	 * A Marshalable from the key.
	 *
	 * @param key the key used to retrieve the Marshalable
	 * @return a Marshalable
	 */
	public Marshalable lookup(String key);

	/**
	 * Gets a Collection of Marshalables
	 *
	 * @return a Collection of Marshalables
	 */
	public Collection toCollection();
	
	/**
	 * Removes the element identified by the key
	 *
	 * @param key the key to remove
	 * @return the removed Marshalable
	 */
	public Marshalable remove(String key);

}
