package com.cyvonor.connector.appconn.common;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Referenceable;

/**
 * A reference to a factory, which can be used to create
 * connection objects.
 */
public interface ApplicationConnectionFactory extends Referenceable, Serializable {
    /**
     * Create a <code>ApplicationConnection</code> object with no specified arguments
     * @return a <code>ApplicationConnection</code> object
     * @throws ApplicationConnectionException if a connection could not be returned
     */
    public ApplicationConnection getConnection()
            throws ApplicationConnectionException;

    /**
     * Create a <code>ApplicationConnection</code> object with name/value pairs specified
     * in the passed <code>Properties</code> object.
     * @param props a <code>Properties</code> object containing a set a specified name/value pairs
     * @return a <code>ApplicationConnection</code> object
     * @throws ApplicationConnectionException if a connection could not be returned
     */
    public ApplicationConnection getConnection(Properties props)
            throws ApplicationConnectionException;
}
