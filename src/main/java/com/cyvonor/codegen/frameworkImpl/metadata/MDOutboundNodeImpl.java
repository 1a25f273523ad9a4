/*
 * An outbound node type with no fields or behavior of its own. Both constructors forward to
 * MDExternalNodeImpl, which supplies everything else.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDOutboundNode;

import java.io.Serializable;
import java.util.HashMap;

public class MDOutboundNodeImpl extends MDExternalNodeImpl  implements MDOutboundNode,Serializable {
    public MDOutboundNodeImpl() {
    }
    public MDOutboundNodeImpl(String name,String uri,HashMap uriPrefixMapping) {
        super(name,uri,uriPrefixMapping);
    }
}
