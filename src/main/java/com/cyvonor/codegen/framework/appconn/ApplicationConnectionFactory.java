package com.cyvonor.codegen.framework.appconn;

/**
 * Interface to be used by virtual connection factory used in conjunction
 * with the ConnectionManager that provides an API to application connections.
 */
public interface ApplicationConnectionFactory extends javax.naming.Referenceable , java.io.Serializable {

    /**
     * Returns an application connection.
     * @return <code>ApplicationConnection</code>
     */
    ApplicationConnection getConnection() throws ApplicationConnectionException;
    
    /**
     * Returns an application connection.
     * @param props properties to be used to create the application connection.
     * @return <code>ApplicationConnection</code>
     */
    ApplicationConnection getConnection(java.util.Properties props) throws ApplicationConnectionException;
}
