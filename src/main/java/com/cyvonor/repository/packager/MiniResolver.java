package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.Resolver;

public interface MiniResolver extends Resolver {
    /**
     * Separator between parts of an OID path handled by this resolver; changing it breaks lookup
     * of OIDs built with '/'.
     */
    public final char OID_DELIMETER = '/';

    /**
     * find the Persistable within the import file using the supplied OID.
     * 
     * @param oid
     * @return Persistable, if found
     */
    Persistable getPersistable(String oid) throws RepositoryException;

    /**
     * confirm the existence of a certain api/namespace within the imported repository.
     * 
     * @param apisystemid
     * @return true if the api/namespace exists
     */
    boolean isAPIExist(String apisystemid) throws RepositoryException;
}
