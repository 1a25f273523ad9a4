/*
 * A leaf element for one processing node, holding name, version and projectPath as plain string
 * fields. Unlike the server and host classes, it registers no child elements.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDProcessingNode;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.HashMap;

public class MDProcessingNodeImpl extends SaxElement implements MDProcessingNode, Serializable {
    /**
     * Reported by getAttributeNames, in this order; each name matches one of the three string
     * fields.
     */
    private static final String attributeNames[] = { 
        "name",
        "version" ,
        "projectPath"
    };
    private String name = null;
    private String version = null;
    private String projectPath = null;
    public String getProjectPath() {
        return projectPath;
    }
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    private static Logger logger = Logger.getLogger(MDProcessingNodeImpl.class.getName());

    /**
     * Relies on the implicit super() call and creates no children.
     */
    public MDProcessingNodeImpl() {
    }
    /**
     * Passes the tag, URI and prefix map straight to SaxElement; it sets no fields, so name,
     * version and projectPath start as null.
     */
    public MDProcessingNodeImpl(String name,String uri,HashMap uriPrefixMapping) {

        super(name,uri,uriPrefixMapping);
    }
    public String[] getAttributeNames() {
        return attributeNames;
    }
    public String getName() {
        return name;
    }
    public String getVersion() {
        return version;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setVersion(String version) {
        this.version = version;
    }

    public void parse(String xmlString) throws MetaDataException{}
    public String convertToXMLString() throws MetaDataException {return null;}
}
