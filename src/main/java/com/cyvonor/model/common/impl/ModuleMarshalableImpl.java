package com.cyvonor.model.common.impl;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Marshalable part of a module object (a module's files). Stored the same way as the environment
 * marshalables; only the class alias comes from ModuleManagerImpl.ClassNameMapper.
 */
public class ModuleMarshalableImpl extends EnvironmentMarshalableImpl {

    public ModuleMarshalableImpl() throws RepositoryException {
    }

    public ModuleMarshalableImpl(Persistable persistable) throws RepositoryException {
        super(persistable);
    }

    /**
     * Uses the runtime class, so this class maps to "ModuleManager/ModuleMarshalable" and each
     * subclass in the package maps to its own alias.
     */
    public String getClassNameAlias() {
        return ModuleManagerImpl.ClassNameMapper.getInstance().getAlias(getClass());
    }
}
