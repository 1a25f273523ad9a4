package com.cyvonor.jce.repository;

import com.cyvonor.model.common.cme.ProcessingDefinition;

/**
 * A Java collaboration definition (its caller type is CallerType.JAVA). Its ports, found by
 * getSource and getDestination, are JavaCollaborationDefinitionParameters.
 */
public interface JavaCollaborationDefinition extends ProcessingDefinition {
}
