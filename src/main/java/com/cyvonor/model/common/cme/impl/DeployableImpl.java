package com.cyvonor.model.common.cme.impl;

import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.impl.CommonObjectImpl;
import com.cyvonor.repository.RepositoryException;

/**
 * Base of the connectivity-map elements that are repository objects of their own: the state
 * lives in the object's PersistableSupport and its OID is "CME/&lt;type&gt;/&lt;NUID&gt;".
 */
public class DeployableImpl extends CommonObjectImpl implements Deployable {

    public DeployableImpl() throws RepositoryException {
        super();
    }

    public DeployableImpl(String name) throws RepositoryException {
        super();
        // A null name skips setName, but the OID is still assigned. The no-argument constructor
        // assigns no OID at all.
        if (null != name) {
            setName(name);
        }
        initializeOID();
    }

    public String getClassNameAlias() {
        return CMEMapperProvider.ClassNameMapper.getInstance().getAlias(getClass());
    }

    public String getClassNameAlias(Class aClazz) {
        return CMEMapperProvider.ClassNameMapper.getInstance().getAlias(aClazz);
    }
}
