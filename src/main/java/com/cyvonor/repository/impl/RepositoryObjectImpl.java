package com.cyvonor.repository.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.persistence.client.Resolver;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
* This is the implementation of OTS Repository Objects
*/
public class RepositoryObjectImpl implements com.cyvonor.repository.RepositoryObject
{
	static final String RCS_ID =
		"$Id: RepositoryObjectImpl.java,v 1.46 2003/06/19 01:21:56 jdoe Exp $";

	protected CUDTracker tracker = null;

	protected PersistableSupport persistable = null;

	public RepositoryObjectImpl() throws RepositoryException
	{
		// Every property accessor below forwards to this delegate, so it is created before
		// anything else.
		persistable = RepositoryFactory.createPersistableSupport( this );
	}

	public RepositoryObjectImpl( RepositoryObject owner, String id,
			String name )
			throws RepositoryException
	{
		this();

		// A null name is not set; an empty one is.
		if ( null != name )
		{
			setName( name );
		}

		// A null, empty or whitespace-only id gets a generated OID: with alias "Header" it becomes
		// "Header/" followed by the NUID.
		if ( null != id && id.trim().length() != 0 )
		{
			setOID( id );
		}
		else
		{
			// getClassNameAlias is called from the constructor, so a subclass override runs before
			// that subclass's own fields are initialised.
			setOID( new StringBuffer().append( getClassNameAlias() ).
				append( '/' ).append( IDGen.getNUID() ).toString() );
		}
		// The owner must not be null. Name and OID are set while the tracker is still null, so
		// they report no update; the tracker is set first here so that the owner OID change is
		// reported.
		setCUDTracker( owner.getCUDTracker() );
		setOwnerOID( owner.getOID() );
		// The owner must have a tracker, or this fails after name, OID and owner have already been
		// set.
		tracker.objectCreated( this );
	}
	public RepositoryObjectImpl( RepositoryObject owner, String name )
		throws RepositoryException
	{
		// A null id makes the constructor generate the OID.
		this( owner, null, name );
	}

	/**
	 * get my referenceID property : ( used for references to have referential integrity )
	 */
	public Object getReferenceID()
	{
		return persistable.getReferenceID();
	}

	/**
	 * set my referenceID property
	 */
	public void setReferenceID( Object value )
		throws RepositoryException
	{
		persistable.setReferenceID( value );
	}

	/**
	 * subclasses can override to use a short name, e.g. "Header" instead of "com.cyvonor...."
	 */
	public String getClassNameAlias()
	{
		return getClass().getName();
	}

	/**
	 * subclasses can override to use a short name, e.g. "Header" instead of "com.cyvonor...."
	 */
	public String getClassNameAlias(Class aClazz)
	{
		return aClazz.getName();
	}

	public Map getRelationshipMap()
	{
		return persistable.getRelationshipMap();
	}

	/**
	 * Extract the value of "relation" from the entry, if none, create if demanded
	 *
	 * @param  String relation name
	 * @param  boolean TRUE = create if not currently in this object
	 */
	public Map getPropertyMap( String relation, boolean create )
	{
		return persistable.getPropertyMap( relation, create );
	}

	/**
	 * Attach a map of properties to a relation type
	 *
	 * @param  String relation name
	 * @param  Map    map of properties == (k = property name, v = object array of values.)
	 */
	public void setPropertyMap( String relation, Map map )
	{
		persistable.setPropertyMap( relation, map );
	}

	/**
	 * unmarshalling callbacks, forwarded to the persistable delegate
	 */
	public void onUnmarshalStarting()
	{
		persistable.onUnmarshalStarting();
	}
	public void onUnmarshalFinished()
	{
		persistable.onUnmarshalFinished();
	}

	/**
	 * CUDTracker can check to see if any object is locked; without a tracker the object counts as locked
	 */
	public boolean isLocked() throws RepositoryException
	{
		// Without a tracker the object counts as locked.
		if ( getCUDTracker() != null )
		{
			return getCUDTracker().isLocked( this );
		}
		return true;
	}

// Begin : all the original OTS 1.0 properties
	/**
	 * get the OID of this repository object
	 */
	public String getOID() throws RepositoryException
	{
		return persistable.getOID();
	}

	/**
	 * set the OID of this repository object
	 */
	public void setOID( String value )
		throws RepositoryException
	{
		persistable.setOID( value );
	}
	/**
	 * Name as provided by the user
	 */
	public String getName() throws RepositoryException
	{
		return persistable.getName();
	}
	/**
	 * Name as provided by the user
	 */
	public void setName( String value )
		throws RepositoryException
	{
		persistable.setName( value );
		// The tracker is told only after the delegate accepts the value; if the setter throws, no
		// update is recorded.
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * Description as provided by the user
	 */
	public String getDescription() throws RepositoryException
	{
		return persistable.getDescription();
	}
	/**
	 * Description as provided by the user
	 */
	public void setDescription( String value )
		throws RepositoryException
	{
		persistable.setDescription( value );
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * receive the formatted access list
	 */
	public String getACLInfo() throws RepositoryException
	{
		return persistable.getACLInfo();
	}
	/**
	 * receive the formatted access list
	 */
	public void setACLInfo( String value )
		throws RepositoryException
	{
		persistable.setACLInfo( value );
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * owners are referenced by OID
	 */
	public String getOwnerOID() throws RepositoryException
	{
		return persistable.getOwnerOID();
	}
	/**
	 * set the owner oid
	 */
	public void setOwnerOID( String value )
		throws RepositoryException
	{
		persistable.setOwnerOID( value );
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * set the resolver used to load this object
	 */
	public void setResolver( Resolver value )
		throws RepositoryException
	{
		persistable.setResolver( value );
	}
	/**
	 * make unresolved
	 */
	public void setUnresolved()
		throws RepositoryException
	{
		persistable.setUnresolved();
	}
	/**
	 * make resolved
	 */
	public void resolve( boolean force )
		throws RepositoryException
	{
		persistable.resolve( force );
	}
	/**
	 * receive the versioning control state
	 */
	public VersionInfo getVersionInfo() throws RepositoryException
	{
		return persistable.getVersionInfo();
	}
	/**
	 * recieve the versioning control state
	 */
	public void setVersionInfo( VersionInfo value )
		throws RepositoryException
	{
		persistable.setVersionInfo( value );
	}

	/**
	 * mark whether the header has been streamed
	 */
	public void setHeaderResolved( boolean value )
		throws RepositoryException
	{
		persistable.setHeaderResolved( value );
	}
	/**
	 * TRUE = header has been streamed
	 */
	public boolean isHeaderResolved() throws RepositoryException
	{
		return persistable.isHeaderResolved();
	}

	/**
	 * creator of this object
	 */
	public void setCreatedBy( String userName )
		throws RepositoryException
	{
		persistable.setCreatedBy( userName );
	}

	/**
	 * creator of this object
	 */
	public String getCreatedBy() throws RepositoryException
	{
		return persistable.getCreatedBy();
	}

	/**
	 * user who last updated this object
	 */
	public void setLastUpdatedBy( String userName )
		throws RepositoryException
	{
		persistable.setLastUpdatedBy( userName );
	}

	/**
	 * user who last updated this object
	 */
	public String getLastUpdatedBy() throws RepositoryException
	{
		return persistable.getLastUpdatedBy();
	}

	/**
	 * when last updated
	 */
	public void setLastUpdatedDate( Date date )
		throws RepositoryException
	{
		persistable.setLastUpdatedDate( date );
	}

	/**
	 * when last updated
	 */
	public Date getLastUpdatedDate() throws RepositoryException
	{
		return persistable.getLastUpdatedDate();
	}

	/**
	 * when created
	 */
	public void setCreationDate( Date date )
		throws RepositoryException
	{
		persistable.setCreationDate( date );
	}

	/**
	 * when created
	 */
	public Date getCreationDate() throws RepositoryException
	{
		return persistable.getCreationDate();
	}

	/**
	 * Is this object versionable
	 */
	public boolean isVersionable() throws RepositoryException
	{
		return persistable.isVersionable();
	}
// End : all the OTS 1.0 properties

	/**
	 * User can access changes
	 */
	public void addPropertyChangeListener(
			java.beans.PropertyChangeListener listener )
	{
		persistable.addPropertyChangeListener( listener );
	}

	public void addPropertyChangeListener(
			String name, java.beans.PropertyChangeListener listener )
	{
		persistable.addPropertyChangeListener( name, listener );
	}

	public void removePropertyChangeListener(
			java.beans.PropertyChangeListener listener )
	{
		persistable.removePropertyChangeListener( listener );
	}

	public void removePropertyChangeListener( String name,
			java.beans.PropertyChangeListener listener )
	{
		persistable.removePropertyChangeListener( name, listener );
	}

	public void addPropertyChangeListeners( java.util.Collection value )
	{
		persistable.addPropertyChangeListeners( value );
	}

	public void removePropertyChangeListeners( java.util.Collection value )
	{
		persistable.removePropertyChangeListeners( value );
	}

	/**
	 * Gets the cUDTracker attribute of the RepositoryObjectImpl object
	 *
	 * return		 The cUDTracker value
	 */
	public CUDTracker getCUDTracker()
	{
		return tracker;
	}


	/**
	 * Sets the cUDTracker attribute of the RepositoryObjectImpl object
	 *
	 * @param  tracker  The new cUDTracker value
	 */
	public void setCUDTracker( CUDTracker tracker )
	{
		this.tracker = tracker;
	}

	/**
	 * called when the object is deleted; does nothing by default
	 */
	public void onDelete() throws RepositoryException {
		;
	}

	/**
	 * forward the change to the delegate, then mark this object updated
	 */
	public void propertyChange( PropertyChangeEvent evt )
	{
		// The delegate is updated first; the tracker is notified only afterwards.
		persistable.propertyChange( evt );

		if ( null != getCUDTracker() )
		{
			// propertyChange cannot throw checked exceptions, so a tracker failure is rethrown
			// unchecked, with only its message carried over.
			try
			{
				getCUDTracker().objectUpdated( this );
			}
			catch ( Exception ex )
			{
				throw new RuntimeException( "Unable to add to updated list: " +
					ex.getMessage() );
			}
		}
	}

	/**
	 * Multi-valued or single-valued : get the value related to the key
	 */
	public Object getPartOfProperty( String name )
		throws RepositoryException
	{
		return persistable.getPartOfProperty( name );
	}

	/**
	 * set the "part-of" property
	 */
	public void setPartOfProperty( String name, Object value )
		throws RepositoryException
	{
		persistable.setPartOfProperty( name, value );
		/**
		 * let the listener know
		 */
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * Multi-valued or single-valued			// get the objects related to myself by key "relationType"
	 */
	public Collection getPartOfCollection( String name )
		throws RepositoryException
	{
		return persistable.getPartOfCollection( name );
	}

	/**
	 * get the named value of the "part-of" property
	 */
	public Object getPartOfValue( String name, String value )
		throws RepositoryException
	{
		return persistable.getPartOfValue( name, value );
	}


	public void addPartOfValue( String name, Object value )
		throws RepositoryException
	{
		persistable.addPartOfValue( name, value );

		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * Remove the named value from the collection
	 */
	public Object removePartOfValue( String name, String value )
		throws RepositoryException
	{
		Object ret = persistable.removePartOfValue( name, value );

		// let the listener know
		//
		if ( null != ret && getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}

		return ret;
	}

	/**
	 * Remove the value from the collection
	 */
	public Object removePartOfValue( String name, Object value )
		throws RepositoryException
	{
		Object ret = persistable.removePartOfValue( name, value );

		// let the listener know
		//
		if ( null != ret && getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}

		return ret;
	}

	/**
	 * Multi-valued or single-valued			// get the objects related to myself by key "relationType"
	 */
	public Object getReferenceProperty( String name )
		throws RepositoryException
	{
		Object ret = persistable.getReferenceProperty( name );
		// Unlike the marshalable wrapper, this sets the tracker even when this object has none,
		// clearing the referenced object's tracker.
		if ( null != ret && ret instanceof RepositoryObject )
		{
			// the referenced object shares this object's tracker
			( (RepositoryObject) ret ).setCUDTracker( this.getCUDTracker() );
		}

		return ret;
	}

	/**
	 * Set the single value in the collection
	 */
	public void setReferenceProperty( String name, Object value )
		throws RepositoryException
	{
		persistable.setReferenceProperty( name, value );

		// let the listener know
		//
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * Multi-valued or single-valued			// get the objects related to myself by key "relationType"
	 *
	 * @param  name  the reference property name
	 * @return       the referenced objects, each given this object's tracker
	 */
	public Collection getReferenceCollection( String name )
		throws RepositoryException
	{
		CUDTracker aTracker = this.getCUDTracker();

		Collection coll = persistable.getReferenceCollection( name );

		// Every element must be a RepositoryObject, or the cast below fails.
		Iterator ii = coll.iterator();
		while ( ii.hasNext() )
		{
			RepositoryObject obj = ( RepositoryObject ) ii.next();

			// give to owner
			//
			obj.setCUDTracker( aTracker );
		}

		return coll;
	}

	//-----------------------------------------------------------------------//
	//
	//	Identify the object in the collection by name : it is the responsiblity of user to keep the list consistent
	//
	//-----------------------------------------------------------------------//
	/**
	 * get the named value of the "reference" property
	 */
	public Object getReferenceValue( String name, String value )
		throws RepositoryException
	{
		Object ret = persistable.getReferenceValue( name, value );

		if ( null != ret && ret instanceof RepositoryObject )
		{
			( (RepositoryObject) ret ).setCUDTracker( this.getCUDTracker() );
		}

		return ret;
	}

	/**
	 * "reference" relation-type: add the given object to the list
	 */
	public void addReferenceValue( String name, Object value )
		throws RepositoryException
	{
		persistable.addReferenceValue( name, value );

		// let the listener know
		//
		if ( getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}
	}

	/**
	 * "reference" relation-type: remove the given object by name from the list
	 */
	public Object removeReferenceValue( String name, String value )
		throws RepositoryException
	{
		Object ret = persistable.removeReferenceValue( name, value );

		// let the listener know
		//
		if ( null != ret && getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}

		return ret;
	}

	/**
	 * "reference" relation-type: remove the given object from the list
	 */
	public Object removeReferenceValue( String name, Object value )
		throws RepositoryException
	{
		Object ret = persistable.removeReferenceValue( name, value );

		// let the listener know
		//
		if ( null != ret && getCUDTracker() != null )
		{
			getCUDTracker().objectUpdated( this );
		}

		return ret;
	}

	public java.lang.Object deleteReferenceValue( String name, String value )
		throws RepositoryException
	{
		// Removal already reports this object as updated; deletion also reports the removed object
		// as deleted. The removed value must be a RepositoryObject, or this cast fails.
		RepositoryObject ret =
			( RepositoryObject ) removeReferenceValue( name, value );

		// if removal succeded
		//
		if ( ret != null && getCUDTracker() != null )
		{
			getCUDTracker().objectDeleted( ret );
		}

		return ret;
	}

	public java.lang.Object deleteReferenceValue( String name, Object value )
		throws RepositoryException
	{
		RepositoryObject ret =
			( RepositoryObject ) removeReferenceValue( name, value );

		// if removal succeded
		//
		if ( ret != null && getCUDTracker() != null )
		{
			getCUDTracker().objectDeleted( ret );
		}

		return ret;
	}

	/**
	 * remove every element of the collection from this relationship type
	 */
	public void deleteReferenceCollection( String name )
	{
		try
		{
			// Each element is passed as an Object, so the Object overload of deleteReferenceValue
			// is used.
			Collection coll = getReferenceCollection( name );

			for ( Iterator ii = coll.iterator(); ii.hasNext(); )
			{
				RepositoryObject ro = ( RepositoryObject ) ii.next();
				deleteReferenceValue( name, ro );
			}
		}
		catch ( RepositoryException ex )
		{
			// eat it
		}
	}

	/**
	 * equal by reference id when both have one, otherwise by name
	 */
	public boolean equals( Object obj )
	{
		if ( MethodArgument.isNull( obj ))
		{
			return false;
		}

		if ( this == obj )
		{
			return true;
		}

		if ( ! ( obj instanceof RepositoryObject ))
		{
			return false;
		}

		RepositoryObject that = (RepositoryObject) obj;

		/* trying to give equality a chance for round tripped objects...*/
		if ( null != getReferenceID() && null != that.getReferenceID() )
		{
			return getReferenceID().equals( that.getReferenceID() );
		}

		/**
		 * force non-null naming
		 */
		try
		{
			// A null name on this side is never equal, even if the other name is also null.
			if ( null == this.getName() )
			{
				return false;
			}

			return this.getName().equals( that.getName() );
		}
		catch ( RepositoryException ex )
		{
			// A name lookup failure counts as not equal.
			ex.printStackTrace();
			return false;
		}
	}

	// -----------------------------------------------------------------//
	//
	//  put information comparable to JavaBeans
	//
	public String toString()
	{
		return persistable.toString();
	}

	public int hashCode()
	{
		// Equality may rest on the reference id or on the mutable name, so one value is shared by all.
		return 0;
	}

	/**
	 * retrieve the persistable delegate
	 */
	public PersistableSupport getPersistableSupport()
		throws RepositoryException
	{
		return persistable;
	}

	/**
	 * retrieve the marshalable delegate
	 */
	public MarshalableSupport getMarshalableSupport()
		throws RepositoryException
	{
		// The marshalable delegate is reached through the persistable delegate.
		return persistable.getMarshalableSupport();
	}
}
