package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.DeploymentSnapshotElement;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Snapshot element data. The id, version number, tag name and comment are part-of properties; the
 * snapshot element itself is a reference property.
 */
public class DeploymentSnapshotElementImpl extends DeploymentMarshalableImpl
                                           implements DeploymentSnapshotElement {

	private static final String VERSION_NUMBER = "versionNumber";
	private static final String TAGNAME = "tagName";
	/**
	 * The id is stored and read under the "deployableID" key. Changing this value changes where
	 * existing data is looked up.
	 */
	private static final String SNAPSHOT_ELEMENT_ID = "deployableID";
	private static final String SNAPSHOT_ELEMENT = "snapshotElement";
    private static String COMMENT = "comment";

	/**
     * Creates a new <code>DeploymentSnapshotElementImpl</code> instance.
     *
     * @exception RepositoryException if an error occurs
     */
    public DeploymentSnapshotElementImpl() throws RepositoryException 
    {
    }
    
    
    /**
     * Creates a new <code>DeploymentSnapshotElementImpl</code> instance.
     *
     * @param persistableObj a <code>Persistable</code> value
     * @param name a <code>String</code> value
     * @exception RepositoryException if an error occurs
     */
    public DeploymentSnapshotElementImpl(Persistable persistableObj, 
                                         String name ) 
        throws RepositoryException {
            // Sets the owning persistable and the name through the parent class. The no-argument
            // constructor sets neither.
            super(persistableObj, name);
    }

    /**
     * Uses the alias of the runtime class, so a subclass is looked up under its own class.
     */
    public String getClassNameAlias() {
        return DeploymentManagerImpl.ClassNameMapper.getInstance().getAlias(getClass());
    }
    
    public String getClassNameAlias(Class aClazz) {
        return DeploymentManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
    }
    
    /**
     * 
     * Gets the deployable id property of the snapshot element.
     * @return the deployable id property
     * @throws RepositoryException if an error occurs
     */
    
    public String getSnapshotElementId() throws RepositoryException {
    	return (String)getPartOfProperty(SNAPSHOT_ELEMENT_ID);
    }
    
    /**
     * 
     * Sets the deployable id property of the snapshot element.
     * @param deployableId the deployable id property
     * @throws RepositoryException if an error occurs
     */
    
    public void setSnapshotElementId(String deployableId) throws RepositoryException {
    	 setPartOfProperty(SNAPSHOT_ELEMENT_ID, deployableId);
    }
    
    /**
     * Returns the Deployable content of the snapshot delployable
     * @return A Something which can be deployed
     * @throws RepositoryException if an error occurs.
     */
    public Persistable getSnapshotElement () throws RepositoryException { 
    	// The inherited lookup gives the owning persistable's tracker to the result when the
    	// result is a RepositoryObject and a tracker is set.
    	return (Persistable)getReferenceProperty(SNAPSHOT_ELEMENT);
    }
    
    /**
     * Set the snapshot deployable for this object.
     * @param persistable A Deployable element
     * @throws RepositoryException if an Error occurs
     */
    public void setSnapshotElement( Persistable persistable) throws RepositoryException {
  	 	// Stored in the "reference" relation, unlike the other snapshot fields, which use
  	 	// "part-of".
  	 	setReferenceProperty(SNAPSHOT_ELEMENT ,persistable);
    }
    /**
     * Get the version of the snapshot review
     * @return a specific version numebr/tahg 
     * @throws RepositoryException
     */
    public String getVersionNumber() throws RepositoryException {
    	return (String)getPartOfProperty(VERSION_NUMBER);
    }
    
    /**
     * Set the version number for the snapshot 
     * @param aVersionNumber
     * @throws RepositoryException
     */
    public void setVersionNumber(String aVersionNumber ) throws RepositoryException {
    	setPartOfProperty(VERSION_NUMBER, aVersionNumber);
    }

    /**
     * get the Snapshot tagname.
     * @return the tagname associated to a snapshot
     * @throws RepositoryException
     */

    public String getTagName() throws RepositoryException {
    	return (String)getPartOfProperty( TAGNAME );
    }
    /**
    * Set the snapshot tagname.
    * @param tagName - The Name to associate with this snapshot review.
    * @throws RepositoryException
    */
    public void setTagName( String tagName ) throws RepositoryException {
    	setPartOfProperty( TAGNAME ,tagName );
    }
    /**
     * gets the comment associated with this snapshot 
     * @see com.cyvonor.deployment.repository.DeploymentSnapshotElement#getComment()
     */
    public String getComment() throws RepositoryException
    {
        return (String) getPartOfProperty(COMMENT);
    }

    public void setComment(String comment) throws RepositoryException
    {
        setPartOfProperty(COMMENT, comment);
    }

   
}
