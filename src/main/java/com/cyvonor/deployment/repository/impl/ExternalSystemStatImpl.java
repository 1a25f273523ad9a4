/*
 * Stores an external system's id and the rectangle it is drawn in as part-of properties. The four
 * coordinates are kept as Integer values and read back through getInt, which turns a missing value
 * into 0. ProjectDeploymentImpl builds these through createExternalSystemStat and keys them by the
 * external system id.
 */
package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.ExternalSystemStat;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * Where an external system is drawn in a deployment profile: its id and bounds, stored as part
 * of the deployment.
 */
public class ExternalSystemStatImpl extends DeploymentMarshalableImpl implements ExternalSystemStat {

    /**
     * Keys of the stored values; each getter reads the key its setter writes.
     */
    private static final String EXTERNAL_SYSTEM_ID = "externalSystemId";
    private static final String X = "x";
    private static final String Y = "y";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";

    public ExternalSystemStatImpl() throws RepositoryException {
    }

    public ExternalSystemStatImpl(Persistable persistable, String externalSystemId) throws RepositoryException {
        super(persistable, externalSystemId);
        // The id goes to the superclass as name and is also stored under its own key, which
        // getExternalSystemId and the id lookups in ProjectDeploymentImpl read.
        setExternalSystemId(externalSystemId);
    }

    public String getExternalSystemId() throws RepositoryException {
        return (String) getPartOfProperty(EXTERNAL_SYSTEM_ID);
    }

    public void setExternalSystemId(String id) throws RepositoryException {
        setPartOfProperty(EXTERNAL_SYSTEM_ID, id);
    }

    public int getX() throws RepositoryException {
        return getInt(X);
    }

    public void setX(int x) throws RepositoryException {
        // Boxed to Integer, the type getInt casts back to.
        setPartOfProperty(X, Integer.valueOf(x));
    }

    public int getY() throws RepositoryException {
        return getInt(Y);
    }

    public void setY(int y) throws RepositoryException {
        setPartOfProperty(Y, Integer.valueOf(y));
    }

    public int getWidth() throws RepositoryException {
        return getInt(WIDTH);
    }

    public void setWidth(int width) throws RepositoryException {
        setPartOfProperty(WIDTH, Integer.valueOf(width));
    }

    public int getHeight() throws RepositoryException {
        return getInt(HEIGHT);
    }

    public void setHeight(int height) throws RepositoryException {
        setPartOfProperty(HEIGHT, Integer.valueOf(height));
    }

    private int getInt(String name) {
        // A stored value of any type but Integer fails here with ClassCastException.
        Integer i = (Integer) getPartOfProperty(name);
        // Unset reads as 0: after only setX(10), getX gives 10 and getWidth gives 0.
        return i == null ? 0 : i.intValue();
    }
}
