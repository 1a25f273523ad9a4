/*
 * Compares the objects packaged in an export file with what already exists in a repository, once
 * for the project tree and once for the environment tree. Each source object is matched to a
 * destination object by a slash-joined name path, and the results are sorted into replace, keep
 * and no-conflict groups. The constructor stores the destinations and file path and gets the
 * packager manager. It then reads the packager infos, the root OIDs and the server version, and
 * runs the project-side comparison followed by the environment-side one. getAbsolutePath builds
 * every path and reads static fields (destination project, root OIDs), so the most recently
 * constructed instance sets them for all callers. Callers edit the per-conflict KeepReplaceModel
 * entries and hand them back through the setters, which rebuild that side's keep and replace
 * groups; isKeepReplaceMode then decides from those groups whether keep/replace choices apply.
 */
package com.cyvonor.model.common.impl;

import com.cyvonor.model.common.Environment;
import com.cyvonor.model.common.EnvironmentElement;
import com.cyvonor.model.common.EnvironmentManager;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.ProjectElement;
import com.cyvonor.model.common.ProjectManager;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerManager;
import com.cyvonor.repository.persistence.client.Persistable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All results are computed inside the constructor; the public methods then read them or recompute
 * them from the conflict collections.
 */
public class CmdLineImportExportUtil {

    private Repository      mRepository                 = null;
    /**
     * Static and shared by all instances; each construction replaces it with the given
     * repository's manager.
     */
    private static PackagerManager    mPackagerMgr                = null;

    /**
     * Static so the static getAbsolutePath can read it; null means the project explorer root was
     * chosen as destination, otherwise project paths stop just below this object.
     */
    private static RepositoryObject   mDestProjRepObj             = null;
    /**
     * Null leaves the environment side with no destination objects; a Repository value means the
     * environment explorer root.
     */
    private static Persistable        mDestEnvRepObj              = null;

    private String          mAbsFilePath                = "";
    /**
     * Replaced by whatever the packager manager returns, so it can become null; getRootName,
     * getRootNames and containsSingleProjAndEnv all check for that.
     */
    private List            mPackagerInfoList           = new ArrayList();
    /**
     * Holds "PROJECT_SIDE" and "ENVIRONMENT_SIDE", which map to the same objects as mProjMainMap
     * and mEnvMainMap, so later setter updates show through
     * getObjectsToKeepReplaceFromBothProjEnv.
     */
    private Map             mObjectsToKeepReplace       = new HashMap();
    /**
     * One KeepReplaceModel per environment-side path collision, added in the key order of a
     * HashMap, so the order is unspecified until getSortedKeepReplaceModels is applied.
     */
    private Collection      mConflictedObsEnvSide       = new ArrayList();
    /**
     * One KeepReplaceModel per project-side path collision; each is a source and destination pair
     * that share the same full path.
     */
    private Collection      mConflictedObsProjSide      = new ArrayList();
    /**
     * Static; cleared and refilled from each packager info on every construction, and its first
     * entry is the OID that getAbsolutePath stops climbing at.
     */
    private static Collection mRootPackagerSupportOIDs = new ArrayList();
    private String          mServerVersion              = "";

    public static String    PROJECT_EXPLORER            = "PROJECT_EXPLORER";
    public static String    ENVIRONMENT_EXPLORER        = "ENVIRONMENT_EXPLORER";
    /**
     * Compared with Class.toString(), which prefixes the class name with "class ", so the prefix
     * is part of the match.
     */
    private static String   LOGICAL_HOST_CLASSNAME      = "class com.cyvonor.logicalhost.repository.impl.LogicalHostImpl";

    /**
     * Keys are KEEP_OBJECTS and REPLACE_OBJECTS, each mapping SOURCE_OBJECTS and
     * DESTINATION_OBJECTS to lists that correspond by index, plus NO_CONFLICTS_OBJECTS holding a
     * single list.
     */
    public Map          mProjMainMap = new HashMap();
    public Map          mEnvMainMap = new HashMap();
    
    /**
     * Matched as exact strings against the version read from the export file; a match makes
     * isKeepReplaceMode return false.
     */
    private static final String prior50Versions[] = {"5.0.2","5.0.3","5.0.4","5.0.5"};
    private List prioir50VersionList = Arrays.asList(prior50Versions);
    
    /**
     * The static destination fields must be assigned before population starts, because
     * getAbsolutePath reads mDestProjRepObj while paths are being built.
     */
    public CmdLineImportExportUtil(final RepositoryObject projDestObj, final Persistable envDestObj, String filepath, final Repository rep) {
        mDestProjRepObj = projDestObj;
        mDestEnvRepObj = envDestObj;
        mAbsFilePath = filepath;
        mRepository = rep;

        try {
            // If the packager manager cannot be obtained, it stays null. Every later step then
            // fails inside populateModelFromExport, which reports the error to the caller.
            mPackagerMgr = rep.getPackagerManager();
        } catch (final RepositoryException ex) {
            ex.printStackTrace();
        }

        // Any exception during population is rethrown unchecked, so callers can tell a failed read
        // from an export file with no conflicts.
        populateModelFromExport();
    }

    /**
     * populate the model
     */
    private void populateModelFromExport() {
        // Destination children are gathered first. createPackageInfoList must then run before the
        // comparisons, because the root names decide which top-level projects are compared and the
        // root OID decides where source paths stop.
        try {
            Collection projChildren = new ArrayList();
            Collection envChildren = new ArrayList();

            // get the destination objects
            if (mDestProjRepObj != null) {
                // A non-null destination that is not a Project leaves projChildren empty, so every
                // packaged project object ends up in the no-conflict group.
                if (mDestProjRepObj instanceof Project) {
                    projChildren = ((Project) mDestProjRepObj).getProjectElements();
                }
            } else {
                // A null project destination stands for the explorer root; the top-level projects
                // returned here are filtered by root name during the comparison.
                projChildren = getServerNodeChildren(PROJECT_EXPLORER);
            }

            // A null environment destination leaves envChildren empty, so the environment-side
            // comparison runs against nothing.
            if (mDestEnvRepObj != null) {
                if (mDestEnvRepObj instanceof Environment) {
                    envChildren = ((Environment) mDestEnvRepObj).getEnvironmentElements();
                } else if (mDestEnvRepObj instanceof Repository) {
                    envChildren = getServerNodeChildren(ENVIRONMENT_EXPLORER);
                }
            }

            // get the source (from import output file) objects
            createPackageInfoList();
            // The version is stored for isKeepReplaceMode and has no effect on the comparisons
            // that follow.
            setServerVersion(mAbsFilePath);

            // populate the model
            doSrcDestComparisonProjSide(projChildren);
            doSrcDestComparisonEnvSide(envChildren);
        } catch (final Exception ex) {
            // Any checked or unchecked failure here escapes the constructor, so no half-built
            // instance reaches the caller.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Looks up the project or environment manager by its API key and returns that manager's
     * top-level collection as given; an unknown explorer type or a null API gives an empty list.
     */
    private Collection getServerNodeChildren(final String explorerType) throws RepositoryException {
        final Collection children = new ArrayList();

        if (explorerType.equals(PROJECT_EXPLORER)) {
            final ProjectManager projectAPI = (ProjectManager) mRepository.getAPI("ProjectManager/SBYN700");
            if (projectAPI != null) {
                return projectAPI.getProjects();
            }
        } else if (explorerType.equals(ENVIRONMENT_EXPLORER)) {
            final EnvironmentManager envAPI = (EnvironmentManager) mRepository.getAPI("EnvironmentManager/SBYN701");
            if (envAPI != null) {
                return envAPI.getEnvironments();
            }
        }

        return children;
    }

    /**
     * read the packager infos of the exported file and collect their root OIDs
     */
    private void createPackageInfoList() {
        // Exceptions are swallowed; if the manager is null, both lists have already been cleared
        // and stay empty, which leaves root names empty and makes getRootPackagerSupportOID fall
        // back.
        try {
            mPackagerInfoList.clear();
            // The OID collection is static and must be cleared here so roots from an earlier
            // construction do not stop path building for this file.
            mRootPackagerSupportOIDs.clear();
            mPackagerInfoList = mPackagerMgr.getPackageInfoList(mAbsFilePath);

            if (mPackagerInfoList != null) {
                final Iterator iter = mPackagerInfoList.iterator();
                PackagerInfo pInfo = null;

                while (iter.hasNext()) {
                    pInfo = (PackagerInfo) iter.next();

                    // save all root packager support objects from the packaged file
                    mRootPackagerSupportOIDs.add(pInfo.getRootPackagerSupportOID());
                }
            }
        } catch (final Exception ex) {
        }
    }

    /**
     * Populate the model for project side
     *
     * @param destinationImmediateChildren
     *            a collection of immediate project children from the chosen destination node within the project explorer
     */
    private void doSrcDestComparisonProjSide(final Collection destinationImmediateChildren) throws RepositoryException {
        // Builds a full-path-to-object map for the destination and another for the source, then
        // pairs equal paths. For example, destination "P/A" and source "P/A" become one
        // KeepReplaceModel and go to the replace lists, while a source "P/B" with no match goes to
        // the no-conflict list.
        final Collection destChildren = new ArrayList();
        final Collection objsWithoutConflict = new ArrayList();

        Iterator destIter = destinationImmediateChildren.iterator();
        final Collection rootNames = getRootNames();

        while (destIter.hasNext()) {
            Persistable pObj = (Persistable) destIter.next();
            if (pObj instanceof Project) {
                // With the root as destination, only top-level projects that share a name with an
                // export root are compared, so unrelated projects cannot collide; with a chosen
                // project every child project is taken.
                if ((mDestProjRepObj != null) || (rootNames.contains(pObj.getName()))) {
                    destChildren.add(pObj);

                    // store all grand children of the project too.
                    destChildren.addAll(getProjectElements((Project) pObj, true));
                }
            } else if (pObj instanceof ProjectElement) {
                // Direct elements are added without their descendants; only projects are expanded.
                destChildren.add(pObj);
            } else {
                // any other object is treated as non-conflicting
                objsWithoutConflict.add(pObj);
            }
        }

        // prepare the destination objects in map
        final Map destFullPathObjects = new HashMap();

        if (destChildren != null) {
            Persistable persistDestObj = null;
            boolean recurse = false;
            destIter = destChildren.iterator();

            while (destIter.hasNext()) {
                persistDestObj = (Persistable) destIter.next();

                try {
                    // With the root as destination, paths include the top project, as source paths
                    // always do. With a chosen project D, a child "A" maps to "A" and "Sub/A" maps
                    // to "Sub/A", with no leading "D/".
                    if (mDestProjRepObj == null) {
                        recurse = true;
                    }
                    // An object whose path cannot be built is dropped silently; if two objects
                    // share a path, the later put wins and only one of them can be matched.
                    destFullPathObjects.put(getAbsolutePath(persistDestObj, recurse), persistDestObj);
                } catch (final Exception ex) {
                }
            }
        }

        final Map sourceFullPathObjects = new HashMap();
        // Only the objects packaged as "projects" are read here; the environment side reads
        // "environments" separately.
        final Collection pObjs = mPackagerMgr.getPersistables(mAbsFilePath, "projects");
        if (pObjs != null) {
            Iterator iter = pObjs.iterator();
            Persistable pObj = null;

            while (iter.hasNext()) {
                pObj = (Persistable) iter.next();
                try {
                    // Source paths always include the top parent. An object whose OID equals the
                    // first root OID maps to its bare name, so a packaged root R with child A
                    // gives "R" and "R/A".
                    sourceFullPathObjects.put(getAbsolutePath(pObj, true), pObj);
                } catch (final Exception ex) {
                }
            }
        }

        String persistSourceName = null;
        // The keep lists are never filled here, so every conflict starts in the replace group,
        // which matches KeepReplaceModel's default replace mode.
        final Collection srcObjsToBeReplace = new ArrayList();
        final Collection destObjsToBeReplace = new ArrayList();
        final Collection srcObjsToKeep = new ArrayList();
        final Collection destObjsToKeep = new ArrayList();
        final Map srcDestOfToBeReplacedObjs = new HashMap();
        final Map srcDestOfToBeKeptObjs = new HashMap();

        if (sourceFullPathObjects != null) {
            // Iterates over the source keys; an equal key in the destination map counts as a
            // conflict, and any other key means a new object.
            destIter = sourceFullPathObjects.keySet().iterator();
            while (destIter.hasNext()) {
                persistSourceName = (String) destIter.next();

                // compare with the destination name
                if (destFullPathObjects.containsKey(persistSourceName)) {
                    final Persistable src = (Persistable) sourceFullPathObjects.get(persistSourceName);
                    srcObjsToBeReplace.add(src);

                    final Persistable dest = (Persistable) destFullPathObjects.get(persistSourceName);
                    destObjsToBeReplace.add(dest);
                    KeepReplaceModel model = this.new KeepReplaceModel(src, dest);
                    
                    mConflictedObsProjSide.add(model);
                } else {
                    final Persistable src = (Persistable) sourceFullPathObjects.get(persistSourceName);
                    objsWithoutConflict.add(src);
                }
            }
        }

        srcDestOfToBeReplacedObjs.put("SOURCE_OBJECTS", srcObjsToBeReplace);
        srcDestOfToBeReplacedObjs.put("DESTINATION_OBJECTS", destObjsToBeReplace);

        srcDestOfToBeKeptObjs.put("SOURCE_OBJECTS", srcObjsToKeep);
        srcDestOfToBeKeptObjs.put("DESTINATION_OBJECTS", destObjsToKeep);

        // The existing map is cleared and refilled rather than replaced, so the reference stored
        // under PROJECT_SIDE stays the same object.
        mProjMainMap.clear();
        mProjMainMap.put("KEEP_OBJECTS", srcDestOfToBeKeptObjs);
        mProjMainMap.put("REPLACE_OBJECTS", srcDestOfToBeReplacedObjs);
        mProjMainMap.put("NO_CONFLICTS_OBJECTS", objsWithoutConflict);
        mObjectsToKeepReplace.put("PROJECT_SIDE", mProjMainMap);
    }

    /**
     * Populate the model for environment side
     *
     * @param destinationImmediateChildren
     *            a collection of immediate environment children from the chosen destination node within the environment explorer
     */
    private void doSrcDestComparisonEnvSide(final Collection destinationImmediateChildren) throws RepositoryException {
        // Follows the same steps as the project side, except that every destination environment is
        // expanded whatever its name, and conflicts go to mConflictedObsEnvSide.
        final Collection destChildren = new ArrayList();
        final Collection objsWithoutConflict = new ArrayList();

        Iterator destIter = destinationImmediateChildren.iterator();

        while (destIter.hasNext()) {
            Persistable pObj = (Persistable) destIter.next();
            if (pObj instanceof Environment) {
                // getEnvironmentElements recurses into sub-environments and logical hosts, so the
                // destination list covers the whole tree under each environment.
                destChildren.add(pObj);
                destChildren.addAll(getEnvironmentElements((Environment) pObj, true));
            } else if (pObj instanceof EnvironmentElement) {
                destChildren.add(pObj);
            } else {
                // any other object is treated as non-conflicting
                objsWithoutConflict.add(pObj);
            }
        }

        // prepare the destination objects in map
        final Map destFullPathObjects = new HashMap();
        if (destChildren != null) {
            Persistable persistDestObj = null;
            boolean recurse = false;
            destIter = destChildren.iterator();

            while (destIter.hasNext()) {
                persistDestObj = (Persistable) destIter.next();

                try {
                    // An EnvironmentElement gets recurse set true in both branches, so its path
                    // includes the top environment, as the source paths built with true do.
                    if (mDestEnvRepObj != null) {
                        if (persistDestObj instanceof EnvironmentElement) {
                            recurse = true;
                        }
                    } else {
                        recurse = true;
                    }
                    // As on the project side, failures drop the object, and a repeated path keeps
                    // only the last object put.
                    destFullPathObjects.put(getAbsolutePath(persistDestObj, recurse), persistDestObj);
                } catch (final Exception ex) {
                }
            }
        }

        // get the source objects (from packaged file) in map
        final Map sourceFullPathObjects = new HashMap();
        // Reads the objects packaged as "environments" from the same export file.
        final Collection eObjs = mPackagerMgr.getPersistables(mAbsFilePath, "environments");

        if (eObjs != null) {
            Iterator iter = eObjs.iterator();
            Persistable eObj = null;

            while (iter.hasNext()) {
                eObj = (Persistable) iter.next();

                try {
                    sourceFullPathObjects.put(getAbsolutePath(eObj, true), eObj);
                } catch (final Exception ex) {
                }
            }
        }

        String persistSourceName = null;
        final Collection srcObjsToBeReplace = new ArrayList();
        final Collection destObjsToBeReplace = new ArrayList();
        final Collection srcObjsToKeep = new ArrayList();
        final Collection destObjsToKeep = new ArrayList();
        final Map srcDestOfToBeReplacedObjs = new HashMap();
        final Map srcDestOfToBeKeptObjs = new HashMap();

        if (sourceFullPathObjects != null) {
            destIter = sourceFullPathObjects.keySet().iterator();
            while (destIter.hasNext()) {
                persistSourceName = (String) destIter.next();

                // compare with the destination name
                if (destFullPathObjects.containsKey(persistSourceName)) {
                    final Persistable src = (Persistable) sourceFullPathObjects.get(persistSourceName);
                    srcObjsToBeReplace.add(src);

                    final Persistable dest = (Persistable) destFullPathObjects.get(persistSourceName);
                    destObjsToBeReplace.add(dest);
                    KeepReplaceModel model = this.new KeepReplaceModel(src, dest);
                    
                    mConflictedObsEnvSide.add(model);
                } else {
                    final Persistable src = (Persistable) sourceFullPathObjects.get(persistSourceName);
                    objsWithoutConflict.add(src);
                }
            }
        }

        srcDestOfToBeReplacedObjs.put("SOURCE_OBJECTS", srcObjsToBeReplace);
        srcDestOfToBeReplacedObjs.put("DESTINATION_OBJECTS", destObjsToBeReplace);

        srcDestOfToBeKeptObjs.put("SOURCE_OBJECTS", srcObjsToKeep);
        srcDestOfToBeKeptObjs.put("DESTINATION_OBJECTS", destObjsToKeep);

        // Clearing and refilling keeps ENVIRONMENT_SIDE pointing at the same map that
        // setConflictedObjectsOnEnvSide later updates.
        mEnvMainMap.clear();
        mEnvMainMap.put("KEEP_OBJECTS", srcDestOfToBeKeptObjs);
        mEnvMainMap.put("REPLACE_OBJECTS", srcDestOfToBeReplacedObjs);
        mEnvMainMap.put("NO_CONFLICTS_OBJECTS", objsWithoutConflict);
        mObjectsToKeepReplace.put("ENVIRONMENT_SIDE", mEnvMainMap);
    }

    /**
     * get the absolute path of a persistable object
     */
    public static String getAbsolutePath(final Persistable persistableObj, final boolean includeTopParent) throws Exception {
        // Builds "top/.../name" by inserting each parent's name at the front while climbing. A
        // null object gives an empty path, and an object that is neither a ProjectElement nor an
        // EnvironmentElement gives its bare name.
        StringBuffer path = new StringBuffer("");
        if (persistableObj != null) {
            path.insert(0, persistableObj.getName());
            // Only the first root OID is checked, so the first packaged root returns its bare name
            // without climbing.
            if (persistableObj.getOID().equals(getRootPackagerSupportOID())) {
                return path.toString();
            } else if (persistableObj instanceof ProjectElement) {
                Project parent = ((ProjectElement) persistableObj).getParentProject();

                while (parent != null) {
                    // Reduces to includeTopParent or parent != mDestProjRepObj, an identity check,
                    // so the climb ends before the destination project and that project's name is
                    // left out.
                    if (includeTopParent || (!includeTopParent && (parent != mDestProjRepObj))) {
                        path.insert(0, parent.getName() + "/");

                        // Stopping at the root keeps source paths from including the containers
                        // that held the root in the exporting repository.
                        if (parent.getOID().equals(getRootPackagerSupportOID())) {
                            break;
                        }

                        parent = parent.getParentProject();
                    } else {
                        parent = null;
                    }
                }
            } else if (persistableObj instanceof EnvironmentElement) {
                Environment parent = ((EnvironmentElement) persistableObj).getParentEnvironment();

                // Environment paths climb all the way to the top, with no root-OID stop.
                while (parent != null) {
                    path.insert(0, parent.getName() + "/");
                    parent = parent.getParentEnvironment();
                }

                // Removes everything up to and including the first slash; for example "E/F/X"
                // becomes "F/X", and a path with no slash is left unchanged.
                if (!includeTopParent) {
                    // remove the top parent
                    final String pathStr = path.toString();

                    final int tokenPos = pathStr.indexOf("/");
                    if (tokenPos != -1) {
                        path = new StringBuffer();
                        path.append(pathStr.substring(tokenPos + 1, pathStr.length()));
                    }
                }
            }
        }

        return path.toString();
    }

    /**
     * get the project elements of the project
     *
     * @param proj
     *            target project
     * @param recurse
     *            if true stores the grand children of the project
     */
    private static Collection getProjectElements(final Project proj, final boolean recurse) {
        // Walks the tree depth-first, so each child project comes just before its descendants when
        // recurse is set; on a RepositoryException it prints the trace and returns what was
        // gathered so far.
        final Collection projElements = new ArrayList();

        try {
            if (proj != null) {
                final Collection coll = proj.getProjectElements();
                Iterator iter = coll.iterator();

                while (iter.hasNext()) {
                    Object obj = iter.next();

                    if (obj instanceof Project) {
                        projElements.add(obj);

                        if (recurse) {
                            final Collection pes = getProjectElements((Project) obj, recurse);
                            projElements.addAll(pes);
                        }
                    } else {
                        projElements.add(obj);
                    }
                }
            }
        } catch (final RepositoryException ex) {
            ex.printStackTrace();
        }

        return projElements;
    }

    /**
     * @param envElem
     *            target environment
     * @param recurse
     *            if true stores the grand children of the environment
     */
    private static Collection getEnvironmentElements(final Object envElem, final boolean recurse) {
        // Takes either an Environment or a logical host object, recognised by its class-name
        // string, and reads the logical host's children through reflection; any other object
        // yields an empty list.
        final Collection envElements = new ArrayList();

        try {
            if (envElem != null) {
                Collection coll = new ArrayList();
                Iterator iter = null;

                if (envElem instanceof Environment) {
                    coll = ((Environment) envElem).getEnvironmentElements();
                } else {
                    if (envElem.getClass().toString().equals(LOGICAL_HOST_CLASSNAME)) {
                        // getDeclaredMethod finds only methods declared on the runtime class
                        // itself, and the null argument means no parameters.
                        final Method method = envElem.getClass().getDeclaredMethod("getLogicalHostElements", null);
                        if (method != null) {
                            coll = (Collection) method.invoke(envElem, null);
                        }
                    }
                }

                iter = coll.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();

                    // Recursion descends into sub-environments and logical hosts, and leaves every
                    // other element as a leaf.
                    if ((obj instanceof Environment) || (obj.getClass().toString().equals(LOGICAL_HOST_CLASSNAME))) {
                        envElements.add(obj);

                        if (recurse) {
                            final Collection pes = getEnvironmentElements(obj, recurse);
                            envElements.addAll(pes);
                        }
                    } else {
                        envElements.add(obj);
                    }
                }
            }
        } catch (final Exception ex) {
            // Any failure, including one from reflection, is printed, and the elements collected
            // up to that point are returned.
            ex.printStackTrace();
        }

        return envElements;
    }

    public Map getObjectsToKeepReplaceFromBothProjEnv() {
        // Returns the live map, so later setter updates show through it.
        return mObjectsToKeepReplace;
    }

    public Map getObjectsToReplaceOnProjSide() {
        // Recomputed from each model's current replace mode on every call, with source and
        // destination lists that correspond by index; a null conflict collection gives a map with
        // no keys.
        final Map replaceObjs = new HashMap();
        final Collection models = getConflictedObjectsOnProjSide();
        if (models != null) {
            KeepReplaceModel model = null;
            final Collection srcObjs = new ArrayList();
            final Collection destObjs = new ArrayList();
            final Iterator iter = models.iterator();
            while (iter.hasNext()) {
                model = (KeepReplaceModel) iter.next();
                if (model.isReplaceMode()) {
                    srcObjs.add(model.getSource());
                    destObjs.add(model.getDestination());
                }
            }
            replaceObjs.put("SOURCE_OBJECTS", srcObjs);
            replaceObjs.put("DESTINATION_OBJECTS", destObjs);
        }

        return replaceObjs;
    }

    public Map getObjectsToReplaceOnEnvSide() {
        // The environment-side counterpart of getObjectsToReplaceOnProjSide, reading
        // mConflictedObsEnvSide.
        final Map replaceObjs = new HashMap();
        final Collection models = getConflictedObjectsOnEnvSide();
        if (models != null) {
            KeepReplaceModel model = null;
            final Collection srcObjs = new ArrayList();
            final Collection destObjs = new ArrayList();
            final Iterator iter = models.iterator();
            while (iter.hasNext()) {
                model = (KeepReplaceModel) iter.next();
                if (model.isReplaceMode()) {
                    srcObjs.add(model.getSource());
                    destObjs.add(model.getDestination());
                }
            }
            replaceObjs.put("SOURCE_OBJECTS", srcObjs);
            replaceObjs.put("DESTINATION_OBJECTS", destObjs);
        }

        return replaceObjs;
    }

    public Map getObjectsToKeepOnProjSide() {
        // Picks the models whose replace mode is off, the opposite of
        // getObjectsToReplaceOnProjSide, so each conflict appears in exactly one of the two
        // results.
        final Map keepObjs = new HashMap();
        final Collection models = getConflictedObjectsOnProjSide();
        if (models != null) {
            KeepReplaceModel model = null;
            final Collection srcObjs = new ArrayList();
            final Collection destObjs = new ArrayList();
            final Iterator iter = models.iterator();
            while (iter.hasNext()) {
                model = (KeepReplaceModel) iter.next();
                if (!model.isReplaceMode()) {
                    srcObjs.add(model.getSource());
                    destObjs.add(model.getDestination());
                }
            }
            keepObjs.put("SOURCE_OBJECTS", srcObjs);
            keepObjs.put("DESTINATION_OBJECTS", destObjs);
        }

        return keepObjs;
    }

    public Map getObjectsToKeepOnEnvSide() {
        // Picks the environment-side models whose replace mode is off, with lists that correspond
        // by index.
        final Map keepObjs = new HashMap();
        final Collection models = getConflictedObjectsOnEnvSide();
        if (models != null) {
            KeepReplaceModel model = null;
            final Collection srcObjs = new ArrayList();
            final Collection destObjs = new ArrayList();
            final Iterator iter = models.iterator();
            while (iter.hasNext()) {
                model = (KeepReplaceModel) iter.next();
                if (!model.isReplaceMode()) {
                    srcObjs.add(model.getSource());
                    destObjs.add(model.getDestination());
                }
            }
            keepObjs.put("SOURCE_OBJECTS", srcObjs);
            keepObjs.put("DESTINATION_OBJECTS", destObjs);
        }

        return keepObjs;
    }

    public void setConflictedObjectsOnProjSide(final Collection objs) {
        // Only the keep and replace entries are rebuilt; NO_CONFLICTS_OBJECTS keeps the value set
        // during population.
        mConflictedObsProjSide = objs;

        if (mProjMainMap != null) {

            // keep and replace modes will be re-calculated as well
            mProjMainMap.put("KEEP_OBJECTS", getObjectsToKeepOnProjSide());
            mProjMainMap.put("REPLACE_OBJECTS", getObjectsToReplaceOnProjSide());
        }
    }

    public Collection getConflictedObjectsOnProjSide() {
        return mConflictedObsProjSide;
    }

    public void setConflictedObjectsOnEnvSide(final Collection objs) {
        // Callers apply their KeepReplaceModel mode changes through this setter; setReplaceMode
        // alone does not update mEnvMainMap.
        mConflictedObsEnvSide = objs;

        if (mEnvMainMap != null) {

            // keep and replace modes will be re-calculated as well
            mEnvMainMap.put("KEEP_OBJECTS", getObjectsToKeepOnEnvSide());
            mEnvMainMap.put("REPLACE_OBJECTS", getObjectsToReplaceOnEnvSide());
        }
    }

    public Collection getConflictedObjectsOnEnvSide() {
        return mConflictedObsEnvSide;
    }

    public String getRootName() throws RepositoryException {
        // Uses the first packager info only; with no infos it returns an empty name.
        String name = "";
        PackagerInfo pInfo = null;

        if ((mPackagerInfoList != null) && (mPackagerInfoList.size() > 0)) {
            pInfo = (PackagerInfo) mPackagerInfoList.iterator().next();
            name = pInfo.getRootPackagerSupportName();
        }

        return name;
    }

    public Collection getRootNames() throws RepositoryException {
        // Returns one name per packager info in list order, keeping duplicates; the project-side
        // comparison uses it to pick which top-level projects to compare.
        Collection rootNames = new ArrayList();
        PackagerInfo pInfo = null;
        String rootName = "";

        if ((mPackagerInfoList != null) && (mPackagerInfoList.size() > 0)) {
            Iterator iter = mPackagerInfoList.iterator();
            while (iter.hasNext()) {
                pInfo = (PackagerInfo) iter.next();
                rootName = pInfo.getRootPackagerSupportName();
                rootNames.add(rootName);
            }
        }

        return rootNames;
    }

    /**
     * keep replace mode is off for the listed older server versions, when more than one
     * root environment conflicts, or when no root project or environment conflicts
     */
    public boolean isKeepReplaceMode() throws RepositoryException, Exception {
        // Counts root projects among the source objects, checking the keep group first and the
        // replace group only if the keep group holds none, and counts root environments the same
        // way. For example, two conflicting root environments give envCount 2 and false, while one
        // root project and no environment gives true.
        boolean isKeepReplaceMode = true;

        // no keep/replace mode for the listed older server versions
        if((mServerVersion != null) && (prioir50VersionList.contains(mServerVersion))) {
        	return false;
        }
        // define singles and srcs as empty initially
        // populate with map values as we go through them
        Project topProject = null;
        Environment topEnvironment = null;

        int projCount = 0;
        int envCount = 0;

        Collection srcKeepObjs = new ArrayList();
        Collection srcReplaceObjs = new ArrayList();

        Map keep =null;
        Map replace = null;

        // determine the top level project
        if (mProjMainMap != null) {
            projCount = 0;

            keep = (Map) mProjMainMap.get("KEEP_OBJECTS");
            if (keep != null) {
                srcKeepObjs = (Collection) keep.get("SOURCE_OBJECTS");

                Iterator iter = srcKeepObjs.iterator();
                Persistable pSrcObj = null;
                while (iter.hasNext()) {
                    pSrcObj = (Persistable) iter.next();

                    // only top level project will be kept here from the root packagers
                    if (pSrcObj instanceof Project) {
                        if (mRootPackagerSupportOIDs.contains(pSrcObj.getOID())) {
                            topProject = (Project) pSrcObj;
                            projCount++;
                        }
                    }
                }
            }

            // The replace group is counted only when the keep group held no root project, so each
            // root is counted in one group only.
            if (projCount < 1) {

                // check proj objects that will be replaced from the root packager
                replace = (Map) mProjMainMap.get("REPLACE_OBJECTS");
                if (replace != null) {
                    srcReplaceObjs = (Collection) replace.get("SOURCE_OBJECTS");

                    Iterator iter = srcReplaceObjs.iterator();
                    Persistable pSrcObj = null;
                    while (iter.hasNext()) {
                        pSrcObj = (Persistable) iter.next();

                        // only top level project will be kept here from the root packagers
                        if (pSrcObj instanceof Project) {
                            if (mRootPackagerSupportOIDs.contains(pSrcObj.getOID())) {
                                topProject = (Project) pSrcObj;
                                projCount++;
                            }
                        }
                    }
                }
            }
        }

        if (mEnvMainMap != null) {
            envCount = 0;

            srcKeepObjs = new ArrayList();
            srcReplaceObjs = new ArrayList();

            keep = (Map) mEnvMainMap.get("KEEP_OBJECTS");
            if (keep != null) {
                srcKeepObjs = (Collection) keep.get("SOURCE_OBJECTS");
                Iterator iter = srcKeepObjs.iterator();
                Persistable pSrcObj = null;

                while (iter.hasNext()) {
                    pSrcObj = (Persistable) iter.next();

                    // only top level env will be kept here from the root packagers
                    if (pSrcObj instanceof Environment) {
                        if (mRootPackagerSupportOIDs.contains(pSrcObj.getOID())) {
                            topEnvironment = (Environment) pSrcObj;
                            envCount++;
                        }
                    }
                }
            }

            // As with projects, the replace group is checked only when no root environment was
            // found among the kept sources.
            if (envCount < 1) {

                // check env objects that will be replaced from the root packager
                replace = (Map) mEnvMainMap.get("REPLACE_OBJECTS");
                if (replace != null) {
                    srcReplaceObjs = (Collection) replace.get("SOURCE_OBJECTS");
                    Iterator iter = srcReplaceObjs.iterator();
                    Persistable pSrcObj = null;

                    while (iter.hasNext()) {
                        pSrcObj = (Persistable) iter.next();

                        // only top level env will be kept here from the root packagers
                        if (pSrcObj instanceof Environment) {
                            if (mRootPackagerSupportOIDs.contains(pSrcObj.getOID())) {
                                topEnvironment = (Environment) pSrcObj;
                                envCount++;
                            }
                        }
                    }
                }
            }
        }

        // More than one root environment in conflict turns the mode off, while several root
        // projects do not.
        if (envCount > 1) {
            isKeepReplaceMode = false;
        }

        // no root project or environment is in conflict
        if ((projCount == 0) && (envCount == 0)) {
            isKeepReplaceMode = false;
        }

        return isKeepReplaceMode;
    }

    private boolean anyExternalReferences(final Project topParent) throws RepositoryException, Exception {
        boolean withExternals = false;

        if (topParent != null) {
            Collection refObjs = topParent.getExternalReferences(mRepository);

            Iterator iter = refObjs.iterator();
            Persistable pObj = null;

            while (iter.hasNext()) {
                pObj = (Persistable) iter.next();

                if (pObj instanceof Project) {
                    if (!((Project) pObj).getOID().equals(topParent.getOID())) {
                        withExternals = true;
                        break;
                    }
                }
            }
        }

        return withExternals;
    }

    /**
     * Climbs parent links to the outermost project or environment; a top-level object, a null
     * object or an object of any other type gives null.
     */
    public Persistable getTopMostParent(final Persistable pObj) throws RepositoryException {
        Persistable parent = null;
        Persistable peParent = null;

        if (pObj != null) {
            if (pObj instanceof ProjectElement) {
                peParent = ((ProjectElement) pObj).getParentProject();

                while (peParent != null) {
                    parent = peParent;
                    peParent = ((ProjectElement) peParent).getParentProject();
                }
            } else if (pObj instanceof EnvironmentElement) {
                peParent = ((EnvironmentElement) pObj).getParentEnvironment();

                while (peParent != null) {
                    parent = peParent;
                    peParent = ((Environment) peParent).getParentEnvironment();
                }
            }
        }

        return parent;
    }

    /**
     * Represents Keep/Replace model for objects in the conflict table
     *
     */
    public final class KeepReplaceModel {
        Persistable srcObj = null;
        Persistable destObj = null;
        /**
         * Defaults to true, matching the comparison code, which puts every new conflict in the
         * replace group.
         */
        boolean replaceMode = true;
        boolean modified = false; /* set when the replace mode is turned off */

        public KeepReplaceModel(final Persistable srcPObj, final Persistable destPObj) {
            srcObj = srcPObj;
            destObj = destPObj;
        }

        public Persistable getSource() {
            return srcObj;
        }

        public Persistable getDestination() {
            return destObj;
        }

        public boolean isReplaceMode() {
            return replaceMode;
        }

        /**
         * Changes only this model; the side maps pick up the change when the collection is passed
         * back through setConflictedObjectsOnProjSide or setConflictedObjectsOnEnvSide.
         */
        public void setReplaceMode(final boolean mode) {
            replaceMode = mode;

            if (!mode) {
                modified = true;
            }
        }
    }

    public static String getRootPackagerSupportOID() {
        // Returns the OID taken from the first packager info, since the list keeps insertion
        // order, or an empty string when there are none.
        if (mRootPackagerSupportOIDs != null) {
            if (mRootPackagerSupportOIDs.size() > 0) {
                return (String) mRootPackagerSupportOIDs.iterator().next();
            }
        }

        return "";
    }

    public static Collection getRootPackagerSupportOIDs() {
        // Returns the live static collection that createPackageInfoList refills on each
        // construction.
        return mRootPackagerSupportOIDs;
    }

    private void setServerVersion(final String exportedFile) throws RepositoryException {
        // Reads the version recorded in the export file; a null manager throws here, and the
        // constructor rethrows it unchecked.
        mServerVersion = mPackagerMgr.getServerVersion(exportedFile);
    }

    private boolean containsSingleProjAndEnv() {
        boolean isSingle = true;
        int projCount = 0;
        int envCount = 0;

        if (mPackagerInfoList != null) {
            if (mPackagerInfoList.size() == 1) {
                PackagerInfo pInfo = (PackagerInfo) mPackagerInfoList.iterator().next();
                if (pInfo.getPackageType().equals("projects")) {
                    return true;
                }
            }

            Iterator iter = mPackagerInfoList.iterator();
            PackagerInfo pInfo = null;

            while (iter.hasNext()) {
                pInfo = (PackagerInfo) iter.next();

                if (pInfo.getPackageType().equals("projects")) {
                    projCount++;
                } else if (pInfo.getPackageType().equals("environments")) {
                    envCount++;
                }
            }
        }

        return isSingle;
    }

    /**
     * Sorts by source full path with String.compareTo, comparing and swapping each earlier slot
     * with every later one. For example, sources at "P/B" and "P/A" are swapped so that "P/A"
     * comes first. Paths are rebuilt for every pair, and any path failure is thrown to the caller.
     */
    public static KeepReplaceModel[] getSortedKeepReplaceModels(final Collection models) throws Exception {

        // do bubble sort
        KeepReplaceModel retModels[] = new KeepReplaceModel[models.size()];
        int i = 0;

        for (final Iterator iter = models.iterator(); iter.hasNext(); i++) {
            retModels[i] = (KeepReplaceModel) iter.next();
        }

        for (i = 0; i < retModels.length; i++) {
            for (int j = (i + 1); j < retModels.length; j++) {
                String firstPath = getAbsolutePath(retModels[i].getSource(), true);
                String secondPath = getAbsolutePath(retModels[j].getSource(), true);

                if ((firstPath != null) && (secondPath != null)) {
                    if (firstPath.compareTo(secondPath) > 0) {
                        Object swap = retModels[i];
                        retModels[i] = retModels[j];
                        retModels[j] = (KeepReplaceModel) swap;
                    }
                }
            }
        }

        return retModels;
    }
}
