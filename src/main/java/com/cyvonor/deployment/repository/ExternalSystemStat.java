/*
 * Declares a record that ties an external-system id to a rectangle given by x, y, width and
 * height. Every property can be read and written, and every accessor can fail with
 * RepositoryException.
 */
package com.cyvonor.deployment.repository;

import com.cyvonor.repository.RepositoryException;

public interface ExternalSystemStat {
    static final String RCS_ID = "$Id: ExternalSystemStat.java,v 1.2 2005/07/22 17:46:18 relbot Exp $";

    /**
     * Corresponds to the externalSystemId argument that ProjectDeployment takes when creating,
     * getting or removing a stat.
     */
    String getExternalSystemId() throws RepositoryException;

    int getX() throws RepositoryException;

    int getY() throws RepositoryException;

    int getWidth() throws RepositoryException;

    int getHeight() throws RepositoryException;

    void setExternalSystemId(String id) throws RepositoryException;

    void setX(int x) throws RepositoryException;

    void setY(int y) throws RepositoryException;

    void setWidth(int width) throws RepositoryException;

    void setHeight(int height) throws RepositoryException;
}
