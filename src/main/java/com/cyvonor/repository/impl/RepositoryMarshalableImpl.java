package com.cyvonor.repository.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PropertyChangePublisher;
import com.cyvonor.repository.persistence.client.RepositoryPartOf;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
* Marshalable implementation that delegates to a MarshalableSupport
*/
public class RepositoryMarshalableImpl
	implements Marshalable, PropertyChangePublisher, RepositoryPartOf
{
	static final String RCS_ID =
		"$Id: RepositoryMarshalableImpl.java,v 1.17 2003/05/24 16:32:58 jdoe Exp $";

	// Marshalable business methods.
	protected MarshalableSupport marshalable = null;

	private Persistable mPersistable = null;

	public RepositoryMarshalableImpl()
		throws RepositoryException
	{
		// Every constructor chains here, so the delegate exists before any setter below writes
		// through it.
		marshalable =
			RepositoryFactory.createMarshalableSupport( this );
	}

	protected RepositoryMarshalableImpl( Persistable persistable )
		throws RepositoryException
	{
		this();
		this.setPersistableRepositoryObject( persistable );
	}

	protected RepositoryMarshalableImpl( Persistable persistable, String name )
		throws RepositoryException
	{
		this();
		this.setPersistableRepositoryObject( persistable );
		this.setName( name );
	}

	protected RepositoryMarshalableImpl( Persistable persistable,
			PropertyChangeListener listener,
			String name )
			throws RepositoryException
	{
		this();
		this.setPersistableRepositoryObject( persistable );
		this.setName( name );
		// The listener is registered after the name is set, so it is not yet registered when that
		// change is made.
		this.addPropertyChangeListener( listener );
	}

	/**
	 * subclasses can override to use a short name, e.g. "Header" instead of "com.cyvonor...."
	 */
	public String getClassNameAlias()
	{
		// Defaults to the fully qualified class name.
		return getClass().getName();
	}

	public void setDescription( String value )
		throws RepositoryException
	{
		marshalable.setProperty( "intrinsic", "desc", value );
	}

	public java.lang.String getDescription()
	{
		return (java.lang.String) marshalable.getProperty( "intrinsic", "desc" );
	}

	public void setName( String value )
		throws RepositoryException
	{
		// getValue finds children by this "name" key of the "intrinsic" relation, so the two must
		// stay in step.
		marshalable.setProperty( "intrinsic", "name", value );
	}

	public java.lang.String getName()
	{
		return (java.lang.String) marshalable.getProperty( "intrinsic", "name" );
	}

	public java.util.Collection getPartOfCollection( String name )
	{
		return marshalable.getCollection( "part-of", name );
	}

	public void setPartOfProperty( String name, Object value )
		throws RepositoryException
	{
		marshalable.setProperty( "part-of", name, value );
	}

	public java.lang.Object getPartOfProperty( String name )
	{
		return marshalable.getProperty( "part-of", name );
	}

	public java.lang.Object getPartOfValue( String name, String value )
	{
		// The child of the "part-of" property whose intrinsic name equals value, or null if none
		// matches.
		return getValue( "part-of", name, value );
	}

	public void setPersistableRepositoryObject( Persistable aPersistable )
	{
		// Null means no owner; the reference getters then leave the trackers of referenced objects
		// untouched.
		this.mPersistable = aPersistable;
	}

	public Persistable getPersistableRepositoryObject()
	{
		return this.mPersistable;
	}

// Marshalable body.
	/**
	 * Attach a map of properties to a relation type
	 *
	 * @param  String relation name
	 * @param  Map    map of properties == (k = property name, v = object array of values.)
	 */
	public void setPropertyMap( String relation, Map map )
	{
		marshalable.setPropertyMap( relation, map );
	}

	/**
	 * Retrieve or create the internal map containing Collections of values
	 * for this instance.
	 */
	public java.util.Map getPropertyMap( String relation, boolean create )
	{
		return marshalable.getPropertyMap( relation, create );
	}

	//----------------------------------------------------------------------//
	// REFERENCE Relationship with other RepositoryObject instances
	//----------------------------------------------------------------------//
	/**
	 * "reference" relation-type: get the list of property values as a list of objects
	 */
	public java.util.Collection getReferenceCollection( String name )
	{
		Collection ret = marshalable.getCollection( "reference", name );

		/**
		 * hand the owning RepositoryObject's tracker to the referenced objects
		 */
		if ( getPersistableRepositoryObject() != null )
		{
			if ( getPersistableRepositoryObject() instanceof RepositoryObject )
			{
				// The owner's tracker may be null; check for null inside the next if statement.
				CUDTracker cudTracker =
					( (RepositoryObject) getPersistableRepositoryObject() ).getCUDTracker();

				if ( cudTracker != null )
				{
					Iterator iter = ret.iterator();
					while ( iter.hasNext() )
					{
						Object element = iter.next();
						// Elements that are not RepositoryObjects are returned without a tracker
						// being set.
						if ( element instanceof RepositoryObject )
						{
							((RepositoryObject) element).setCUDTracker( cudTracker );
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * set my referenceID property
	 */
	public void setReferenceID( Object id )
		throws RepositoryException
	{
		marshalable.setReferenceID( id );
	}

	public Object getReferenceID()
	{
		return marshalable.getReferenceID();
	}

	/**
	 * "reference" relation-type: set the list of property values
	 */
	public void setReferenceProperty( String name, Object value )
		throws RepositoryException
	{
		marshalable.setProperty( "reference", name, value );
	}

	/**
	 * "reference" relation-type: get the list of property values as a list of objects
	 */
	public Object getReferenceProperty( String name )
	{
		Object ret = marshalable.getProperty( "reference", name );
		Object persistableObj = getPersistableRepositoryObject();
		// Same rule as getReferenceCollection, for a single value: a null tracker is never handed
		// on.
		if ( ret instanceof RepositoryObject &&
			persistableObj != null && persistableObj instanceof RepositoryObject )
		{
			// The owner's tracker may be null; check for null inside the next if statement.
			CUDTracker cudTracker =
				((RepositoryObject) getPersistableRepositoryObject()).getCUDTracker();
			if ( cudTracker != null )
			{
				((RepositoryObject) ret).setCUDTracker( cudTracker );
			}
		}
		return ret;
	}

	//----------------------------------------------------------------------//
	// NULL Relation
	//----------------------------------------------------------------------//
	public Map getRelationshipMap()
	{
		return marshalable.getRelationshipMap();
	}

	/**
	 * assumes that the property holds a single Collection of Marshalable values.
	 * Extract the named object from the collection
	 */
	public Marshalable getValue( String relation, String prop, String name )
	{
		// A null name matches nothing, and the delegate is not consulted.
		if ( null == name )
		{
			return null;
		}

		// get the property
		//
		Collection coll = (java.util.Collection) marshalable.getProperty( relation, prop );
		// Precondition: the property holds a Collection or nothing; any other value fails the cast
		// above.
		if ( null == coll )
		{
			return null;
		}

		// now iterate over children
		//
		for ( Iterator ii = coll.iterator(); ii.hasNext(); )
		{
			// Every element must be Marshalable, or this cast fails.
			Marshalable ret = (Marshalable) ii.next();

			// create is false, so a lookup does not ask for an intrinsic map to be made on a
			// child.
			Map map = ret.getPropertyMap( "intrinsic", false );
			if ( null == map || !map.containsKey( "name" ))
			{
				// Unnamed children are skipped and never match.
				continue;
			}

			String thatName = (String) map.get( "name" );
			// Exact, case-sensitive match; with duplicate names the first in iteration order wins.
			if ( name.equals( thatName ))
			{
				return ret;
			}
		}
		return null;
	}

	/**
	 * "part-of" relation-type: add the given object to the list
	 */
	public void addPartOfValue( String name, Object value )
		throws RepositoryException
	{
		marshalable.addValue( "part-of", name, value );
	}

	/**
	 * if someone wants to listen in on property updates
	 */
	public void addPropertyChangeListener( java.beans.PropertyChangeListener listener )
	{
		marshalable.addPropertyChangeListener( listener );
	}

	public void addPropertyChangeListener(
			String propertyName, java.beans.PropertyChangeListener listener )
	{
		marshalable.addPropertyChangeListener( propertyName, listener );
	}

	public void addPropertyChangeListeners( java.util.Collection col )
	{
		marshalable.addPropertyChangeListeners( col );
	}

	/**
	 * "reference" relation-type: add the given object to the list
	 */
	public void addReferenceValue( String name, Marshalable value )
		throws RepositoryException
	{
		marshalable.addValue( "reference", name, value );
	}

	public void onUnmarshalFinished()
	{
		marshalable.onUnmarshalFinished();
	}

	public void onUnmarshalStarting()
	{
		marshalable.onUnmarshalStarting();
	}

	/**
	 * need to remove the relationship with the other.
	 */
	public Object removePartOfValue( String name, String value )
		throws RepositoryException
	{
		// A String argument selects this overload at compile time; cast to Object to reach the
		// other one.
		return marshalable.removeValue( "part-of", name, value );
	}

	public Object removePartOfValue( String name, Object value )
		throws RepositoryException
	{
		return marshalable.removeValue( "part-of", name, value );
	}

	public void removePropertyChangeListener( java.beans.PropertyChangeListener listener )
	{
		marshalable.removePropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( String propertyName,
			java.beans.PropertyChangeListener listener )
	{
		marshalable.removePropertyChangeListener( propertyName, listener );
	}

	public void removePropertyChangeListeners( java.util.Collection col )
	{
		marshalable.removePropertyChangeListeners( col );
	}

	/**
	 * "reference" relation-type: remove the given object by name from the list
	 */
	public Marshalable removeReferenceValue( String name, String value )
		throws RepositoryException
	{
		// The removed value must be Marshalable, or this cast fails.
		return (Marshalable) marshalable.removeValue( "reference", name, value );
	}

	public Marshalable removeReferenceValue( String name, Marshalable value )
		throws RepositoryException
	{
		return (Marshalable) marshalable.removeValue( "reference", name, value );
	}

	/**
	 * retrieve the marshalable delegate
	 */
	public MarshalableSupport getMarshalableSupport()
		throws RepositoryException
	{
		return marshalable;
	}
}
