package com.cyvonor.bpms.common.repository.impl;

import com.cyvonor.bpms.common.model.wsdl.WSDLDocument;
import com.cyvonor.bpms.common.repository.EInsightManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.impl.RepositoryObjectImpl;
import com.cyvonor.repository.persistence.client.MarshalableFactory;

/**
 * The business-process API as a repository object, constructed by the repository with itself as
 * parent (as the other APIs are). It stores no objects of its own.
 */
public class EInsightManagerImpl extends RepositoryObjectImpl implements EInsightManager {

    /**
     * The API as the repository reads it back.
     */
    public EInsightManagerImpl() throws RepositoryException {
        super();
    }

    /**
     * The API as the repository installs it.
     */
    public EInsightManagerImpl(Repository parent) throws RepositoryException {
        // The object id is the system id, so the API is found under that fixed id.
        this();
        setOID(SYSTEM_ID);
        setName("eInsight Manager API");
        // With no parent, no owner is set.
        if (parent != null) {
            setOwnerOID(parent.getOID());
        }
    }

    public String getSystemID() {
        return SYSTEM_ID;
    }

    /**
     * Nothing to set up: this API stores no objects of its own.
     */
    public void initialize(Repository repository) throws RepositoryException {
    }

    public MarshalableFactory.ClassNameMapper getClassNameMapper() {
        // Maps only this class to its full class name and back; any other class or alias gives
        // null.
        return new MarshalableFactory.ClassNameMapper() {
            public String getAlias(Class clazz) {
                return EInsightManagerImpl.class == clazz ? clazz.getName() : null;
            }

            public String getClassName(String alias) {
                return EInsightManagerImpl.class.getName().equals(alias) ? alias : null;
            }
        };
    }

    /**
     * A new, empty document each call; its definitions stay unset until setDocumentDefinitions.
     */
    public WSDLDocument createWSDLDocument() {
        return new WSDLDocument();
    }
}
