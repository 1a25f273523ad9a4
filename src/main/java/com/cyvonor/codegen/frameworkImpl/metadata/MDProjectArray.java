/*
 * Container for projects, used for nested subprojects. Each new entry is an MDProjectImpl tagged
 * "Project", created with this array's URI and prefix map.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import com.cyvonor.codegen.framework.metadata.base.SaxElementArray;

import java.io.Serializable;
import java.util.HashMap;

public class MDProjectArray extends SaxElementArray implements  MetaDataObject ,Serializable{

    private static final String ProjectName="Project";
    public MDProjectArray() {
    }

    public MDProjectArray(String name,String uri,HashMap uriPrefixMapping) {
        super(name,uri,uriPrefixMapping);
    }

    /**
     * Returns a fresh project on each call; that project in turn builds its own subproject array,
     * so the nesting can repeat.
     */
    protected SaxElement newArrayElement() {
        return new MDProjectImpl(ProjectName,myUri,this.namespacePrefixMap);
    }
    
    public String[] getAttributeNames(){return null;}
    public void parse(String xmlString) throws MetaDataException {}
    public String convertToXMLString() throws MetaDataException{return null;}    
}
