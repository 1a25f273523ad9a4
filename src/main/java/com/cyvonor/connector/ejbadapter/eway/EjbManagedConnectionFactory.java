/*
 * Supplies EjbManagedConnection objects to the STCManagedConnectionFactory base class through
 * createManagedConnectionInternal, which hands this factory and the subject to each new
 * connection.
 */
package com.cyvonor.connector.ejbadapter.eway;

import com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.security.auth.Subject;

/**
 * This represents a Factory for ManagedConnection objects.
 */
public class EjbManagedConnectionFactory extends STCManagedConnectionFactory {
 
    public EjbManagedConnectionFactory() {

    }
    
    protected ManagedConnection createManagedConnectionInternal(Subject aSubject, ConnectionRequestInfo aRequestInfo) throws ResourceException {
        // The request info is cast without a check, so it must be a ConfigurationHelper; another
        // type fails with ClassCastException.
        return new EjbManagedConnection(this, aSubject, (ConfigurationHelper) aRequestInfo);
    }
}
