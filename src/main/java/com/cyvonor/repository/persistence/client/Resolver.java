package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * A Resolver is used to resolve proxy references.
 *
 */

public interface Resolver {

    /**
     * checkEditability is redeclared with the same signature in RepositoryControllerClient, so a
     * single implementation there satisfies both interfaces.
     */
    public static final String RCS_ID = "$Id: Resolver.java,v 1.13 2005/07/22 17:45:34 ebrown Exp $";

    /**
     * Resolves the persistable object and all of its children.
     *
     * @param 	persistable	The persistable object to resolve.
     * @exception	RepositoryException on errors.
     *
     */
    public void resolveAll(Persistable persistable)
        throws RepositoryException;

    /**
     * Resolves the headers of the persistable objects if they
     * are just proxies.
     *
     */
    public Collection resolveHeaders(Collection refs)
        throws RepositoryException;

    /**
     * Throws exception when is not checked out but is checked in.
     * This check is performed for local Repositories and servers.
     *
     * @throws RepositoryException when the above condition is met.
     */
    public void checkEditability(Persistable persist)
        throws RepositoryException;

}
