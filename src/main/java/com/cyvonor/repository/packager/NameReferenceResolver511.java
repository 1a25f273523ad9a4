package com.cyvonor.repository.packager;

import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Adds a lookup that also receives the referring object's OID and a parsed reference instead of a
 * raw encoded string.
 */
public interface NameReferenceResolver511 extends NameReferenceResolver {
    /**
     * Method findResolvable.
     *
     * @param referenceOriginOID
     * @param encodedReferenceInfo
     * @return Persistable
     */
    public Persistable findResolvable(String referenceOriginOID, ExternalReferenceInfo encodedReferenceInfo);

}
