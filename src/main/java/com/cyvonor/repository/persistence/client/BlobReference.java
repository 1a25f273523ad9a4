package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

import java.io.InputStream;

/**
 * BlobReference - Describes a Blob object
 */

public interface BlobReference {

    /**
     * Gets the name of this Blob reference.  If not set, will throw RepositoryException.
     *
     * @return Blob reference name
     * @throws RepositoryException
     */
    public String getName() throws RepositoryException;

    /**
     * Sets the name of this Blob reference.  Name is what will be used for the Blob within the System.
     *
     * @param name Blob reference name
     * @throws RepositoryException
     */
    public void setName(String name) throws RepositoryException;

    /**
     * Gets the blob readily available for reading.  If the blob not available yet, this method will download the blob
     * and cache it before returning the result.
     *
     * @return Blob
     * @throws RepositoryException
     */
    public InputStream getBlob() throws RepositoryException;

    /**
     * Gets the blob as a string
     *
     * @see getBlob
     * @throws RepositoryException
     * @return the blob as a String - null will be returned if the blob is null.
     */
    public String getBlobAsString() throws RepositoryException;

    /**
     * Sets the blob.  This can be any object or file enabled to make an InputStream.  InputStream will be flushed and
     * closed after retrieved.
     *
     * @param blob Blob
     * @throws RepositoryException
     */
    public void setBlob(InputStream blob) throws RepositoryException;

    /**
     * Sets the blob using a String as input
     *
     * @param blob blob as a string
     * @see setBlob
     * @throws RepositoryException
     */
    public void setBlob(String blob) throws RepositoryException;

    /**
     * Saves the reference and Blob to the workspace
     *
     * @throws RepositoryException
     */
    public void saveToWorkspace() throws RepositoryException;


    /**
     * Resets the internal cache in case the blob is too large and it becomes a potential memory issue.
     *
     * @throws RepositoryException
     */
    public void resetBlobCache() throws RepositoryException;
}
