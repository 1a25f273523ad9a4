/*
 * Keeps the repository's list of top-level projects in a persisted reference collection named
 * "projects", and adds, removes and deletes entries in it. Each change goes through the CUD
 * tracker's version manager in the same order: check this manager (and the project, when added)
 * out for write, change the collection, then check in. When no tracker is set, the change is
 * skipped. Name lookups first look in a temporary map filled by addTempElement and emptied by
 * clearTempMap, and only then in the persisted collection; path lookups walk slash-separated names
 * down from a top-level project. The class also serves the packager and name resolver for import
 * and detach, and its nested ClassNameMapper turns implementation class names in this package into
 * "ProjectManager/..." aliases and back, which ProjectObjectImpl uses to build object IDs.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.NameReferenceResolver511;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.packager.TempPackagerSupport;
import com.cyvonor.repository.packager.impl.NameReferenceUtil;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ProjectManagerImpl extends ProjectObjectImpl implements ProjectManager, TempPackagerSupport, NameReferenceResolver511 { 
	
  static final String RCS_ID = "$Id: ProjectManagerImpl.java,v 1.35 2006/08/11 21:31:09 devuser Exp $";

    /**
     * Message bundle that supplies the exception texts and the check-in comments used below.
     */
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
    /**
     * Name of the reference collection holding the top-level projects; getPackageType also returns
     * it.
     */
    private static final String PROJECTS = "projects";
    ////////////////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////////////////
    public ProjectManagerImpl() throws RepositoryException {
        super();
    }

    /**
     * Chains to the no-arg constructor, then gives the manager the fixed OID that getSystemID also
     * returns, and records the repository's OID as its owner.
     */
    public ProjectManagerImpl(Repository parent) throws RepositoryException {
        this();
        setOID("ProjectManager/SBYN700");
        setName("eGate ProjectManager API");
        setOwnerOID(parent.getOID());
    }
    /**
     * Returns the same shared instance that ClassNameMapper.getInstance gives.
     */
    public MarshalableFactory.ClassNameMapper getClassNameMapper() {
        return ClassNameMapper.singleton;
    }

    ////////////////////////////////////////////////////////////////////////
    // ProjectManager implementation
    ////////////////////////////////////////////////////////////////////////

    public Project createProject(String name) throws RepositoryException
    {
        return createProject(name, null);
    }
    /**
     * Builds a new project and hands it this manager's tracker, but does not put it in the
     * projects collection; the caller still has to add it, for example with addProject.
     * objectCreated is reported only when a tracker exists.
     */
    public Project createProject(String name, String projectElementType) throws RepositoryException
    {
        ProjectImpl projImpl = new ProjectImpl(name);
        if (projectElementType != null) {
            projImpl.setProjectElementType(projectElementType);
        }
        Project ret = (Project) projImpl;
        ret.setCUDTracker(getCUDTracker());
        if (ret.getCUDTracker() != null)
        {
            ret.getCUDTracker().objectCreated(ret);
        }

        return ret;
    }

    /**
     * Staged entries keyed by name, consulted by getProject before the persisted collection.
     * getProject casts the values to Project, so an entry of another type makes a lookup of that
     * name throw ClassCastException.
     */
    private Map mTempMap = new HashMap();

    /**
     * A staged entry shadows a persisted project of the same name. The method returns null when
     * neither source has the name.
     */
    public Project getProject(String name) throws RepositoryException
    {
        //first search in tempMap
        Project prj = (Project)mTempMap.get(name);
        if(prj == null){
           prj = (Project)getReferenceValue(PROJECTS, name);
        }
        return prj;
    }
    public Collection getProjects() throws RepositoryException
    {
        return getReferenceCollection(PROJECTS);
    }
    /**
     * Each top-level project is followed depth-first by its sub-projects: A holding B, where B
     * holds C, followed by top-level D, gives A, B, C, D.
     */
    public Collection getProjectsInclSubProjects() throws RepositoryException
    {
        ArrayList allProjects = new ArrayList();
        //get only top-level projects
        Collection topLevelPrjs = getReferenceCollection(PROJECTS);
        Iterator iter = topLevelPrjs.iterator();
        while(iter.hasNext()){
            Project topLevelProject = (Project)iter.next();
            allProjects.add(topLevelProject);
            getAllSubProjects(topLevelProject, allProjects);
        }

        return allProjects;
    }
    /*
     * Recursively get all sub projects of given project
     */
    private Collection getAllSubProjects(Project prj, Collection allSubProjects)
           throws RepositoryException
    {
        Collection prjElements = prj.getProjectElements();
        Iterator iter = prjElements.iterator();
        while(iter.hasNext()){
            ProjectElement prjElem = (ProjectElement)iter.next();
            if(prjElem instanceof Project){
                Project subProject = (Project)prjElem;
                allSubProjects.add(subProject);
                getAllSubProjects(subProject, allSubProjects);
            }
        }
        return allSubProjects;
    }

    ////////////////////////////////////////////////////////////////////////
    // Persistable methods
    ////////////////////////////////////////////////////////////////////////
    public String getSystemID()
    {
        return "ProjectManager/SBYN700";
    }

    /**
     * The duplicate check goes through getProject, so a name staged only in the temp map also
     * blocks the add. Without a tracker, only this check runs and nothing is added.
     */
    public void addProject(Project project)
            throws RepositoryException, IllegalArgumentException
    {

        if (null != getProject(project.getName())) {
           Object[] args = {"Project"};
           throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_ENV_EXIST"),args)+
                                                                " [" + project.getName() + "]"); 
        }

        if (getCUDTracker() != null)
        {
            VersionManager vmanager =
                    getCUDTracker().getVersionManager();
            // Both objects are checked out before either one is changed, and the list check-in
            // below commits the two of them under one comment.
            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(project);

            // An existing tracker on the project is kept; only a missing one is replaced with this
            // manager's.
            if (project.getCUDTracker() == null)
                project.setCUDTracker(getCUDTracker());
            
                ((ProjectImpl)project).setOwner(this);
            
                addReferenceValue(PROJECTS, project);
            
            ArrayList list = new ArrayList(2);
            list.add(this);
            list.add(project);
            vmanager.checkIn(list, rb.getString("STR_ADDED_PRO")+" ");
        }
    }

    public void initialize(Repository rep) throws RepositoryException
    {
    }
    ////////////////////////////////////////////////////////////////////////
    /**
     * Class used to map classnames used by marshalable to those
     * internally used in the API impl classes.
     */

    ////////////////////////////////////////////////////////////////////////
    public static class ClassNameMapper implements MarshalableFactory.ClassNameMapper
    {

        static final String RCS_ID = "$Id: ProjectManagerImpl.java,v 1.35 2006/08/11 21:31:09 devuser Exp $";
        static final String PREFIX = "com.cyvonor.model.common.impl.";
        static final String SUFFIX = "Impl";

        private static ClassNameMapper singleton = new ClassNameMapper();

        public static ClassNameMapper getInstance()
        {
            return singleton;
        }
        public String getAlias(Class clazz)
        {
            if ( null == clazz)
            {
                return null;
            }
            
    		// This case must come before the prefix test, because ProjectManagerImpl lives in the
    		// PREFIX package and would otherwise become "ProjectManager/ProjectManager".
    		if (ProjectManagerImpl.class == clazz)
        	{
    			return clazz.getName();
        	}

            // For example, com.cyvonor.model.common.impl.ProjectImpl becomes "ProjectManager/Project".
            // The last SUFFIX.length() characters are removed without checking that they are
            // "Impl".
            String name = clazz.getName();
            if (!name.startsWith(PREFIX))
            {
                return null;
            }

            name = name.substring(PREFIX.length());
            name = name.substring(0, name.length() - SUFFIX.length());
            String alias = ("ProjectManager/" + name);

            return alias;
        }

        public String getClassName(String alias)
        {
            if ( null == alias)
            {
                return null;
            }
        	
    		// This matches the unchanged full class name that getAlias returns for
    		// ProjectManagerImpl, so that class maps to itself in both directions.
    		if (ProjectManagerImpl.class.getName().equals(alias))
        	{
        		return alias;
        	}
    		
            if (!alias.startsWith("ProjectManager/"))
            {
                return null;
            }

            // The text after the first '/' is placed between PREFIX and SUFFIX, so
            // "ProjectManager/Project" gives com.cyvonor.model.common.impl.ProjectImpl.
            String name = PREFIX + alias.substring(alias.indexOf('/') + 1) + SUFFIX;

            return name;
        }

    }

    /**
     * Only takes the project out of the collection and checks in this manager; nothing is tagged.
     * It returns the removed project, or null when no tracker is set. detachPackagerSupport
     * reaches it.
     */
    Project removeProject(Project project) throws RepositoryException {
        Project ret = null;
        if (getCUDTracker() != null)
        {
            VersionManager vmanager =
                    getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);

            ret = (Project) removeReferenceValue(PROJECTS, project);
            vmanager.checkIn(this, "STR_REMOVED_PRO ");
        }
        return ret;
    }
    /**
     * Unlike removeProject, this uses deleteReferenceValue and, when the deleted project has
     * version info, tags its current version number as "DELETED_" plus the branch name, so branch
     * main gives DELETED_main. It returns null when no tracker is set.
     */
    public Project deleteProject(Project entry) throws RepositoryException {
        Project ret = null;
        if (getCUDTracker() != null)
        {
            VersionManager vmanager =
                    getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            ret = (Project) deleteReferenceValue(PROJECTS, entry);
            if (ret != null && ret.getVersionInfo() != null) {
               Map map = new HashMap();
               map.put(ret, ret.getVersionInfo().getVersionNumber());
               vmanager.tag(map, "DELETED_" + vmanager.getCurrentBranch().getBranchName());
            }
            vmanager.checkIn(this, rb.getString("STR_DEL_PRO_EL") + " ");
        }

            return ret;
   }


    ////////////////////////////////////////////////////////////////////////
    // PackagerSupport methods
    ////////////////////////////////////////////////////////////////////////
    public void attachPackagerSupport(PackagerSupport attachingObject)
            throws RepositoryException
    {
        // Clears the incoming project's owner reference and owner OID before the name check, and
        // sets them to this manager afterwards. A tracker must be set, because it is read without
        // a null test. No check-in happens in this method.
        Project importingProject = null;
        if (attachingObject instanceof Project) {
            importingProject = (Project)attachingObject;
           ((Persistable)importingProject).getPersistableSupport().setReferenceProperty("owner", null);
           ((Persistable)importingProject).getPersistableSupport().setOwnerOID(null);

            // When this throws (code EXP009), the owner fields have already been cleared.
            Project existingProject = getProject(importingProject.getName());
            if (existingProject != null) {
                Object[] args = {"Project", existingProject.getName()};
                throw ExceptionUtil.createRepositoryException(null,
                                                              "EXP009",
                                                              MessageFormat.format(rb.getString("STR_GIVEN_NAME_IMPORT_TEMP"),args),
                                                              new String[]{existingProject.getName()});
            }

            VersionManager vmanager = getCUDTracker().getVersionManager();

            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(importingProject);

            if(importingProject.getCUDTracker() == null) {
               importingProject.setCUDTracker(getCUDTracker());                
            }
            ((Persistable)importingProject).getPersistableSupport().setReferenceProperty("owner",this);            
            ((Persistable)importingProject).getPersistableSupport().setOwnerOID(getOID());            

            addReferenceValue(PROJECTS, importingProject);
          
           
                
        } else {
            // Anything that is not a Project is refused with IllegalArgumentException.
            Object[] args = {attachingObject, "Project"};
            throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_CANNOT_CATCH_TEMP"),args));
        }
        

    }

    public PackagerInfo getPackagerInfo(Repository repository)
            throws RepositoryException {
        return null;
    }

    /**
     * The reference OID is read as a slash path of names, not as an object ID; a null info gives
     * null.
     */
    public Persistable getPersistablByExternalReference(ExternalReferenceInfo info)
            throws RepositoryException
    {
        if (info != null) {
            return getProjectElementByPath(info.getReferenceOID());
        }
        return null;

    }

    /**
     * "A/B/c" gives project A, then element B of A, then element c of B. If a middle element is
     * not a Project, or a name is not found, the result is null. StringTokenizer skips empty
     * tokens, so "/A//B" resolves like "A/B", and an empty path gives null.
     */
    public ProjectElement getProjectElementByPath(String path) throws RepositoryException {
        ProjectElement ret = null;
        StringTokenizer st = new StringTokenizer(path, "/");
        if (st.hasMoreTokens())
            ret = getProject(st.nextToken());
        if (ret != null) {
            while (st.hasMoreTokens()) {
                if (ret instanceof Project)
                    ret = ((Project) ret).getProjectElement(st.nextToken());
                else
                {
                    ret = null;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Climbs the parent chain recursively, so C inside B inside top-level A gives "A/B/C", a path
     * that getProjectElementByPath can resolve.
     */
    public String getProjectPath(Project project) throws RepositoryException {
        String projectPath = project.getName();
        if (null != project.getParentProject()) {
            projectPath = getProjectPath(project.getParentProject()) + "/"
                    + project.getName();
        }
        return projectPath;
    }
    ////////////////////////////////////////////////////////////////////////
    // NameReferenceResolver methods
    ////////////////////////////////////////////////////////////////////////

    public Persistable findResolvable(String referenceInfo)
    {
        return NameReferenceUtil.findResolvable(this,referenceInfo);
    }

    public Persistable findResolvable(String referenceInfo, ExternalReferenceInfo extReferenceInfo)
    {
         return NameReferenceUtil.findResolvable(this,referenceInfo,extReferenceInfo);
    }

    public String getReferenceInfo(Persistable resolvable)
    {
         return NameReferenceUtil.getReferenceInfo(this,resolvable);
    }

    /**
     * Returns a new empty list on every call.
     */
    public Collection getExternalReferences(Repository r)	throws RepositoryException {
    	// TO BE IMPLEMENTED!
    	return new ArrayList();
    }

    public String getPackageType() {
        return PROJECTS;
    }

    /**
     * Only persisted top-level projects are compared, not the temp map, and the match is exact and
     * case-sensitive. Repository failures are rethrown as PackagerException EXP010 carrying the
     * full exception text.
     */
    public boolean isAttachConflict(String packageSupportName)
            throws PackagerException {

        try {

            boolean foundConflict = false;

            Collection envirs = getProjects();
            Iterator iter = envirs.iterator();
            while (iter.hasNext()) {
                String name = ((Project) iter.next()).getName();
                if (name.equals(packageSupportName)) {
                    foundConflict = true;
                    break;
                }
            }

            return foundConflict;

        } catch (RepositoryException e) {
            throw new PackagerException("EXP010",
                                        new Object[]{ExceptionUtil.getAllAsString(e)});
        }
    }

    /**
     * Non-Project objects are ignored without error; projects go through removeProject.
     */
    public void detachPackagerSupport(PackagerSupport detachingObject)
            throws RepositoryException {

        Project importingProject = null;

        if (detachingObject instanceof Project) {
            importingProject = (Project) detachingObject;

            removeProject(importingProject);
        }
    }


	/**
	 * Same check-out, add and check-in sequence as addProject, but it takes any Persistable. Only
	 * Projects get a tracker and an owner, while other types are still added to the collection.
	 */
	public void addElement(Persistable element) throws RepositoryException 
	{
        if (null != getProject(element.getName())) {
            throw new IllegalArgumentException("Project with that name already exists. [" 
                                               + element.getName() + "]"); 
        }

        if (getCUDTracker() != null)
        {
            VersionManager vmanager =
                    getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(element);

            if (element instanceof Project) {
				
               if (((Project)element).getCUDTracker() == null)
                  ((Project)element).setCUDTracker(getCUDTracker());
                
               ((ProjectImpl)element).setOwner(this);            				    
           }

           addReferenceValue(PROJECTS, element);
            
            ArrayList list = new ArrayList(2);
            list.add(this);
            list.add(element);            
            vmanager.checkIn(list, "STR_ADDED_PRO ");
        }
        
	}
	/**
	 * A later put under the same name replaces the earlier entry, and getProject sees staged
	 * entries until clearTempMap runs.
	 */
	public void addTempElement(String name, Persistable element){
        if (mTempMap == null) {
            mTempMap = new HashMap();
        }
           mTempMap.put(name, element);       
	}
	
    public void clearTempMap(){
        mTempMap.clear();
    }
    
}
