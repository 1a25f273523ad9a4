package com.cyvonor.logicalhost.repository;

import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.repository.RepositoryException;

/**
 * An environment element that belongs to a logical host.
 */
public interface LogicalHostElement extends EnvironmentElement {

    /**
     * The host that owns this element. Its environment is the element's environment.
     */
    LogicalHost getParentLogicalHost() throws RepositoryException;

    /**
     * The element's kind, which the implementation also reports as its environment element type.
     */
    String getLogicalHostElementType() throws RepositoryException;
}
