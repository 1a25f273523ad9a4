package com.cyvonor.model.common.impl;

import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Base class for module objects; class aliases and generated OIDs come from
 * ModuleManagerImpl.ClassNameMapper.
 */
public class ModuleObjectImpl extends CommonObjectImpl {

    public ModuleObjectImpl() throws RepositoryException {
    }

    /**
     * Names the object, gives it an OID of alias + '/' + NUID and records its parent as owner.
     */
    public ModuleObjectImpl(final Persistable parent, final String name) throws RepositoryException {
        this();
        if (null != name) {
            setName(name);
        }
        // The alias comes from the runtime class, so ModuleImpl gets "ModuleManager/Module/" plus
        // a NUID. A class outside the package has a null alias, which gives "null/" plus the NUID.
        setOID(getClassNameAlias() + '/' + IDGen.getNUID());
        if (null != parent) {
            setOwnerOID(parent.getOID());
        }
    }

    public String getClassNameAlias() {
        return ModuleManagerImpl.ClassNameMapper.getInstance().getAlias(getClass());
    }

    public String getClassNameAlias(final Class aClazz) {
        return ModuleManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
    }
}
