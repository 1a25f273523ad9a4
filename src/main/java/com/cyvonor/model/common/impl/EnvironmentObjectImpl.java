package com.cyvonor.model.common.impl;

import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.RepositoryException;

/**
 * Base class for environment objects; class aliases and generated OIDs come from
 * EnvironmentManagerImpl.ClassNameMapper.
 */
public class EnvironmentObjectImpl extends CommonObjectImpl {

    static final String RCS_ID = "$Id: EnvironmentObjectImpl.java,v 1.2 2003/04/11 06:12:52 asmith Exp $";

    public EnvironmentObjectImpl() throws RepositoryException {
    }
    
    /**
     * Regular constructor.
     *
     * @param id Universal ID.
     * @param name User visible name of the object.
     * @throws RepositoryException if cannot create underlying platform-specific data structures.
     */
    public EnvironmentObjectImpl(final String id, final String name) throws RepositoryException {
        this();
        // A null name leaves the name unset.
        if (null != name) {
            setName(name);
        }
        // A null or whitespace-only id gets a generated OID of alias + '/' + NUID. EnvironmentImpl
        // gives "EnvironmentManager/Environment/<nuid>", and a class without an alias gives
        // "null/<nuid>".
        if (null != id && id.trim().length() != 0) {
            setOID(id);        
        } else { 
            setOID(getClassNameAlias() + '/' + IDGen.getNUID());
        }
    }

    /**
     * Regular constructor.  Generates ID automatically.
     * 
     * @param name User visible name of the object.
     * @throws RepositoryException when cannot create underlying platform-specific data structures.
     */
    public EnvironmentObjectImpl(final String name) throws RepositoryException {
        this(null, name);
    }
  
    @Override
    public String getClassNameAlias() {
        return EnvironmentManagerImpl.ClassNameMapper.getInstance()
        		.getAlias(getClass());
    }

    @Override
    public String getClassNameAlias(final Class aClazz) {
        return EnvironmentManagerImpl.ClassNameMapper.getInstance().getAlias(aClazz);
    }

}
