package com.cyvonor.codegen.framework.metadata;

import com.cyvonor.codegen.framework.model.XMLElementConvertible;

/**
 * CM link destination.  This is the destination as relative to the flow
 * of a message.
 */
public interface MDCMLinkDestination extends MDCMLinkAssociate,
                                             XMLElementConvertible {

}
