/*
 * Keeps a project's deployment profile through the inherited stored-property accessors: part-of
 * collections hold the deployment elements, variable values, snapshots and external-system
 * layouts, while the environment and connectivity maps are reference properties. Lookups walk the
 * stored collections in order and match by id, name or equals, returning null when nothing matches
 * or the key is null. The add methods for snapshots and layouts first remove an entry with the
 * same name or id; deployment elements get no such check. Of the create methods only
 * createProjectParameterDeployment also stores what it builds.
 */
package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.DeploymentSnapshotMap;
import com.cyvonor.deployment.repository.ExternalSystemStat;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.deployment.repository.ProjectParameterDeployment;
import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.repository.RepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A deployment profile of a project: it maps the project's deployables onto the elements of one
 * environment, gives values to the project's variables, and keeps snapshots and the layout of
 * the external systems. The mappings, values, snapshots and layout are stored as part of the
 * profile; the environment and the connectivity maps are references.
 */
public class ProjectDeploymentImpl extends DeploymentProjectElementImpl implements ProjectDeployment {

    /**
     * Keys of the stored collections and properties; each accessor pair must use the same key.
     */
    private static final String DEPLOYMENT_ELEMENTS = "projectDeploymentElements";
    private static final String PARAMETER_DEPLOYMENTS = "projectParameterDeployments";
    private static final String SNAPSHOT_MAPS = "deploymentSnapshotMaps";
    private static final String EXTERNAL_SYSTEM_STATS = "externalSystemStats";
    private static final String ENVIRONMENT = "environment";
    private static final String CMAPS = "cmaps";
    private static final String EAR_FILE_NAME = "earFileName";

    /**
     * Held only in this field, not through the stored properties, and changed only by setModified.
     */
    private boolean mModified = false;

    public ProjectDeploymentImpl() throws RepositoryException {
    }

    public ProjectDeploymentImpl(String name) throws RepositoryException {
        super(name);
    }

    public String getProjectElementType() throws RepositoryException {
        return PROJECT_ELEMENT_TYPE;
    }

    // ---------- deployment elements

    public Collection getProjectDeploymentElements() throws RepositoryException {
        return getPartOfCollection(DEPLOYMENT_ELEMENTS);
    }

    public ProjectDeploymentElement createProjectDeploymentElement(String targetOId) throws RepositoryException {
        // Builds an element named by the target id but makes no add call;
        // addProjectDeploymentElement puts it in the profile.
        return new ProjectDeploymentElementImpl(this, targetOId);
    }

    public void addProjectDeploymentElement(ProjectDeploymentElement element) throws RepositoryException {
        // No duplicate check: a second element with the same id is kept too, and id lookups then
        // return the first one in the collection.
        addPartOfValue(DEPLOYMENT_ELEMENTS, element);
    }

    public ProjectDeploymentElement removeProjectDeploymentElement(String targetOid) throws RepositoryException {
        // Looks up by element id; an unknown or null id removes nothing and returns null.
        ProjectDeploymentElement element = getProjectDeploymentElementById(targetOid);
        if (element != null) {
            removePartOfValue(DEPLOYMENT_ELEMENTS, (Object) element);
        }
        return element;
    }

    public ProjectDeploymentElement getProjectDeploymentElementById(String elementId) throws RepositoryException {
        for (Iterator it = getProjectDeploymentElements().iterator(); it.hasNext();) {
            ProjectDeploymentElement element = (ProjectDeploymentElement) it.next();
            // A null id matches no element, even one whose stored id is null.
            if (elementId != null && elementId.equals(element.getProjectDeploymentElementId())) {
                return element;
            }
        }
        return null;
    }

    public Collection getAllDeployables() throws RepositoryException {
        Collection ret = new ArrayList();
        for (Iterator it = getProjectDeploymentElements().iterator(); it.hasNext();) {
            Deployable deployable = ((ProjectDeploymentElement) it.next()).getDeployable();
            // Duplicates are dropped by equals, so a deployable mapped to two elements appears
            // once, at its first place; elements without a deployable are skipped.
            if (deployable != null && !ret.contains(deployable)) {
                ret.add(deployable);
            }
        }
        return ret;
    }

    /**
     * The element the deployable is mapped onto, or null when it is not mapped or env is not this
     * profile's environment.
     */
    public EnvironmentElement getDeployedElement(Deployable deployableElement, Environment env) throws RepositoryException {
        Environment mine = getEnvironment();
        // Environments are compared by OID, not by identity; a profile with no environment yet
        // answers null for any env.
        if (env == null || mine == null || !env.getOID().equals(mine.getOID())) {
            return null;
        }
        Iterator it = getDeployedElements(deployableElement).iterator();
        // Only the first mapped element counts: with mappings to A and then B, A is returned.
        return it.hasNext() ? (EnvironmentElement) it.next() : null;
    }

    public Collection getDeployedElements(Deployable deployableElement) throws RepositoryException {
        Collection ret = new ArrayList();
        for (Iterator it = getProjectDeploymentElements().iterator(); it.hasNext();) {
            ProjectDeploymentElement element = (ProjectDeploymentElement) it.next();
            // Mappings without a target are skipped, so a deployable mapped only to a null target
            // yields an empty collection; a null deployable matches nothing.
            if (deployableElement != null && deployableElement.equals(element.getDeployable())
                    && element.getTargetEnvironmentElement() != null) {
                ret.add(element.getTargetEnvironmentElement());
            }
        }
        return ret;
    }

    // ---------- variable values

    public ProjectParameterDeployment createProjectParameterDeployment(ParameterVariable ov) throws RepositoryException {
        ProjectParameterDeployment ret = new ProjectParameterDeploymentImpl(this, ov);
        // Unlike the other create methods, this one stores the new value at once.
        addPartOfValue(PARAMETER_DEPLOYMENTS, ret);
        return ret;
    }

    public ProjectParameterDeployment removeProjectParameterDeployment(ProjectParameterDeployment ov) throws RepositoryException {
        return (ProjectParameterDeployment) removePartOfValue(PARAMETER_DEPLOYMENTS, (Object) ov);
    }

    public ProjectParameterDeployment getProjectParameterDeployment(ParameterVariable pv) throws RepositoryException {
        for (Iterator it = getProjectParameterDeployments().iterator(); it.hasNext();) {
            ProjectParameterDeployment ppd = (ProjectParameterDeployment) it.next();
            // Matched by equals on the variable; the first match is returned and a null variable
            // finds nothing.
            if (pv != null && pv.equals(ppd.getProjectParameterVariable())) {
                return ppd;
            }
        }
        return null;
    }

    public Collection getProjectParameterDeployments() throws RepositoryException {
        return getPartOfCollection(PARAMETER_DEPLOYMENTS);
    }

    // ---------- environment and state

    public void setEnvironment(Environment env) throws RepositoryException {
        setReferenceProperty(ENVIRONMENT, env);
    }

    public Environment getEnvironment() throws RepositoryException {
        return (Environment) getReferenceProperty(ENVIRONMENT);
    }

    public void setActive(boolean isActive) throws RepositoryException {
        setPartOfProperty(ACTIVE, Boolean.valueOf(isActive));
    }

    public boolean isActive() throws RepositoryException {
        // False when the property is unset or holds anything but Boolean.TRUE.
        return Boolean.TRUE.equals(getPartOfProperty(ACTIVE));
    }

    public void setModified(boolean modified) {
        mModified = modified;
    }

    public boolean hasModified() {
        return mModified;
    }

    // ---------- snapshots

    public DeploymentSnapshotMap createDeploymentSnapshotMap(String name) throws RepositoryException {
        return new DeploymentSnapshotMapImpl(this, name);
    }

    /**
     * A snapshot of the same name is replaced.
     */
    public void addDeploymentSnapshotMap(DeploymentSnapshotMap snapshotMap) throws RepositoryException {
        // Replace by name: the old map goes first. A null name finds no map, so maps with null
        // names pile up.
        removeDeploymentSnapshotMap(snapshotMap.getName());
        addPartOfValue(SNAPSHOT_MAPS, snapshotMap);
    }

    public Collection getDeploymentSnapshotMaps() throws RepositoryException {
        return getPartOfCollection(SNAPSHOT_MAPS);
    }

    public DeploymentSnapshotMap removeDeploymentSnapshotMap(String name) throws RepositoryException {
        DeploymentSnapshotMap map = getDeploymentSnapshotMap(name);
        if (map != null) {
            removePartOfValue(SNAPSHOT_MAPS, (Object) map);
        }
        return map;
    }

    public Collection getDeploymentSnapshotNames() throws RepositoryException {
        Collection ret = new ArrayList();
        for (Iterator it = getDeploymentSnapshotMaps().iterator(); it.hasNext();) {
            ret.add(((DeploymentSnapshotMap) it.next()).getName());
        }
        return ret;
    }

    public Collection getDeploymentSnapshotElements(String snapshotName) throws RepositoryException {
        DeploymentSnapshotMap map = getDeploymentSnapshotMap(snapshotName);
        // An unknown name yields a new empty list rather than null.
        return map == null ? new ArrayList() : map.getSnapshotElements();
    }

    private DeploymentSnapshotMap getDeploymentSnapshotMap(String name) throws RepositoryException {
        for (Iterator it = getDeploymentSnapshotMaps().iterator(); it.hasNext();) {
            DeploymentSnapshotMap map = (DeploymentSnapshotMap) it.next();
            // Names compare with equals; a null name finds nothing.
            if (name != null && name.equals(map.getName())) {
                return map;
            }
        }
        return null;
    }

    // ---------- external system layout

    public ExternalSystemStat createExternalSystemStat(String externalSystemId) throws RepositoryException {
        return new ExternalSystemStatImpl(this, externalSystemId);
    }

    /**
     * The layout of the same external system is replaced.
     */
    public void addExternalSystemStat(ExternalSystemStat externalSystemStat) throws RepositoryException {
        // Replace by id, so each non-null id keeps one layout; with a null id nothing is removed
        // first.
        removeExternalSystemStat(externalSystemStat.getExternalSystemId());
        addPartOfValue(EXTERNAL_SYSTEM_STATS, externalSystemStat);
    }

    public Collection getExternalSystemStats() throws RepositoryException {
        return getPartOfCollection(EXTERNAL_SYSTEM_STATS);
    }

    public ExternalSystemStat getExternalSystemStat(String externalSystemId) throws RepositoryException {
        for (Iterator it = getExternalSystemStats().iterator(); it.hasNext();) {
            ExternalSystemStat stat = (ExternalSystemStat) it.next();
            if (externalSystemId != null && externalSystemId.equals(stat.getExternalSystemId())) {
                return stat;
            }
        }
        return null;
    }

    public ExternalSystemStat removeExternalSystemStat(String externalSystemId) throws RepositoryException {
        ExternalSystemStat stat = getExternalSystemStat(externalSystemId);
        if (stat != null) {
            removePartOfValue(EXTERNAL_SYSTEM_STATS, (Object) stat);
        }
        return stat;
    }

    // ---------- connectivity maps and ear file

    public Collection getCmaps() throws RepositoryException {
        return getReferenceCollection(CMAPS);
    }

    public void setCmaps(Collection cmaps) throws RepositoryException {
        // Iterates a copy taken before the removals, so the loop does not depend on whether
        // getCmaps returns the stored collection itself.
        for (Iterator it = new ArrayList(getCmaps()).iterator(); it.hasNext();) {
            removeReferenceValue(CMAPS, it.next());
        }
        // A null argument leaves the profile with no connectivity maps.
        if (cmaps != null) {
            for (Iterator it = cmaps.iterator(); it.hasNext();) {
                addReferenceValue(CMAPS, it.next());
            }
        }
    }

    public boolean isCmapDeployed(ConnectivityMap cmap) throws RepositoryException {
        // Membership follows the collection's contains, that is equals on the map.
        return getCmaps().contains(cmap);
    }

    public String getEarFileName() throws RepositoryException {
        return (String) getPartOfProperty(EAR_FILE_NAME);
    }

    public void setEarFileName(String earFileName) throws RepositoryException {
        setPartOfProperty(EAR_FILE_NAME, earFileName);
    }

    public void removeEarFileName() throws RepositoryException {
        setPartOfProperty(EAR_FILE_NAME, null);
    }
}
