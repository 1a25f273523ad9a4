package com.cyvonor.repository.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositorySaveError;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class RepositorySaveErrorImpl implements RepositorySaveError
{
	static final String RCS_ID = "$Id: RepositorySaveErrorImpl.java,v 1.16 2003/07/10 18:30:40 asmith Exp $";
	/**
	 * errorObjects and serverErrors stay in step: an object is added to the list only when its OID
	 * is first recorded.
	 */
	private ArrayList errorObjects = new ArrayList();
	private HashMap serverErrors = new HashMap();

	public RepositorySaveErrorImpl ()
	{

	}

	/**
	 * Retrieve a list of persistable objects that failed during
	 * commit to the repository server.
	 *
	 * @return A set of objects which implement the Persistable interface
	 * and did not get saved to the repository server.
	 */
	public Collection getUnsavedPersistableObjects()
	{
		// Returns the internal list itself, so changes made by callers affect isEmpty.
		return errorObjects;
	}

	/**
	 * For the given persistable object, retrieve the cause for the save error as
	 * a user friendly String.
	 *
	 * @return a String of the exception that caused the server operation to fail.
	 */
	public String getErrorExceptionString( Persistable persistableObject )
	{
		RepositoryServerError serverError = getServerError(persistableObject);
		if(serverError != null)
			return serverError.getErrorDescription();
		else
			return "No server error available";
	}
	
	/**
	 * 
	 * For the given persistable object, retrieve the <code>RepositoryServerError</code> 
	 * that caused the save error.
	 * 
	 * @return <code>RepositoryServerError</code> the latest server error on the save operation
	 *  of the given persistable object
	 */
	public RepositoryServerError getServerError( Persistable persistableObject )
	{
		String tempOID = null;
		RepositoryServerError serverError = null;
		// An OID lookup failure is swallowed and reported as no error.
		tempOID = getPersistableObjectOID(persistableObject);
		if ( tempOID != null || errorObjects.contains( persistableObject ) )
		{
			serverError = (RepositoryServerError)serverErrors.get (tempOID);
		}
		return serverError;
	}

	/**
	 * Retrieve if a detailed description exists for the exception
	 * that caused the save failure on the given persistable object.
	 *
	 * @return a boolean to indicate if a detailed description exists or not
	 *                for the save failure.
	 */
	public boolean isDetailExists( Persistable persistableObject )
	{
		RepositoryServerError serverError = getServerError(persistableObject);
		if(serverError != null)
			return serverError.isDetailExists();
		else
			return false;
	}

	/**
	 * Retrieve the detailed description for the exception
	 * that caused the save failure on the given persistable object.
	 *
	 * @return a String of the detailed description for the save failure.
	 */
	public String getDetail( Persistable persistableObject )
	{
		RepositoryServerError serverError = getServerError(persistableObject);
		if(serverError != null)
			return serverError.getDetail();
		else
			return null;
	}

	/**
	 * Add a server error to the error list for the given persistable object.
	 * Only the first error recorded for an OID is kept.
	 *
	 * @param persistableObject object which implements the Persistable interface
	 * @param serverError com.cyvonor.repository.persistence.RepositoryServerError, which wraps an exception thrown
	 * by the server for a save operation on the repository server, to the error list.
	 *
	 */
	public void addToErrorList( Persistable persistableObject, RepositoryServerError serverError ) throws RepositoryException
	{
		RepositoryServerError temp = null;
		// Unlike lookups, a getOID failure here reaches the caller and nothing is recorded.
		String oid = persistableObject.getOID();

		temp = (RepositoryServerError)serverErrors.get(oid);
		// Later errors for the same OID are dropped, and the object is not listed again. A null
		// OID is a valid key, so only the first object with a null OID is kept.
		if( temp == null )
		{
			errorObjects.add( persistableObject );
			serverErrors.put( oid, serverError );
		}
	}

	/**
	 * Is there any error?
	 * @return true if there is no error.
	 **/
	public boolean isEmpty()
	{
		return errorObjects.size() == 0;
	}

	private String getPersistableObjectOID( Persistable persistableObject)
	{

		String temp = null;

		try
		{
			temp = persistableObject.getOID();
		}
		catch (Exception ex)
		{
			//ignore this exception and don't print a message for now
		}
		return temp;
	}
}
