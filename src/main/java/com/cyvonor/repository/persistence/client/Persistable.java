package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.versioncontrol.VersionInfo;

/**
 * This interface defines the API for Persistable objects.  This interface is the specification
 * interface for what any class needs to implement to be able to be persisted to the Repository.
 * <p>
 * A Persistable is the entry point for the content and metadata in the Repository.  A Persistable
 * holds all references to other Persistables as well as properties that are exposed through
 * the Repository API.
 *
 */

public interface Persistable extends Marshalable {

    /**
     * Redeclaring RCS_ID hides the field inherited from Marshalable. The date methods spell out
     * java.util.Date because this package declares its own Date class. An unqualified Date in this
     * file would resolve to that class and narrow what callers may pass. As written, any
     * java.util.Date is accepted, including this package's Date subclass. getPersistableSupport
     * returns a type that itself extends Persistable, so the result can stand wherever a
     * Persistable is expected. All methods are implicitly public, and implementations must declare
     * them public and may throw RepositoryException from almost every accessor.
     */
    public static final String RCS_ID = "$Id: Persistable.java,v 1.25 2003/08/18 23:37:26 cwhite Exp $";

    /**
    * Set description of this Persistable Object.
    * @param desc (String) the description
    * @throws RepositoryException
    */
    public void setDescription(String desc) throws RepositoryException;

    /**
    * Get the String description of this Persistable Object.
    * @return String
    * @throws RepositoryException
    */
    public String getDescription() throws RepositoryException;

    /**
    * Set the (user-friendly) name of this Persistable Object.
    * @param value (String) The name of this object
    * @throws RepositoryException
    */
    public void setName(String value) throws RepositoryException;

    /**
    * Get the (user-friendly) name of this Persistable Object.
    * @return String
    * @throws RepositoryException
    */
    public String getName() throws RepositoryException;

    /**
	* Set an object ID of type java.lang.String
	* @param id (String) the object ID of this object
	* @throws RepositoryException
	*/
    public void setOID(String id) throws RepositoryException;

    /**
	* Returns a unique identifier for  this Persistable object 
	* @return String the object ID of this object
	* @throws RepositoryException
	*/
    public String getOID() throws RepositoryException;

	/**
	* Returns a unique identifier for  owner of this Persistable object 
	* @return String the owner object ID of this object
	* @throws RepositoryException
	*/
	public String getOwnerOID() throws RepositoryException;

	/**
	 * Set the resolver for this Persistable object.
	 */
	public void setResolver(Resolver resolver) throws RepositoryException;

	/**
	 * Set the persistable object to unresolved state, which means all it's references
	 * are replaced with proxy references.
	 */
	public void setUnresolved() throws RepositoryException;

	/**
	 * Set the version information
	 */
	public void setVersionInfo(VersionInfo versionInfo) throws RepositoryException;

	/**
	 * Get the version information
	 */
	public VersionInfo getVersionInfo() throws RepositoryException;

	/**
	 * Resolve the reference if the object is in unresolved state. Special resolvers
	 * can provide storage management capability on persistable objects.
	 *
	 * @param headerOnly if true resolves header objects only
	 *
	 */
	public void resolve(boolean headerOnly)
	throws RepositoryException;

	/**
	 * Sets the object to header resolved state.
	 *
	 * @param headerResolved Resolved state of ths object
	 */
	public void setHeaderResolved(boolean headerResolved) throws RepositoryException;

	/**
	 * Returns the headerResolved state. True if header is resolved.
	 */
	public boolean isHeaderResolved() throws RepositoryException;

	/**
	 * Set the Created By
	 *
	 * @param createdBy Name of the creator
	 */
	public void setCreatedBy(String createdBy) throws RepositoryException;

	/**
	 * Returns created by for this persistable object
	 *
     * @return String the created by (user) for this persistable object
     * @throws RepositoryException
	 */
	public String getCreatedBy() throws RepositoryException;

	/**
	 * Sets the new lastUpdatedBy
	 *
	 * @param lastUpdatedBy (String) the new lastUpdatedBy
     * @throws RepositoryException
	 */
	public void setLastUpdatedBy(String lastUpdatedBy) throws RepositoryException;

	/**
	 * Returns last modified by for this persistable object
	 *
	 * @return String the last modified by (user) for this persistable object
     * @throws RepositoryException
	 */
	public String getLastUpdatedBy() throws RepositoryException;

	/**
	 * Sets the new lastUpdatedDate
	 *
	 * @param lastUpdatedDate (java.util.Date) the new lastUpdatedDate
     * @throws RepositoryException
	 */
	public void setLastUpdatedDate(java.util.Date lastUpdatedDate) throws RepositoryException;

	/**
	 * Returns last modified date for this persistable object
	 *
	 * @return java.util.Date the last modified date for this persistable object
     * @throws RepositoryException
	 */
	public java.util.Date getLastUpdatedDate() throws RepositoryException;

	/**
	 * Set the created date
	 *
	 * @param creationDate the creation date
     * @throws RepositoryException
	 */
	public void setCreationDate(java.util.Date creationDate) throws RepositoryException;

	/**
	 * Returns the creation date of this persistable object
	 *
	 * @return java.util.Date the creation date
     * @throws RepositoryException
	 */
	public java.util.Date getCreationDate() throws RepositoryException;

	/**
	 * Returns if this is a versionable persistable object
	 *
	 * @return <code>true</code> if this persistable object is versionable.
     * @throws RepositoryException
	 */
	public boolean isVersionable() throws RepositoryException;

	/**
	 * Returns if this is a locked object
	 *
	 * @return <code>true</code> if this persistable object is locked.
     * @throws RepositoryException
	 */
	public boolean isLocked() throws RepositoryException;

	/**
	 * Gets the PersistableSupport object.  This is not for use...only advanced developers who really know
	 * what they are doing should call this method
	 * 
	 * @return PersistableSupport object
	 */
	public PersistableSupport getPersistableSupport() throws RepositoryException;

	/**
	 * Sets any ACL Information for this PersistableObject.
	 */
	public void setACLInfo(String aclInfo) throws RepositoryException;

	/**
	 * Gets the ACL Information that describes this PersistableObject
	 */
	public String getACLInfo() throws RepositoryException;
	
}
