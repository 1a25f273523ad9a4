package com.cyvonor.logicalhost.repository.impl;

import com.cyvonor.logicalhost.repository.LogicalHost;
import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.impl.CommonObjectImpl;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.VersionManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A logical host of an environment: it holds the servers (logical-host elements) that deployment
 * profiles target. Its class name is its alias, so it is read back without an API of its own.
 */
public class LogicalHostImpl extends CommonObjectImpl implements LogicalHost {

    /**
     * The owner is the environment. The elements are a reference collection of this host.
     */
    private static final String OWNER = "owner";
    private static final String LOGICAL_HOST_ELEMENTS = "logicalHostElements";

    public LogicalHostImpl() throws RepositoryException {
    }

    public LogicalHostImpl(String name) throws RepositoryException {
        // The name is set before the OID is initialized.
        setName(name);
        initializeOID();
    }

    public String getClassNameAlias() {
        return getClass().getName();
    }

    public String getClassNameAlias(Class clazz) {
        return clazz == null ? null : clazz.getName();
    }

    public String getEnvironmentElementType() throws RepositoryException {
        return "LogicalHost";
    }

    public Environment getParentEnvironment() throws RepositoryException {
        // This is null until setParentEnvironment has been called.
        return (Environment) getReferenceProperty(OWNER);
    }

    public void setParentEnvironment(Environment parent) throws RepositoryException {
        // The reference is stored first, so a null parent throws NullPointerException at getOID
        // after the owner is already set to null.
        setReferenceProperty(OWNER, parent);
        setOwnerOID(parent.getOID());
    }

    /** The servers of this host (read by name through reflection by the import utility). */
    public Collection getLogicalHostElements() throws RepositoryException {
        return getReferenceCollection(LOGICAL_HOST_ELEMENTS);
    }

    /**
     * Adds a server to this host and checks both in, as Environment.addEnvironmentElement does;
     * this host must be tracked (added to an environment) first.
     */
    public void addLogicalHostElement(LogicalHostElementImpl element) throws RepositoryException {
        // A host with no CUD tracker fails here with NullPointerException, before anything is
        // changed.
        VersionManager vmanager = getCUDTracker().getVersionManager();
        // Both host and element are changed below, so both are checked out before any change.
        vmanager.checkOutForWrite(this);
        vmanager.checkOutForWrite(element);
        // An element without a tracker counts as new: it takes this host's tracker and is recorded
        // as created. An element that already has a tracker is not recorded again.
        if (element.getCUDTracker() == null) {
            element.setCUDTracker(getCUDTracker());
            element.getCUDTracker().objectCreated(element);
        }
        // This sets the owner reference and the owner OID of the element.
        element.setParentLogicalHost(this);
        addReferenceValue(LOGICAL_HOST_ELEMENTS, element);
        // Both objects are checked in together, in one call whose message names the element.
        ArrayList list = new ArrayList(2);
        list.add(this);
        list.add(element);
        vmanager.checkIn(list, "Added logical host element " + element.getName());
    }
}
