/*
 * Implements the deployment manager API by finding ProjectDeployment objects among the elements of
 * projects supplied by the repository's ProjectManager API. Each lookup fetches that API by a
 * fixed id, walks projects and their elements, and keeps only ProjectDeployment instances. The
 * host-and-environment variants first build a full list, then keep deployments whose environment
 * name matches and which have at least one element targeting a logical host element with the
 * requested parent host name. The nested ClassNameMapper converts between implementation class
 * names and namespace-prefixed aliases used in marshalling. The lookup methods keep no results
 * between calls and read the repository afresh each time.
 */
package com.cyvonor.deployment.repository.impl;

import com.cyvonor.deployment.repository.DeploymentManager;
import com.cyvonor.deployment.repository.ProjectDeployment;
import com.cyvonor.deployment.repository.ProjectDeploymentElement;
import com.cyvonor.deployment.repository.ProjectDeploymentFactory;
import com.cyvonor.logicalhost.repository.LogicalHostElement;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.client.MarshalableFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Relies on the inherited setOID, setName, setOwnerOID and getReferenceID from
 * DeploymentObjectImpl for its identity.
 */
public class DeploymentManagerImpl extends DeploymentObjectImpl implements DeploymentManager {
    static final String RCS_ID = "$Id: DeploymentManagerImpl.java,v 1.6 2004/03/05 18:52:08 jdoe Exp $";

    /**
     * Default constructor
     */
    public DeploymentManagerImpl() throws RepositoryException {
        // Leaves OID, name and owner unset, unlike the constructor that takes a parent Repository.
        super();
    }

    public DeploymentManagerImpl(Repository parent) throws RepositoryException {
        super();
        // Uses the fixed system id from DeploymentManager, so every instance built this way gets
        // the same OID; parent must be non-null because its getOID is called.
        setOID(DEPLOYMENT_MANAGER_API_SYSTEM_ID);
        setName("DEPLOYMENT Manager API");
        setOwnerOID(parent.getOID());
    }

    public ProjectDeploymentFactory getProjectDeploymentFactory()
        throws RepositoryException {
        // Each call resolves the factory class again from the system property or the default, so
        // every call returns a new factory, and a bad property value surfaces here as
        // RepositoryException.
        return ProjectDeploymentFactory.newInstance();
    }

    public MarshalableFactory.ClassNameMapper getClassNameMapper() {
        return ClassNameMapper.singleton;
    }

    /**
     * The system id is whatever the inherited reference id holds, cast to String.
     */
    public String getSystemID() {
        return (String) this.getReferenceID();
    }

    /**
     * Empty; none of the lookup methods below depend on anything done here.
     */
    public void initialize(Repository repo)
        throws RepositoryException {
    }

    /**
     * Unlike getProjectDeploymentFactory, this ignores the system property and always constructs
     * ProjectDeploymentFactoryImpl directly.
     */
    public ProjectDeploymentFactory getFactory()
        throws RepositoryException {
        return new ProjectDeploymentFactoryImpl();
    }
    
    /**
     * Finds the project by plain name, then returns the first of its elements that is a
     * ProjectDeployment named deploymentName. A missing project throws, while an existing project
     * with no such deployment yields null.
     */
    public ProjectDeployment getProjectDeployment(String deploymentName, String projectName, Repository repository)
        throws RepositoryException {

        // The cast assumes the repository returns a ProjectManager for this fixed API id; every
        // lookup below fetches it the same way.
        ProjectManager projMgr = (ProjectManager) repository.getAPI("ProjectManager/SBYN700");
        Project prj = projMgr.getProject(projectName);
        
        if (null == prj) {
            throw new RepositoryException("No Project found in the Repository with name - " + projectName);
        } else {
            // Now the Project instance is obtained from the repository, loop thru Projelems and find
            // Project Deployment with given name

            Iterator projElems = prj.getProjectElements().iterator();
            while (projElems.hasNext()) {
                ProjectElement prjElem = (ProjectElement) projElems.next();

                // The instanceof test comes first so the cast below cannot fail; the name
                // comparison is case-sensitive, and if names repeat the first match in iteration
                // order wins.
                if (prjElem instanceof ProjectDeployment &&
                    prjElem.getName().equals(deploymentName)) {
                    return (ProjectDeployment) prjElem;
                }
            }
        }

        // Reached only when the project exists but has no matching deployment.
        return null;
    }
    
    /**
     * @returns ProjectDeployment for a given name and path from Projects
     */
    public ProjectDeployment getProjectDeploymentWithPrjTraversal(String deploymentName, String projectFullPath, Repository repository)
        throws RepositoryException {

        ProjectManager projMgr = (ProjectManager) repository.getAPI("ProjectManager/SBYN700");
        Project prj = null;
        // check if projectFullPath is a name
        if (projectFullPath.indexOf("/") < 0) {
             prj = projMgr.getProject(projectFullPath);
        } else {
            ProjectElement prjElem = projMgr.getProjectElementByPath(projectFullPath);
            // A path that resolves to a non-Project element leaves prj null, so it is reported the
            // same way as a missing project.
            if (null != prjElem && prjElem instanceof Project) {
                prj = (Project) prjElem;
            }
        }    
        if (null == prj) {
            throw new RepositoryException("No Project found in the Repository with name - " + projectFullPath);
        } else {
            // Now the Project instance is obtained from the repository, loop thru Projelems and find
            // Project Deployment with given name

            Iterator projElems = prj.getProjectElements().iterator();
            while (projElems.hasNext()) {
                ProjectElement prjElem = (ProjectElement) projElems.next();

                if (prjElem instanceof ProjectDeployment &&
                    prjElem.getName().equals(deploymentName)) {
                    return (ProjectDeployment) prjElem;
                }
            }
        }

        return null;
    }

    /**
     * Scans every project from getProjects and collects each ProjectDeployment whose isActive is
     * true, in project order and then element order; a repository with no projects gives an empty
     * list.
     */
    public Collection getActiveProjectDeployments(Repository repository)
        throws RepositoryException {

        ArrayList activeProjDeps = new ArrayList();

        ProjectManager projMgr = (ProjectManager) repository.getAPI("ProjectManager/SBYN700");
        Iterator allProjs = projMgr.getProjects().iterator();

        while (allProjs.hasNext()) {
            // If it is a ProjectDeployment, add to the list if it is active
            Project prj = (Project) allProjs.next();
            Iterator prjElems = prj.getProjectElements().iterator();

            while (prjElems.hasNext()) {
                ProjectElement prjElem = (ProjectElement) prjElems.next();

                if (prjElem instanceof ProjectDeployment) {
                    ProjectDeployment prjDep = (ProjectDeployment) prjElem;

                    if (prjDep.isActive()) {
                        activeProjDeps.add(prjDep);
                    }
                }
            }
        }

        return activeProjDeps;
    }

    /**
     * retreive ProjectDeployments marked as Active for a given Logical Host and Environment
     */
    public Collection getActiveProjectDeployments(
        String logicalHostName, 
        String envName, 
        Repository repository)
        throws RepositoryException {

        ArrayList activeProjDepsForThisLH = new ArrayList();
        // Starts from the unfiltered active list, so inactive deployments can never appear in the
        // result.
        Iterator allActiveProjDeps = getActiveProjectDeployments(repository).iterator();

        while (allActiveProjDeps.hasNext()) {
            ProjectDeployment prjDep = (ProjectDeployment) allActiveProjDeps.next();

            // envName is the receiver of equals, so a null envName throws rather than matching.
            if (envName.equals(prjDep.getEnvironment().getName()) ) {
                // look for the Deployable Elements, if there one for this LH add to the list
                Iterator prjDepElems = prjDep.getProjectDeploymentElements().iterator();

                while (prjDepElems.hasNext()) {
                    ProjectDeploymentElement prjDepElem =
                        (ProjectDeploymentElement) prjDepElems.next();
                    EnvironmentElement envElem =
                        prjDepElem.getTargetEnvironmentElement();

                    if (envElem instanceof LogicalHostElement) {
                        LogicalHostElement lhElem = (LogicalHostElement) envElem;

                        // Found a Deployment Element with this Logical Host
                        if (logicalHostName.equals(lhElem.getParentLogicalHost().getName())) {
                            // Without this check, a deployment with several elements on the same
                            // host would be added once per element.
                            if (!activeProjDepsForThisLH.contains(prjDep)) {
                                activeProjDepsForThisLH.add(prjDep);
                            }
                        }
                    }
                }
            }
        }

        return activeProjDepsForThisLH;
    }

    /**
     * retreive All ProjectDeployments ( both Active and Inactive )
     */
    public Collection getAllProjectDeployments(Repository repository)
        throws RepositoryException {

        // Same scan as the active variant but without the isActive test, so inactive deployments
        // are included.
        ArrayList ProjDeps = new ArrayList();

        ProjectManager projMgr = (ProjectManager) repository.getAPI("ProjectManager/SBYN700");
        Iterator allProjs = projMgr.getProjects().iterator();

        while (allProjs.hasNext()) {
            // If it is a ProjectDeployment, add to the list
            Project prj = (Project) allProjs.next();
            Iterator prjElems = prj.getProjectElements().iterator();

            while (prjElems.hasNext()) {
                ProjectElement prjElem = (ProjectElement) prjElems.next();

                if (prjElem instanceof ProjectDeployment) {
                    ProjectDeployment prjDep = (ProjectDeployment) prjElem;
                    ProjDeps.add(prjDep);
                }
            }
        }

        return ProjDeps;
    }
    
    /**
     * retreive All ProjectDeployments ( both Active and Inactive )
     * & the SubProjDeps in these ProjDeps
     */
    public Collection getAllProjectDeploymentsInclSubProjDeps(Repository repository)
        throws RepositoryException {

        ArrayList ProjDeps = new ArrayList();

        ProjectManager projMgr = (ProjectManager) repository.getAPI("ProjectManager/SBYN700");
        // Differs from getAllProjectDeployments only in taking projects from
        // getProjectsInclSubProjects.
        Iterator allProjs = projMgr.getProjectsInclSubProjects().iterator();

        while (allProjs.hasNext()) {
            // If it is a ProjectDeployment, add to the list
            Project prj = (Project) allProjs.next();
            Iterator prjElems = prj.getProjectElements().iterator();

            while (prjElems.hasNext()) {
                ProjectElement prjElem = (ProjectElement) prjElems.next();

                if (prjElem instanceof ProjectDeployment) {
                    ProjectDeployment prjDep = (ProjectDeployment) prjElem;
                    ProjDeps.add(prjDep);
                }
            }
        }

        return ProjDeps;
    }
    
    /**
     * retreive All ProjectDeployments ( both Active and Inactive ) for a given Logical Host 
     * and Environment
     */
    public Collection getAllProjectDeployments(
        String logicalHostName, 
        String envName, 
        Repository repository)
        throws RepositoryException {

        Iterator allProjDeps = getAllProjectDeployments(repository).iterator();
        // The environment and host test is done by filterProjectDeployments, which applies the
        // same rules as the active variant.
        Collection projDepsForThisLH = filterProjectDeployments(logicalHostName, envName, allProjDeps);

        return projDepsForThisLH;
    }
    
    /**
     * retreive All ProjectDeployments ( both Active and Inactive ) for a given Logical Host 
     * and Environment
     * & the SubProjDeps in these ProjDeps
     */
    public Collection getAllProjectDeploymentsInclSubProjDeps(
        String logicalHostName, 
        String envName, 
        Repository repository)
        throws RepositoryException {

        // Same as the variant above but over the list that includes deployments from sub-projects.
        Iterator allProjDeps = getAllProjectDeploymentsInclSubProjDeps(repository).iterator();
        Collection projDepsForThisLH = filterProjectDeployments(logicalHostName,envName,allProjDeps);
        return projDepsForThisLH;
    }
    
    
    /**
     * Consumes the iterator once. For example, a deployment in environment Dev whose elements
     * target host elements under hosts H1 and H2 is kept once for logicalHostName H1 and envName
     * Dev, and dropped for envName Test.
     */
    private Collection filterProjectDeployments(
        String logicalHostName, 
        String envName, 
        Iterator allProjDeps)
        throws RepositoryException {

        ArrayList projDepsForThisLH = new ArrayList();

        while (allProjDeps.hasNext()) {
            ProjectDeployment prjDep = (ProjectDeployment) allProjDeps.next();

            if (envName.equals(prjDep.getEnvironment().getName())) {
                // look for the Deployable Elements, if there one for this LH add to the list
                Iterator prjDepElems = prjDep.getProjectDeploymentElements().iterator();

                while (prjDepElems.hasNext()) {
                    ProjectDeploymentElement prjDepElem =
                        (ProjectDeploymentElement) prjDepElems.next();
                    EnvironmentElement envElem =
                        prjDepElem.getTargetEnvironmentElement();

                    // Targets of any other EnvironmentElement type are skipped, so a deployment
                    // with no logical host targets never qualifies.
                    if ((envElem instanceof LogicalHostElement)) {
                        LogicalHostElement lhElem = (LogicalHostElement) envElem;

                        // Found a Element with this Logical Host
                        if (logicalHostName.equals(lhElem.getParentLogicalHost().getName())) {
                            // Prevents duplicates when several elements of one deployment point at
                            // the same host; contains scans the list, so its cost grows with the
                            // result size.
                            if (!projDepsForThisLH.contains(prjDep)) {
                                projDepsForThisLH.add(prjDep);
                            }
                        }
                    }
                }
            }
        }

        return projDepsForThisLH;
    }

    /**
     * Maps implementation classes to persisted aliases. For example,
     * com.cyvonor.deployment.repository.impl.ProjectDeploymentImpl becomes
     * "DeploymentManager/ProjectDeployment", and getClassName reverses it.
     */
    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper {
        static final String RCS_ID = "$Id: DeploymentManagerImpl.java,v 1.6 2004/03/05 18:52:08 jdoe Exp $";

        /**
         * Created when the class loads; the outer getClassNameMapper reads this field directly, so
         * both paths share one instance.
         */
        private static ClassNameMapper singleton = new ClassNameMapper();

        public static ClassNameMapper getInstance() {
            return singleton;
        }

        /**
         * getAlias and getClassName undo each other only for classes that live in this package and
         * whose names end in this suffix.
         */
        static final String PREFIX = "com.cyvonor.deployment.repository.impl.";
        static final String SUFFIX = "Impl";

        /**
         * For com.cyvonor.deployment.repository.impl.ProjectDeploymentImpl, stripping PREFIX
         * leaves ProjectDeploymentImpl, cutting the suffix leaves ProjectDeployment, and the
         * result is DeploymentManager/ProjectDeployment.
         */
        public String getAlias(Class clazz) {
            if (null == clazz) {
                return null;
            }

            // The manager itself is aliased by its full class name, which does not start with the
            // namespace, so getClassName maps that alias to null.
            if (DeploymentManagerImpl.class == clazz) {
                return clazz.getName();
            }

            String name = clazz.getName();

            // Classes outside the impl package get no alias.
            if (!name.startsWith(PREFIX)) {
                return null;
            }

            name = name.substring(PREFIX.length());
            // Cuts as many trailing characters as SUFFIX has, without testing that they spell it.
            name = name.substring(0, name.length() - SUFFIX.length());

            return DEPLOYMENT_MANAGER_API_NAMESPACE + name;
        }

        public String getClassName(String alias) {
            if (null == alias) {
                return null;
            }

            // Aliases outside the namespace map to null.
            if (!alias.startsWith(DEPLOYMENT_MANAGER_API_NAMESPACE)) {
                return null;
            }

            // The namespace contains a single slash at its end, so the first slash is always the
            // namespace's own. For example, DeploymentManager/ProjectDeployment gives
            // com.cyvonor.deployment.repository.impl.ProjectDeploymentImpl.
            return PREFIX +
                alias.substring(alias.indexOf('/') + 1) +
                SUFFIX;
        }
    }
}
