/*
 * Holds the three string attributes of an external node, each with a plain getter and setter and
 * each null until set. getAttributeNames reports the names in the fixed order name, version,
 * projectPath.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDExternalNode;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A node linked to an external system, with name, version and projectPath attributes. The inbound
 * and outbound nodes add nothing to it.
 */
public class MDExternalNodeImpl extends SaxElement implements MDExternalNode, Serializable {
    private static final String attributeNames[] = {
        "name",
        "version",
        "projectPath"
    };
    private String name = null;
    private String version = null;
    private String projectPath = null;

    /**
     * Implicitly calls the superclass's no-argument constructor, so no element name, URI or prefix
     * map is passed on.
     */
    public MDExternalNodeImpl() {
    }
    public MDExternalNodeImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
    }
    /**
     * Returns the shared static array, in the order the names are listed above.
     */
    public String[] getAttributeNames() {
        return attributeNames;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public String getProjectPath() {
        return projectPath;
    }
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    public void parse(String xmlString) throws MetaDataException {}
    public String convertToXMLString() throws MetaDataException {return null;}
}
