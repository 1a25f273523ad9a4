package com.cyvonor.repository;

import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * This interface provides supportive functions in reading the objects and references from an
 * API file.
 */
public interface API extends Persistable
{
    /**
     * The RCS id for this interface.
     */
    public static final String RCS_ID = "$Id: API.java,v 1.30 2003/07/10 18:29:44 jdoe Exp $";

    /**
     * This method returns the system id associated with this API.
     *
     * @return system id associated with this API.
     */
    public String getSystemID();

    /**
     * This method initializes the API with the repository associated with it
     * @param pRepository the repository containing this API.
     * @exception RepositoryException
     */
    void initialize(Repository pRepository)
     throws RepositoryException;

    /**
     * Method to return the ClassNameMapper
     * @return ClassNameMapper
     */
    MarshalableFactory.ClassNameMapper getClassNameMapper();
}
