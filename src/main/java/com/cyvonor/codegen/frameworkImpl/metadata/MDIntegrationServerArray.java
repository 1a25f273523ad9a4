/*
 * Holds the list of integration servers that sits under a logical host. Its one real job is making
 * new entries: each is an MDIntegrationServerImpl tagged "IntegrationServer" that reuses this
 * array's namespace URI and prefix map, so children share their container's namespace.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;
import com.cyvonor.codegen.framework.model.XMLElementConvertible;

import java.io.Serializable;
import java.util.HashMap;

public class MDIntegrationServerArray extends SaxElementArray implements  MetaDataObject, XMLElementConvertible,Serializable {

    /**
     * Tag given to every server this array creates, whatever name the array itself was built with.
     */
    private static final String integrationServerName="IntegrationServer";
    public MDIntegrationServerArray() {
    }

    public MDIntegrationServerArray(String name,String uri,HashMap uriPrefixMapping) {
        super(name,uri,uriPrefixMapping);
    }

    /**
     * Each call returns a new instance, built with the inherited myUri and namespacePrefixMap.
     */
    protected SaxElement newArrayElement() {
        return new MDIntegrationServerImpl(integrationServerName,myUri,this.namespacePrefixMap);
    }
    
    public String[] getAttributeNames(){return null;}
    public void parse(String xmlString) throws MetaDataException {}
    public String convertToXMLString() throws MetaDataException{return null;}    
}
