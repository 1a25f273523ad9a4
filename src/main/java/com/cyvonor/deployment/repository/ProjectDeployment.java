package com.cyvonor.deployment.repository;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectExportExclude;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.variableconstant.ParameterVariable;
import com.cyvonor.repository.RepositoryException;

import java.util.Collection;

/**
 * Project element that describes how a project is deployed to an environment. It holds deployment
 * elements, parameter values, snapshot maps, external system stats, the connectivity maps to
 * deploy and an optional EAR file name.
 */
public interface ProjectDeployment extends ProjectElement, ProjectExportExclude {
    static final String RCS_ID = "$Id: ProjectDeployment.java,v 1.10 2007/01/25 01:50:37 asmith Exp $";

    static final String PROJECT_ELEMENT_TYPE = "deployment.ProjectDeployment";
    /**
     * Attribute key behind setActive/isActive. The manager's "active" queries filter on this flag.
     */
    static final String ACTIVE =  "isActive";
    static final String BUILD_STARTED = "BUILD_STARTED";
    static final String BUILD_FINISHED = "BUILD_FINISHED";

    Collection getProjectDeploymentElements() throws RepositoryException;

    /**
     * Creates an element for the given target OID. It is not part of this deployment until
     * addProjectDeploymentElement is called.
     */
    ProjectDeploymentElement createProjectDeploymentElement(String targetOId)
            throws RepositoryException;

    ProjectParameterDeployment createProjectParameterDeployment(ParameterVariable ov)
            throws RepositoryException;

    void addProjectDeploymentElement(ProjectDeploymentElement projectDeploymentElement)
            throws RepositoryException;

    /**
     * Removal is keyed by target OID and returns the removed element.
     */
    ProjectDeploymentElement removeProjectDeploymentElement(String targetOid)
            throws RepositoryException;

    ProjectParameterDeployment removeProjectParameterDeployment(ProjectParameterDeployment ov)
            throws RepositoryException;

    void setEnvironment(Environment env) throws RepositoryException;
    Environment getEnvironment() throws RepositoryException;

    ProjectParameterDeployment getProjectParameterDeployment(ParameterVariable pv)
            throws RepositoryException;

    Collection getProjectParameterDeployments() throws RepositoryException;

    Collection getAllDeployables() throws RepositoryException;

    /**
     * Looks up the environment element a deployable is mapped to in the given environment, while
     * getDeployedElements returns every mapping for that deployable.
     */
    EnvironmentElement getDeployedElement(Deployable deployableElement, Environment env)
            throws RepositoryException;

    Collection getDeployedElements(Deployable deployableElement)
            throws RepositoryException;

    void setActive(boolean isActive) throws RepositoryException;
    boolean isActive() throws RepositoryException;

     /**
     * Constructs and initializes a new DeploymentSnapshotMap object with a
     * specified name.
     * @param name name of the new ProjectSnapshotMap.
     * @return an instance of a DeploymentSnapshotMap with the given name
     * @throws RepositoryException Repository exception with error message.
     */
    DeploymentSnapshotMap createDeploymentSnapshotMap(String name)
        throws RepositoryException;

    /**
     * Adds an deployment snapshot map object.  The DeploymentSnapshotMap parameter must
     * have a non-null name. If a DeploymentSnapshotMap with the same name
       exists in this project deployment, the existing DeploymentSnapshotMap
       is replaced with this one.
     * @param snapshotMap DeploymentSnapshotMap object
     * @throws RepositoryException Repository exception with error message.
     */
    void addDeploymentSnapshotMap(DeploymentSnapshotMap snapshotMap)
        throws RepositoryException;

    /**
    *Retrieve all DeploymentSnapshotMaps in this project deployment
    *@return collection of DeploymentSnapshotMaps
    *@throws RepositoryException Repository exception with error message.
    */
     Collection getDeploymentSnapshotMaps()
        throws RepositoryException;


    /**
     * removes a deployment snapshot map from this project deployment
     * @param name name of the Snapshot Map
     * @return DeploymentSnapshotMap
     * @throws RepositoryException Repository exception with error message.
     */
    DeploymentSnapshotMap removeDeploymentSnapshotMap(String name)
        throws RepositoryException;
        


    /**
    *Retrieve all Snapshot names for the DeploymentSnapshotMaps in this project deployment
    *@return collection of DeploymentSnapshotMap names
    *@throws RepositoryException Repository exception with error message.
    */
	Collection getDeploymentSnapshotNames()
	   throws RepositoryException;
	   
	/**
	*Retrieve all Snapshot Elements for given Snapshot Name in this project deployment
	*@param snapshotName 
	*@return collection of DeploymentSnapshotElements for the given snapshotName
	*@throws RepositoryException Repository exception with error message.
	*/
	Collection getDeploymentSnapshotElements(String snapshotName)
	   throws RepositoryException;
	   
	/**
	 * Looks up by the element's own id, not by the target OID used by
	 * removeProjectDeploymentElement.
	 */
	ProjectDeploymentElement getProjectDeploymentElementById(String elementId)
	throws RepositoryException;	
	
	/**
	 * Creates a stat for the id. Like the other create methods, it must be added separately to be
	 * kept.
	 */
	ExternalSystemStat createExternalSystemStat(String externalSystemId)
        throws RepositoryException;

    void addExternalSystemStat(ExternalSystemStat externalSystemStat)
        throws RepositoryException;

    Collection getExternalSystemStats()
        throws RepositoryException;
    
    ExternalSystemStat getExternalSystemStat(String externalSystemId)
        throws RepositoryException;

    /**
     * Removal is keyed by external system id and returns the removed stat.
     */
    ExternalSystemStat removeExternalSystemStat(String externalSystemId)
        throws RepositoryException;


    /**
     * The modified flag is the only accessor pair here that does not throw RepositoryException,
     * and hasModified reads it back.
     */
    void setModified(boolean modified);

    boolean hasModified();
    
    /**
     * Get the collection of ConnectivityMap that should be deployed to deploy this project.
     */
    Collection getCmaps() throws RepositoryException;
	
    /**
     * Set the collection of ConnectivityMap that should be deployed to deploy this project.
     */
    void setCmaps(Collection cmaps) throws RepositoryException;

    /**
     * Check if a Cmap is already marked for deployed
     */
    boolean isCmapDeployed(ConnectivityMap cmap) throws RepositoryException;
    
    /**
     * Get the file name for the EAR archive this deployment specification 
     * should be written to. 
     */
    String getEarFileName() throws RepositoryException;
    
    /**
     * Set the file name for the EAR archive this deployment specification
     */
    void setEarFileName(String earFileName) throws RepositoryException;
    
    /**
     * remove the earFileName attribute so that one can create deployment specification
     * for web modules and ejb jars. 
     */
    void removeEarFileName() throws RepositoryException;
}
