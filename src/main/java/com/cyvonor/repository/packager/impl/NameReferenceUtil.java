/*
 * Navigates and builds name-based reference paths over objects' "reference" property maps. A path
 * is a series of segments joined by "|", and each segment is "key!name". findResolvable walks a
 * path downward: it looks up the key in the current resolver's map, matches the name, and either
 * returns the match or hands the rest of the path to a matching child resolver. getReferenceInfo
 * works the other way, producing the path that leads to a given object by comparing OIDs. Both
 * return null instead of throwing when anything fails.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.NameReferenceResolvable;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.NameReferenceResolver511;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.Resolver;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class NameReferenceUtil
{
	/**
	 * For "a!x|b!y" this gives "a!x", and getNextReferenceInfo gives "b!y".
	 */
	public static String getFirstReferenceInfo(String referenceInfo)
	{
		return getFirstToken( referenceInfo, "|" );
	}

	public static String getNextReferenceInfo(String referenceInfo)
	{
		return getNextToken( referenceInfo, "|" );
	}

	/**
	 * For "a!x" the key is "a" and the name "x"; the name takes everything after the first "!", so
	 * "a!x!z" yields the name "x!z".
	 */
	public static String getReferenceObjectKey(String info)
	{
		return getFirstToken(info , "!");
	}

	public static String getReferenceObjectName(String info)
	{
		return getNextToken(info , "!");
	}

	/**
	 * Null or empty input gives null; with no separator the whole string is the single token.
	 */
	private static String getFirstToken(String referenceInfo, String separater)
	{
		if ( referenceInfo == null || referenceInfo.equals("") )
			return null;

		int pos = referenceInfo.indexOf( separater );
		if ( pos < 0 )
		{
			return referenceInfo;
		} else
		{
			return referenceInfo.substring(0, pos );
		}
	}

	/**
	 * Returns null when there is no separator, which is how the caller tells that a segment is the
	 * last one.
	 */
	private static String getNextToken(String referenceInfo, String separater)
	{
		if ( referenceInfo == null || referenceInfo.equals("") )
			return null;

		int pos = referenceInfo.indexOf( separater );
		if ( pos < 0 )
			return null;
		else
			return referenceInfo.substring( pos + separater.length() );
	}

	public static Persistable findResolvable(NameReferenceResolver resolver, String referenceInfo)
    {
        return findResolvable(resolver, referenceInfo, null);
    }

	public static Persistable findResolvable(NameReferenceResolver resolver, String referenceInfo, ExternalReferenceInfo extReferenceInfo )
	{
		if ( resolver == null || referenceInfo == null || referenceInfo.equals("") )
			return null;

		// The parent's resolver is captured only when the starting resolver is itself Persistable;
		// if reading it fails it stays null and found objects keep their own resolver.
		Resolver controllerResolver = null;
        if (resolver instanceof Persistable) {
            try
            {
                controllerResolver = resolver.getPersistableSupport().getResolver();
            }
            catch( RepositoryException ex )
            {
                // skip
            }
        }

		try
		{
            // resolve(false) must run before the property map is read, or the reference map may
            // not be loaded yet.
            resolver.resolve( false );
			// scan map
			Map refMap = resolver.getPropertyMap( "reference", false  ) ;
			if ( refMap == null )
				return null;

			String reference = getFirstReferenceInfo( referenceInfo );
			String nextLevelReference = getNextReferenceInfo( referenceInfo );
			if ( reference == null || reference.equals("" ) )
				return null;

			String objectKey = getReferenceObjectKey( reference );
			String objectName = getReferenceObjectName( reference );
			if ( objectKey == null || objectKey.equals("") || objectName == null || objectName.equals("") )
				return null;

			NameReferenceResolvable tempResolvable = null;
			NameReferenceResolver tempResolver = null;

			// A reference value is either a Collection of candidates or a single
			// NameReferenceResolvable; any other value gives null.
			Object refObject = refMap.get ( objectKey );

			if ( refObject instanceof Collection )
			{
				Collection tempCollection = (Collection)refObject;
				Iterator jj = tempCollection.iterator();
				Object anObj = null;

				// On the last segment only NameReferenceResolvable elements are compared by name,
				// and the first match wins.
				if ( nextLevelReference == null || nextLevelReference.equals("") )
				{
					while( jj.hasNext() )
					{
						anObj = jj.next();
						if ( anObj instanceof NameReferenceResolvable )
						{
							tempResolvable = (NameReferenceResolvable)anObj;
							if ( objectName.equals( tempResolvable.getName() ) )
								return tempResolvable;
						}
					}

					return null;

				} else
				{
					// With more path left, the first NameReferenceResolver whose name matches
					// receives the remainder; the NameReferenceResolver511 form also receives the
					// external reference info.
					jj = tempCollection.iterator();
					anObj = null;
					while( jj.hasNext() )
					{
						anObj = jj.next();
						if ( anObj instanceof NameReferenceResolver )
						{
							tempResolver = (NameReferenceResolver)anObj;
							if ( objectName.equals( tempResolver.getName() ) )
                            {
                                Persistable ret = null;

                                if (tempResolver instanceof NameReferenceResolver511) {
                                    ret = ((NameReferenceResolver511)tempResolver).findResolvable( nextLevelReference, extReferenceInfo);
                                } else {
                                    ret = tempResolver.findResolvable( nextLevelReference );
                                }

                                if (ret != null && controllerResolver != null) {
                                    // Inherit resolver from the parent.
                                    ret.getPersistableSupport().setResolver(controllerResolver);
                                }

                                return ret;
                            }
						}
					}

					return null;
				}

			} else if ( refObject instanceof NameReferenceResolvable )
			{
                if (refObject instanceof Persistable && controllerResolver != null) {
                    // Inherit resolver from the parent.
                    ((Persistable) refObject).setResolver(controllerResolver);
                }
				tempResolvable = (NameReferenceResolvable)refObject;
				if ( !tempResolvable.getName().equals( objectName ) )
					return null;

					if ( controllerResolver != null ) {
						// Inherit resolver from the parent.
						tempResolvable.getPersistableSupport().setResolver( controllerResolver );
					}

				return tempResolvable;
			} else {
				return null;
			}

		} catch( Exception ex )
		{
			// cannot do
			return null;
		}
	}

	/**
	 * A direct entry gives "key!name". A nested one gives "key!resolverName|" followed by the
	 * child's own path, for example "a!r|b!y". Keys are tried in the map's iteration order and the
	 * first hit is returned.
	 */
	public static String getReferenceInfo(NameReferenceResolver resolver, Persistable resolvable )
	{
		if ( resolver == null || resolvable == null )
			return null;

		try
		{
            resolver.resolve( false );
			// scan map
			Map refMap = resolver.getPropertyMap( "reference", false ) ;
			if ( refMap == null )
				return null;

			NameReferenceResolvable tempResolvable = null;
			NameReferenceResolver tempResolver = null;

			Iterator ii = refMap.keySet().iterator();
			Object key = null;

			while( ii.hasNext() )
			{
				key = ii.next();
				Object refObject = refMap.get ( key );

				if ( refObject instanceof Collection )
				{
					Collection tempCollection = (Collection)refObject;
					Iterator jj = tempCollection.iterator();
					Object anObj = null;
					while( jj.hasNext() )
					{
						anObj = jj.next();
						if ( anObj instanceof NameReferenceResolvable )
						{
							tempResolvable = (NameReferenceResolvable)anObj;
							if ( tempResolvable.getOID().equals( resolvable.getOID() ) )
								return key.toString() + "!" + tempResolvable.getName();
						}
					}

					// search deep
					jj = tempCollection.iterator();
					anObj = null;
					while( jj.hasNext() )
					{
						anObj = jj.next();
						if ( anObj instanceof NameReferenceResolver )
						{
							tempResolver = (NameReferenceResolver)anObj;
							String ret = tempResolver.getReferenceInfo( resolvable );
							if ( ret != null && !ret.equals("") )
								return key.toString() + "!" + tempResolver.getName() + "|" + ret;
						}
					}
				} else if ( refObject instanceof NameReferenceResolvable )
				{
					tempResolvable = (NameReferenceResolvable)refObject;
					if ( tempResolvable.getOID().equals( resolvable.getOID() ) )
						return key.toString() + "!" + tempResolvable.getName();
				}
			}

			return null;

		} catch( Exception ex )
		{
			// cannot do
			return null;
		}
	}


}
