package com.cyvonor.repository.packager;

import com.cyvonor.repository.RepositoryException;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PackagerManager {

    public static final String RCS_ID = "$Id: PackagerManager.java,v 1.11 2005/07/22 17:45:33 builder Exp $";

    /**
     * Jar entry names the packager reads and writes; renaming one makes packages written with the
     * old name unreadable.
     */
    public static final String EXTERNAL_REFERENCES_FILENAME = "_external_reference_.prop";

    public static final String ROOT_PACKAGER_SUPPORT_FILENAME = "_root_packager_support_";

    /**
     * Standard jar manifest location.
     */
    public final static String MANIFEST_ENTRY = "META-INF/MANIFEST.MF";

    /**
     * REPLACE_OBJECTS and KEEP_OBJECTS are conflict choices: overwrite the repository copy or keep
     * it.
     */
    public final static String REPLACE_OBJECTS = "REPLACE_OBJECTS";

    public final static String KEEP_OBJECTS = "KEEP_OBJECTS";

    /**
     * SOURCE_OBJECTS, DESTINATION_OBJECTS and NO_CONFLICT_OBJECTS group objects by where a
     * conflict stands: in the package, in the repository, or not conflicting at all.
     */
    public final static String SOURCE_OBJECTS = "SOURCE_OBJECTS";

    public final static String DESTINATION_OBJECTS = "DESTINATION_OBJECTS";

    /**
     * The stored value has CONFLICTS in plural while the constant name does not; compare against
     * the constant, never the text.
     */
    public final static String NO_CONFLICT_OBJECTS = "NO_CONFLICTS_OBJECTS";

    /**
     * Tells whether a package belongs to the project tree or the environment tree.
     */
    public final static String PROJECT_SIDE = "PROJECT_SIDE";

    public final static String ENVIRONMENT_SIDE = "ENVIRONMENT_SIDE";

    /**
     * These values fill PackagerInfo's package type, so they must match what was written into
     * existing packages.
     */
    public final static String PROJECT_PACKAGE_TYPE = "projects";

    public final static String ENVIRONMENT_PACKAGE_TYPE = "environments";

    /**
     * This exports specified PersistableObjects to a specified File in zip format. Caution: All pesistable objects are in the same level
     * of folder or parent node are exported in a single invocation of this method. If the expected root elements of a package are to be
     * exported, use exportPackage (String packageFileName).
     * 
     * @param packageFileName
     *            specified zipfile
     * @param oids
     *            Collection of persistable objects' oids
     * @param listener
     *            - Listener for value change notifications
     * @throws PackagerException
     *             this is thrown when persistable objects have resolvers that cannot locate for reference object or name conflicts exist.
     */
    public void exportPackage(String packageFileName, Collection oids, PropertyChangeListener listener) throws PackagerException, RepositoryException, IllegalArgumentException;

    /**
     * import package in specified File.
     * 
     * @param packageFileName
     *            - specifed package in jar format
     * @param importOptions
     *            - represent different import options. keys are object's OIDs and values are import option
     * @param listener
     *            - Listener for value change notifications
     * @throws PackagerException
     *             this is thrown when there are to many conflicts.
     */
    public void importPackage(String packageFileName, Map importOptions, PropertyChangeListener listener) throws PackagerException, RepositoryException;

    /**
     * import package in specified File.
     * 
     * @param packageFileName
     *            - specifed package in jar format
     * @param importOptions
     *            - represent different import options. keys are object's OIDs and values are import option
     * @param externalResolution
     *            - representing resolution of external references <br>
     *            <p>
     *            String encodedExternalReference -> ExternalReferenceResolution
     * @param listener
     *            - Listener for value change notifications
     * @throws PackagerException
     */
    public void importPackage(String packageFileName, Map importOptions, Map externalResolution, PropertyChangeListener listener) throws PackagerException, RepositoryException;
    
    /**
     * Same as the four-argument import plus extraData, a map of additional settings whose keys are
     * not defined here.
     */
    public void importPackage(String packageFileName, Map importOptions, Map externalResolution, PropertyChangeListener listener, Map extraData) throws PackagerException, RepositoryException;

    /**
     * Verify package
     * 
     * @param packageFileName
     * @throws PackagerException
     *             if package is failed verification
     */
    public Collection verifyRequiredAPIs(String packageFileName) throws PackagerException;

    /**
     * Export Root elements (projects or environments) in the repository to a specified package. If package file (jar format) is already
     * exist, this will be treated as overwriting operation.
     * 
     * @param packageFileName
     *            specified package
     * @throws RepositoryException
     *             cannot export root node
     */
    public void exportPackage(String packageFileName, Collection oids) throws RepositoryException, IllegalArgumentException;

    /**
     * Export all repository objects to a specified package. If package file (jar format) is already exist, this will be treated as
     * overwriting operation.
     * 
     * @param packageFileName
     *            specified package
     */
    public void exportRepository(String packageFileName) throws RepositoryException;

    /**
     * context is an open map of export options that this interface leaves undefined.
     */
    public void exportRepository(String packageFileName, Map context) throws RepositoryException;

    /**
     * Import a packages to this repository
     * 
     * @param packageFileName
     *            specified package
     */
    public void importRepository(String packageFileName) throws RepositoryException;

    /**
     * Using this API to import repository package if this package contains a root packager support object, it will be applied on specified
     * parent. The imported Root Packager Support is detect from packager info element. Usefull when custom logic is needed to import a
     * repository.
     * 
     * @param packageFileName
     * @throws RepositoryException
     */
    public void importPackage(String packageFileName, PackagerSupport parentPackagerSupportObject) throws RepositoryException;

    /**
     * Using this API to import repository package. It will be applied on specified parent. Useful when custom logic is needed to import a
     * repository.
     * 
     * @param packageFileName
     * @throws RepositoryException
     */
    public void importPackage(String packageFileName, PackagerSupport parentPackagerSupportObject, String seperator) throws RepositoryException;

    /**
     * Each query below reads an existing package file without importing it.
     */
    public String getRootNameFromPackage(String packageFileName) throws RepositoryException;

    /**
     * Expands the selected OIDs to everything they reach, so an export is complete.
     */
    public Collection getTransitiveClosure(Collection selectedOIDs) throws RepositoryException;

    public Map getPackageSupportNames(String packageFileName) throws RepositoryException;

    /**
     * Lists names inside the package that may be left out when importing under the given parent.
     */
    public Collection getExcludableNames(String packageFileName, PackagerSupport parent, String oid) throws PackagerException;

    public Collection getPersistables(String packageFileName) throws RepositoryException;

    public List getPackageInfoList(String packageFileName) throws RepositoryException;

    public String getServerVersion(String packageFileName) throws RepositoryException;

    /**
     * type filters the returned persistables to a single kind.
     */
    public Collection getPersistables(String packageFileName, String type) throws RepositoryException;

    /**
     * Import a packages to this repository
     * 
     * @param packageName
     *            specified package
     */
    public void importPackage(String packageName, Map importOptions, Map externalResolution, PropertyChangeListener listener, String prefix, boolean mergeTopLevel) throws PackagerException, RepositoryException;

    /**
     * Import a packages to this repository
     * 
     * @param packageName
     *            specified package
     */
    public void importPackage(String packageName, Map importOptions, PropertyChangeListener listener, String prefix, boolean mergeTopLevel) throws PackagerException, RepositoryException;

}
