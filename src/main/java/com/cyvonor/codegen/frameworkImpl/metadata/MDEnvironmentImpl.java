/*
 * Models an Environment metadata element with two string attributes and two child containers, one
 * of logical hosts and one of external systems. Both constructors build the containers and pass
 * them to addElement, so every instance has both containers from the start. The containers stay
 * empty until a setter fills them. The array getters copy a container's current elements into a
 * new typed array, and the setters replace a container's contents.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDEnvironment;
import com.cyvonor.codegen.framework.metadata.MDExternalSystem;
import com.cyvonor.codegen.framework.metadata.MDLogicalHost;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An Environment element with name and version, and two child lists of LogicalHost and
 * ExternalSystem entries.
 */
public class MDEnvironmentImpl extends SaxElement implements MDEnvironment, Serializable {
    /**
     * Attribute names for this element in declaration order; getAttributeNames hands this same
     * static array to every caller.
     */
    private static final String attributeNames[] = {
        "name",
        "version"
    };
    private String name = null;
    private String version = null;

    /**
     * Created once in each constructor and never reassigned, so the getters and setters below use
     * them without null checks.
     */
    private MDLogicalHostArray logicalHosts = null;
    private MDExternalSystemArray externalSystems = null;

    private static String logicalHostName = "LogicalHost";
    private static String externalSystemName = "ExternalSystem";

    public MDEnvironmentImpl() {
        // The no-argument form gives the containers no namespace URI and no prefix map.
        logicalHosts = new MDLogicalHostArray(logicalHostName, null, null);
        externalSystems = new MDExternalSystemArray(externalSystemName, null, null);
        addElement(logicalHosts);
        addElement(externalSystems);
    }
    public MDEnvironmentImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
        // The children get this element's namespace URI and prefix map, so they resolve prefixes
        // the same way the parent does.
        logicalHosts = new MDLogicalHostArray(logicalHostName, uri, uriPrefixMapping);
        externalSystems = new MDExternalSystemArray(externalSystemName, uri, uriPrefixMapping);
        addElement(logicalHosts);
        addElement(externalSystems);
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
    /**
     * Returns null, not an empty array, when there are no logical hosts.
     */
    public MDLogicalHost[] getLogicalHosts() {
        MDLogicalHost[] nodes = null;
        ArrayList elements = logicalHosts.getElements();
        // toArray with an MDLogicalHost array of exact size fills that array; an element of
        // another type would raise ArrayStoreException.
        if ((elements != null) && (elements.size() > 0)) {
            nodes = (MDLogicalHost[]) elements.toArray(new MDLogicalHost[elements.size()]);
        }
        return nodes;
    }
    public MDExternalSystem[] getExternalSystems() {
        MDExternalSystem[] nodes = null;
        ArrayList elements = externalSystems.getElements();
        if ((elements != null) && (elements.size() > 0)) {
            nodes = (MDExternalSystem[]) elements.toArray(new MDExternalSystem[elements.size()]);
        }
        return nodes;
    }
    public void setLogicalHosts(MDLogicalHost[] logicalHosts) {
        // Clearing first makes this a replacement: two calls with two hosts each leave two hosts,
        // not four.
        this.logicalHosts.clear();
        this.logicalHosts.addElements(logicalHosts);
    }
    public void setExternalSystems(MDExternalSystem[] externalSystems) {
        this.externalSystems.clear();
        this.externalSystems.addElements(externalSystems);
    }

    public void parse(String xmlString) throws MetaDataException {}
    public String convertToXMLString() throws MetaDataException {return null;}
}
