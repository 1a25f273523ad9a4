package com.cyvonor.logicalhost.repository;

import com.cyvonor.model.common.EnvironmentElement;

/**
 * A host of an environment; it holds the servers (logical-host elements) that deployments
 * target.
 */
public interface LogicalHost extends EnvironmentElement {
}
