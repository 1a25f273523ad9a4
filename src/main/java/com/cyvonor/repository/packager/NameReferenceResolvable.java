/*
 * Declares a persistable that reports a resolver system ID through getResolverSystemID.
 */
package com.cyvonor.repository.packager;

import com.cyvonor.repository.persistence.client.Persistable;

public interface NameReferenceResolvable extends Persistable {

    public final static String RCS_ID = "$Id: NameReferenceResolvable.java,v 1.2 2003/07/21 21:32:50 devuser Exp $";

    /**
     * Method getResolverSystemID.
     * 
     * @return String
     */
    public String getResolverSystemID();

}
