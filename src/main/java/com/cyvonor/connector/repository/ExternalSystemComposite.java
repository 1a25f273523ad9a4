package com.cyvonor.connector.repository;

import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * An environment element made of several external systems (for example an inbound and an
 * outbound one of the same connector).
 */
public interface ExternalSystemComposite extends EnvironmentElement {

    /** The member ExternalSystems. */
    Collection getExternalSystems() throws RepositoryException;
}
