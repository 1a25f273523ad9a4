/*
 * Stores an integration server's type and JCA version as two part-of properties, and reports its
 * element kind as the constant "IntegrationServer", which LogicalHostElementImpl also returns as
 * the environment element type.
 */
package com.cyvonor.logicalhost.repository.impl;

import com.cyvonor.logicalhost.repository.IntegrationServer;
import com.cyvonor.repository.RepositoryException;

/**
 * The integration server of a logical host, with its server type and JCA version.
 */
public class IntegrationServerImpl extends LogicalHostElementImpl implements IntegrationServer {

    /**
     * Keys shared by each getter and its setter; renaming one would leave values already stored
     * under the old key unread.
     */
    private static final String INTEGRATION_SERVER_TYPE = "integrationServerType";
    private static final String JCA_VERSION = "integrationServerJCAVersion";

    public IntegrationServerImpl() throws RepositoryException {
    }

    /**
     * Passes the name up, where LogicalHostElementImpl sets it and then initializes the OID.
     */
    public IntegrationServerImpl(String name) throws RepositoryException {
        super(name);
    }

    public String getLogicalHostElementType() throws RepositoryException {
        return "IntegrationServer";
    }

    public String getIntegrationServerType() throws RepositoryException {
        return (String) getPartOfProperty(INTEGRATION_SERVER_TYPE);
    }

    public void setIntegrationServerType(String type) throws RepositoryException {
        setPartOfProperty(INTEGRATION_SERVER_TYPE, type);
    }

    public String getIntegrationServerJCAVersion() throws RepositoryException {
        return (String) getPartOfProperty(JCA_VERSION);
    }

    public void setIntegrationServerJCAVersion(String version) throws RepositoryException {
        setPartOfProperty(JCA_VERSION, version);
    }
}
