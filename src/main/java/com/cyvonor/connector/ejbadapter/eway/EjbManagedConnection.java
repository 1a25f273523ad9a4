/*
 * Managed connection for the EJB adapter that adds no behavior of its own; its only constructor
 * passes the factory, subject and configuration straight to the STCManagedConnection superclass it
 * inherits everything else from.
 */
package com.cyvonor.connector.ejbadapter.eway;

import com.cyvonor.connector.framework.jca.system.STCManagedConnection;
import com.cyvonor.connector.framework.jca.system.STCManagedConnectionFactory;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;

import javax.resource.ResourceException;
import javax.security.auth.Subject;

/**
 * EJB implementation of the ManagedConnection
 */
public class EjbManagedConnection extends STCManagedConnection {
    public EjbManagedConnection(STCManagedConnectionFactory mcf, Subject subject, ConfigurationHelper aConnectionConfiguration) throws ResourceException {
        super(mcf, subject, aConnectionConfiguration);
    }
}
