/*
 * Holds three string attributes, name, version and projectPath, each null until its setter runs.
 * getAttributeNames reports their names to the superclass. Unlike the environment and external
 * system types, it has no child containers.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDMessagingNode;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A topic or queue of a message server, with name, version and projectPath attributes.
 */
public class MDMessagingNodeImpl extends SaxElement implements MDMessagingNode, Serializable {
    /**
     * Listed in the order getAttributeNames reports them; every instance shares this one static
     * array.
     */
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
     * map is set.
     */
    public MDMessagingNodeImpl() {
    }
    public MDMessagingNodeImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
    }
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
