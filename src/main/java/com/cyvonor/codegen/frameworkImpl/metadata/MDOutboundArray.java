/*
 * Container for outbound nodes that creates each new child as an MDOutboundNodeImpl. The child
 * gets the fixed tag "OutboundNode" and this array's URI and prefix map.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;

import java.io.Serializable;
import java.util.HashMap;

public class MDOutboundArray extends SaxElementArray implements MetaDataObject ,Serializable {
    /**
     * The value here, not the constant's name, is the tag given to each created child.
     */
    private static final String InboundNodeName = "OutboundNode";
    public MDOutboundArray() {
    }
    
    public MDOutboundArray(String name,String uri,HashMap uriPrefixMapping) {
    	super(name,uri,uriPrefixMapping);
    }
    
    /**
     * Returns a new node on each call, in the same namespace as the array.
     */
    protected SaxElement newArrayElement() {
        return new MDOutboundNodeImpl(MDOutboundArray.InboundNodeName,myUri,this.namespacePrefixMap);
    }
    
    public void parse(String xmlString) throws MetaDataException {
    }
    public String convertToXMLString() throws MetaDataException{return null;}
    public String[] getAttributeNames(){return null;}
}
