package com.cyvonor.codegen.framework.metadata;

/**
 * Represents outbound nodes of an external system.
 */
public interface MDOutboundNode extends MDExternalNode {
    // Adds nothing to MDExternalNode but is kept separate to
    // differentiate it from the inbound node.
}
