package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectExportExclude;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.repository.API;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.NameReferenceResolvable;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.NameReferenceResolver511;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerFactory;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.packager.TempPackagerSupport;
import com.cyvonor.repository.packager.impl.NameReferenceUtil;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * The Root Object for the Project Hierarchy.
 *
 */
public class ProjectImpl extends ProjectObjectImpl implements Project, TempPackagerSupport, NameReferenceResolver511 {
static final String RCS_ID = "$Id: ProjectImpl.java,v 1.32 2007/10/16 19:14:13 devuser Exp $";
    ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.model.common.impl.Bundle");
    static final String OWNER = "owner";
    private static final String PROJECT_ELEMENTS = "projectElements";
    private static final String PROJECT_ELEMENT_TYPE = "projectElementType";
    private static final String PROJECT_TYPE = "PROJECT";
    private ProjectManager api = null;
    static final String PACKAGE_TYPE_NAME = "projects";

    /**
     * Constructs a Project.
     */
    public ProjectImpl() throws RepositoryException {
    }


    public ProjectImpl(String name) throws RepositoryException {
        super(name);
    }


    /**
     * Rules: a null owner is rejected, and the current owner is a no-op. The owner must be a
     * ProjectManager or a Project. Under a Project, only an existing subproject of the same name
     * is a conflict; a non-project element with that name is allowed.
     */
    private void changeOwner(RepositoryObject owner) throws RepositoryException {
        if (owner == null) {
            throw new IllegalArgumentException(rb.getString("STR_NEW_OWNER_NULL"));
        }

        RepositoryObject old = (RepositoryObject) getReferenceProperty(OWNER);
        if (owner == old) {
            return;
        }

        ProjectManager projectManager = null;
        Project project = null;

        if (owner instanceof ProjectManager) {
            projectManager = (ProjectManager) owner;
        } else if (owner instanceof Project) {
            project = (Project) owner;
        } else {
            throw new IllegalStateException(rb.getString("STR_INVALID_FORMER_OWNER"));
        }

        // Now check if the name is unique
        if (projectManager != null) {
            if (projectManager.getProject(getName()) != null) {
                Object[] args = {"Project", getName(), "ProjectManager"};
                throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_NAME_DUP_TEMP"), args));
            }
        }
        if (project != null) {
            ProjectElement projectElement = project.getProjectElement(getName());
            if (projectElement != null) {
                if (projectElement instanceof Project) {
                    // Project already has a project element with this name
                    Object[] args = {"Project", getName(), "parent project"};
                    throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_NAME_DUP_TEMP"), args));
                }
            }
        }

        // The project is detached from its former owner before the new owner is recorded, so it is
        // never listed under two owners.
        if (null != old) {
            if (old instanceof ProjectManager) {
                ((ProjectManagerImpl) old).removeProject(this);
            }
            if (old instanceof Project) {
                ((ProjectImpl) old).removeProjectElement(this);
            }
        }

        setReferenceProperty(OWNER, owner);
        setOwnerOID(owner.getOID());
    }


    /**
     * Adds the specified ProjectElement as a child of this Project.
     */
    public void addProjectElement(ProjectElement projectElement)
            throws RepositoryException {

        // The duplicate name check runs before anything is checked out. Without a CUD tracker, the
        // method does nothing more.
        if (getProjectElement(projectElement.getName()) != null) {
            Object[] args = {"ProjectElement", projectElement.getName(), "ProjectElement"};
            throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_NAME_EXIST_TEMP"), args));
        }
        if (this.getCUDTracker() != null)
        {
            VersionManager vmanager = this.getCUDTracker().getVersionManager();
            // Both objects are checked out before either is changed, and then checked in together
            // as one list.
            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(projectElement);

            // An element new to the repository adopts this project's tracker and is registered as
            // created, so it is persisted on check-in.
            if (projectElement.getCUDTracker() == null)
            {
                projectElement.setCUDTracker(this.getCUDTracker());
                projectElement.getCUDTracker().objectCreated(projectElement);
            }
            // The parent must be set before the element joins PROJECT_ELEMENTS. For a Project
            // element, changeOwner looks up the element's own name in this project and would
            // otherwise reject it as a duplicate.
            projectElement.setParentProject(this);
            addReferenceValue(PROJECT_ELEMENTS, projectElement);
            ArrayList list = new ArrayList(2);
            list.add(this);
            list.add(projectElement);
            vmanager.checkIn(list, rb.getString("STR_ADD_PRO_EL") + " ");
            // After the check-in, a non-project element is checked out again and left writable,
            // while an added Project is left checked in.
            if (projectElement instanceof Project == false)
            {
                vmanager.checkOutForWrite(projectElement);
            }
        }
    }


    /**
     * Removes the specified ProjectElement as a child of this Project.
     */
    public ProjectElement removeProjectElement(ProjectElement projectElement)
            throws RepositoryException {

        ProjectElement pe = null;
        if (this.getCUDTracker() != null)
        {
            VersionManager vmanager = this.getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            // This only unlinks the element. deleteProjectElement also deletes it and tags its
            // version. Without a CUD tracker, nothing happens and null is returned.
            pe = (ProjectElement) removeReferenceValue(PROJECT_ELEMENTS, projectElement);
            vmanager.checkIn(this, rb.getString("STR_REMOVE_PRO_EL") + " ");
        }
        return pe;
    }


    /**
     * Returns a Collection of ProjectElement objects which are children of this Project.
     */
    public Collection getProjectElements()
            throws RepositoryException {

        return getReferenceCollection(PROJECT_ELEMENTS);
    }


    /**
     * Returns the ProjectElement with the specified name within this Project or null.
     */
    public ProjectElement getProjectElement(String name)
            throws RepositoryException {

        return (ProjectElement) getReferenceValue(PROJECT_ELEMENTS, name);
    }


    /**
     * Returns this Project's parent Project or null if this is a root Project.
     */
    public Project getParentProject()
            throws RepositoryException {

        // A root project is owned by a ProjectManager, so it reports no parent project.
        Object obj = getReferenceProperty(OWNER);
        if (obj instanceof Project) {
            return (Project) obj;
        }
        return null;
    }


    /**
     * Gets the project element type.
     */
    public String getProjectElementType() throws RepositoryException {
        String temp = null;

        // A project with no stored type reports PROJECT.
        temp = (String) getPartOfProperty(PROJECT_ELEMENT_TYPE);
        if (temp == null) {
            temp = PROJECT_TYPE;
        }
        return temp;
    }


    /**
     * Sets the project element type.
     */
    public void setProjectElementType(String value) throws RepositoryException {
        setPartOfProperty(PROJECT_ELEMENT_TYPE, value);
    }


    /**
     * Sets this Project's parent Project.
     */
    public void setParentProject(Project project)
            throws RepositoryException {

        setOwner(project);
    }


    /**
     * Sets the owner of this project.
     */
    public void setOwner(ProjectManager owner)
            throws RepositoryException {
        changeOwner((RepositoryObject) owner);
    }


    /**
     * Sets the owner of this project.
     */
    public void setOwner(Project owner)
            throws RepositoryException {
        changeOwner(owner);
    }

    public ProjectElement deleteProjectElement(ProjectElement projectElement)
            throws RepositoryException {
        ProjectElement pe = null;
        if (this.getCUDTracker() != null)
        {
            VersionManager vmanager = this.getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            pe = (ProjectElement) deleteReferenceValue(PROJECT_ELEMENTS, projectElement);
            if (pe != null)
            {
                if (pe.getVersionInfo() != null)
                {
                    Map map = new HashMap();
                    map.put(pe, pe.getVersionInfo().getVersionNumber());
                    // The tag name carries the branch: on a branch named "main" the tag is
                    // "DELETED_main". Elements without version info are deleted untagged.
                    vmanager.tag(map, "DELETED_" + vmanager.getCurrentBranch().getBranchName());
                }
            }
            vmanager.checkIn(this, rb.getString("STR_DEL_PRO_EL") + " ");
        }
        return pe;
    }


    /**
     * Removes all data for this Project.
     */
    @Override
    public void onDelete() throws RepositoryException {
        // The base object's data is removed first, and then the collection of project elements.
        super.onDelete();

        deleteReferenceCollection(PROJECT_ELEMENTS);
    }


    // PackagerSupport Implementation Section

    private void computeForPackager(Map exportObjectMap, List externalReferenceInfos, Repository repository) throws RepositoryException {
        // determine all referenced ProjectElements
        Map exportPEMap = new HashMap();
        Map ignoredObjectMap = new HashMap();
        getAllProjectElements(this, exportPEMap);
        // The project itself is added so that references back to it count as part of the export.
        // Its own references are then walked like those of any other element.
        exportPEMap.put(this, this);

        // processReferencesMap only reads exportPEMap and never puts into it, so iterating its key
        // set while recursing does not modify it mid-iteration.
        Iterator peIter = exportPEMap.keySet().iterator();
        while (peIter.hasNext()) {
            ProjectElement element = (ProjectElement) peIter.next();
            processReferencesMap(element, exportPEMap, exportObjectMap, ignoredObjectMap, externalReferenceInfos, repository);
        } // end while
        // all referenced objects by other exportPEMap entries now in exportObjectMap
        // add all of exportPEMap to exportObjectMap
        exportObjectMap.putAll(exportPEMap);
    }


    private Collection getPersistableReferences2(PersistableSupport persistableSupport) throws RepositoryException {
        HashMap references = new HashMap();

        Map refMap;
        resolve(false);

        refMap = persistableSupport.getMarshalableSupport().getPropertyMap("reference", false);
        if (refMap != null) {
            addPersistableReferences(persistableSupport, refMap, references);
        }
        Map partMap = persistableSupport.getMarshalableSupport().getPropertyMap("part-of", false);
        if (partMap != null) {
            addPersistableReferencesFromPart(persistableSupport, partMap, references);
        }
        return references.values();
    }


    private void addPersistableReferences(PersistableSupport persistableSupport, Map refMap, Map references) throws RepositoryException {
        Iterator ii = refMap.keySet().iterator();
        while (ii.hasNext()) {
            Object key = ii.next();

            // The "deployed" reference is never followed, so deployment targets are not pulled
            // into an export.
            if (!key.toString().equals("deployed")) {
                Object refObject = refMap.get(key);

                Persistable temp = null;
                if (refObject instanceof Collection) {
                    Collection tempCollection = (Collection) refObject;
                    Iterator jj = tempCollection.iterator();
                    Object anObj = null;
                    while (jj.hasNext()) {
                        anObj = jj.next();
                        if (anObj instanceof Persistable) {
                            temp = (Persistable) anObj;
                            // References are keyed by OID, so an object reached through several
                            // properties appears once.
                            references.put(temp.getOID(), temp);
                        }
                    }
                } else if (refObject instanceof Persistable) {
                    temp = (Persistable) refObject;
                    references.put(temp.getOID(), temp);
                }
            }
        }
    }


    /**
     * Part-of values may be nested marshalable objects, or collections of them. Their own
     * reference and part-of maps are searched recursively.
     */
    private void addPersistableReferencesFromPart(PersistableSupport persistableSupport, Map partMap, Map references) throws RepositoryException {
        Iterator iter = partMap.values().iterator();
        while (iter.hasNext()) {
            // check for collections
            Object element = iter.next();
            if (element instanceof Collection) {
                // look for marshalable objects inside the Collection
                Iterator iter2 = ((Collection) element).iterator();
                while (iter2.hasNext()) {
                    Object temp = iter2.next();
                    if (temp instanceof Marshalable) {
                        Marshalable tempMarshalable = (Marshalable) temp;
                        addPersistableReferencesFromMarshalable(persistableSupport, tempMarshalable, references);
                    }
                }
            } else if (element instanceof Marshalable) {
                Marshalable tempMarshalable = (Marshalable) element;
                addPersistableReferencesFromMarshalable(persistableSupport, tempMarshalable, references);
            }
        }
    }


    private void addPersistableReferencesFromMarshalable(PersistableSupport persistableSupport, Marshalable tempMarshalable, Map references) throws RepositoryException {
        Map refMap;
        refMap = tempMarshalable.getPropertyMap("reference", false);
        if (refMap != null) {
            addPersistableReferences(persistableSupport, refMap, references);
        }
        Map partOfMap = tempMarshalable.getPropertyMap("part-of", false);
        if (partOfMap != null) {
            addPersistableReferencesFromPart(persistableSupport, partOfMap, references);
        }
    }


    private void processReferencesMap(Persistable persistable, Map exportPEMap, Map exportObjectMap, Map ignoredObjectMap, List externalReferenceInfos, Repository repository)
            throws RepositoryException {
        Collection references = null;
        // Unresolved objects are resolved before their references are read. Deployable objects use
        // getPersistableReferences2, which leaves out their "deployed" reference.
        if (!persistable.getPersistableSupport().isResolved()) {
            persistable.resolve(true);
        }
        if (persistable instanceof Deployable) {
            references = getPersistableReferences2(persistable.getPersistableSupport());
        } else {
            references = persistable.getPersistableSupport().getPersistableReferences();
        }

        Iterator iter = references.iterator();
        // The flag is read once per call. The same property also governs getAllProjectElements, so
        // both must agree within one export.
        boolean disableProjectExportExclude = Boolean.valueOf(System.getProperty("disableProjectExportExclude", "false")).booleanValue();
        while (iter.hasNext()) {
            Persistable temp = (Persistable) iter.next();

            // Skipping objects already present in any of the three maps keeps the walk from
            // revisiting an object. Without it, reference cycles would recurse without end, and
            // shared objects would be processed twice.
            if (exportPEMap.get(temp) == null && exportObjectMap.get(temp) == null && ignoredObjectMap.get(temp) == null) {

                // Excluded types are recorded as ignore-type references and put in
                // ignoredObjectMap, so they are neither exported nor descended into. Setting the
                // system property disableProjectExportExclude to "true" treats them like any other
                // object.
                if (temp instanceof ProjectExportExclude && !disableProjectExportExclude) {
                    ExternalReferenceInfo info = PackagerFactory.createIgnoreTypeExternalReferenceInfo(persistable.getOID(), temp.getOID(), null, null);
                    externalReferenceInfos.add(info);
                    ignoredObjectMap.put(temp, temp);
                }
                else if (temp instanceof ProjectElement) {
                    // A reference to another Project never pulls that project into this export. It
                    // is recorded only as an ignore-type external reference carrying the system ID
                    // and reference info.
                    if (temp instanceof Project) {
                        ExternalReferenceInfo info = PackagerFactory.createIgnoreTypeExternalReferenceInfo(persistable.getOID(), temp.getOID(), getAPI().getSystemID(), getAPI().getReferenceInfo(temp));
                        externalReferenceInfos.add(info);
                        continue;
                    } else {
                        if (((ProjectElement) temp).getParentProject() == null) {
                            exportObjectMap.put(temp, temp);
                        } else {
                            Project tmpProject = ((ProjectElement) temp).getParentProject();
                            // An element whose parent project is inside this export is copied
                            // along with it. Otherwise it becomes a name-type external reference,
                            // but only when that reference has non-empty aux info; failing that,
                            // it is copied into the export.
                            if (exportPEMap.get(tmpProject) != null) {
                                // the parent project is part of this export
                                exportObjectMap.put(temp, temp);
                            } else {
                                // add an ExternalReferenceInfo object
                                String referenceInfo = getAPI().getReferenceInfo(temp);
                                ExternalReferenceInfo info = PackagerFactory.createNameTypeExternalReferenceInfo(persistable.getOID(), temp.getOID(), getAPI().getSystemID(), referenceInfo);
                                if (info.getAuxReferenceInfo() != null && !info.getAuxReferenceInfo().equals("")) {
                                    externalReferenceInfos.add(info);
                                    continue;
                                } else {
                                    exportObjectMap.put(temp, temp);
                                }
                            }
                        }
                    }
                } else if (temp instanceof API) {
                    // API objects are neither exported nor descended into.
                    ignoredObjectMap.put(temp, temp);
                } else if (temp instanceof NameReferenceResolvable) {
                    NameReferenceResolvable nameResolvable = (NameReferenceResolvable) temp;
                    // Get the resolver and ask it for the reference info
                    NameReferenceResolver nameResolver = null;
                    try {
                        nameResolver = (NameReferenceResolver) repository.getAPI(nameResolvable.getResolverSystemID());
                    } catch (Exception e) {
                        System.out.println(e);
                        e.printStackTrace();
                    }
                    ExternalReferenceInfo info = PackagerFactory.createNameTypeExternalReferenceInfo(persistable.getOID(), temp.getOID(), nameResolvable.getResolverSystemID(), nameResolver.getReferenceInfo(nameResolvable));
                    if (info.getAuxReferenceInfo() != null && !info.getAuxReferenceInfo().equals("")) {
                        externalReferenceInfos.add(info);
                        continue;
                    } else {
                        exportObjectMap.put(temp, temp);
                    }
                } else {
                    exportObjectMap.put(temp, temp);
                }

                // recurse into references of objects that are not ignored
                if (ignoredObjectMap.get(temp) == null) {
                    processReferencesMap(temp, exportPEMap, exportObjectMap, ignoredObjectMap, externalReferenceInfos, repository);
                }
            } // end if not found
        } // end while
    }


    /**
     * Builds a slash-separated path from the root: element "E" in project "B" under root "A" gives
     * "A/B/E". A null element gives an empty string.
     */
    private String getProjectElementPath(ProjectElement pe)
            throws RepositoryException {

        StringBuffer path = new StringBuffer(50);
        if (pe != null) {
            path.append(pe.getName());
            Project parentProject = pe.getParentProject();
            while (parentProject != null) {
                path.insert(0, '/');
                path.insert(0, parentProject.getName());
                parentProject = parentProject.getParentProject();
            }

        }
        return path.toString();
    }


    private void getAllProjectElements(Project project, Map result)
            throws RepositoryException {

        Collection pElements = project.getProjectElements();
        if (pElements == null) {
            return;
        }

        Iterator iter = pElements.iterator();
        while (iter.hasNext()) {
            ProjectElement element = (ProjectElement) iter.next();
            boolean disableProjectExportExclude = Boolean.valueOf(System.getProperty("disableProjectExportExclude", "false")).booleanValue();
            if (disableProjectExportExclude) {
                result.put(element, element);
            } else if (!(element instanceof ProjectExportExclude)) {
                result.put(element, element);
            }
            // Subprojects are descended into even when the subproject itself is left out as
            // ProjectExportExclude. Their elements can therefore still be exported.
            if (element instanceof Project) {
                getAllProjectElements(((Project) element), result);
            }
        }
    }


    /**
     * Return the PackagerInfo object for the given PackagerSupport object.
     *
     * @param repository The repository to which this object is being packaged.
     * @return The PackagerInfo object for this PackagerSupport object.
     */
    public PackagerInfo getPackagerInfo(Repository repository)
            throws RepositoryException {
        PackagerInfo info = PackagerFactory.createPackagerInfo();
        // Objects are keyed by themselves, so each exported object appears once.
        HashMap exportObjectMap = new HashMap();
        List externalReferenceInfos = new ArrayList();
        computeForPackager(exportObjectMap, externalReferenceInfos, repository);
        info.setRootPackagerSupportOID(getOID());
        info.setRootPackagerSupportName(getName());
        info.setPersistableObjects(exportObjectMap);
        info.setPackageType(getPackageType());
        info.setExternalReferenceInfos(externalReferenceInfos);
        return info;
    }


    /**
     * Attach the given PackagerSupport object that has been unmarshaled
     * from an export package file into the Repository.
     *
     * @param attachingObject The unmarshaled PackagerSupport
     * @access public
     */
    public void attachPackagerSupport(PackagerSupport attachingObject)
            throws RepositoryException {
        ProjectElement existingProjectElement;
        // check what type of object was given by the imported object
        Project importingProject = null;
        // Only Projects can be attached. A name already used at this level fails with EXP009
        // before anything is checked out.
        if (attachingObject instanceof Project) {
            importingProject = (Project) attachingObject;
        } else {
            Object[] args = {attachingObject, "Project"};
            throw new IllegalArgumentException(MessageFormat.format(rb.getString("STR_GIVEN_CANNOT_CATCH_TEMP"), args));
        }
        existingProjectElement = getProjectElement(importingProject.getName());
        if (existingProjectElement != null) {
            Object[] args = {"Project", existingProjectElement.getName()};
            throw ExceptionUtil.createRepositoryException(null, "EXP009", MessageFormat.format(rb.getString("STR_GIVEN_NAME_IMPORT_TEMP"), args), null);
        }
        // Unlike addProjectElement, this path requires a CUD tracker and does not check in. Both
        // objects stay checked out.
        VersionManager vmanager = this.getCUDTracker().getVersionManager();
        vmanager.checkOutForWrite(this);
        vmanager.checkOutForWrite(importingProject);

        if (importingProject.getCUDTracker() == null)
        {
            importingProject.setCUDTracker(this.getCUDTracker());
        }
        ((Persistable) importingProject).getPersistableSupport().setReferenceProperty(OWNER, this);
        ((Persistable) importingProject).getPersistableSupport().setOwnerOID(this.getOID());

        addReferenceValue(PROJECT_ELEMENTS, importingProject);
    }


    private ProjectManager getAPI()
            throws RepositoryException {
        // The ProjectManager is looked up once and cached. Each ancestor must be a ProjectImpl,
        // and the root project's owner must be a ProjectManager.
        if (api == null) {
            // walk up to the root project; its owner is the ProjectManager
            ProjectImpl parentProject = this;
            while (parentProject.getParentProject() != null) {
                parentProject = (ProjectImpl) (parentProject.getParentProject());
            }
            api = (ProjectManager) parentProject.getReferenceProperty(OWNER);
        }
        return api;
    }


    /**
     * Finds a resolvable persistable object given the reference info string.  This implementation assumes
     * that the name of each object is unique to that level of the project heirarchy.  In other words
     * there can be no objects with the same name as a subproject.
     *
     * @param referenceInfo The unique string that specifies this object to be found.
     * @return Persistable The found object.
     */
    public Persistable findResolvable(String referenceInfo) {
        return findResolvable(referenceInfo, null);
    }


    /**
     * Finds a resolvable persistable object given the reference info string.  This implementation assumes
     * that the name of each object is unique to that level of the project heirarchy.  In other words
     * there can be no objects with the same name as a subproject.
     *
     * @param referenceInfo The unique string that specifies this object to be found.
     * @param extReferenceInfo The external reference info object that contains the original reference info,
     * or null.
     * @return Persistable The found object.
     */
    public Persistable findResolvable(String referenceInfo, ExternalReferenceInfo extReferenceInfo) {
        Map refMap;

        // Reference info has the form produced by getReferenceInfo. An element "E" directly in
        // this project gives "projectElements!E", and one inside subproject "S" gives
        // "projectElements!S|projectElements!E". Each level consumes one segment and passes the
        // rest to the named subproject.
        if (referenceInfo == null || referenceInfo.equals("")) {
            return null;
        }

        try {

            resolve(false);

            refMap = getPropertyMap("reference", false);
            if (refMap == null) {
                return null;
            }

            String reference = NameReferenceUtil.getFirstReferenceInfo(referenceInfo);
            String nextLevelReference = NameReferenceUtil.getNextReferenceInfo(referenceInfo);

            if (reference == null || reference.equals("")) {
                return null;
            }
            String objectKey = NameReferenceUtil.getReferenceObjectKey(reference);
            String objectName = NameReferenceUtil.getReferenceObjectName(reference);

            if (objectKey == null || objectKey.equals("") || objectName == null || objectName.equals("")) {
                return null;
            }
            // The key part of the segment selects the reference property. A missing or
            // non-collection property ends in the catch below and yields null.
            Object refObject = refMap.get(objectKey);

            Collection tempCollection = (Collection) refObject;

            Project tempProject = null;
            ProjectElement tempProjectElement = null;
            Iterator jj = tempCollection.iterator();
            Object anObj = null;

            if (nextLevelReference == null || nextLevelReference.equals("")) {
                // last level: search this project's elements by name
                while (jj.hasNext()) {
                    anObj = jj.next();
                    if (anObj instanceof ProjectElement) {
                        tempProjectElement = (ProjectElement) anObj;
                        if (objectName.equals(tempProjectElement.getName())) {
                            return tempProjectElement;
                        }
                    }
                }
                // fall back to matching the prior OID of the external reference
                if (extReferenceInfo != null) {
                    String priorOID = extReferenceInfo.getReferenceOID();
                    Iterator projIter = tempCollection.iterator();
                    Object tempObj = null;
                    while (projIter.hasNext()) {
                        tempObj = projIter.next();
                        if (tempObj instanceof Persistable) {
                            Persistable persistable = (Persistable) tempObj;
                            String persistPriorOID = (String) persistable.getPersistableSupport().getPartOfProperty("priorOID");
                            if (persistPriorOID == null) {
                                persistable.resolve(true);
                                persistPriorOID = (String) persistable.getPersistableSupport().getPartOfProperty("priorOID");
                            }

                            if (persistPriorOID != null && persistPriorOID.equals(priorOID)) {
                                return persistable;
                            }
                        }
                    }
                }
                return null;
            }
            else {
                // Intermediate segments match only Projects. The external reference info is passed
                // down only to resolvers that accept it.
                jj = tempCollection.iterator();
                anObj = null;
                while (jj.hasNext()) {
                    anObj = jj.next();
                    if (anObj instanceof Project) {
                        tempProject = (Project) anObj;
                        if (objectName.equals(tempProject.getName())) {
                            if (tempProject instanceof NameReferenceResolver511) {
                                return ((NameReferenceResolver511) tempProject).findResolvable(nextLevelReference, extReferenceInfo);
                            }
                            else {
                                return tempProject.findResolvable(nextLevelReference);
                            }
                        }
                    }
                }
            }
            return null;
        }
        catch(Exception e) {
            return null;
        }
    }


    /**
     * Returns the fully qualified object name string that can be used to find the object from
     * this project or null if the object does not apply.  This implementation assumes
     * that the name of each object is unique to that level of the project heirarchy.  In other words
     * there can be no objects with the same name as a subproject.
     *
     * @param resolvable
     * @return A string that can be used to within this project to find the given object.
     */
    public String getReferenceInfo(Persistable resolvable) {

        // Direct children are searched before any subproject, and subprojects are searched depth
        // first. The first match wins, which is why names must be unique per level. An object not
        // below this project gives null.
        try {
            Collection pes = getProjectElements();
            if (pes == null || pes.size() == 0) {
                return null;
            }

            Iterator iter = pes.iterator();
            ProjectElement element;

            while (iter.hasNext()) {
                element = (ProjectElement) iter.next();
                if (element.getOID().equals(resolvable.getOID())) {
                    return PROJECT_ELEMENTS + "!" + element.getName();
                }

            }
            // The above assumes that projectElements have unique names for their level
            // in the repository heirarchy

            iter = pes.iterator();
            while (iter.hasNext()) {
                ProjectElement element1 = (ProjectElement) iter.next();
                if (element1 instanceof Project) {
                    Project p = (Project) element1;
                    String ret = p.getReferenceInfo(resolvable);
                    if (ret != null && !ret.equals("")) {
                        // A match in subproject "S" whose own path is "projectElements!E" gives
                        // "projectElements!S|projectElements!E".
                        return PROJECT_ELEMENTS + "!" + element1.getName() + "|" + ret;
                    }
                }
            }
            return null;
        }
        catch(Exception e) {
            return null;
        }
    }


    /**
     * Returns the System ID for the object.  This uniquely identifies the object within the group, type and namespace.
     *
     * @return The System ID for the object.
     */
    public String getResolverSystemID() {
        return "ProjectManager/SBYN700";
    }

    /**
     * This method returns a set of Project objects that are separately packaged which are references by this Project object.
     * This may include all projects for which this object directly or indirectly is descended.
     *
     * @param r The Repository for which this project object is being packaged for.
     * @return Collection The list of objects that are being referenced
     */
    public Collection getExternalReferences(Repository r) throws RepositoryException {
        PackagerSupport pSupport = null;
        String auxInfo = null;
        String refProjectType = null;
        String refProjectName = null;
        pSupport = (PackagerSupport) this;

        HashMap packagerSupportNameMap = new HashMap();
        // This project is always in the result, and the map keeps each referenced project only
        // once.
        packagerSupportNameMap.put(this, this);
        Collection references = pSupport.getPackagerInfo(r).getExternalReferenceInfos();
        if (references == null) {
            return new ArrayList(packagerSupportNameMap.keySet());
        }

        Iterator iter2 = references.iterator();
        while (iter2.hasNext()) {
            ExternalReferenceInfo eInfo = (ExternalReferenceInfo) iter2.next();
            auxInfo = eInfo.getAuxReferenceInfo();
            if (auxInfo == null) {
                continue;
            }
            refProjectName = null;
            refProjectType = eInfo.getReferenceType();
            // Ignore-type references name no other project. Only named references can add the
            // top-level project they point into.
            if (!refProjectType.equals("Ignore")) {
                refProjectName = getTopLevelName(auxInfo);
            }
            if (refProjectName != null) {
                Project proj = getAPI().getProject(refProjectName);

                if (proj != null) {
                    if (proj.getOID() != null && !proj.getName().equals("SeeBeyond")) {
                        packagerSupportNameMap.put(proj, proj);
                    }
                }
            }
        }
        return new ArrayList(packagerSupportNameMap.keySet());
    }


    /**
     * Returns the type of Project elements included in this package.
     *
     * @return a String representing the type of Project elements included in this package
     */
    public String getPackageType() {
        return PACKAGE_TYPE_NAME;
    }


    /**
     * Private helper method to extract the top level name from an auxInfo string.
     * @param auxInfo AuxInfo string from the ExternRefInfo
     * @return The name of the top level Project the referenced object resides in, or null.
     */
    private String getTopLevelName(String auxInfo) {
        // Example: "projects!A|x" yields "A". The first token is the type. The second call
        // switches the delimiter to '|', and its token keeps the leading '!', which the substring
        // drops.
        StringTokenizer strTok = new StringTokenizer(auxInfo);
        String objectType = strTok.nextToken("!");
        if (objectType != null) {
            // Make sure its a PM
            if (objectType.equals(PACKAGE_TYPE_NAME)) {
                String retVal = strTok.nextToken("|");
                if (retVal != null) {
                    // trim off the leading reference info type string
                    int ind1 = retVal.indexOf("!");
                    retVal = retVal.substring(ind1 + 1);
                }
                return retVal;
            }
        }
        return null;
    }


    /**
     * Checks for a naming conflict of the ProjectElement
     *
     * @param packageSupportName The imported object's name at the current level.
     * @return boolean True if a name conflict exists
     */
    public boolean isAttachConflict(String packageSupportName)
            throws PackagerException {
        // The match is exact and case-sensitive. Repository errors are wrapped as EXP010.
        boolean foundConflict = false;

        try {
            Collection projects = getProjectElements();
            Iterator iter = projects.iterator();
            String name = null;
            while (iter.hasNext()) {
                name = ((ProjectElement) iter.next()).getName();
                if (name.equals(packageSupportName)) {
                    foundConflict = true;
                    break;
                }
            }
        } catch (RepositoryException re) {
            // wrap exception and throw
            throw new PackagerException( "EXP010", new Object[] { ExceptionUtil.getAllAsString(re) } );
        }

        return foundConflict;
    }


    /**
     * Detach the given PackagerSupport object that should be removed from
     * this RepositoryObject.
     *
     * @param detachingObject
     * @access public
     */
    public void detachPackagerSupport(PackagerSupport detachingObject)
            throws RepositoryException {
        // check what type of object was given by the imported object
        Project importingProject = null;
        if (detachingObject instanceof ProjectElement) {
            importingProject = (Project) detachingObject;
        } else {
            return;
        }
        removeProjectElement(importingProject);
    }


    /**
     * Adds the specified Persistable as a child of this Project.
     *
     * @param element
     */
    public void addElement(Persistable element)
            throws RepositoryException {

        // The name check applies to any Persistable. Only ProjectElements are attached, and only
        // when a CUD tracker exists; any other element is left unattached.
        if (getProjectElement(element.getName()) != null) {
            throw new IllegalArgumentException(
                    "ProjectElement with same name (" + element.getName()
                    + ") as given ProjectElement already exists.");
        }
        if (element instanceof ProjectElement && this.getCUDTracker() != null)
        {
            VersionManager vmanager = this.getCUDTracker().getVersionManager();
            vmanager.checkOutForWrite(this);
            vmanager.checkOutForWrite(element);

            if (((ProjectElement) element).getCUDTracker() == null)
            {
                ((ProjectElement) element).setCUDTracker(this.getCUDTracker());
                ((ProjectElement) element).getCUDTracker().objectCreated((ProjectElement) element);
            }
            ((ProjectElement) element).setParentProject(this);
            addReferenceValue(PROJECT_ELEMENTS, element);
            ArrayList list = new ArrayList(2);
            list.add(this);
            list.add(element);
            vmanager.checkIn(list, rb.getString("STR_ADD_PRO_EL") + " ");
        }
    }


    /**
     * Sets the temporary PackagerSupport object map here so that when the call to the
     * repository is made to attach the object, it has access to it.
     *
     * @param name The name of the temporary element to be attached to the repository at the
     * given level.
     * @param element The element to add as a temporary element to the Repository.
     */
    public void addTempElement(String name, Persistable element) {
        // Temporary elements are kept on the ProjectManager at the root, which must implement
        // TempPackagerSupport. Repository errors are only printed.
        try {
            ProjectManager pManager = getAPI();
            ((TempPackagerSupport) pManager).addTempElement(name, element);
        }
        catch (RepositoryException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Clears the information stored in tempMap.
     */
    public void clearTempMap() {
        try {
            ProjectManager pManager = getAPI();
            ((TempPackagerSupport) pManager).clearTempMap();
        }
        catch (RepositoryException ex) {
            ex.printStackTrace();
        }
    }
}
