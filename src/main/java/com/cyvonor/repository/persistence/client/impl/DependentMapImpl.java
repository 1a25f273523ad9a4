/*
 * Links one persistable to a dependent persistable, together with a version number and a comment,
 * all kept in the property storage inherited from RepositoryMarshalableImpl. The dependent object
 * is stored as a reference property, while the version number and comment are stored as part-of
 * properties, each under its own fixed key, so each getter reads back what the matching setter
 * wrote.
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.impl.RepositoryMarshalableImpl;
import com.cyvonor.repository.persistence.client.DependentMap;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Represents a reference to a dependent object together with its version number and a comment.
 */

public class DependentMapImpl extends RepositoryMarshalableImpl implements DependentMap {

    /* Xmldescriptor property names */
    private static String DEPENDENT_REFERENCE_OBJ = "dependentRefObject";
    private static String VERSION_NUMBER = "versionNumber";
    private static String COMMENT = "comment";

    public DependentMapImpl() throws RepositoryException {
    }

    public DependentMapImpl(Persistable persistable) throws RepositoryException {
        super(persistable);
    }

    /**
     * The cast relies on this key holding a Persistable, as setDependentReferenceObject stores it.
     */
    public Persistable getDependentReferenceObject() throws RepositoryException {
        return (Persistable) getReferenceProperty(DEPENDENT_REFERENCE_OBJ);
    }

    public void setDependentReferenceObject(Persistable dependentReference) throws RepositoryException {
        setReferenceProperty(DEPENDENT_REFERENCE_OBJ, dependentReference);
    }

    /**
     * The version is kept as a String, so no parsing or numeric ordering is applied to it.
     */
    public String getVersionNumber() throws RepositoryException {
        return (String) getPartOfProperty(VERSION_NUMBER);
    }

    public void setVersionNumber(String aVersionNumber) throws RepositoryException {
        setPartOfProperty(VERSION_NUMBER, aVersionNumber);
    }

    public String getComment() throws RepositoryException {
        return (String) getPartOfProperty(COMMENT);
    }

    public void setComment(String comment) throws RepositoryException {
        setPartOfProperty(COMMENT, comment);
    }
}
