package com.cyvonor.model.common.cme;

import com.cyvonor.repository.RepositoryException;

/**
 * An element of a connectivity map that a deployment profile can map onto an environment
 * element.
 */
public interface Deployable {

    /**
     * In the stored implementation the name is an intrinsic property.
     */
    String getName() throws RepositoryException;
}
