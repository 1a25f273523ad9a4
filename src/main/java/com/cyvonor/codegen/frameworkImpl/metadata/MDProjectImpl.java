/*
 * Models a project with six string attributes plus nested subprojects and connectivity maps,
 * forming a tree of projects. Both constructors create the subproject and connectivity map arrays
 * and register them as children, subprojects first. Getters convert those lists to typed arrays,
 * and setters clear and refill them in place. getParentProject finds the enclosing element when it
 * is a project and caches it.
 */
package com.cyvonor.codegen.frameworkImpl.metadata;

import com.cyvonor.codegen.framework.metadata.MDConnectivityMap;
import com.cyvonor.codegen.framework.metadata.MDProject;
import com.cyvonor.codegen.framework.metadata.base.MetaDataException;
import com.cyvonor.codegen.framework.metadata.base.SaxElement;
import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MDProjectImpl extends SaxElement implements MDProject, Serializable {
    /**
     * Six names matching the six string fields, in this order; getAttributeNames returns this
     * array.
     */
    private static final String attributeNames[] = { 
        "name",
        "version",
        "deployment",
        "environment",
        "projectPath",
        "earName"
        };
    private String name = null;
    private String version = null;
    private String deployment = null;
    private String environment = null;
    private String projectPath = null;
    /**
     * Child array of nested projects; its tag "Project" is the same one MDProjectArray gives each
     * element it creates.
     */
    private MDProjectArray subProjects = null;
    /**
     * Filled lazily by getParentProject; no setter writes it.
     */
    private MDProject parentProject = null;
    /**
     * Set in the constructors and never reassigned; setConnectivityMaps changes only its contents.
     */
    private MDConnectivityMapArray connectivityMaps = null;
    private String earName=null;
    private static String connectivityMapName = "ConnectivityMap";
    private static String subProjectName = "Project";
    private static Logger logger = Logger.getLogger(MDProjectImpl.class.getName());

    public MDProjectImpl() {
        connectivityMaps = new MDConnectivityMapArray(connectivityMapName, null, null);
        subProjects = new MDProjectArray(subProjectName, null, null);
        addElement(subProjects);
        addElement(connectivityMaps);
    }
    /**
     * Both child arrays inherit this project's URI and prefix map, so subprojects and maps share
     * its namespace.
     */
    public MDProjectImpl(String name, String uri, HashMap uriPrefixMapping) {
        super(name, uri, uriPrefixMapping);
        connectivityMaps = new MDConnectivityMapArray(connectivityMapName, uri, uriPrefixMapping);
        subProjects = new MDProjectArray(subProjectName, uri, uriPrefixMapping);
        addElement(subProjects);
        addElement(connectivityMaps);
    }

    public String[] getAttributeNames() {
        return attributeNames;
    }

    public String getName() {
        return name;
    }
    public String getDeployment() {
        return deployment;
    }
    public String getEnvironment() {
        return environment;
    }
    public String getProjectPath() {
        return projectPath;
    }
    /**
     * Returns null rather than an empty array when there are no maps. Each element must be an
     * MDConnectivityMap, or toArray throws ArrayStoreException.
     */
    public MDConnectivityMap[] getConnectivityMaps() {
        MDConnectivityMap[] nodes = null;
        ArrayList elements = connectivityMaps.getElements();
        if ((elements != null) && (elements.size() > 0)) {
            nodes = (MDConnectivityMap[]) elements.toArray(new MDConnectivityMap[elements.size()]);
        }
        return nodes;
    }

    public String getVersion() {
        return version;
    }
    /**
     * Clears before adding, so the given maps replace the old ones.
     */
    public void setConnectivityMaps(MDConnectivityMap[] connectivityMaps) {
        this.connectivityMaps.clear();
        this.connectivityMaps.addElements(connectivityMaps);
    }
    public void setDeployment(String deployment) {
        this.deployment = deployment;
    }
    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setName(String name) {
        this.name = name;
    }
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    public void parse(String xmlString) throws MetaDataException {
    }

    public String convertToXMLString() throws MetaDataException {
        return null;
    }
    
    /**
     * Returns null when there are no subprojects. With three nested projects, it returns a
     * length-three array in list order.
     */
    public MDProject[] getSubProjects() {
        MDProject[] nodes = null;
        ArrayList elements = subProjects.getElements();
        if ((elements != null) && (elements.size() > 0)) {
            nodes = (MDProject[]) elements.toArray(new MDProject[elements.size()]);
        }
        return nodes;
    }
    /**
     * Replaces the subprojects: the old ones are cleared, then the given ones are added.
     */
    public void setSubProjects(MDProject[] subProjects) {
        this.subProjects.clear() ;
        this.subProjects.addElements(subProjects);
    }    
    /**
     * On the first call, checks the parent element; if it is an MDProject, it is cached and
     * returned from then on. If the parent is not a project, the cache stays null and the check
     * runs again on each call. Once cached, later changes to the parent element are not reflected.
     */
    public MDProject getParentProject() {
        if (parentProject == null){
            if(getParentElement() instanceof MDProject){
                parentProject = (MDProject)getParentElement();
            }            
        }
        return parentProject;
    }
    public String getEarName() {
        return earName;
    }
    public void setEarName(String earName) {
        this.earName = earName;
    }
}
