/*
 * Ties each server of a logical host to that host through an "owner" reference, and derives the
 * environment and the environment element type from the host and the subclass instead of storing
 * them. Elements join a host through LogicalHostImpl.addLogicalHostElement, which calls
 * setParentLogicalHost, while setParentEnvironment always throws, so the environment can only
 * change by way of the host.
 */
package com.cyvonor.logicalhost.repository.impl;

import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.logicalhost.repository.LogicalHostElement;
import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.impl.CommonObjectImpl;
import com.cyvonor.repository.RepositoryException;

/**
 * Base of the servers of a logical host. The host is the element's owner; its environment is the
 * host's environment.
 */
public abstract class LogicalHostElementImpl extends CommonObjectImpl implements LogicalHostElement {

    private static final String OWNER = "owner";

    public LogicalHostElementImpl() throws RepositoryException {
    }

    public LogicalHostElementImpl(String name) throws RepositoryException {
        setName(name);
        initializeOID();
    }

    public String getClassNameAlias() {
        return getClass().getName();
    }

    public String getClassNameAlias(Class clazz) {
        return clazz == null ? null : clazz.getName();
    }

    public LogicalHost getParentLogicalHost() throws RepositoryException {
        return (LogicalHost) getReferenceProperty(OWNER);
    }

    /**
     * Records the host both as the owner reference and as the owner OID, so the host must not be
     * null; being package-private, it can only be called from this package, as LogicalHostImpl
     * does.
     */
    void setParentLogicalHost(LogicalHost host) throws RepositoryException {
        setReferenceProperty(OWNER, host);
        setOwnerOID(host.getOID());
    }

    public String getEnvironmentElementType() throws RepositoryException {
        return getLogicalHostElementType();
    }

    /**
     * Follows the owner host; an element not yet added to a host has no environment and yields
     * null.
     */
    public Environment getParentEnvironment() throws RepositoryException {
        LogicalHost host = getParentLogicalHost();
        return host == null ? null : host.getParentEnvironment();
    }

    /** An element belongs to its logical host; it moves to another environment with it. */
    public void setParentEnvironment(Environment parent) throws RepositoryException {
        throw new UnsupportedOperationException("A logical host element belongs to its logical host.");
    }
}
