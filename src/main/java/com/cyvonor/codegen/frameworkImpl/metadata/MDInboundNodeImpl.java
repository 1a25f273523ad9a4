/*
 * An inbound node is an MDExternalNodeImpl typed as MDInboundNode; its two constructors only pass
 * their arguments to the superclass.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDInboundNode;

import java.io.Serializable;
import java.util.HashMap;

public class MDInboundNodeImpl extends MDExternalNodeImpl implements MDInboundNode, Serializable {
    public MDInboundNodeImpl() {
    }
    public MDInboundNodeImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
    }
}
