/*
 * Records one deployable-to-environment-element mapping: the element id as a part-of property, the
 * deployable and its target as reference properties. ProjectDeploymentImpl creates these with a
 * target id and finds them again through getProjectDeploymentElementId.
 */
package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.Persistable;

/**
 * One mapping of a deployment profile: a deployable of the project onto the environment element
 * that runs it. Stored as part of the deployment, named by its element id.
 */
public class ProjectDeploymentElementImpl extends DeploymentMarshalableImpl implements ProjectDeploymentElement {

    private static final String ELEMENT_ID = "projectDeploymentElementID";
    private static final String DEPLOYABLE = "deployable";
    private static final String TARGET = "targetEnvironmentElement";

    public ProjectDeploymentElementImpl() throws RepositoryException {
    }

    public ProjectDeploymentElementImpl(Persistable persistable, String elementId) throws RepositoryException {
        super(persistable, elementId);
        // Stored besides the name given to the superclass; this property is what the id lookups
        // compare.
        setPartOfProperty(ELEMENT_ID, elementId);
    }

    public void setTargetEnvironmentElement(EnvironmentElement eve) throws RepositoryException {
        // Target and deployable are reference properties, not part-of ones, so the element points
        // at them rather than holding them.
        setReferenceProperty(TARGET, eve);
    }

    public EnvironmentElement getTargetEnvironmentElement() throws RepositoryException {
        return (EnvironmentElement) getReferenceProperty(TARGET);
    }

    public void setDeployable(Deployable deployable) throws RepositoryException {
        setReferenceProperty(DEPLOYABLE, deployable);
    }

    public Deployable getDeployable() throws RepositoryException {
        // ProjectDeploymentImpl treats null here as no deployable and skips the element when
        // collecting deployables.
        return (Deployable) getReferenceProperty(DEPLOYABLE);
    }

    public String getProjectDeploymentElementId() throws RepositoryException {
        return (String) getPartOfProperty(ELEMENT_ID);
    }
}
