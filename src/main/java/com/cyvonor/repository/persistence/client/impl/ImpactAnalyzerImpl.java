/*
 * Answers which persistables an object refers to and which persistables refer to it, handing both
 * questions to a new PersistableUtilImpl on each call. Only the reverse lookup needs the
 * repository given at construction, because finding referrers means searching that repository.
 */
package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.ImpactAnalyzer;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableUtil;

import java.util.Collection;

public class ImpactAnalyzerImpl implements ImpactAnalyzer {

    /**
     * Used only by getReferencedBy; getReferences does not touch it.
     */
    private Repository mRepository = null;

    public ImpactAnalyzerImpl(Repository aRepository) {
        mRepository = aRepository;
    }

    public Collection getReferences(Persistable persistableObject) throws RepositoryException {
        PersistableUtil util = new PersistableUtilImpl();
        return util.getPersistableReferences(persistableObject, true);
    }

    public Collection getReferencedBy(Persistable persistableObject) throws RepositoryException {
        PersistableUtil util = new PersistableUtilImpl();
        return util.getAllPersistablesReferencing(mRepository, persistableObject);
    }
}
