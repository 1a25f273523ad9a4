/*
 * Finds, for one Persistable, the objects it references and the objects that reference it,
 * returning each as a Collection or raising RepositoryException.
 */
package com.cyvonor.repository.persistence;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

import java.util.Collection;

public interface ImpactAnalyzer
{
    static final String RCS_ID = "$Id: ImpactAnalyzer.java,v 1.2 2003/04/24 22:35:16 jdoe Exp $";

    Collection getReferences(Persistable object) throws RepositoryException;

    Collection getReferencedBy(Persistable object) throws RepositoryException;
}
