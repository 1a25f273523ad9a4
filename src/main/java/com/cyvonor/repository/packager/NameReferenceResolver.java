/*
 * Declares a persistable that converts between persistables and encoded reference strings:
 * findResolvable looks a persistable up from its encoding, and getReferenceInfo gives the encoding
 * for a given persistable.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.persistence.client.Persistable;

public interface NameReferenceResolver extends Persistable {

    public final static String RCS_ID = "$Id: NameReferenceResolver.java,v 1.2 2003/07/21 21:32:50 devuser Exp $";

    public final static String NAME_SEPARATER = "!";

    public final static String RESOLVER_SEPARATER = "|";

    /**
     * Method findResolvable.
     * 
     * @param encodedReferenceInfo
     * @return Persistable
     */
    public Persistable findResolvable(String encodedReferenceInfo);

    /**
     * Method getReferenceInfo.
     * 
     * @param resolvable
     * @return String
     */
    public String getReferenceInfo(Persistable resolvable);

}
