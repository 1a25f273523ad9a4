package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.impl.RepositoryImpl;
import com.cyvonor.repository.packager.ExternalManagerImportVerifier;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.MigrationController;
import com.cyvonor.repository.packager.MigrationHandler;
import com.cyvonor.repository.packager.MigrationHandler51;
import com.cyvonor.repository.packager.MiniResolver;
import com.cyvonor.repository.packager.NameReferenceResolvable;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.NameReferenceResolver511;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerFactory;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.packager.TempPackagerSupport;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.client.DependentMap;
import com.cyvonor.repository.persistence.client.MarshalableFactory;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableUtil;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.persistence.client.impl.BlobReferenceImpl;
import com.cyvonor.repository.persistence.client.impl.PersistableSupportImpl;
import com.cyvonor.repository.persistence.server.impl.CommandInfoImpl;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.utilities.Logger;

import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class CompositeImportHandler {

    String RCS_ID = "$Id: CompositeImportHandler.java,v 1.57 2008/02/19 23:04:47 builder Exp $";

    /**
     * One logger shared by all instances; this class only logs at finer level.
     */
    private static Logger mLogger = Logger.getLogger(CompositeImportHandler.class.getName());

    /**
     * Check-in comments come from this bundle: STR_IMPORT_FROM, formatted with the archive file
     * name, plus STR_ADD_NEW_PRO_IMT, STR_REP_REF_REQ_IMT, STR_REP_OBJ_IMT and STR_NEW_EL_IMT.
     * Because it is an instance field initializer, a missing bundle makes the constructor throw
     * MissingResourceException.
     */
    ResourceBundle rRB = ResourceBundle.getBundle("com.cyvonor.repository.packager.impl.Bundle");

    /**
     * Supplies class name mappers to every MiniResolver built here, becomes the resolver of each
     * imported object, receives imported roots through add, and carries the global-lock commands
     * to the server.
     */
    private RepositoryControllerClient controllerClient = null;

    /**
     * Target repository. It is cast to CUDTracker when resolvers are built and to RepositoryImpl
     * when migration removes objects, so the instance passed in has to implement both or those
     * casts throw ClassCastException.
     */
    private Repository mRepository = null;

    /**
     * Entries under this prefix inside a nested package are project files: readPackagerInfo writes
     * them to disk instead of buffering them as object data, and handleProjectFileImport strips
     * the prefix to get the path relative to the project-file directory.
     */
    private String PROJECT_FILE_ELEMENT_PREFIX = "ProjectFileElements/";

    boolean fUseComposite = true;

    private Map migrationRemoveList = null;

    private Map migrationAddList = null;

    /**
     * Destination objects overwritten by the latest doImportWithConflict call. That call clears
     * and refills it and doFixReferences then reads it, so the two must run in that order, and two
     * imports running at once on one instance would share this list.
     */
    private Collection mActualDestObjectsForReplace = new ArrayList();

    /**
     * Key of the reference property that holds a package's element list; projectContains reads it
     * as an ArrayList.
     */
    private static final String PROJECT_ELEMENTS = "projectElements";

    /**
     * This ID and the two below are never reported as missing by verifyRequiredAPIs, even when the
     * repository does not have them installed.
     */
    private String ENTERPRISE_MONITOR_API = "EnterpriseMonitorManager/SBYNEM007";

    private String LICENSE_MGR_API = "LicenseManager/SBYNLICENSE001";

    private String SNMP_API = "StcSnmpAgentManager/SBYNSNMP001";

    /**
     * Only stores the two collaborators; nothing is read from disk until one of the public methods
     * is called.
     */
    public CompositeImportHandler(Repository repository,
            RepositoryControllerClient controllerClient) {
        this.controllerClient = controllerClient;
        mRepository = repository;
    }

    /**
     * Wraps the single target in a map keyed by its own package type, so only nested packages of
     * that type find a place to attach; a package of another type gets a null target later in
     * importPackage.
     */
    public void importPackage(String theFileNameToImport, PackagerSupport targetImportTo) throws PackagerException {
        Map map = new HashMap();
        map.put(targetImportTo.getPackageType(), targetImportTo);

        importPackage(theFileNameToImport, map, null);
    }

    /**
     * Delegates with no filter map, so every nested package in the archive is imported.
     */
    public void importPackage(String theFileNameToImport, Map attachToRoots,
            PropertyChangeListener l) throws PackagerException {
        importPackage(theFileNameToImport, attachToRoots, null, l);
    }

    /**
     * Delegates as an ordinary import: not a copy and no replacement root name.
     */
    public void importPackage(String theFileNameToImport, Map attachToRoots,
            Map filterNamesMap, PropertyChangeListener l) throws PackagerException {
        importPackage(theFileNameToImport, attachToRoots, filterNamesMap, l, null, false);
    }

    /**
     * Delegates with no keep/replace map, so isKeepReplaceMode is false and every root is attached
     * rather than overwriting existing objects.
     */
    public void importPackage(String theFileNameToImport, Map attachToRoots,
            Map filterNamesMap, PropertyChangeListener l, String newRootObjectName, boolean isForCopy) throws PackagerException {
        importPackage(theFileNameToImport, attachToRoots, filterNamesMap, l, newRootObjectName, isForCopy, null);
    }

    /**
     * attachToRoots maps package type to the target that receives roots of that type;
     * filterNamesMap maps package type to a list of root names to leave out; objsToKeepReplace,
     * when non-empty, holds PROJECT_SIDE and ENVIRONMENT_SIDE maps of REPLACE_OBJECTS,
     * KEEP_OBJECTS and NO_CONFLICTS_OBJECTS. Every failure reaches the outer catch, which detaches
     * roots attached so far, deletes the working directory and empties temp targets before
     * rethrowing.
     */
    public void importPackage(String theFileNameToImport, Map attachToRoots,
            Map filterNamesMap, PropertyChangeListener l, String newRootObjectName, boolean isForCopy, Map objsToKeepReplace ) throws PackagerException {
        mLogger.finer("import package being called, filename=" + theFileNameToImport);
        String rootPackagerSupportOID = null;
        List packagerInfoList = new ArrayList();
        Map filteredPackagerInfoMap = new HashMap();
        Map blobOIDFileNameMap = new HashMap();
        // Each call works in its own directory named by a fresh unique id under the current
        // directory, e.g. "./<id1>/", with project files in "./<id1>/<id2>/", so deleting tempDir
        // at the end removes both.
        String tempDir = "./" + IDGen.getNUID() + "/";
        String tempProjectDir = tempDir + IDGen.getNUID() + "/";
        // Stays false until the whole try block completes; the catch block checks it before
        // detaching roots.
        boolean isEverythingSuccessful = false;
        // Maps each root object attached so far to the target it was attached to, so a later
        // failure can detach exactly those roots again.
        Map detachPackagerSupports = new HashMap();
        String newOID = null;
        Persistable persistable = null;
        MigrationController migrateController = null;

        // Every nested package needs a target of its type, so an import with no targets is refused
        // before the archive is opened.
        if (attachToRoots == null || attachToRoots.size() == 0) {
            throw new PackagerException("Import without specify root.");
        }

        try {
            try {
                // Fails fast on a missing or unsupported manifest version. In keep/replace mode
                // the conflict check is called with the copy flag set, which makes it skip name
                // checks, because conflicting names are then resolved by overwriting or keeping
                // instead of being rejected.
                validateManifest(theFileNameToImport);

                // verify the attach conflicts, throw exception if any conflicts
                if (!isKeepReplaceMode(objsToKeepReplace))
                    validateAttachConflicts(theFileNameToImport, attachToRoots, filterNamesMap, isForCopy);
                else
                    validateAttachConflicts(theFileNameToImport, attachToRoots, filterNamesMap, true);
                // The raw manifest version string selects the migration branch further down; the
                // controller also keeps the archive name so handlers can reopen the archive
                // through it.
                String importFileVersion = getImportFileVersion(theFileNameToImport);
                migrateController = new MigrationControllerImpl(mRepository,importFileVersion);
                ((MigrationControllerImpl)(migrateController)).setImportFileName(
                    theFileNameToImport);

                // Only nested .zip entries of the top-level archive are packages; directories and
                // every other entry are skipped.
                JarInputStream jis = new JarInputStream(new BufferedInputStream
                        (new FileInputStream(theFileNameToImport)));
                JarEntry entry = null;
                while ((entry = jis.getNextJarEntry()) != null) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    if (entry.getName().endsWith(".zip") == false) {
                        continue;
                    }

                    // Write the data to a temporary file
                    String tempFileName = tempDir + entry.getName();
                    // resolveInside throws for an entry name that would land outside the working
                    // directory, e.g. "../x.zip", so nothing is written outside it.
                    File tempFile = resolveInside(tempDir, entry.getName());
                    if (tempFile.getParentFile() != null &&
                            !tempFile.getParentFile().exists()) {
                        tempFile.getParentFile().mkdirs();
                    }
                    // createNewFile returns false if the file already exists, which happens when
                    // the archive carries the same nested entry name twice; the import then stops.
                    if (!tempFile.createNewFile()) {
                        throw new RepositoryException("Unable to delete temp file, cannot proceed");
                    }
                    BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(tempFile));
                    // Reading the JarInputStream returns -1 at the end of the current entry, not
                    // of the archive, so exactly this nested zip's bytes are copied.
                    byte[] b = new byte[2048];
                    int len = 0;
                    while ((len = jis.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }

                    // The file must be fully written and closed before readPackagerInfo opens it
                    // by path on the next step.
                    fos.flush();
                    fos.close();

                    // The extracted file stays on disk until cleanup, because readPackagerInfo
                    // records blob entries against this path and processBlobProperties reopens it
                    // later to stream the blobs.
                    PackagerInfo packagerInfo = PackagerFactory.createPackagerInfo();
                    readPackagerInfo(tempFileName, packagerInfo, blobOIDFileNameMap, tempProjectDir);
                    if (packagerInfo != null) {
                        List filterNamesList = null;
                        if (filterNamesMap != null) {
                            filterNamesList = (List)filterNamesMap.get(packagerInfo.getPackageType());
                        }

                        // A package whose root name is listed under its type is held aside rather
                        // than imported; checkExternalReferenceFilteredObjects uses it to redirect
                        // references that point into it toward the copy already in the repository.
                        if (filterNamesList != null && filterNamesList.contains(packagerInfo.getRootPackagerSupportName())) {
                            filteredPackagerInfoMap.put(packagerInfo.getRootPackagerSupportName(), packagerInfo);
                        } else {
                            // add(size, x) appends, so packages keep archive order, which is also
                            // the order their roots are attached.
                            packagerInfoList.add(packagerInfoList.size(), packagerInfo);
                        }
                    }
                }
                jis.close();

                // Check all of the required Objects are present in the package
                String checkErrors = checkRequiredObjects(packagerInfoList, importFileVersion);
                // checkRequiredObjects returns an empty string when every checked name reference
                // resolves and otherwise one tab-indented line per failure, which becomes the
                // EXP017 argument.
                if (checkErrors != null && !checkErrors.equals("")) {
                    throw new PackagerException("EXP017", new Object[] {checkErrors});
                }

                // This second check also rewrites the aux info of references into filtered
                // packages and marks them for forced resolution, which the resolution loop below
                // relies on.
                checkErrors = checkExternalReferenceFilteredObjects(packagerInfoList, filteredPackagerInfoMap, attachToRoots, importFileVersion);
                if (checkErrors != null && !checkErrors.equals("")) {
                    throw new PackagerException("EXP017", new Object[] {checkErrors});
                }

                // First resolve external references
                Iterator packagerIter = packagerInfoList.iterator();
                // External references are rewritten in each package's raw serialized bytes before
                // any object is built, so objects the resolver creates already point at the
                // located repository OIDs.
                while (packagerIter.hasNext()) {
                    PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
                    resolveExternalReferences(pInfo.getExternalReferenceInfos(), pInfo.getPersitableObjects(), importFileVersion);
                }

                // Put all the Persistables in a Map and Resolver
                Map allPersistables = getAllPersistables(packagerInfoList);
                // One resolver spans the bytes of every non-filtered package. getAllPersistables
                // merges them with putAll, so an OID appearing in two packages keeps only the
                // bytes of the later one.
                MiniResolver resolver = new MiniResolverImpl(allPersistables,
                        controllerClient.getClassNameMappers(),
                        (CUDTracker)mRepository, mRepository, controllerClient);

                // Handle remove of external references, now that the mini
                // resolver is created
                packagerIter = packagerInfoList.iterator();
                // Needs the resolver, so it runs after it; it also runs before the OID renewal
                // below because it looks referers up by their archive OIDs.
                while (packagerIter.hasNext()) {
                    PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
                    removeIgnoredExternalReference(resolver, pInfo);
                }

                // Reassign the OID
                Map oldNewProjectPathMap = new HashMap();
                // Gives every object with an intrinsic map a new OID and returns archive OID to
                // new OID; project files are copied to new repository paths, recorded in
                // oldNewProjectPathMap.
                Map oldNewOIDMap = renewOIDsInPackagerInfo(resolver, allPersistables, tempProjectDir, oldNewProjectPathMap);
                // Rewrites the brace-delimited id suffixes inside WSDL and XSD CLOB text; the
                // returned map of old suffix to new suffix is reused for their blob content in the
                // loop below.
                Map oldNewOIDMapForPatch = patchObjectContent(resolver, oldNewOIDMap);
                // Replaces old project file paths with the new ones in inline model content, using
                // the paths recorded by the OID renewal.
                patcheVisionContent(resolver, oldNewOIDMap, oldNewProjectPathMap);

                // Handle blobs for the project file manager file nodes
                Iterator iter2 = oldNewOIDMap.values().iterator();
                // Walks every imported object by new OID. Blob loading must precede the two blob
                // patch calls in each iteration, because they read the streams that
                // processBlobProperties sets.
                while(iter2.hasNext()) {
                    newOID = (String)iter2.next();
                    persistable = resolver.getPersistable(newOID);

                    // Objects under these two manager prefixes are taken off the migration
                    // controller's import list before any handler runs.
                    if (newOID.startsWith("XCEManager/XSLTCollaborationDefinition") || newOID.startsWith("EBAMManager/"))
                    {
                        migrateController.removeFromImportList(persistable);
                    }

                    // From here on the object resolves references through the controller client
                    // rather than the archive-only mini resolver.
                    persistable.getPersistableSupport().setResolver(controllerClient);
                    processBlobProperties(persistable, blobOIDFileNameMap);
                    patchObjectBlobContent(persistable, oldNewOIDMapForPatch);
                    patcheVisionBlobContent(persistable, oldNewProjectPathMap);

                    // Access control info carried over from the exporting repository is cleared,
                    // so imported objects do not keep it.
                    persistable.getPersistableSupport().setACLInfo(null);

                }

                // Call Migration Handlers if the file version needs migration
                // call migration handlers and pass the migrateController object
                // through the process.

                Set importObjectsSet = new HashSet();
                // Three branches by archive version: versions in the 5.0 range run
                // MigrationHandler APIs in three ordered passes, versions from 5.1.0 to 6.0.0 run
                // MigrationHandler51 APIs in one pass, and any other version imports every object
                // unchanged.
                if(isValid50XRelease(migrateController.getImportFileVersion())) {
                    packagerIter = packagerInfoList.iterator();
                    while (packagerIter.hasNext()) {
                        PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
                        // Roots are found by translating the archive root OID through
                        // oldNewOIDMap; a root that is not a PackagerSupport aborts the import
                        // with EXP003.
                        rootPackagerSupportOID = pInfo.getRootPackagerSupportOID();
                        rootPackagerSupportOID = (String)oldNewOIDMap.get(rootPackagerSupportOID);
                        Persistable rootObject = resolver.getPersistable(rootPackagerSupportOID);
                        if (!(rootObject instanceof PackagerSupport)) {
                            throw ExceptionUtil.createRepositoryException(null, "EXP003", "", new String[] { rootObject.getClass().getName() });
                        }
                        PackagerSupport attachToRoot = (PackagerSupport)attachToRoots.get(((PackagerSupport)rootObject).getPackageType());
                        // Temp targets hold the roots by name while migration handlers run; they
                        // are emptied again before the real attach and in both cleanup paths.
                        if (attachToRoot instanceof TempPackagerSupport) {
                            ((TempPackagerSupport)attachToRoot).addTempElement(rootObject.getName(), rootObject);
                        }
                    }

                    // Handlers keyed by the text before the first '/' of their API ID, which the
                    // loops below compare with the same prefix of each object's OID.
                    Map handlerMap = constructMigrateHandlerMap();
                    Set wsdlObjs = new HashSet();

                    // Records old and new business process OIDs in a file in the system temp
                    // directory before the handlers run.
                    persistBPOIDs(oldNewOIDMap);

                    // The controller receives the full set of imported objects before any handler
                    // runs.
                    Collection tobeImpList = new ArrayList();
                    Iterator vIter = oldNewOIDMap.values().iterator();
                    String oid;
                    while(vIter.hasNext()){
                        oid = (String)vIter.next();
                        tobeImpList.add(resolver.getPersistable(oid));
                    }
                    ((MigrationControllerImpl)migrateController).setImportList(tobeImpList);

                    // Migrate the XSD objects first; WSDL objects are collected
                    // here and migrated last
                    Iterator xsditer=oldNewOIDMap.values().iterator();
                    String aliasPrefixNew = null;
                    MigrationHandler handlerNew = null;
                    // First pass: only objects whose OID prefix is XSDManager are migrated; WSDL
                    // repository objects are only collected here so they can run after everything
                    // else.
                    while(xsditer.hasNext()) {
                        newOID = (String)xsditer.next();
                        persistable = resolver.getPersistable(newOID);
                        // This is the object's current, already renewed OID. Its text before the
                        // first '/' names the manager, e.g. "XSDManager/Type/x" gives
                        // "XSDManager"; an OID with no '/' makes substring throw
                        // StringIndexOutOfBoundsException.
                        String alias = persistable.getOID();
                        if(alias == null || alias.equals("")) {
                            continue;
                        }
                        if (alias.startsWith("EInsightManager/WSDLRepositoryObject")) {
                            wsdlObjs.add(persistable);
                            continue;
                        }
                        aliasPrefixNew = alias.substring(0, alias.indexOf('/'));
                        if(aliasPrefixNew.equals("XSDManager")){
                            handlerNew = (MigrationHandler)handlerMap.get(aliasPrefixNew);
                            if (handlerNew != null && ! migrateController.isInRemoveList(
                                    persistable))
                            {
                                handlerNew.migrate(persistable, migrateController);
                            }
                        }
                    }

                    // Migrate all objects except the WSDL objects
                    iter2 = oldNewOIDMap.values().iterator();
                    String aliasPrefix = null;
                    MigrationHandler handler = null;
                    // Second pass over all objects: each is added to the import set here, even
                    // WSDL objects and those without an OID, and is migrated unless it is on the
                    // controller's remove list or was collected as WSDL.
                    while(iter2.hasNext()) {
                        newOID = (String)iter2.next();
                        persistable = resolver.getPersistable(newOID);
                        importObjectsSet.add(persistable);
                        String alias = persistable.getOID();
                        if(alias == null || alias.equals("")) {
                            continue;
                        }

                        aliasPrefix = alias.substring(0, alias.indexOf('/'));
                        handler = (MigrationHandler)handlerMap.get(aliasPrefix);
                        if(handler != null && !migrateController.isInRemoveList(persistable)
                        && (!wsdlObjs.contains(persistable))){
                            handler.migrate(persistable, migrateController);
                        }
                    }

                    // Migrate the WSDL objects
                    Iterator wsdlIter = wsdlObjs.iterator();
                    // Third pass: the collected WSDL objects are migrated last, after every XSD
                    // and other object has been handled.
                    while( wsdlIter.hasNext() ){
                        persistable = (Persistable)wsdlIter.next();
                        String alias = persistable.getOID();
                        if(alias == null || alias.equals("")) {
                            continue;
                        }

                        aliasPrefix = alias.substring(0, alias.indexOf('/'));
                        handler = (MigrationHandler)handlerMap.get(aliasPrefix);
                        if ( handler != null && !migrateController.isInRemoveList(
                                persistable) )
                        {
                            handler.migrate(persistable, migrateController);
                        }
                    }

                    // Objects the handlers added join the import set and removed ones leave it;
                    // removeAll runs after addAll, so an object on both lists is not imported.
                    importObjectsSet.addAll(((MigrationControllerImpl)migrateController).getAddList());
                    importObjectsSet.removeAll(((MigrationControllerImpl)migrateController).getRemoveList());

                    // remove the from updated objects if object is being removed
                    Set removeList = ((MigrationControllerImpl)migrateController).getRemoveList();
                    // Removed objects are also taken out of the repository's updated-object
                    // tracking.
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        Persistable removeObj = (Persistable)removeIter.next();
                        ((RepositoryImpl)mRepository).removeFromObjectUpdated(removeObj);
                    }

                }
                else if(isValid51XRelease(migrateController.getImportFileVersion()))
                {
                    // Same collection as above, but keyed to APIs implementing MigrationHandler51
                    // and run in a single pass with no special ordering.
                    Map handlerMap = constructMigrate51HandlerMap();

                    Iterator iter = oldNewOIDMap.values().iterator();
                    String aliasPrefix = null;
                    MigrationHandler51 handler = null;
                    while(iter.hasNext()) {
                        newOID = (String)iter.next();
                        persistable = resolver.getPersistable(newOID);
                        importObjectsSet.add(persistable);
                        String alias = persistable.getOID();
                        if(alias == null || alias.equals("")) {
                            continue;
                        }
                        aliasPrefix = alias.substring(0, alias.indexOf('/'));
                        handler = (MigrationHandler51)handlerMap.get(aliasPrefix);
                        if(handler != null && !migrateController.isInRemoveList(persistable))
                        {
                            // Skipped for objects a previous handler has put on the remove list,
                            // so removals made early in the pass take effect for later objects.
                            handler.migrate51(persistable, migrateController);
                        }
                    }

                    importObjectsSet.addAll(((MigrationControllerImpl)migrateController).getAddList());
                    importObjectsSet.removeAll(((MigrationControllerImpl)migrateController).getRemoveList());

                    // remove the from updated objects if object is being removed
                    Set removeList = ((MigrationControllerImpl)migrateController).getRemoveList();
                    Iterator removeIter = removeList.iterator();
                    while (removeIter.hasNext()) {
                        Persistable removeObj = (Persistable)removeIter.next();
                        ((RepositoryImpl)mRepository).removeFromObjectUpdated(removeObj);
                    }
                }
                else
                {
                    // Versions outside both ranges need no migration: every object with a new OID
                    // is imported as is.
                    Iterator iter = oldNewOIDMap.values().iterator();
                    while(iter.hasNext()) {
                        newOID = (String)iter.next();
                        persistable = resolver.getPersistable(newOID);
                        importObjectsSet.add(persistable);
                    }
                }

                //find all the dependency for the above objects persistables.
                //and have them checked in first.
                Map dependentObjects = new HashMap();
                // Gathers objects that imported objects depend on, keyed by OID so each is checked
                // in once however many objects refer to it; they are checked in first, ahead of
                // the objects that depend on them.
                iter2 = importObjectsSet.iterator();
                while(iter2.hasNext()){
                    persistable = (Persistable)iter2.next();
                    Collection dependentReferences =
                            persistable.getPersistableSupport().
                            getDependentReferences();
                    // Objects with no dependent references add nothing.
                    if(dependentReferences == null ||
                       dependentReferences.size() <= 0){
                        continue;
                    }
                    //iterate through them.
                    Iterator dependentIterator = dependentReferences.iterator();
                    while(dependentIterator.hasNext()){
                        DependentMap depRef =
                                ((DependentMap)dependentIterator.next());
                        Persistable dependentObj =
                                depRef.getDependentReferenceObject();
                        // Null dependent objects are skipped; a later one with the same OID
                        // replaces an earlier entry.
                        if(dependentObj != null){
                            dependentObjects.put(dependentObj.getOID(),dependentObj);
                        }
                    }
                }
                //then check in these objects first.
                iter2 = dependentObjects.values().iterator();
                while(iter2.hasNext()){
                    persistable = (Persistable)iter2.next();
                    Object [] strArg = {theFileNameToImport};
                    // Each check-in comment is STR_IMPORT_FROM formatted with the archive file
                    // name.
                    mRepository.getVersionManager().checkIn(persistable,
                            MessageFormat.format(rRB.getString(
                                "STR_IMPORT_FROM"),strArg));
                }


                Collection importedObjsWithNoConflictToAdd = new ArrayList();
                iter2 = importObjectsSet.iterator();
                // Source objects listed in the keep/replace map; an imported object whose prior
                // OID equals one of their OIDs is not checked in here but left to the keep/replace
                // handling in doImport.
                Collection allObjsToKeepAndReplace = getAllKeepReplaceObjects(objsToKeepReplace);
                while (iter2.hasNext()) {
                    persistable = (Persistable)iter2.next();
                    newOID = persistable.getOID();
                    if (skipImport(persistable, allObjsToKeepAndReplace))
                        continue;
                    // Persist the objects
                    Object [] strArg = {theFileNameToImport};
                    mRepository.getVersionManager().checkIn(
                            persistable,
                            MessageFormat.format(rRB.getString("STR_IMPORT_FROM"),strArg));
                    // Objects checked in here are the candidates doImport later places under new
                    // parents.
                    importedObjsWithNoConflictToAdd.add(persistable);

                }

                // Attach RootPackageSupports if necessary
                Iterator iter = attachToRoots.values().iterator();
                // All targets are checked out for write before any root is attached to them, and
                // are checked in together after the loop.
                while (iter.hasNext()) {
                    PackagerSupport element = (PackagerSupport)iter.next();
                    mRepository.getVersionManager().checkOutForWrite((Persistable)element);
                }
                packagerIter = packagerInfoList.iterator();
                while (packagerIter.hasNext()) {
                    PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
                    rootPackagerSupportOID = pInfo.getRootPackagerSupportOID();
                    rootPackagerSupportOID = (String)oldNewOIDMap.get(rootPackagerSupportOID);
                    Persistable rootObject = resolver.getPersistable(
                            rootPackagerSupportOID);
                    if (!(rootObject instanceof PackagerSupport)) {
                        throw ExceptionUtil.createRepositoryException(null, "EXP003", "",
                                new String[] { rootObject.getClass().getName() });
                    }
                    // The target is looked up by the root's package type; with no target of that
                    // type the attach below throws NullPointerException.
                    PackagerSupport attachToRoot = (PackagerSupport)attachToRoots.get(((PackagerSupport)rootObject).getPackageType());

                    // The root itself is checked out so attaching or keep/replace handling can
                    // change it, and is checked in afterwards in both branches.
                    mRepository.getVersionManager().checkOutForWrite(rootObject);

                    // In keep/replace mode for this root's side, existing destination objects are
                    // overwritten or kept instead of attaching the root.
                    if (isKeepReplaceMode(objsToKeepReplace , (PackagerSupport)rootObject)) {
                        doImport(attachToRoot,resolver,rootObject,importObjectsSet,objsToKeepReplace,importedObjsWithNoConflictToAdd,oldNewOIDMap);
                        Object [] strArg = {theFileNameToImport};
                        mRepository.getVersionManager().checkIn(rootObject,
                                MessageFormat.format(rRB.getString("STR_IMPORT_FROM"),strArg));
                    }
                    else {
                        // if it's for copy, then set the rootObjectName with the new name.
                        if (isForCopy) {
                            // For a copy the root is renamed before attaching, so it can sit
                            // beside the original under the same target.
                            rootObject.setName(newRootObjectName);
                        }

                        // Roots held by name in temp targets since migration are released before
                        // the real attach.
                        iter = attachToRoots.values().iterator();
                        while (iter.hasNext()) {
                            PackagerSupport element = (PackagerSupport)iter.next();
                            if (element instanceof TempPackagerSupport) {
                                ((TempPackagerSupport)element).clearTempMap();
                            }
                        }
                        // Attach happens before the root's check-in, and the pair is recorded
                        // right after so the catch block can undo it if a later step fails.
                        attachToRoot.attachPackagerSupport((PackagerSupport)rootObject);
                        Object [] strArg = {theFileNameToImport};
                        mRepository.getVersionManager().checkIn(rootObject,
                                MessageFormat.format(rRB.getString("STR_IMPORT_FROM"),strArg));

                        detachPackagerSupports.put(rootObject, attachToRoot);
                    }
                }
                Object [] strArg = {theFileNameToImport};
                // Targets are checked in as one collection after all roots of this archive are
                // attached.
                mRepository.getVersionManager().checkIn(attachToRoots.values(),
                        MessageFormat.format(rRB.getString("STR_IMPORT_FROM"),strArg));

                packagerIter = packagerInfoList.iterator();
                while (packagerIter.hasNext()) {
                    PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
                    rootPackagerSupportOID = pInfo.getRootPackagerSupportOID();
                    rootPackagerSupportOID = (String)oldNewOIDMap.get(rootPackagerSupportOID);
                    Persistable rootObject = resolver.getPersistable(rootPackagerSupportOID);

                    // After check-in the root's part-of and reference relationship maps are
                    // dropped and it is marked unresolved, discarding the in-memory relationships
                    // built during the import.
                    rootObject.getPersistableSupport().getRelationshipMap().remove("part-of");
                    rootObject.getPersistableSupport().getRelationshipMap().remove("reference");
                    rootObject.getPersistableSupport().setUnresolved();
                    // Only attached roots are handed to the controller client; roots handled in
                    // keep/replace mode are not.
                    if (!isKeepReplaceMode(objsToKeepReplace , (PackagerSupport)rootObject))
                         controllerClient.add(rootObject);

                }

                // In keep/replace mode the imported objects are taken back out of the workspace; a
                // PackagerSupport whose side has no destination objects is left in place.
                if (isKeepReplaceMode(objsToKeepReplace)) {
                    Iterator importIter = importObjectsSet.iterator();
                    while (importIter.hasNext()) {
                        persistable = (Persistable) importIter.next();
                        if ((persistable instanceof PackagerSupport) && !isKeepReplaceMode(objsToKeepReplace ,(PackagerSupport)persistable))
                            continue;

                        // Only objects in the workspace and not checked out for read are unlocked
                        // first, then each is removed from the workspace as a new object.
                        if (persistable.getVersionInfo() != null && persistable.getVersionInfo().isInWorkspace() && !persistable.getVersionInfo().isCheckedOutForRead())
                           mRepository.getVersionManager().unlock(persistable);
                        mRepository.getVersionManager().removeNewObjectFromWorkspace(persistable);
                    }
                }
            } catch (PackagerException ex) {
                // PackagerException passes through unchanged, RepositoryException is wrapped, and
                // any other exception becomes EXP008 with the full exception text.
                throw ex;
            } catch (RepositoryException ex) {
                throw new PackagerException(ex);
            } catch (Exception ex) {
                throw ExceptionUtil.createPackagerException(ex, "EXP008",
                                    ExceptionUtil.getAllAsString(ex), new String[0]);
            }
        } catch (Throwable e) {
            // isEverythingSuccessful is still false here, so every root recorded in
            // detachPackagerSupports is detached; a failed detach is only logged so the remaining
            // ones are still tried.
            if (!isEverythingSuccessful) {
                if (detachPackagerSupports.size() > 0) {
                    Iterator iter = detachPackagerSupports.keySet().iterator();
                    while (iter.hasNext()) {
                        PackagerSupport packagerSupport = (PackagerSupport)iter.next();
                        PackagerSupport rootPackagerSupport = (PackagerSupport)detachPackagerSupports.get(packagerSupport);
                        try {
                            rootPackagerSupport.detachPackagerSupport(packagerSupport);
                        } catch (Exception ex) {
                            mLogger.finer("Failed to detach: " + packagerSupport + " from Root: " + rootPackagerSupport);
                        }
                    }
                }
            }

            // Deletes all extracted nested zips and project files of this call, whether or not the
            // import failed.
            FileUtil.deleteDir(new File(tempDir));

            // clear the temp roots on failure as well
            Iterator iter = null;
            // Temp targets are emptied on failure too, so no root from this archive stays held in
            // them.
            iter = attachToRoots.values().iterator();
            while (iter.hasNext()) {
                PackagerSupport element = (PackagerSupport)iter.next();
                if (element instanceof TempPackagerSupport) {
                    ((TempPackagerSupport)element).clearTempMap();
                }
            }
            // The inner catch clauses turn every Exception into a PackagerException, so what is
            // rethrown here is either that or an Error.
            throw e;
        }
        isEverythingSuccessful = true;

        if (!isEverythingSuccessful) {
            if (detachPackagerSupports.size() > 0) {
                Iterator iter = detachPackagerSupports.keySet().iterator();
                while (iter.hasNext()) {
                    PackagerSupport packagerSupport = (PackagerSupport)iter.next();
                    PackagerSupport rootPackagerSupport = (PackagerSupport)detachPackagerSupports.get(packagerSupport);
                    try {
                        rootPackagerSupport.detachPackagerSupport(packagerSupport);
                    } catch (Exception ex) {
                        mLogger.finer("Failed to detach: " + packagerSupport + " from Root: " + rootPackagerSupport);
                    }
                }
            }
        }

        // Blobs are already loaded into the objects, so the extracted files and project files can
        // be removed now.
        FileUtil.deleteDir(new File(tempDir));

        // clear the temp roots
        Iterator iter = null;
        // Temp targets are emptied after a successful import as well, so they hold no roots once
        // the method returns.
        iter = attachToRoots.values().iterator();
        while (iter.hasNext()) {
            PackagerSupport element = (PackagerSupport)iter.next();
            if (element instanceof TempPackagerSupport) {
                ((TempPackagerSupport)element).clearTempMap();
            }
        }
    }


    /**
     * Maps each installed API implementing MigrationHandler by the text before the first '/' of
     * its ID, e.g. "XSDManager/Id" gives "XSDManager". Two APIs sharing a prefix leave whichever
     * was iterated last; a null ID collection yields an empty map.
     */
    private Map constructMigrateHandlerMap() throws RepositoryException {
        Collection apis = mRepository.getInstalledAPIIDs();
        Map ret = new HashMap();
        if(apis != null){
            Iterator iter = apis.iterator();
            while(iter.hasNext()){
                String apiID = (String)iter.next();
                API api = mRepository.getAPI(apiID);
                if(api instanceof MigrationHandler){
                    String apiIDPrefix = apiID.substring(0,apiID.indexOf('/'));
                    ret.put(apiIDPrefix,api);
                }
            }
        }
        return ret;
    }

    /**
     * Same lookup as constructMigrateHandlerMap, but keeps only APIs implementing
     * MigrationHandler51.
     */
    private Map constructMigrate51HandlerMap() throws RepositoryException {
        Collection apis = mRepository.getInstalledAPIIDs();
        Map ret = new HashMap();
        if(apis != null){
            Iterator iter = apis.iterator();
            while(iter.hasNext()){
                String apiID = (String)iter.next();
                API api = mRepository.getAPI(apiID);
                if(api instanceof MigrationHandler51){
                    String apiIDPrefix = apiID.substring(0,apiID.indexOf('/'));
                    ret.put(apiIDPrefix,api);
                }
            }
        }
        return ret;
    }

    /**
     * For each blob reference in the object's "blobReferences" part-of collection, reopens the
     * extracted nested zip that readPackagerInfo recorded for that blob's path and hands the
     * entry's stream to setBlobProperty. Objects without that collection are left unchanged.
     */
    private void processBlobProperties(Persistable aPersistable, Map aBlobOIDFileNameMap) throws IOException, RepositoryException {
        String blobOID = null;
        BlobReferenceImpl blobRef = null;
        Collection blobRefs = null;
        Iterator iter = null;
        String propertyName = null;
        String jarFileName = null;
        JarFile jarFile = null;
        InputStream jis = null;
        JarEntry entry = null;


        blobRefs = aPersistable.getPersistableSupport().getPartOfCollection("blobReferences");
        if (blobRefs != null) {
            iter = blobRefs.iterator();
            while (iter.hasNext()) {
                blobRef = (BlobReferenceImpl)iter.next();
                propertyName = blobRef.getName();

                blobOID = blobRef.getRepositoryPath();

                // Reset the blob property
                aPersistable.getPersistableSupport().setBlobProperty(propertyName, null);

                // The blob's repository path is also its entry name inside the nested zip; a path
                // never seen by readPackagerInfo gives a null file name, and new JarFile then
                // throws NullPointerException.
                jarFileName = (String)aBlobOIDFileNameMap.get(blobOID);
                // Read the input stream
                try {
                    jarFile = new JarFile(jarFileName);
                    entry = (JarEntry)jarFile.getEntry(blobOID);
                    jis = jarFile.getInputStream(entry);
                    aPersistable.getPersistableSupport().setBlobProperty(propertyName, jis);
                } finally {
                    try {
                        if (jis != null) {
                            jis.close();
                        }
                        if (jarFile != null) {
                            jarFile.close();
                        }
                    } catch (Exception ex) {}
                }
            }
        }
    }


    /**
     * Only references of type "Ignore" are touched: each referring object, looked up by its
     * archive OID, loses every reference to the ignored OID; a referer the resolver cannot find is
     * skipped.
     */
    private void removeIgnoredExternalReference(MiniResolver resolver, PackagerInfo info ) throws RepositoryException {
        Collection extRefInfos = info.getExternalReferenceInfos();
        Iterator iter = extRefInfos.iterator();
        while (iter.hasNext()) {
            ExternalReferenceInfo element = (ExternalReferenceInfo)iter.next();
            if ("Ignore".equals(element.getReferenceType())) {
                Persistable persistable = resolver.getPersistable(element.getRefererOID());
                if (persistable != null) {
                    removeReference(persistable, element.getReferenceOID());
                }
            }
        }
    }

    /**
     * Reads root names per package type from the archive and asks each target whether a name
     * clashes with an existing element. Names in the filter list for that type are not checked,
     * and nothing is checked when isForCopy is true. One EXP019 line per type with clashes is
     * collected, and all lines are thrown together as EXP011.
     */
    private void validateAttachConflicts(String fileToRead, Map attachRoots, Map aFilterdPackagesMap, boolean isForCopy) throws PackagerException {
        List conflicts = new ArrayList();
        Iterator iter = attachRoots.keySet().iterator();
        String packageType = null;
        PackagerSupport support = null;
        Map namesMap = null;
        List names = null;
        StringBuffer errorLines = new StringBuffer();
        StringBuffer errorTypes = new StringBuffer();
        List filteredPackageNameList = null;
        String supportName = null;

        try {
            // A failure reading names becomes EXP010 carrying the full exception text.
            namesMap = getPackageSupportNames(fileToRead);
        } catch (RepositoryException e) {
            throw new PackagerException("EXP010", new Object[] { ExceptionUtil.getAllAsString(e) });
        }

        while (iter.hasNext()) {
            packageType = (String)iter.next();
            support = (PackagerSupport)attachRoots.get(packageType);
            names = (List)namesMap.get(packageType);
            // The conflict list is reused across types and cleared for each one.
            conflicts.clear();

            filteredPackageNameList = null;
            if (aFilterdPackagesMap != null) {
                filteredPackageNameList = (List)aFilterdPackagesMap.get(packageType);
            }
            // names in the filter list are not checked for conflicts;
            // nothing is checked when importing for copy
            if (names != null && !isForCopy) {
                for (int i = 0; i < names.size(); i++) {
                    if (filteredPackageNameList != null && filteredPackageNameList.contains(names.get(i))) {
                        continue;
                    }
                    // Example: names ["A", "B"] for type "projects", a target already holding "A"
                    // and a filter list of ["B"] give conflicts ["A"].
                    if (support.isAttachConflict((String)names.get(i))) {
                        conflicts.add(names.get(i));
                    }
                }
            }
            if (conflicts.size() > 0) {
                if (errorTypes.length() > 0) {
                    errorTypes.append("/");
                }
                errorTypes.append(packageType);
                supportName = null;
                try {
                    // A target that is an API is named after the repository; otherwise its own
                    // name is used, and "Unknown" when the name cannot be read.
                    if (support instanceof API) {
                        supportName = mRepository.getName();
                    } else {
                        supportName = support.getName();
                    }
                }
                catch (RepositoryException e1) {
                    supportName = "Unknown";
                }

                ResourceBundle rb = ResourceBundle.getBundle("com.cyvonor.repository.resource.RepositoryResources");

                // The message gets the target name and the conflict list, formatted through
                // List.toString, e.g. "[A]".
                errorLines.append(MessageFormat.format((String)rb.getObject("EXP019"), new Object[] { supportName, conflicts }));
            }
        }
        if (errorLines.length() > 0) {
            throw new PackagerException("EXP011", new Object[] { errorLines });
        }
    }


    /**
     * Removes each reference from the object to oID. In a collection property only the first
     * matching element is removed, and the break also stops iterating that collection at once.
     * Single-valued properties are only collected during the scan and cleared afterwards, so
     * refMap is not changed while its key set is being iterated.
     */
    private void removeReference(Persistable persistable, String oID) throws RepositoryException {
        List refProperties = new ArrayList();

        // Get the reference properties
        Map refMap = persistable.getPersistableSupport().getPropertyMap("reference", false);
        Iterator ii = refMap.keySet().iterator();
        while (ii.hasNext()) {
            Object key = ii.next();
            Object refObject = refMap.get(key);
            if (refObject instanceof Collection) {
                Collection tempCollection = (Collection)refObject;
                Iterator jj = tempCollection.iterator();
                Object anObj = null;
                while (jj.hasNext()) {
                    anObj = jj.next();
                    if (anObj instanceof Persistable) {
                        if (oID.equals(((Persistable)anObj).getOID())) {
                            persistable.getPersistableSupport().removeReferenceValue(key.toString(), anObj);
                            break;
                        }
                    }
                }
            } else {
                if (refObject instanceof Persistable) {
                    if (oID.equals(((Persistable)refObject).getOID())) {
                        refProperties.add(key.toString());
                    }
                }
            }
        }
        // Clearing a single-valued reference means setting it to null after the scan.
        for (int i = 0; i < refProperties.size(); i++) {
            String element = (String)refProperties.get(i);
            persistable.getPersistableSupport().setReferenceProperty(element, null);
        }
    }

    /**
     * Resolves name references by asking the referenced API to locate the object in the target
     * repository, then replaces every occurrence of the archive's reference OID in the referer's
     * serialized bytes with the located OID. Unresolved references are reported and skipped, so
     * the import goes on with the archive OID left in place.
     */
    private void resolveExternalReferences(Collection externalReferenceInfos, Map peresistableByteArrays, String importFileVersion) throws RepositoryException, UnsupportedEncodingException {
        if (externalReferenceInfos == null || externalReferenceInfos.size() == 0) {
            return;
        }
        mLogger.finer("Resolving External References");
        Iterator iter = externalReferenceInfos.iterator();

        while (iter.hasNext()) {
            ExternalReferenceInfo info = (ExternalReferenceInfo)iter.next();
            mLogger.finer("External reference API system id " + info.getAPISystemID());
            // Check to see if the reference type is "Name"
            // If so, then attempt to resolve through name API
            if ((info.getReferenceType().equals("Name") && (info.getAuxReferenceInfo().startsWith("modules")
                || info.getAuxReferenceInfo().startsWith("projects!SeeBeyond") || ((ExternalReferenceInfoImpl)info).isForecResolve()) || info.getRefererOID().startsWith("B2BRepositoryManager/HostEE"))
                && (!info.getReferenceOID().startsWith("EInsightManager/WSDLRepositoryObject") || !isValid50XRelease(importFileVersion)) ) {
                API api = mRepository.getAPI(info.getAPISystemID());
                if (api instanceof NameReferenceResolver) {
                    Persistable locatedObject = null;
                    // NameReferenceResolver511 implementations also receive the full reference
                    // info, not only its aux path.
                    if (api instanceof NameReferenceResolver511) {
                        locatedObject = ((NameReferenceResolver511)api).findResolvable(info.getAuxReferenceInfo(), info);
                    }
                    else {
                        locatedObject = ((NameReferenceResolver)api).findResolvable(info.getAuxReferenceInfo());
                    }
                    if (locatedObject != null) {
                        mLogger.finer("Located external object to be resolved");
                        // Bytes are decoded and re-encoded as UTF-8 around a plain text
                        // replacement, e.g. reference "A/1" located as "A/9" turns "x A/1 y A/1"
                        // into "x A/9 y A/9". The referer must have data in this package, because
                        // a null byte array makes the String constructor throw
                        // NullPointerException.
                        String data = new String((byte[])peresistableByteArrays.get(info.getRefererOID()), "UTF-8");
                        data = replaceAllSubString(data, info.getReferenceOID(), locatedObject.getOID());
                        peresistableByteArrays.remove(info.getRefererOID());
                        peresistableByteArrays.put(info.getRefererOID(), data.getBytes("UTF-8"));
                    } else {
                        // The external reference could not be resolved;
                        // report it and continue with the import
                        Exception ie = new Exception("Non fatal error Cannot resolve external refernce ignoring and continuing");
                        ie.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Reads one extracted nested package and fills info. Entry kinds by name: project files go to
     * disk, the external reference file and the root descriptor are parsed into info, blob entries
     * only record which file holds them, and every other non-empty entry is kept as serialized
     * object bytes keyed by entry name, which the rest of the class uses as the object's OID.
     */
    private void readPackagerInfo(String fileToRead, PackagerInfo info, Map aBlobOIDFileNameMap, String tempProjectFileDir) throws RepositoryException {
        java.io.File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        Map persistableDatas = new HashMap();
        ByteArrayOutputStream bos = null;

        try {
            if (info == null) {
                throw new IllegalArgumentException("PackagerInfo is null");
            }

            // Make sure the file exists
            jarFile = new java.io.File(fileToRead);
            // A missing file raises IOException, which the generic catch turns into EXP005 naming
            // the file.
            if (!jarFile.exists()) {
                throw new IOException(new StringBuffer().append("File: ").append(fileToRead).append(" does not exist").toString());
            }

            // Open the export file
            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jarFile)));
            byte[] b = new byte[4096];
            while ((entry = jis.getNextJarEntry()) != null) {
                //special process for projectElements's file
                if (entry.getName().startsWith(PROJECT_FILE_ELEMENT_PREFIX)) {
                    // Project files are streamed straight to disk and never buffered, which is why
                    // this check comes before the buffering loop.
                    handleProjectFileImport(entry, jis, tempProjectFileDir);
                    continue;
                }
                bos = new ByteArrayOutputStream();
                int len = 0;
                while ((len = jis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                bos.flush();
                data = bos.toByteArray();
                // If this is the external refernce info file
                if (entry.getName().equals("_external_reference_.prop")) {
                    // parse out the external references from the byte stream
                    info.setExternalReferenceInfos(parseExternalReferences(data));
                } else if (entry.getName().equals("_root_packager_support_")) {
                    // The root descriptor supplies the root OID, name and package type that
                    // importPackage uses to look up roots and targets.
                    info.setRootPackagerSupportOID(parseRootPackagerSupportID(data));
                    info.setRootPackagerSupportName(parseRootPackagerSupportName(data));
                    info.setPackageType(parseRootPackagerSupportType(data));
                } else if (entry.getName().endsWith(".blob")) {
                    // Only the location of a blob is kept; its bytes, already read above, are
                    // dropped and read again from the file by processBlobProperties.
                    aBlobOIDFileNameMap.put(entry.getName(), fileToRead);
                } else {
                    // Zero-length entries are not kept as objects.
                    if (data != null && data.length > 0) {
                        persistableDatas.put(entry.getName(), data);
                    }
                }
            }
            info.setPersistableObjects(persistableDatas);
        } catch (RepositoryException e) {
            // we just throw the RepositoryException out
            throw e;
        } catch (Exception e) {
            throw ExceptionUtil.createRepositoryException(e, "EXP005", "", new String[] { fileToRead });
        } finally {
            // A failure closing the stream throws EXP002; a throw from finally replaces any
            // exception already in flight.
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                    throw ExceptionUtil.createRepositoryException(ioe, "EXP002",
                                                                  "", new String[] { fileToRead });
                }
            }
        }
    }


    /**
     * Writes the current entry to the project-file directory, e.g. "ProjectFileElements/dir\a.txt"
     * becomes "<tempProjectFileDir>/dir/a.txt". Backslashes become '/', so archives written with
     * either separator extract the same way; an existing file is deleted first, so a later entry
     * with the same path overwrites it. renewOIDsInPackagerInfo later reads the file through the
     * object's repositoryFilePath.
     */
    private void handleProjectFileImport(JarEntry entry, JarInputStream jis, String tempProjectFileDir) throws Exception {
        String entryName = entry.getName().substring(PROJECT_FILE_ELEMENT_PREFIX.length()).replace('\\', '/');

        File repTempFile = resolveInside(tempProjectFileDir, entryName);
        if (!repTempFile.getParentFile().exists()) {
            repTempFile.getParentFile().mkdirs();
        }
        if (repTempFile.exists()) {
            repTempFile.delete();
        }
        repTempFile.createNewFile();
        BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(repTempFile));
        byte[] b = new byte[4096];
        int len = 0;
        while ((len = jis.read(b)) != -1) {
            fos.write(b, 0, len);
        }

        fos.flush();
        fos.close();
    }

    /**
     * Both paths are canonicalized, so ".." segments and symbolic links are resolved before
     * comparing. Example: base "/w/t" and entry "a/b.zip" give "/w/t/a/b.zip", which is accepted;
     * "../x.zip" gives "/w/x.zip" and throws. The separator added to the prefix also rejects an
     * entry resolving to the base itself and a sibling such as "/w/t2".
     */
    private static File resolveInside(String baseDir, String entryName) throws IOException {
        File base = new File(baseDir);
        File target = new File(base, entryName);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Property keys are ignored; each value is decoded by the factory into one
     * ExternalReferenceInfo. The order follows Properties key enumeration, which is unordered, and
     * null data gives an empty list.
     */
    private Collection parseExternalReferences(byte[] data) throws RepositoryException {
        Properties props = new Properties();
        ByteArrayInputStream bis = null;
        List ret = new ArrayList();
        String id = null;
        String encodedString = null;
        if (data != null) {
            try {
                bis = new ByteArrayInputStream(data);
                props.load(bis);
                // For each entry in the properties, create an ExteranlReferenceInfo object
                Enumeration counts=props.keys();
                while(counts.hasMoreElements()) {
                    id = (String) counts.nextElement();
                    encodedString = (String) props.get(id);
                    ret.add(PackagerFactory.createExternalReferenceInfoByEncodingString(encodedString));
                }
            } catch (IOException e) {
                // A load failure becomes EXP006 carrying the raw data decoded with the platform
                // charset.
                throw ExceptionUtil.createRepositoryException(e, "EXP006", "",
                                                              new String[] { new String(data) });
            }

        }
        return ret;
    }

    /**
     * The descriptor is laid out as OID_TOKEN, id, NAME_TOKEN, name, TYPE_TOKEN, type, e.g.
     * "[OID_TOKEN]P/1[NAME_TOKEN]Proj[TYPE_TOKEN]projects" gives "P/1". Bytes are decoded with the
     * platform charset, and a missing token makes substring throw.
     */
    private String parseRootPackagerSupportID(byte[] data) {
        String encodedString = new String(data);
        int pos1 = encodedString.indexOf(PackagerInfoImpl.OID_TOKEN);
        int pos2 = encodedString.indexOf(PackagerInfoImpl.NAME_TOKEN);
        return encodedString.substring(pos1 + PackagerInfoImpl.OID_TOKEN.length(), pos2);
    }

    /**
     * Same layout: the text between NAME_TOKEN and TYPE_TOKEN, "Proj" in the example above.
     */
    private String parseRootPackagerSupportName(byte[] data) {
        String encodedString = new String(data);
        int pos1 = encodedString.indexOf(PackagerInfoImpl.NAME_TOKEN);
        int pos2 = encodedString.indexOf(PackagerInfoImpl.TYPE_TOKEN);
        return encodedString.substring(pos1 + PackagerInfoImpl.NAME_TOKEN.length(), pos2);
    }

    /**
     * Everything after TYPE_TOKEN to the end of the data, "projects" in the example above.
     */
    private String parseRootPackagerSupportType(byte[] data) {
        String encodedString = new String(data);
        int pos2 = encodedString.indexOf(PackagerInfoImpl.TYPE_TOKEN);
        return encodedString.substring(pos2 + PackagerInfoImpl.TYPE_TOKEN.length());
    }

    /**
     * Checks that name references into the target repository resolve before anything is written.
     * Only "Name" references with one of two fixed aux prefixes are gathered, WSDL references are
     * dropped for 5.0-range archives, and duplicates collapse by aux info. Each remaining
     * reference must have an installed API, and a resolver API must locate the object. Returns ""
     * when everything resolves.
     */
    private String checkRequiredObjects(Collection packagerInfoList, String importFileVersion) throws RepositoryException {
        // find out all of the references
        // make sure all of the objects are present in the repository
        Map externalReferenceSet = new HashMap();
        if (packagerInfoList == null) {
            return "";
        }
        Iterator packagerIter = packagerInfoList.iterator();
        while (packagerIter.hasNext()) {
            PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
            Collection externalRefList = pInfo.getExternalReferenceInfos();
            if (externalRefList == null) {
                continue;
            }
            Iterator rfIter = externalRefList.iterator();
            while (rfIter.hasNext()) {
                ExternalReferenceInfo rInfo = (ExternalReferenceInfo)rfIter.next();
                // References with other aux prefixes are not checked here; forced ones are handled
                // by checkExternalReferenceFilteredObjects.
                if (!rInfo.getAuxReferenceInfo().startsWith("modules") && !rInfo.getAuxReferenceInfo().startsWith("projects!SeeBeyond")) {
                    continue;
                }
                if ((rInfo.getReferenceOID().startsWith("EInsightManager/WSDLRepositoryObject") || rInfo.getReferenceOID().startsWith("WSDLManager/WSDLObjectTypeDefinition")) && isValid50XRelease(importFileVersion)) {
                    continue;
                }
                if (rInfo.getReferenceType().equals("Name")) {
                    // Keyed by aux info, so several references to the same path are checked once,
                    // using the last one seen.
                    externalReferenceSet.put(rInfo.getAuxReferenceInfo(), rInfo);
                }
            }
        }

        // now resolve the aux info in the result set and return a string
        // describing the external references that could not be resolved

        // Note that we don't do anything if the reference type is not
        // Name type
        StringBuffer errors = new StringBuffer();

        Iterator iter = externalReferenceSet.keySet().iterator();
        while (iter.hasNext()) {
            String auxInfo = (String)iter.next();
            // these references do not have to be resolved
            if (auxInfo.equals("projects!SeeBeyond|projectElements!eXchange|"
                    + "projectElements!Protocol Managers|"
                    + "projectElements!X12 Manager|"
                    + "projectElements!OTDs|"
                    + "projectElements!Envelope")) {
                continue;
            }
            if (auxInfo.equals("projects!SeeBeyond|projectElements!eXchange|"
                    + "projectElements!Transport Attribute Definitions|"
                    + "projectElements!ChannelManagerFile")) {
                continue;
            }
            if (auxInfo.equals("projects!SeeBeyond|projectElements!eXchange|"
                    + "projectElements!Transport Attribute Definitions|"
                    + "projectElements!ChannelManagerFTP")) {
                continue;
            }
            ExternalReferenceInfo rInfo = (ExternalReferenceInfo)externalReferenceSet.get(auxInfo);

            API api = mRepository.getAPI(rInfo.getAPISystemID());
            // A missing API is reported as "\tAPI: <id>\n"; null fails the instanceof check below,
            // so no name lookup is tried.
            if (api == null) {
                errors.append("\tAPI: " + rInfo.getAPISystemID() + "\n");
            }
            if (api instanceof NameReferenceResolver) {
                // We should attempt to resolve it
                Persistable locatedObject = null;
                if (api instanceof NameReferenceResolver511) {
                    locatedObject = ((NameReferenceResolver511)api).findResolvable(rInfo.getAuxReferenceInfo(), rInfo);
                }
                else {
                    locatedObject = ((NameReferenceResolver)api).findResolvable(rInfo.getAuxReferenceInfo());
                }
                // An unresolved path is reported in the readable form built by getFormattedString.
                if (locatedObject == null) {
                    errors.append("\t" + getFormattedString(rInfo.getAuxReferenceInfo()) + "\n");
                }
            }
        }
        return errors.toString();
    }

    /**
     * Handles references that point into packages left out by the filter. Each such "Name"
     * reference is redirected under the target's own name reference, marked for forced resolution
     * and then checked the same way as in checkRequiredObjects, returning "" when all resolve. The
     * ExternalReferenceInfo objects are changed in place, and resolveExternalReferences later sees
     * the rewritten aux info.
     */
    private String checkExternalReferenceFilteredObjects(Collection packagerInfoList, Map aFilteredPakageInfoMap, Map theAttachRoots, String importFileVersion) throws RepositoryException {

        // find out all of the references
        // make sure all of the objects are present in the repository
        Map externalReferenceCheckingMap = new HashMap();
        Map attachRootNameRefMap = new HashMap();
        if (packagerInfoList == null) {
            return "";
        }

        if (theAttachRoots != null) {
            Iterator iter = theAttachRoots.keySet().iterator();
            // Only the first key the map's iterator returns is examined, so just one target's name
            // reference is available for redirecting; the map must hold at least one entry, or
            // next() throws NoSuchElementException.
            String key = (String)iter.next();
            PackagerSupport aRoot = (PackagerSupport)theAttachRoots.get(key);
            if (aRoot instanceof NameReferenceResolvable) {
                NameReferenceResolver nameResolver = (NameReferenceResolver)mRepository.getAPI(((NameReferenceResolvable)aRoot).getResolverSystemID());
                if (nameResolver != null) {
                    // The target's own name reference, stored under its package type, becomes the
                    // prefix for redirected references.
                    String nameReference = nameResolver.getReferenceInfo((NameReferenceResolvable)aRoot);
                    attachRootNameRefMap.put(key, nameReference);
                }
            }
        }

        Iterator packagerIter = packagerInfoList.iterator();
        while (packagerIter.hasNext()) {
            PackagerInfo pInfo = (PackagerInfo)packagerIter.next();
            Collection externalRefList = pInfo.getExternalReferenceInfos();
            if (externalRefList == null) {
                continue;
            }
            Iterator rfIter = externalRefList.iterator();
            while (rfIter.hasNext()) {
                ExternalReferenceInfo extRefInfo = (ExternalReferenceInfo)rfIter.next();
                // if package has been filtered out from import package, we
                // should patch the externalReferenceInfo
                if (extRefInfo.getReferenceType().equals("Name") && aFilteredPakageInfoMap != null) {
                    Iterator filterIter = aFilteredPakageInfoMap.keySet().iterator();
                    while (filterIter.hasNext()) {
                        String currentName = (String)filterIter.next();
                        String nameReference = new StringBuffer().append("projects!").append(currentName).toString();
                        // Matches the package path exactly or any path below it. Example: filtered
                        // "Common", target reference "R" and aux
                        // "projects!Common|projectElements!X" become
                        // "R|projectElements!Common|projectElements!X" after stripping
                        // "projects!".
                        if (extRefInfo.getAuxReferenceInfo().equals(nameReference) || extRefInfo.getAuxReferenceInfo().startsWith(new StringBuffer().append(nameReference).append("|").toString())) {
                            PackagerInfo filteredPackageInfo = (PackagerInfo)aFilteredPakageInfoMap.get(currentName);
                            String attachRootNameReference = (String)attachRootNameRefMap.get(filteredPackageInfo.getPackageType());
                            if (attachRootNameReference != null && !attachRootNameReference.equals("")) {
                                String patchAuxInfo = extRefInfo.getAuxReferenceInfo().substring("projects!".length());
                                patchAuxInfo = new StringBuffer().append(attachRootNameReference).append("|").append("projectElements!").append(patchAuxInfo).toString();
                                extRefInfo.setAuxReferenceInfo(patchAuxInfo);
                            }
                            ((ExternalReferenceInfoImpl)extRefInfo).forceResolve(true);

                            externalReferenceCheckingMap.put(extRefInfo.getAuxReferenceInfo(), extRefInfo);
                            // A reference is redirected by at most one filtered package.
                            break;
                        }
                    }
                }
            }
        }

        // now resolve the aux info in the result set and return a string
        // describing the external references that could not be resolved
        StringBuffer errors = new StringBuffer();

        Iterator iter = externalReferenceCheckingMap.keySet().iterator();
        while (iter.hasNext()) {
            String auxInfo = (String)iter.next();
            ExternalReferenceInfo rInfo = (ExternalReferenceInfo)externalReferenceCheckingMap.get(auxInfo);

            API api = mRepository.getAPI(rInfo.getAPISystemID());
            if (api == null) {
                errors.append("\tAPI: " + rInfo.getAPISystemID() + "\n");
            }
            // Unlike checkRequiredObjects, the 5.0-range WSDL skip comes after the missing-API
            // check, so a missing API is reported even for those references.
            if ((rInfo.getReferenceOID().startsWith("EInsightManager/WSDLRepositoryObject") || rInfo.getReferenceOID().startsWith("WSDLManager/WSDLObjectTypeDefinition")) && isValid50XRelease(importFileVersion)) {
                continue;
            }

            if (api instanceof NameReferenceResolver) {
                // We should attempt to resolve it
                Persistable locatedObject = null;
                if (api instanceof NameReferenceResolver511) {
                    locatedObject = ((NameReferenceResolver511)api).findResolvable(rInfo.getAuxReferenceInfo(), rInfo);
                }
                else {
                    locatedObject = ((NameReferenceResolver)api).findResolvable(rInfo.getAuxReferenceInfo());
                }
                if (locatedObject == null) {
                    errors.append("\t" + getFormattedString(rInfo.getAuxReferenceInfo()) + "\n");
                }
            }
        }
        return errors.toString();
    }

    /**
     * Builds a readable chain from an aux path, one step per reference level: the key with its
     * first letter upper-cased and the object name in parentheses, joined by "-->". Example:
     * levels with key "projects", name "P" then key "projectElements", name "X" give
     * "Projects(P)-->ProjectElements(X)". An empty first level or key yields "".
     */
    private static String getFormattedString(String msg) {
        String firstInfo = NameReferenceUtil.getFirstReferenceInfo(msg);
        if (firstInfo == null || firstInfo.equals("")) {
            return "";
        }

        String key = NameReferenceUtil.getReferenceObjectKey(firstInfo);
        if (key == null || key.equals("")) {
            return "";
        }
        String prefix = new StringBuffer().append(key.substring(0, 1).toUpperCase()).append(key.substring(1, key.length())).append("(").append
                (NameReferenceUtil.getReferenceObjectName(firstInfo)).append(")").toString();
        // The recursion stops when the next level's info or key is empty, so no trailing "-->" is
        // added.
        String suffix = getFormattedString(NameReferenceUtil.getNextReferenceInfo(msg));
        if (suffix != null && !suffix.equals("")) {
            suffix = new StringBuffer().append("-->").append(suffix).toString();
        }

        String errorStr = replaceSeeBeyondString(new StringBuffer().append(prefix).append(suffix).toString());
        return errorStr;
    }

    // replace SeeBeyond with Sun SeeBeyond
    private static String replaceSeeBeyondString(String msg) {
        // String.replaceAll takes a regular expression: the parentheses form a group, so the bare
        // word is matched, not the word in parentheses. A null message becomes "".
        if (msg == null) {
            return "";
        }

        msg = msg.replaceAll("(SeeBeyond)", "Sun SeeBeyond");
        return msg;
    }

    /**
     * Gives each object a new OID that keeps the alias, the text before the last '/', and replaces
     * the last segment with a fresh unique id, e.g. "XSDManager/Type/old" becomes
     * "XSDManager/Type/<nuid>". The archive OID is kept as prior OID, which skipImport,
     * projectContains and filterOutBasedOnPackageType compare against. Returns archive OID to new
     * OID, or null when allPersistables is null.
     */
    private Map renewOIDsInPackagerInfo(MiniResolver resolver, Map allPersistables, String tempProjectFileDir, Map oldNewProjectPathMap) throws RepositoryException {
        if (allPersistables == null) {
            return null;
        }
        Map ret = new HashMap();
        String alias = null;
        String oldOID = null;
        String newOID = null;
        Persistable persistable = null;

        Iterator oidIter = allPersistables.keySet().iterator();
        while (oidIter.hasNext()) {
            oldOID = (String)oidIter.next();
            persistable = resolver.getPersistable(oldOID);
        }

        // Gather all of the new OIDs
        oidIter = allPersistables.keySet().iterator();
        while (oidIter.hasNext()) {
            oldOID = (String)oidIter.next();
            persistable = resolver.getPersistable(oldOID);
            Map map = persistable.getPersistableSupport().getPropertyMap("intrinsic", false);
            if (map != null) {
                // The key of the returned map is the intrinsic id as stored in the object, read
                // before it is replaced.
                oldOID = (String)map.remove("id");
                alias = oldOID.substring(0, oldOID.lastIndexOf('/'));
                newOID = new StringBuffer().append(alias).append('/').append(IDGen.getNUID()).toString();
                map.put("id", newOID);
                ((PersistableSupportImpl)persistable.getPersistableSupport()).setPriorOID(oldOID);
                ret.put(oldOID, newOID);
            }

            //if the object is a ProjectFileManager,
            //should process the special part of this object:repositoryFilePath
            if (persistable.getClassNameAlias().equals("ProjectFileManager/ProjectFile")) {
                String repositoryPath = (String)persistable.getPersistableSupport().getPartOfProperty("repositoryFilePath");
                if (repositoryPath != null && !repositoryPath.equals("")) {
                    String localPath = new StringBuffer().append(tempProjectFileDir).append(repositoryPath).toString();
                    localPath = localPath.replace('\\', '/');
                    String newGeneratedPath = new StringBuffer().append("projectFiles/").append(IDGen.getNUID()).append("_").append(persistable.getName()).toString();
                    FileManager fm = mRepository.getFileExplorerManager();
                    fm.putFileOverwrite(localPath, newGeneratedPath);
                    persistable.getPersistableSupport().setPartOfProperty("repositoryFilePath", newGeneratedPath);
                    persistable.getPersistableSupport().setPartOfProperty("priorRepositoryFilePath", repositoryPath);
                    oldNewProjectPathMap.put(repositoryPath, newGeneratedPath);
                }
            }

            // Add the persistable to the resolver
            ((MarshalableFactory)resolver).add(persistable);
        }
        return ret;
    }

    /**
     * Merges the serialized bytes of every package into one OID-keyed map; a package with no
     * object map adds nothing, and a duplicate OID keeps the bytes of the later package.
     */
    private Map getAllPersistables(Collection infos) throws RepositoryException {
        Iterator infoIter = infos.iterator();
        Map retMap = new HashMap();
        while (infoIter.hasNext()) {
            PackagerInfo pInfo = (PackagerInfo)infoIter.next();
            if (pInfo.getPersitableObjects() != null) {
                retMap.putAll(pInfo.getPersitableObjects());
            }
        }
        return retMap;
    }




    /**
     * Returns the root name from the first root descriptor entry of the given jar, or "" when it
     * has no such entry; any failure becomes EXP005 and a close failure EXP002.
     */
    public String getRootNameFromPackage(String fileToRead) throws RepositoryException {
        java.io.File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        ByteArrayOutputStream bos = null;

        try {
            jarFile = new java.io.File(fileToRead);
            if (!jarFile.exists()) {
                throw new IOException(new StringBuffer().append("File: ").append(fileToRead).append(" does not exist").toString());
            }

            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jarFile)));
            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.getName().equals("_root_packager_support_") == false) {
                    continue;
                }
                bos = new ByteArrayOutputStream();
                byte[] b = new byte[512];
                int len = 0;
                while ((len = jis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                bos.flush();
                data = bos.toByteArray();
                return parseRootPackagerSupportName(data);

            }
        } catch (Exception e) {
            throw ExceptionUtil.createRepositoryException(e, "EXP005", "", new String[] { fileToRead });
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                    throw ExceptionUtil.createRepositoryException(ioe, "EXP002",
                                                                  "", new String[] { fileToRead });
                }
            }
        }

        return "";
    }

    /**
     * Sends "obtainGlobalLock" to the server-side lock command processor, named by class; a server
     * error in the response becomes a RepositoryException.
     */
    protected void obtainGlobalLock() throws RepositoryException {
        CommandInfo cInfo = new CommandInfoImpl();
        cInfo.setCommand("obtainGlobalLock");
        RepositoryServerRequestResponse response = controllerClient.executeCommandProcessorMethod("com.cyvonor.repository.persistence.server.impl.LockCommandProcessorImpl", cInfo);
        if (response.getServerError() != null) {
            throw new RepositoryException(response.getServerError());
        }
    }

    /**
     * Counterpart of obtainGlobalLock with the "releaseGlobalLock" command and the same error
     * handling.
     */
    protected void releaseGlobalLock() throws RepositoryException {
        CommandInfo cInfo = new CommandInfoImpl();
        cInfo.setCommand("releaseGlobalLock");
        RepositoryServerRequestResponse response = controllerClient.executeCommandProcessorMethod("com.cyvonor.repository.persistence.server.impl.LockCommandProcessorImpl", cInfo);
        if (response.getServerError() != null) {
            throw new RepositoryException(response.getServerError());
        }
    }

    /**
     * Plain, non-regex substring replacement, so tokens containing regex characters need no
     * escaping. Example: "a.b.c" with "." replaced by "/" gives "a/b/c". Any null argument returns
     * s unchanged; oldToken has to be non-empty, since an empty one is found at position 0
     * forever.
     */
    private String replaceAllSubString(String s, String oldToken, String newToken) {
        if ((s == null) || (oldToken == null) || (newToken == null)) {
            return s;
        }
        StringBuffer ret = new StringBuffer();
        int tokenPos = s.indexOf(oldToken);
        while (tokenPos != -1) {
            ret.append(s.substring(0, tokenPos));
            ret.append(newToken);
            s = s.substring(tokenPos + oldToken.length());
            tokenPos = s.indexOf(oldToken);
        }
        ret.append(s);
        return ret.toString();
    }



    /**
     * Does a very simple check to see if the serverVersion is specified. If it
     * is not, or if it does not match the minimum and maximum criteria of
     * supported versions, then does not allow it to be imported.
     *
     * @throws PackagerException
     */
    void validateManifest(String jarFile) throws PackagerException {
        JarInputStream jis = null;
        String serverVersion = null;

        try {
            try {
                jis = new JarInputStream(new BufferedInputStream(
                        new FileInputStream(jarFile)));
            }
            catch (Exception ex) {
                // Any failure opening the archive is reported as EXP012 naming the file.
                throw new PackagerException("EXP012", new Object[] { jarFile });
            }

            Manifest manifest = jis.getManifest();
            if (manifest == null) {
                throw new PackagerException("Manifest is null");
            }

            // Reads the server version attribute from the manifest's main attributes; it is
            // trimmed before the range check, but EXP013 reports the untrimmed value, possibly
            // null.
            serverVersion = manifest.getMainAttributes().getValue("SeeBeyondRepositoryServer");
            if ((serverVersion == null) ||
                !isValidReleaseForImport(serverVersion.trim())) {
                throw new PackagerException("EXP013",
                                            new Object[] { serverVersion });

            }
        }
        finally {
            // Close failures are ignored, so they cannot hide the validation result.
            if (jis != null) {
                try {
                    jis.close();
                    jis = null;
                }
                catch (Exception ex2) {
                    // ignore failure
                }
            }
        }
    }

    /**
     * Returns the required API IDs the repository lacks, empty when nothing is missing. The list
     * comes from the archive's installed-APIs entry, is expanded by ExternalApplicationChecker,
     * and installed APIs plus the three exempt IDs are skipped. External application types are
     * checked against installed products, everything else left counts as missing, and verifier
     * APIs may add more. An archive without the installed-APIs entry throws.
     */
    public Collection verifyRequiredAPIs(String importFileName) throws PackagerException {
        Collection missingAPIs = new ArrayList();
        Collection requiredAPIs = new ArrayList();

        JarFile jarFile = null;
        InputStream is = null;
        try {
            jarFile = new JarFile(importFileName);
            JarEntry jarEntry = jarFile.getJarEntry(PackagerManagerImpl.INSTALLED_APIS_FILE);
            if (jarEntry == null) {
                throw new PackagerException("Could not find installed APIs file in zip file: " + importFileName);
            }
            is = jarFile.getInputStream(jarEntry);
            readRequiredAPIsToList(is, requiredAPIs);
            ExternalApplicationChecker checker = new ExternalApplicationChecker(mRepository, requiredAPIs);
            Collection realAPIs = checker.getProductDependencyList(jarFile);

            // verify each api is in the installed apis collection
            if (realAPIs.size() > 0) {
                Collection repositoryAPIs = mRepository.getInstalledAPIIDs();

                Iterator iter = realAPIs.iterator();
                while (iter.hasNext()) {
                    String requiredApiID = ((String)iter.next());
                    // Enterprise Monitor, SNMP and License Manager are
                    // not required for the import
                    if (repositoryAPIs.contains(requiredApiID) || requiredApiID.equals(ENTERPRISE_MONITOR_API) || requiredApiID.equals(SNMP_API) || requiredApiID.equals(LICENSE_MGR_API)) {
                        continue;
                    }

                    // external application types are checked against the
                    // installed products
                    if (requiredApiID.startsWith(ExternalApplicationChecker.EXT_MGR_EXT_APP_TYPE)) {
                        if (!checker.isInstalled(requiredApiID)) {
                            missingAPIs.add(requiredApiID);
                        }
                        continue;
                    }
                    missingAPIs.add(requiredApiID);
                }
            }

            // Runs even when realAPIs is empty, so verifier APIs are always asked.
            askAPIsToVerifyRequiredProducts(jarFile, missingAPIs);

        } catch (RepositoryException e) {
            // RepositoryException is wrapped directly, other exceptions get a message with the
            // file name and full text, and anything else is wrapped as is.
            throw new PackagerException(e);
        } catch (Exception e) {
            throw new PackagerException("Import error: " + importFileName + "\n" + ExceptionUtil.getAllAsString(e));
        } catch (Throwable th) {
            // if anything else goes wrong bail
            throw new PackagerException(th);
        } finally {

            try {
                if (jarFile != null) {
                    jarFile.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }

        return missingAPIs;
    }

    /**
     * Replaces apiList's contents with one ID per line, read with the platform charset. Reading
     * stops at end of stream or at the first empty line, e.g. "A\nB\n\nC" gives ["A", "B"]. Any
     * failure is rethrown as IOException with the original message.
     */
    private void readRequiredAPIsToList(InputStream is, Collection apiList) throws IOException {
        InputStreamReader ir = null;
        BufferedReader br = null;
        String line = null;

        try {
            if (apiList.size() > 0) {
                apiList.clear();
            }

            ir = new InputStreamReader(is);
            br = new BufferedReader(ir);

            while (((line = br.readLine()) != null) && (line.length() > 0)) {
                apiList.add(line);
            }
        } catch (Exception e) {
            String message = "ERROR: Reading list of Required APIs from zip file failed";
            throw new IOException(message + " : " + e.getMessage());
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Patch the object to replace old OID with new OID in persistable object.
     *
     * @param resolver
     *            MiniResolver
     * @param oldNewOIDMap
     *            Map
     * @return Map
     */
    private Map patchObjectContent(MiniResolver resolver, Map oldNewOIDMap) {


    	List patchList = new ArrayList();
    	Map idMap = new HashMap();
    	String oldOID = null;
    	String newOID = null;
    	Persistable object = null;


    	Iterator iter = oldNewOIDMap.keySet().iterator();
    	while (iter.hasNext()) {
    		oldOID = (String)iter.next();
    		newOID = (String)oldNewOIDMap.get(oldOID);
    		try {
	    		// A lookup failure is ignored; object then keeps its previous value.
	    		object = resolver.getPersistable(newOID);
    		} catch(RepositoryException exception1) {

    		}

    		// if no need to patch content, pl. pass this object
    		if (object != null) {
	      		Map intrinsicMap = (Map) object.getRelationshipMap().get("intrinsic");
				String id = (String)intrinsicMap.get("id");
				if (id == null)
					continue;

				if (id.startsWith("EInsightManager/WSDLRepositoryObject") ||
					id.startsWith("EInsightManager/XSDRepositoryObject"))  {
	    			patchList.add(object);
    				// getID returns null for an OID without "{", which then becomes a null key or
    				// value in the map.
    				idMap.put(getID(oldOID), getID(newOID));
				}
    		}
    	}

    	String content = null;
    	// patch the content
    	for (int i=0; i < patchList.size(); i++) {
    		object = (Persistable)patchList.get(i);

			Map partOfMap = (Map) object.getRelationshipMap().get("part-of");
    		content = (String)partOfMap.get("CLOB");
    		if (content != null) {
    			// Only objects with inline CLOB text are patched here; objects holding the text in
    			// a blob are handled later by patchObjectBlobContent.
    			partOfMap.remove("CLOB");
    			partOfMap.put("CLOB", patchForID(content, idMap));
    		}
    	}

    	return idMap;
    }


    /**
     * Finds objects whose intrinsic id starts with "Tigris/Model" and, where their "content"
     * part-of text is present, replaces each old project file path with its new path. Model
     * objects that keep this text in a blob are patched later by patcheVisionBlobContent.
     */
    private void patcheVisionContent(MiniResolver resolver, Map oldNewOIDMap, Map oldNewProjectPathMap) throws RepositoryException {


        List patchList = new ArrayList();
        String oldOID = null;
        String newOID = null;
        Persistable object = null;


        Iterator iter = oldNewOIDMap.keySet().iterator();
        String xml = null;
        while (iter.hasNext()) {
            oldOID = (String)iter.next();
            newOID = (String)oldNewOIDMap.get(oldOID);
            object = resolver.getPersistable(newOID);

            // if no need to patch content, pl. pass this object
            if (object != null) {
                Map intrinsicMap = (Map)object.getRelationshipMap().get("intrinsic");
                String id = (String)intrinsicMap.get("id");
                if (id == null) {
                    continue;
                }

                if (id.startsWith("Tigris/Model")) {
                    patchList.add(object);
                }
            }
        }

        // patch the content
        Iterator i = patchList.iterator();
        while (i.hasNext()) {
            object = (Persistable)i.next();

            Map partOfMap = (Map)object.getRelationshipMap().get("part-of");
            xml = (String)partOfMap.get("content");
            if (xml != null) {
                Iterator j = oldNewProjectPathMap.keySet().iterator();
                while (j.hasNext()) {
                    String oldPath = (String)j.next();
                    String newPath = (String)oldNewProjectPathMap.get(oldPath);

                    // An occurrence counts only after position 0: text whose only occurrence of
                    // the old path is at its very start is left unchanged.
                    if (xml.indexOf(oldPath) > 0) {
                        mLogger.finer("fixing pre-blob eVision object..." + object.getName());
                        xml = replaceAll(xml, oldPath, newPath);
                    }
                }
                // The content is stored back even when no path matched.
                partOfMap.remove("content");
                partOfMap.put("content", xml);
            }
        }
    }


    /**
     * Blob counterpart of patcheVisionContent: for a "Tigris/Model" object with no inline content,
     * rewrites old project file paths inside its ContentBlob text and stores the result back. It
     * needs the blob stream set by processBlobProperties, so in importPackage it runs after that
     * call.
     */
    private void patcheVisionBlobContent(Persistable object, Map oldNewProjectPathMap) throws RepositoryException {


        String oldOID = null;
        String newOID = null;
        String blobContent = null;
        BlobReferenceImpl blobRef = null;
        String xml = null;

        if (object != null) {
            Map intrinsicMap = (Map)object.getRelationshipMap().get("intrinsic");
            String id = (String)intrinsicMap.get("id");
            if (id == null) {
                return;
            }

            if (!id.startsWith("Tigris/Model")) {
                return;
            }

            Map partOfMap = (Map)object.getRelationshipMap().get("part-of");
            xml = (String)partOfMap.get("content");
            if (xml != null) {
                // Objects with inline content were already patched by patcheVisionContent.
                return;
            }

            blobContent = object.getPersistableSupport().getBlobPropertyAsString("ContentBlob");
            if (blobContent == null) {
                return;
            }

            Iterator j = oldNewProjectPathMap.keySet().iterator();
            while (j.hasNext()) {
                String oldPath = (String)j.next();
                String newPath = (String)oldNewProjectPathMap.get(oldPath);

                // Same rule as the inline case: an occurrence is only rewritten when one exists
                // after position 0.
                if (blobContent.indexOf(oldPath) > 0) {
                    mLogger.finer("fixing blob eVision object..." + object.getName());
                    blobContent = replaceAll(blobContent, oldPath, newPath);
                }
            }
            // Set content
            object.getPersistableSupport().setBlobPropertyUsingString("ContentBlob", blobContent);
        }
    }



    /**
     * replaceAll
     *
     * @param value
     *            String
     * @param oldValue
     *            String
     * @param newValue
     *            String
     * @return String
     */
    private String replaceAll(String value, String oldValue, String newValue) {
        // oldValue must be non-empty and the arguments non-null.
        int valueLen = value.length();
        int oldValueLen = oldValue.length();
        int newValueLen = newValue.length();
        int oldPos = 0;
        int newPos = 0;

        if (oldValueLen == newValueLen) {
            // new value has same length as old value, replace them inline using
            // StringBuffer

            StringBuffer sb = new StringBuffer(value);
            // With equal lengths, positions found in value are also valid in sb after earlier
            // replacements, so each match is overwritten in place. Example: "aXbXc" with "X" to
            // "Y" gives "aYbYc".
            while ((newPos = value.indexOf(oldValue, oldPos)) > -1) {
                sb.replace(newPos, newPos + newValueLen, newValue);
                oldPos = newPos + oldValueLen;

            }
            return sb.toString();

        }

        // Capacity estimate: value 10 chars, old 2 and new 5 give max(10, 10*5/2) = 25.
        int size = Math.max(valueLen, valueLen * newValueLen / oldValueLen);
        StringBuffer sb = new StringBuffer(size); // this'll only allocate once

        // Copies the text between matches and the new value for each match, then the tail after
        // the last match.
        while ((newPos = value.indexOf(oldValue, oldPos)) > -1) {
            sb.append(value.substring(oldPos, newPos));
            sb.append(newValue);
            oldPos = newPos + oldValueLen;

        }
        sb.append(value.substring(oldPos));
        return sb.toString();
    }


    /**
     * For WSDL and XSD repository objects, rewrites the brace-delimited ids inside the
     * "CLOB_STREAM" blob with the suffix map from patchObjectContent. Other objects, and objects
     * with no intrinsic id, are left unchanged.
     */
    private void patchObjectBlobContent(Persistable object, Map oldNewOIDMapForPatch) throws RepositoryException {


    	Map intrinsicMap = null;
    	String blobContent = null;

		intrinsicMap = (Map) object.getRelationshipMap().get("intrinsic");
		String id = (String)intrinsicMap.get("id");
		if (id == null)
			return;

		if (!(id.startsWith("EInsightManager/WSDLRepositoryObject") ||
			id.startsWith("EInsightManager/XSDRepositoryObject")))  {
			return;
		}

		Map partOfMap = (Map) object.getRelationshipMap().get("part-of");
		Collection blobRefs = (Collection)partOfMap.get("blobReferences");

		if (blobRefs != null) {
			 Iterator blobIter = blobRefs.iterator();
			 while(blobIter.hasNext()) {
				 BlobReferenceImpl blobRef = (BlobReferenceImpl)blobIter.next();
				 // Blob references other than "CLOB_STREAM" are not patched.
				 if (blobRef.getName().equals("CLOB_STREAM")) {
					 blobContent = blobRef.getBlobAsString();
					 if (blobContent != null) {
					 	blobContent = patchForID(blobContent, oldNewOIDMapForPatch);
						if (blobContent != null)
							blobRef.setBlob(blobContent);
					}
				}
			}
		}
    }

    // Replaces every "{...}" id found in idMap with its mapped value
    private String patchForID(String content, Map idMap) {
        // Bracket positions are always found in the unmodified content, and each replacement is
        // applied at the same offsets in ret. Example: "a{1}b" with "{1}" mapped to "{9}" gives
        // "a{9}b", and an id absent from the map is left as is. The loop stops when an opening
        // brace has no closing brace after it.
        StringBuffer ret = new StringBuffer(content);

        int openBracketPos = content.indexOf("{");
        int closeBracketPos = 0;
        String oldID = null;
        String newID = null;
        // now do the replacements
        if (openBracketPos >= 0) {
            do {
                closeBracketPos = content.indexOf("}", openBracketPos);
                if (closeBracketPos >= 0) {
                    oldID = ret.substring(openBracketPos, closeBracketPos + 1);
                    newID = (String)idMap.get(oldID);
                    if (newID != null) {
                        ret.replace(openBracketPos, closeBracketPos + 1, newID);
                    }
                }
                openBracketPos = content.indexOf("{", closeBracketPos + 1);
            } while ((openBracketPos >= 0) && (closeBracketPos >= 0));
        }
        return ret.toString();
    }

    /**
     * Returns the text from the first "{" to the end, e.g. "X/Type/{1}" gives "{1}", or null when
     * there is none or oid is null.
     */
    private String getID(String oid) {
        if (oid == null)
            return null;

        int firstBracket =oid.indexOf("{");
        if (firstBracket >= 0) {
            return oid.substring(firstBracket, oid.length());

        } else {
            return null;
        }
    }

    /**
     * Return a list of package info from exported zip file specified by
     * fileToRead.
     *
     * @param fileToRead
     *            String
     * @return List
     */
    public List getPackageInfoList(String fileToRead) throws RepositoryException {
        Map mFilterNamesMap = null;

        List mPackagerInfoList = new ArrayList();
        Map mFilteredPackagerInfoMap = new HashMap();
        JarInputStream jis = null;
        String tempDir = null;
        try {
            tempDir = "./" + IDGen.getNUID() + "/";
            Map blobOIDFileNameMap = new HashMap();
            String tempProjectDir = tempDir + IDGen.getNUID() + "/";
            jis = new JarInputStream(new FileInputStream(fileToRead));
            JarEntry entry = null;
            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().endsWith(".zip") == false) {
                    continue;
                }
                // Write the data to a temporary file

                String tempFileName = tempDir + entry.getName();
                // Same path check as in importPackage: entries escaping the working directory
                // throw.
                File tempFile = resolveInside(tempDir, entry.getName());
                if (tempFile.getParentFile() != null &&
                        !tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                // A name clash in the working directory aborts with a RepositoryException.
                if (!tempFile.createNewFile()) {
                    throw new RepositoryException(
                            "Unable to delete temp file, cannot proceed");
                }
                FileOutputStream fos = new FileOutputStream(tempFile);
                byte[] b = new byte[2048];
                int len = 0;
                while ((len = jis.read(b)) != -1) {
                    fos.write(b, 0, len);
                }

                fos.flush();
                fos.close();
                PackagerInfo packagerInfo = PackagerFactory.createPackagerInfo();
                readPackagerInfo(tempFileName, packagerInfo, blobOIDFileNameMap,
                                 tempProjectDir);
                if (packagerInfo != null) {
                    mPackagerInfoList.add(mPackagerInfoList.size(), packagerInfo);

                    List filterNamesList = null;
                    if (mFilterNamesMap != null) {
                        filterNamesList = (List) mFilterNamesMap.get(packagerInfo.getPackageType());
                    }
                    if (filterNamesList != null &&
                        filterNamesList.contains(packagerInfo.
                                                 getRootPackagerSupportName())) {
                        mFilteredPackagerInfoMap.put(packagerInfo.
                                                     getRootPackagerSupportName(),
                                                     packagerInfo);
                    } else if (!mPackagerInfoList.contains(packagerInfo)) {
                        mPackagerInfoList.add(mPackagerInfoList.size(),
                                              packagerInfo);
                    }
                }
                if (tempDir != null) {
                    FileUtil.deleteDir(new File(
                            tempDir));
                }
            }
            jis.close();
        } catch (Exception e) {
             // Any failure becomes EXP005 naming the file; the finally block still deletes the
             // working directory.
             throw ExceptionUtil.createRepositoryException(e, "EXP005", "",
                    new String[] {fileToRead});
        } finally {
            if (tempDir != null) {
                 FileUtil.deleteDir(new File(
                                tempDir));
            }
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                    throw ExceptionUtil.createRepositoryException(ioe, "EXP002",
                            "", new String[] { fileToRead });
                }
            }
        }

        return mPackagerInfoList;
    }


    /**
     * get a all the persistable from the export file.
     *
     * @param theFileNameToImport
     *            String
     * @return Collection
     */
    public Collection getPersistables(String theFileNameToImport) throws RepositoryException {
        Collection persistables = new ArrayList();
        List packagerInfoList = getPackageInfoList(theFileNameToImport);
        Map allPersistables = getAllPersistables(packagerInfoList);
        MiniResolver resolver = new MiniResolverImpl(allPersistables,
                controllerClient.getClassNameMappers(),
                (CUDTracker) mRepository, mRepository, controllerClient);
        Object obj = null;
        Iterator iter2 = allPersistables.keySet().iterator();
        Persistable pObj = null;
        while (iter2.hasNext()) {
            obj = iter2.next();
            pObj = resolver.getPersistable(obj.toString());
            if (pObj != null) {
                persistables.add(pObj);
            }
        }
        return persistables;
    }

    /**
     * Return a map of names by package type from exported zip file specified
     * by fileToRead.
     *
     * @param fileToRead
     *            String
     * @return Map
     */

    public Map getPackageSupportNames(String fileToRead) throws RepositoryException {
        File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        Map packagerSupports = new HashMap();
        ByteArrayOutputStream bos = null;

        try {
            // Make sure the file exists
            if (fileToRead == null) {
                throw new IllegalArgumentException("fileToRead is null");
            }
            jarFile = new File(fileToRead);
            if (!jarFile.exists()) {
                throw new IOException(new StringBuffer().append("File: ").append(fileToRead).append(" does not exist").toString());
            }
            // Open the export file
            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jarFile)));
            byte[] b = new byte[4096];
            while ((entry = jis.getNextJarEntry()) != null) {
                if (!entry.getName().startsWith("_root_packager_support_")) {
                    continue;
                }
                bos = new ByteArrayOutputStream();
                int len = 0;
                while ((len = jis.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                bos.flush();
                data = bos.toByteArray();
                String line = null;
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                InputStreamReader isr = new InputStreamReader(bis);
                BufferedReader br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    boolean foundType = false;
                    int start = line.indexOf(PackagerInfoImpl.NAME_TOKEN);
                    // A line without NAME_TOKEN keeps start at -1, and the substring below then
                    // throws.
                    if (start > -1) {
                        start = start + PackagerInfoImpl.NAME_TOKEN.length();
                    }

                    int end = line.indexOf(PackagerInfoImpl.TYPE_TOKEN);
                    // A line whose TYPE_TOKEN is missing or sits at position 0 is treated as
                    // having no type, and its name runs to the end of the line.
                    if (end <= 0) {
                        end = line.length();
                    } else {
                        foundType = true;
                    }
                    String packagerSupportName = line.substring(start, end);
                    String packagerType = null;
                    if (foundType) {
                        end = end + PackagerInfoImpl.TYPE_TOKEN.length();
                        packagerType = line.substring(end, line.length());
                    }

                    List nameList = null;
                    if (packagerType != null && !packagerType.equals("")) {
                        nameList = (List) packagerSupports.get(packagerType);
                        if (nameList == null) {
                            nameList = new ArrayList();
                            packagerSupports.put(packagerType, nameList);
                        }
                        nameList.add(packagerSupportName);
                    } else {
                        // Each line without a type puts a new one-element list under "projects",
                        // replacing any earlier list there.
                        nameList = new ArrayList();
                        nameList.add(packagerSupportName);
                        packagerSupports.put("projects",
                                             nameList);
                    }

                }
                br.close();
                isr.close();
                bis.close();
                // Only the first matching entry is read.
                break;
            }

            return packagerSupports;

        } catch (Exception e) {
            throw ExceptionUtil.createRepositoryException(e, "EXP005", "",
                    new String[] {fileToRead});
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                    throw ExceptionUtil.createRepositoryException(ioe, "EXP002",
                            "", new String[] { fileToRead });
                }
            }
        }
    }

    /**
     * Return a list of excludable names for the specific packageType from
     * an exported zip file specified by theFileNameToImport. It returns an
     * empty list when there is no excludable attach conflict name
     *
     * @param theFileNameToImport
     * @param attachRoot
     * @param packageType
     * @return Collection
     */

    public Collection getExcludableNames(String theFileNameToImport, PackagerSupport attachRoot,
                                         String packageType) throws PackagerException {
        java.util.List packagerInfoList = new java.util.ArrayList();
        Map blobOIDFileNameMap = new HashMap();
        String tempDir = "./" + IDGen.getNUID() + "/";
        String tempProjectDir = tempDir + IDGen.getNUID() + "/";
        Map packagerInfoMap = new HashMap();
        List excludableList = new ArrayList();
        try {
            validateManifest(theFileNameToImport);
            String importFileVersion = getImportFileVersion(theFileNameToImport);
            JarInputStream jis = new JarInputStream(new BufferedInputStream
                    (new FileInputStream(theFileNameToImport)));
            JarEntry entry = null;
            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                if (entry.getName().endsWith(".zip") == false) {
                    continue;
                }

                // Write the data to a temporary file
                String tempFileName = tempDir + entry.getName();
                File tempFile = resolveInside(tempDir, entry.getName());
                if (tempFile.getParentFile() != null &&
                        !tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }
                if (!tempFile.createNewFile()) {
                    throw new RepositoryException("Unable to delete temp file, cannot proceed");
                }
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(tempFile));
                byte[] b = new byte[2048];
                int len = 0;
                while ((len = jis.read(b)) != -1) {
                    fos.write(b, 0, len);
                }
                fos.flush();
                fos.close();
                PackagerInfo packagerInfo = PackagerFactory.
                                            createPackagerInfo();
                readPackagerInfo(tempFileName, packagerInfo, blobOIDFileNameMap,
                                 tempProjectDir);
                if (packagerInfo != null) {
                    // Keyed by root name, so two packages with the same root name keep only the
                    // later one in this map.
                    packagerInfoMap.put(packagerInfo.getRootPackagerSupportName(),
                                        packagerInfo);
                    packagerInfoList.add(packagerInfoList.size(), packagerInfo);
                }
            }
            jis.close();
            List matchedList = new ArrayList();
            Iterator packagerNameIter = packagerInfoMap.keySet().iterator();
            while (packagerNameIter.hasNext()) {
                String element = (String)packagerNameIter.next();
                // Conflicts are checked against attachRoot only, for every package whatever its
                // type.
                if (attachRoot.isAttachConflict(element)) {
                    matchedList.add(element);
                }
            }
            Map attachToRoots = new HashMap();
            attachToRoots.put(packageType, attachRoot);
            String packagerName = null;
            Map filteredPackagerInfoMap = null;
            String checkErrors = null;
            Iterator matchIter = matchedList.iterator();
            List packagerInfoListClone = null;
            while (matchIter.hasNext()) {
                packagerName = (String)matchIter.next();
                filteredPackagerInfoMap = new HashMap();
                filteredPackagerInfoMap.put(packagerName,
                                            packagerInfoMap.get(packagerName));
                packagerInfoListClone = new ArrayList(packagerInfoList);
                packagerInfoListClone.remove(packagerInfoMap.get(packagerName));
                // The filtered map holds only the one candidate, so each name is judged on its
                // own.
                checkErrors = checkExternalReferenceFilteredObjects(packagerInfoList,
                        filteredPackagerInfoMap, attachToRoots,
                        importFileVersion);
                // A null or empty error string means nothing would be left unresolved.
                if (checkErrors == null || checkErrors.equals("")) {
                    excludableList.add(packagerName);
                }
            }
        } catch (PackagerException pex) {
            throw pex;
        } catch (Exception ex2) {
            throw ExceptionUtil.createPackagerException
                    (ex2, "EXP008", "", new String[] {});
        } finally {
               FileUtil.deleteDir(new File(tempDir));
        }
        return excludableList;
    }

    // methods for migration handlers

    public Repository getRepository() {
        return null;
    }

    // No-op.
    public void addToImportList(Persistable anObject) {
    }

    // No-op.
    public void removeFromImportList(Persistable anObject) {
    }

    /**
     * Returns the server version attribute untrimmed, or null when the attribute is absent. Any
     * failure, including the missing-manifest case raised here, is reported as one
     * PackagerException naming the file.
     */
    private String getImportFileVersion(String jarFile) throws RepositoryException {
        JarInputStream jis = null;
        String serverVersion = null;

        try {
            jis = new JarInputStream(new FileInputStream(jarFile));
            Manifest manifest = jis.getManifest();
            if (manifest == null) throw new PackagerException(
                    "No Manifest in the import file.");
            serverVersion = manifest.getMainAttributes().getValue(
                    "SeeBeyondRepositoryServer");
            return serverVersion;
        } catch (Exception e) {
            throw new PackagerException(
                    "Failed to retrieve immport file version from import file: "
                    + jarFile);
        }
    }

    /**
     * True when any listed source object's OID equals the current object's prior OID, i.e. its
     * archive OID; a null collection gives false.
     */
    private boolean skipImport(Persistable currentPObj, Collection keepReplaceObjectsMap) throws RepositoryException {

        boolean skip = false;
        if (keepReplaceObjectsMap == null) return skip;

        Iterator iter = keepReplaceObjectsMap.iterator();

        while(iter.hasNext()){
            Persistable srcPObj = (Persistable)iter.next();
            String srcOID = srcPObj.getOID();
            String prevOID = currentPObj.getPersistableSupport().getPriorOID();
            if (srcOID.equals(prevOID)) {
                skip = true;
                break;
            }
        }

        return skip;
    }



    /**
     * A null or empty map means a normal import. Otherwise the project side's replace, then keep,
     * source lists and its no-conflict list are consulted, then the environment side's.
     * PROJECT_SIDE with its REPLACE_OBJECTS and KEEP_OBJECTS maps has to be present, since they
     * are read without null checks.
     */
    private boolean isKeepReplaceMode(Map aKeepReplaceMap) {
        boolean isKeepReplaceMode = false;

        if (aKeepReplaceMap == null || aKeepReplaceMap.size() <= 0 )
            return isKeepReplaceMode;

        Map projSideMap = (Map)aKeepReplaceMap.get("PROJECT_SIDE");

        Map replaceObjs = (Map)projSideMap.get("REPLACE_OBJECTS");
        Map keepObjs = (Map)projSideMap.get("KEEP_OBJECTS");
        Collection replaceKeepObjs = new ArrayList() ;
        replaceKeepObjs = (Collection)replaceObjs.get("SOURCE_OBJECTS");
        if( replaceKeepObjs == null || replaceKeepObjs.size() == 0 )
           replaceKeepObjs = (Collection)keepObjs.get("SOURCE_OBJECTS");

        if ( replaceKeepObjs == null || replaceKeepObjs.size() == 0 ) {
           Collection noConflictObjs = (Collection)projSideMap.get("NO_CONFLICTS_OBJECTS");

           if (noConflictObjs != null || noConflictObjs.size() > 0 )
              isKeepReplaceMode = true;
        }

        if( !isKeepReplaceMode && ( replaceKeepObjs != null || replaceKeepObjs.size() > 0 ))
             isKeepReplaceMode = true;

        if( ! isKeepReplaceMode ) {
           Map envSideMap = (Map)aKeepReplaceMap.get("ENVIRONMENT_SIDE");
           replaceObjs = (Map)envSideMap.get("REPLACE_OBJECTS");
           keepObjs = (Map)envSideMap.get("KEEP_OBJECTS");
           replaceKeepObjs = new ArrayList();
           replaceKeepObjs = (Collection)replaceObjs.get("SOURCE_OBJECTS");
           if( replaceKeepObjs == null || replaceKeepObjs.size() == 0 )
              replaceKeepObjs = (Collection)keepObjs.get("SOURCE_OBJECTS");

           if( replaceKeepObjs != null || replaceKeepObjs.size() > 0 )
                isKeepReplaceMode = true;
        }

        return isKeepReplaceMode;
    }

    /**
     * Per-root test: "projects" roots read PROJECT_SIDE and "environments" roots ENVIRONMENT_SIDE.
     * The result is true only when that side's replace destination list, or if that is empty its
     * keep destination list, holds objects. With a non-empty map the root's type has to be one of
     * those two, since no other type selects a side map.
     */
    private boolean isKeepReplaceMode(Map aKeepReplaceMap , PackagerSupport rootObject) {
        boolean isKeepReplaceMode = false;

        if (aKeepReplaceMap == null || aKeepReplaceMap.size() <= 0 )
            return isKeepReplaceMode;
        Map mainMap = new HashMap();
        if (rootObject.getPackageType().equals("projects"))
            mainMap = (Map)aKeepReplaceMap.get("PROJECT_SIDE");
        else if (rootObject.getPackageType().equals("environments"))
            mainMap = (Map)aKeepReplaceMap.get("ENVIRONMENT_SIDE");
        Map replaceObjs = (Map)mainMap.get("REPLACE_OBJECTS");
        Map keepObjs = (Map)mainMap.get("KEEP_OBJECTS");
        Collection replaceKeepObjs = new ArrayList();
        replaceKeepObjs = (Collection)replaceObjs.get("DESTINATION_OBJECTS");
        if( replaceKeepObjs == null || replaceKeepObjs.size() == 0 )
            replaceKeepObjs = (Collection)keepObjs.get("DESTINATION_OBJECTS");

        if ( replaceKeepObjs != null && replaceKeepObjs.size() > 0 )
              isKeepReplaceMode = true;

        return isKeepReplaceMode;
    }


    /**
     * Dispatches keep/replace handling by the root's package type. For projects the target parent
     * is passed as the source root, while for environments the root itself is. The root is then
     * attached to the parent only when emptyKeepOrReplace reports true and the parent has no
     * element of the same name.
     */
    private void doImport(PackagerSupport parentOfRootObject, MiniResolver resolver, Persistable rootObject, Set importObjectsSet,Map objsToKeepReplace, Collection importedObjsWithNoConflictToAdd, Map oldNewOIDMap) throws RepositoryException, IOException, PackagerException {

        if (((PackagerSupport)rootObject).getPackageType().equals("projects") ) {
            Map projMaps = (Map)objsToKeepReplace.get("PROJECT_SIDE");
            // Only objects checked in without conflict whose archive OID appears on this side's
            // no-conflict list are placed.
            Collection allObjs = filterOutBasedOnPackageType(objsToKeepReplace, importedObjsWithNoConflictToAdd,"projects");
            doImportWithKeepReplaceMode((Persistable)parentOfRootObject, projMaps,importObjectsSet, resolver,allObjs,oldNewOIDMap);
            if (emptyKeepOrReplace(projMaps) && parentOfRootObject.isAttachConflict(rootObject.getName()) == false) {
                mRepository.getVersionManager().checkOutForWrite(rootObject);
                parentOfRootObject.attachPackagerSupport((PackagerSupport)rootObject);
                mRepository.getVersionManager().checkIn(rootObject,rRB.getString(
                        "STR_ADD_NEW_PRO_IMT"));
            }
        } else if (((PackagerSupport)rootObject).getPackageType().equals("environments") ) {
            Map envMaps = (Map)objsToKeepReplace.get("ENVIRONMENT_SIDE");
            Collection allObjs = filterOutBasedOnPackageType(objsToKeepReplace, importedObjsWithNoConflictToAdd,"environments");
            doImportWithKeepReplaceMode(rootObject, envMaps, importObjectsSet,resolver, allObjs,oldNewOIDMap);
            if (emptyKeepOrReplace(envMaps) && parentOfRootObject.isAttachConflict(rootObject.getName()) == false) {
                mRepository.getVersionManager().checkOutForWrite(rootObject);
                parentOfRootObject.attachPackagerSupport((PackagerSupport)rootObject);
                mRepository.getVersionManager().checkIn(rootObject,rRB.getString(
                        "STR_ADD_NEW_PRO_IMT"));
            }
        }

    }

    /**
     * Runs only when the side has a REPLACE_OBJECTS map; a KEEP_OBJECTS map is then required as
     * well. Order: check out every destination, save all imported objects to the workspace,
     * overwrite destinations from their sources, place non-conflicting objects under parents,
     * retarget references, then check in. On RepositoryException or IOException the destinations
     * are unlocked before rethrowing.
     */
    private void doImportWithKeepReplaceMode(Persistable srcRoot, Map keepReplaceObjectsMap, Set importObjectsSet,MiniResolver resolver,Collection objsWithoutConflict,Map oldNewOIDMap)throws RepositoryException, IOException, PackagerException {

        if (srcRoot == null) return;
        Map replaceMap = (Map)keepReplaceObjectsMap.get("REPLACE_OBJECTS");
        Map keepMap = (Map)keepReplaceObjectsMap.get("KEEP_OBJECTS");
        Map pairedMap = new HashMap();
        StringBuffer errBuffer = new StringBuffer();
        boolean okToProceed = false;

        if (replaceMap != null) { // replace
            Collection srcObjectsWithConflict = (Collection)replaceMap.get("SOURCE_OBJECTS");
            Collection destObjectsWithConflicts = (Collection)replaceMap.get("DESTINATION_OBJECTS");
            try {

                okToProceed = doCheckOut(destObjectsWithConflicts,errBuffer);
                // doCheckOut has already unlocked what it checked out, and the message explains
                // which object failed.
                if ( !okToProceed ) throw new PackagerException(errBuffer.toString());

                Persistable persistable  = null;
                Iterator importIter = importObjectsSet.iterator();
                while (importIter.hasNext()) {
                    persistable = (Persistable)importIter.next();
                    // Imported objects are saved to the workspace before destinations are
                    // overwritten from them.
                    mRepository.getVersionManager().saveToWorkspace(persistable);
                }
                pairedMap = doImportWithConflict(resolver, srcObjectsWithConflict, destObjectsWithConflicts);

                Collection srcKeepObjectsWithConflict = (Collection)keepMap.get("SOURCE_OBJECTS");
                Collection destKeepObjectsWithConflicts = (Collection)keepMap.get("DESTINATION_OBJECTS");

                Collection srcObjects = new ArrayList() ;
                Collection destObjects = new ArrayList();

                // Replace entries come first, then keep entries, and the same order is used for
                // destinations, so position i in srcObjects pairs with position i in destObjects.
                srcObjects.addAll(srcObjectsWithConflict);
                srcObjects.addAll(srcKeepObjectsWithConflict);
                destObjects.addAll(destObjectsWithConflicts);
                destObjects.addAll(destKeepObjectsWithConflicts);

                doImportWithoutConflict(srcRoot, resolver, srcObjects, destObjects,objsWithoutConflict);

                doFixReferences(mActualDestObjectsForReplace,
                                objsWithoutConflict, pairedMap, oldNewOIDMap,
                                keepMap);
                okToProceed = doCheckIn(destObjectsWithConflicts, objsWithoutConflict,errBuffer);

             }catch ( RepositoryException ex) {
                  doUnDoChanges(destObjectsWithConflicts);
                  throw ex;
            }catch(IOException ex) {
                    doUnDoChanges(destObjectsWithConflicts);
                    throw ex;
            }
        }
    }

    /**
     * Pairs sources and destinations by list position, so the source list must be at least as long
     * as the destination list. A non-PackagerSupport source is copied over its destination with
     * events suspended, its destination keeping its old "owner" or "Owner" reference; an
     * environment source only copies its Configuration property. Returns source OID to
     * destination, only for overwritten pairs.
     */
    private Map doImportWithConflict(MiniResolver resolverToUse, Collection srcObjsWithConflict, Collection destObjsWithConflict)throws RepositoryException, IOException {
       Map pairMap = new HashMap();

       if (srcObjsWithConflict == null || destObjsWithConflict == null) return pairMap;
       PersistableUtil util = mRepository.getPersistableUtil();
       Persistable srcPObjToReplaceWith = null;
       Persistable oldSrc = null;
       Persistable destPObj = null;
       Object [] destObjs = destObjsWithConflict.toArray();
       Object [] srcObjs = srcObjsWithConflict.toArray();
       // Cleared here and refilled below, so it always reflects just this call.
       mActualDestObjectsForReplace.clear();

       for(int i = 0; i< destObjs.length ; i++ ) {
           destPObj = (Persistable)destObjs[i];
           oldSrc = (Persistable)srcObjs[i];
           String origSrcOID = oldSrc.getOID();
           srcPObjToReplaceWith = resolverToUse.getPersistable(
                    origSrcOID);

           if (srcPObjToReplaceWith != null && !(srcPObjToReplaceWith instanceof PackagerSupport)) {
               Persistable oldParent = null;
               String propName = "owner";
               // The lower-case property is tried first; "Owner" is used only when the lower-case
               // one is null.
               Object tempObj = destPObj.getPersistableSupport().getReferenceProperty(propName);
               if (tempObj == null) {
                   tempObj = destPObj.getPersistableSupport().getReferenceProperty("Owner");
                   propName = "Owner";
               }
               if (tempObj != null) oldParent = (Persistable) tempObj;

               try {
                     // Events stay suspended during the overwrite and the finally block re-enables
                     // them in every outcome.
                     destPObj.getPersistableSupport().ignoreEvents();
                     util.overWrite(srcPObjToReplaceWith, destPObj);
                     mActualDestObjectsForReplace.add(destPObj);
                     destPObj.getPersistableSupport().applyEvents();
               }catch(RepositoryException ex) {
                  destPObj.getPersistableSupport().applyEvents();
                  throw ex;
               }finally {
                  destPObj.getPersistableSupport().applyEvents();
               }

               pairMap.put(srcPObjToReplaceWith.getOID(), destPObj);

               // The destination's previous owner is put back after the overwrite, so it stays
               // under its existing parent.
               if(oldParent != null)
                destPObj.getPersistableSupport().setReferenceProperty(propName,oldParent);
           }

          //For an environment, copy the source "Configuration" property to the destination.
          //This must be done after ordinary property fixing, so put it here
           if ( srcPObjToReplaceWith != null && srcPObjToReplaceWith instanceof PackagerSupport) {
               PackagerSupport srcPackager = (PackagerSupport)srcPObjToReplaceWith;
               if ( srcPackager.getPackageType().equals("environments")) {
                   String propName2 = "Configuration";
                   Object oldConfiguration = srcPObjToReplaceWith.getPersistableSupport().getPartOfProperty(propName2);
                   if ( oldConfiguration != null ) {
                        destPObj.getPersistableSupport().setPartOfProperty(propName2,oldConfiguration);
                   }
               }
           }


       }
        return pairMap;

    }

    /**
     * True when the package's "projectElements" reference list holds objToAdd itself or an element
     * whose OID equals objToAdd's prior OID. A missing reference map or list gives false; the list
     * has to be an ArrayList because of the cast.
     */
    private boolean projectContains(Persistable project, Persistable objToAdd) throws
                RepositoryException {
            boolean foundInProj = false;

            Map relMap = project.getMarshalableSupport().getRelationshipMap();
            Map refMap = (Map) relMap.get("reference");
            if (refMap == null)return foundInProj;
            ArrayList list = (ArrayList) refMap.get(PROJECT_ELEMENTS);
            if (list == null) return foundInProj;
            if (list != null && list.contains(objToAdd) ) {
                foundInProj = true;
            } else {
                String objPriorOID = null;
                if( objToAdd.getPersistableSupport() != null)
                    objPriorOID = objToAdd.getPersistableSupport().getPriorOID();
                if ( objPriorOID != null) {
                   Iterator listIter = list.iterator();
                      while (listIter.hasNext()) {
                        Object prjElem = listIter.next();
                        if ( prjElem instanceof Persistable) {
                            String prjElemOID = ((Persistable)prjElem).getOID();
                            if (objPriorOID.equals(prjElemOID)) {
                                foundInProj = true;
                                break;
                            }
                        }
                    }
                }
            }
            return foundInProj;
        }

        /**
         * Picks where a new object goes. First a source package in the replace/keep pairs whose
         * OID or prior OID equals the object's owner OID, or which contains it, gives the
         * destination at the same position. Otherwise a containing no-conflict package is used,
         * the last one found winning, and finally srcRoot if it contains the object. Null inputs
         * or no owner OID give null.
         */
        private PackagerSupport
                getDestParentToAddTo(Persistable srcRoot, MiniResolver resolveToUse, Collection srcObjects,
                                     Collection destObjects,
                                     Persistable objToAdd,
                                     Collection objWithNoConflicts) throws
                RepositoryException, PackagerException {

            PackagerSupport destParent = null;

            if (srcObjects == null || destObjects == null || objToAdd == null)
                return destParent;
            Persistable srcParent = null;
            Object[] destObjs = destObjects.toArray();
            Object[] srcObjs = srcObjects.toArray();
            String parentOID = objToAdd.getOwnerOID();
            if (parentOID == null)  return null;
            int index = 0;

            //for conflict replace
            for (index = 0; index < srcObjs.length; index++) {
                srcParent = (Persistable) srcObjs[index];
                if (srcParent instanceof PackagerSupport) {
                    if (srcParent.getOID().equals(parentOID)) {
                        destParent = (PackagerSupport) destObjs[index];
                        break;
                    } else
                    if (parentOID != null && parentOID.equals(srcParent.getPersistableSupport().getPriorOID())) {
                        destParent = (PackagerSupport) destObjs[index];
                        break;
                    } else {
                        if (projectContains(srcParent, objToAdd)) {
                            destParent = (PackagerSupport) destObjs[index];
                            break;
                        }
                    }
                }
            }

            // for conflict keep
            Object[] noConObjs = objWithNoConflicts.toArray();
            if (noConObjs == null || destParent != null)
                return destParent;

            for (int i = 0; i < noConObjs.length; i++) {
                srcParent = (Persistable) noConObjs[i];
                if (srcParent instanceof PackagerSupport) {
                    if (projectContains(srcParent, objToAdd)) {
                        destParent = (PackagerSupport) srcParent;
                    }
                }

            }

            if (destParent == null && srcRoot instanceof PackagerSupport) {
                if (projectContains(srcRoot,objToAdd))
                    destParent = (PackagerSupport) srcRoot;
            }
            return destParent;
        }

    /**
     * Saves every non-conflicting object to the workspace, then places packages first and other
     * objects second under parents found by getDestParentToAddTo. A name that already exists under
     * the parent is not added. A non-package whose owner OID equals the prior OID of an object
     * just added is skipped, so children of newly added objects are not added separately.
     */
    private void doImportWithoutConflict(Persistable srcRoot,
                                         MiniResolver resolverToUse,
                                         Collection srcObjects,
                                         Collection destObjects,
                                         Collection objsWithNoConflict) throws
            RepositoryException {

        if (objsWithNoConflict == null)
            return;
        PackagerSupport pParent = null;
        Persistable pObjToAdd = null;
        Iterator objIter = objsWithNoConflict.iterator();
        while (objIter.hasNext()) {
            pObjToAdd = (Persistable) objIter.next();
            mRepository.getVersionManager().saveToWorkspace(pObjToAdd);
        }
        String parentOID = "";
        Collection newProjectsOldOID = new ArrayList();

        //for projects
        Iterator iter = objsWithNoConflict.iterator();
        while (iter.hasNext()) {
            pObjToAdd = (Persistable) iter.next();
            if (pObjToAdd instanceof PackagerSupport) {
                pParent = getDestParentToAddTo(srcRoot, resolverToUse, srcObjects,
                                               destObjects, pObjToAdd,
                                               objsWithNoConflict);
                if (pParent != null) {
                    if (pParent.isAttachConflict(pObjToAdd.getName()) == false) {
                        pParent.addElement(pObjToAdd);
                        // Prior OIDs of added objects are collected so the second pass can
                        // recognize their children.
                        newProjectsOldOID.add(pObjToAdd.getPersistableSupport().
                                              getPriorOID());
                    }
                } else {
                    mLogger.finer("No parent to add to during import.");
                }
            }

        }

        Iterator iter1 = objsWithNoConflict.iterator();
        while (iter1.hasNext()) {
            pObjToAdd = (Persistable) iter1.next();
            parentOID = pObjToAdd.getOwnerOID();
            if ((parentOID == null)) {
                mLogger.finer("No parent to add to during import: " +
                              pObjToAdd.getName());
                continue;
            }
            if (!(pObjToAdd instanceof PackagerSupport)) {
                if (!newProjectsOldOID.contains(parentOID)) {
                    pParent = getDestParentToAddTo(srcRoot, resolverToUse, srcObjects,
                            destObjects, pObjToAdd, objsWithNoConflict);
                    if (pParent != null) {
                        if (pParent.isAttachConflict(pObjToAdd.getName()) == false) {
                            // The parent's events are suspended while the element is added and
                            // re-enabled in the finally block even if addElement throws.
                            if (pParent instanceof Persistable) {
                                ((Persistable)pParent).getPersistableSupport().ignoreEvents();
                            }
                            try {
                                pParent.addElement(pObjToAdd);
                                newProjectsOldOID.add(pObjToAdd.getPersistableSupport().getPriorOID());
                            }catch(RepositoryException re) {
                                throw re;
                            }
                            finally {
                                  if (pParent instanceof Persistable) {
                                      ((Persistable)pParent).getPersistableSupport().applyEvents();
                                }
                            }
                        }
                    } else {
                        mLogger.finer("No parent to add to during import.");
                    }
                }

            }

        }
}


    /**
     * Retargets references after an overwrite. References from each overwritten destination that
     * point at a paired source now point at its destination, or at the kept destination
     * getOldDestination finds. References from each new object whose target shares a prior OID
     * with an overwritten destination now point at that destination, otherwise at a kept one.
     * Every overwritten destination is then checked in; new objects are not.
     */
    private void doFixReferences(Collection replacedDestObjects,
                                 Collection newObjects, Map pairMap,
                                 Map oldNewOIDMap, Map keepMap) throws
            RepositoryException {

        if (replacedDestObjects == null) return;
        Persistable finalDestObj = null;
        Persistable refP = null;
        PersistableUtil util = mRepository.getPersistableUtil();
        Iterator destIter = replacedDestObjects.iterator();
        while (destIter.hasNext()) {
            finalDestObj = (Persistable) destIter.next();
            Collection ref = finalDestObj.getPersistableSupport().getPersistableReferences();
            if (ref != null) {
                Iterator refIter = ref.iterator();
                while (refIter.hasNext()) {
                    refP = (Persistable) refIter.next();
                    Persistable destRefOID = (Persistable) pairMap.get(refP.getOID());
                    if (destRefOID != null) {
                        // The holder is checked out before each change; getPersistableReferences
                        // is read before any change in this loop.
                        mRepository.getVersionManager().checkOutForWrite(finalDestObj);
                        util.replaceReferences(refP, destRefOID, finalDestObj);
                    }else {
                        destRefOID = getOldDestination(refP,keepMap,oldNewOIDMap);
                        if (destRefOID != null) {
                            mRepository.getVersionManager().checkOutForWrite(finalDestObj);
                            util.replaceReferences(refP, destRefOID, finalDestObj);
                        }
                    }
                }
            }
        }

        if (newObjects != null) {


            Collection references = new ArrayList();
            Persistable newlyAddedObj = null;
            Persistable oldRefObj = null;
            Persistable replacedObj = null;
            String oldRefOID = "";
            String oldDestOID = "";

            Iterator iter = newObjects.iterator();
            while (iter.hasNext()) {
                newlyAddedObj = (Persistable) iter.next();
                references = newlyAddedObj.getPersistableSupport().
                             getPersistableReferences();
                Iterator iterRef = references.iterator();
                while (iterRef.hasNext()) {
                    oldRefObj = (Persistable) iterRef.next();
                    oldRefOID = oldRefObj.getPersistableSupport().getPriorOID();
                    boolean refFound = false;

                    Iterator destObjIter = replacedDestObjects.iterator();
                    while (destObjIter.hasNext()) {
                        replacedObj = (Persistable) destObjIter.next();
                        oldDestOID = replacedObj.getPersistableSupport().
                                     getPriorOID();
                        // Matching by prior OID links a reference to the archive object with the
                        // destination that replaced it.
                        if ((oldRefOID != null && oldDestOID != null) &&
                            oldRefOID.equals(oldDestOID)) {
                            mRepository.getVersionManager().checkOutForWrite(newlyAddedObj);
                            util.replaceReferences(oldRefObj, replacedObj, newlyAddedObj);
                            refFound = true;
                            break;
                        }
                    }
                    if (refFound) {
                        continue;
                    }else {
                        Persistable keptObj = getOldDestination(oldRefObj,keepMap,oldNewOIDMap);
                        if (keptObj != null)  {
                            mRepository.getVersionManager().checkOutForWrite(newlyAddedObj);
                            util.replaceReferences(oldRefObj,keptObj,newlyAddedObj);
                        }
                    }
                }
            }
        }

        //Check in all repository objects (destination object) only. i.e. you don't check in added objects
        destIter = replacedDestObjects.iterator();
        while (destIter.hasNext()) {
            finalDestObj = (Persistable) destIter.next();
            mRepository.getVersionManager().checkIn(finalDestObj,rRB.getString("STR_REP_REF_REQ_IMT"));
        }
    }

    /**
     * Checks out each destination for write; the first failure stops the loop, writes a message
     * naming the object and the cause, unlocks those already checked out and returns false. Null
     * destinations count as success.
     */
    private boolean doCheckOut(Collection destObjects,StringBuffer errorBuffer)throws RepositoryException {
        boolean allOk = true;

        Persistable destObj = null;
        String name = "";

        Collection objsCheckedOut = new ArrayList();
        try {
            if (destObjects != null) {
                Iterator destIter = destObjects.iterator();
                while (destIter.hasNext()) {
                    destObj = (Persistable) destIter.next();
                    name = destObj.getName();
                    mRepository.getVersionManager().checkOutForWrite(destObj);
                    objsCheckedOut.add(destObj);
                }
            }
        } catch(RepositoryException ex) {
            mLogger.finer("Object "+name+" could not be checked out for import.");
            errorBuffer.append("Object "+name+" could not be checked out for import.");
            errorBuffer.append("\nReason: "+ex.getMessage());
            errorBuffer.append("\nYou must have permission to all destination objects prior to import replace.");
            allOk = false;
        }

        if (!allOk) doUnDoChanges(objsCheckedOut);
        return allOk;

    }

    /**
     * Unlocks only objects whose version info says they are in the workspace; others are left as
     * they are.
     */
    private void doUnDoChanges(Collection destObjectsToBeUndone)throws RepositoryException{
        Persistable destObj = null;

        Iterator destIter = destObjectsToBeUndone.iterator();
        while(destIter.hasNext()) {
            destObj = (Persistable)destIter.next();
            if( destObj.getVersionInfo() != null && destObj.getVersionInfo().isInWorkspace())
               mRepository.getVersionManager().unlock(destObj);
        }
    }

    /**
     * Checks in conflicting objects with STR_REP_OBJ_IMT and new ones with STR_NEW_EL_IMT. The
     * first failure stops, appends a message and returns false; null collections are skipped.
     */
    private boolean doCheckIn(Collection objsWithConflicts, Collection objsWithoutConflicts, StringBuffer errorBuffer)throws RepositoryException {

        boolean allOk = true;

        Persistable pObj = null;
        String name = "";

        try {
            if ( objsWithConflicts != null) {
                 Iterator iter = objsWithConflicts.iterator();
                 while(iter.hasNext()) {
                    pObj = (Persistable)iter.next();
                    name = pObj.getName();
                    mRepository.getVersionManager().checkIn(pObj,
                                                            rRB.getString(
                            "STR_REP_OBJ_IMT"));
                 }
            }

            if ( objsWithoutConflicts != null) {
                 Iterator iter = objsWithoutConflicts.iterator();
                 while(iter.hasNext()) {
                    pObj = (Persistable)iter.next();
                    name = pObj.getName();
                    mRepository.getVersionManager().checkIn(pObj,
                                                            rRB.getString(
                            "STR_NEW_EL_IMT"));
                 }
            }
        }catch(RepositoryException ex) {
           mLogger.finer("Object "+ name +" could not be checked in after import.");
           errorBuffer.append("Object "+ name+" could not be checked in after import.");
           errorBuffer.append("\tDue to "+ex.getMessage());
           allOk = false;
        }
        return allOk;
    }

    /**
     * get a all the persistable of the given package type from the export file.
     *
     * @param theFileNameToImport
     *            String
     * @param packageType
     *            String
     * @return Collection
     */
    public Collection getPersistables(String theFileNameToImport, String
                                      packageType) throws
            RepositoryException {
        Collection persistables = new ArrayList();
        List packagerInfoList = getPackageInfoList(theFileNameToImport);
        // Only packages of the given type contribute objects.
        Map allPersistables = getAllPersistables(packagerInfoList, packageType);
        MiniResolver resolver = new MiniResolverImpl(allPersistables,
                controllerClient.getClassNameMappers(),
                (CUDTracker)mRepository, mRepository, controllerClient);
        Object obj = null;
        Iterator iter2 = allPersistables.keySet().iterator();
        Persistable pObj = null;
        while (iter2.hasNext()) {
            obj = iter2.next();
            pObj = resolver.getPersistable(obj.toString());
            if (pObj != null) {
                persistables.add(pObj);
            }
        }
        return persistables;
    }

        /**
         * Like getAllPersistables, but only packages whose type equals packageType are merged; a
         * null type gives an empty map.
         */
        private Map getAllPersistables(Collection infos, String packageType) throws
                RepositoryException {

            Iterator infoIter = infos.iterator();
            Map retMap = new
                         HashMap();
            if (infos == null || packageType == null)
                return retMap;

            while (infoIter.hasNext()) {
                PackagerInfo pInfo = (PackagerInfo) infoIter.next();
                if (pInfo.getPackageType() != null &&
                    pInfo.getPackageType().equals(packageType)) {
                    if (pInfo.getPersitableObjects() != null)
                        retMap.putAll(pInfo.getPersitableObjects());
                }
            }
            return retMap;
        }

    /**
     * Collects source objects of the replace and keep lists of both sides into one collection,
     * projects first; a null map gives an empty one. Both side maps have to be present, and a
     * present REPLACE_OBJECTS or KEEP_OBJECTS map needs a SOURCE_OBJECTS entry, because addAll and
     * iterator reject null.
     */
    private Collection getAllKeepReplaceObjects(Map allMap) {

        Collection objsToRet = new ArrayList();
        if (allMap == null) return objsToRet;

        Map projMapObjs = (Map)allMap.get("PROJECT_SIDE");
        Map toBeReplacedObjsProj = (Map)projMapObjs.get("REPLACE_OBJECTS");
        if (toBeReplacedObjsProj != null)
            objsToRet.addAll((Collection)toBeReplacedObjsProj.get("SOURCE_OBJECTS"));
        Map toBeKeptObjsProj = (Map)projMapObjs.get("KEEP_OBJECTS");
        if (toBeKeptObjsProj != null)
            objsToRet.addAll((Collection)toBeKeptObjsProj.get("SOURCE_OBJECTS"));

        Collection temp = new ArrayList();
        Map envMapObjs = (Map)allMap.get("ENVIRONMENT_SIDE");
        Map toBeReplacedObjsEnv = (Map)envMapObjs.get("REPLACE_OBJECTS");
        if (toBeReplacedObjsEnv != null) {
            Collection tmpObjs = (Collection)toBeReplacedObjsEnv.get("SOURCE_OBJECTS");
            Iterator iter = tmpObjs.iterator();
            while (iter.hasNext()) {
                temp.add(iter.next());
            }
        }

        Map toBeKeptObjsEnv = (Map)envMapObjs.get("KEEP_OBJECTS");
        if (toBeKeptObjsEnv != null) {
            Collection tmpObjs2 = (Collection)toBeKeptObjsEnv.get("SOURCE_OBJECTS");
            Iterator iter2 = tmpObjs2.iterator();
            while (iter2.hasNext()) {
                temp.add(iter2.next());
            }
        }

        if (temp != null) {
           Iterator iter3 = temp.iterator();
           while (iter3.hasNext()) {
               objsToRet.add(iter3.next());
           }
        }
        return objsToRet;
    }

    /**
     * Returns the OIDs of the side's NO_CONFLICTS_OBJECTS entries, skipping non-Persistable ones.
     * A null map or mode gives an empty result; any mode other than "projects" or "environments"
     * leaves no side map to read.
     */
    private Collection getNoConflictObjectsOID(Map allMap, String mode)throws RepositoryException {

       Collection oidsToRet = new ArrayList();
       Collection objsToRet = new ArrayList();

       if (allMap == null || mode == null) return oidsToRet;

       Map packageMap = null;
       if(mode.equals("projects")) {
           packageMap = (Map)allMap.get("PROJECT_SIDE");
       }else if(mode.equals("environments")) {
           packageMap = (Map)allMap.get("ENVIRONMENT_SIDE");
       }

       objsToRet = (Collection)packageMap.get("NO_CONFLICTS_OBJECTS");
        if (objsToRet != null) {
            Object obj = null;
            Iterator iter = objsToRet.iterator();

            while (iter.hasNext()) {
                obj = iter.next();
                if (obj instanceof Persistable) {
                    Persistable objWithConflict = (Persistable) obj;
                    oidsToRet.add(objWithConflict.getOID());
                }
            }
        }
        return oidsToRet;
    }


    /**
     * Keeps the imported objects whose prior OID, i.e. archive OID, is on the side's no-conflict
     * list. Example: no-conflict OIDs ["A/1"] keep an object renewed from "A/1" to "A/9" and drop
     * one renewed from "B/2".
     */
    private Collection filterOutBasedOnPackageType(Map keepReplaceMap, Collection newSrcOIDObjs, String packageType)throws RepositoryException {

        Collection filteredObjs = new ArrayList();

        if (keepReplaceMap == null || newSrcOIDObjs == null || packageType == null)
            return filteredObjs;

        Collection origSrcOIDObjs = getNoConflictObjectsOID(keepReplaceMap, packageType);

        Iterator iter = newSrcOIDObjs.iterator();
        while(iter.hasNext()) {
            Persistable newPObj = (Persistable)iter.next();
            String prevOID = newPObj.getPersistableSupport().getPriorOID();
            if( origSrcOIDObjs.contains(prevOID))
                filteredObjs.add(newPObj);
        }
        return filteredObjs;
    }


    /**
     * Maps an imported reference back to its archive OID by scanning oldNewOIDMap values, then
     * returns the keep destination at the same position as the keep source with that OID. Returns
     * null when either lookup fails; keepMap must hold both lists.
     */
    private Persistable getOldDestination(Persistable currentReference, Map keepMap, Map oldNewOIDMap)throws RepositoryException {

        Persistable pDestObj = null;
        String newRefOID = currentReference.getOID();
        String oldRefOID = null;

        if (oldNewOIDMap != null) {
            String oldOID = "";
            String newOID = "";
            Iterator iter = oldNewOIDMap.keySet().iterator();
            while (iter.hasNext()) {
                oldOID = (String) iter.next();
                newOID = (String) oldNewOIDMap.get(oldOID);
                if (newOID.equals(newRefOID)) {
                    oldRefOID = oldOID;
                    break;
                }

            }
        }

        if (oldRefOID == null ) return pDestObj;

        Collection srcObjectsToKeep =(Collection)keepMap.get("SOURCE_OBJECTS");
        Collection destObjectsToKeep =(Collection)keepMap.get("DESTINATION_OBJECTS");
        Object[] destObjs = destObjectsToKeep.toArray();
        Object[] srcObjs = srcObjectsToKeep.toArray();

        Persistable pSrcObj = null;
        Object obj = null;
        for(int i = 0; i < srcObjs.length; i++) {
            pSrcObj = (Persistable)srcObjs[i];
            if (pSrcObj.getOID().equals(oldRefOID)) {
                pDestObj = (Persistable)destObjs[i];
                break;
            }
        }
        return pDestObj;
    }


    /**
     * Reads the side's replace destination list, falling back to its keep destination list when
     * that is null or empty; both REPLACE_OBJECTS and KEEP_OBJECTS maps must be present.
     */
    private boolean emptyKeepOrReplace(Map keepReplace) {
        boolean empty = true;

        Map replaceObjs = (Map)keepReplace.get("REPLACE_OBJECTS");
        Map keepObjs = (Map)keepReplace.get("KEEP_OBJECTS");
        Collection replaceKeepObjs = new ArrayList() ;
        replaceKeepObjs = (Collection)replaceObjs.get("DESTINATION_OBJECTS");
        if( replaceKeepObjs == null || replaceKeepObjs.size() == 0 )
           replaceKeepObjs = (Collection)keepObjs.get("DESTINATION_OBJECTS");

        if( replaceKeepObjs == null || replaceKeepObjs.size() == 0 )
           empty = true;
        return empty;
    }

    /**
     * Appends old to new OID pairs of business process objects to a properties file in the system
     * temp directory. Existing entries are loaded first, so pairs from earlier imports remain and
     * a repeated old OID is overwritten. An IOException is printed and logged, and the import
     * continues.
     */
    private void persistBPOIDs(Map oldNewOIDMap){
        String oldOID = null;
        String newOID = null;
        String alias = null;
        String path=null;
        try
        {
            path = System.getProperty("java.io.tmpdir")+File.separator+"migrationData.dat";
            File oidFile = new File(path);
            // createNewFile makes sure the file exists so the load below can open it on the first
            // run.
            oidFile.createNewFile();
            Properties oidProperties = new Properties();
            FileInputStream fis=new FileInputStream(oidFile);
            oidProperties.load(fis);
            fis.close();
            // Record the old and new OIDs of the business processes

            java.util.Iterator iter = oldNewOIDMap.keySet().iterator();
            while (iter.hasNext()) {
                oldOID = (String) iter.next();
                // The alias is the text before the last '/', e.g.
                // "EInsightManager/BusinessProcessRepositoryObject/x" matches exactly; deeper
                // paths do not.
                alias = oldOID.substring(0, oldOID.lastIndexOf('/'));
                if(alias.equals("EInsightManager/BusinessProcessRepositoryObject"))
                {
                newOID = (String) oldNewOIDMap.get(oldOID);
                oidProperties.setProperty(oldOID,newOID);
                }
            }
                FileOutputStream fos=new FileOutputStream(oidFile);
                  oidProperties.store(fos,"File containing information required for Database Migration.");
                  fos.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            mLogger.finer("Error while persisting old and new BPEL OIDs.");
        }
    }

    /**
     * Asks each installed API that implements ExternalManagerImportVerifier for missing products
     * in the archive; only String entries are added, and each only once.
     */
    private void askAPIsToVerifyRequiredProducts(JarFile impZip, Collection missingAPIs) throws PackagerException,
            RepositoryException {
        API api = null;
        Iterator iter = mRepository.getInstalledAPIIDs().iterator();
        while (iter.hasNext()) {
            String apiID = (String) iter.next();
            api = mRepository.getAPI(apiID);

            if (api instanceof ExternalManagerImportVerifier) {
                Collection moreMissing = ((ExternalManagerImportVerifier) api)
                        .getMissingProducts(impZip);

                if (moreMissing == null || moreMissing.isEmpty()) {
                    continue;
                }

                Iterator moreIter = moreMissing.iterator();
                while (moreIter.hasNext()) {
                    Object more = moreIter.next();
                    if (!(more instanceof String)) {
                        continue;
                    }

                    if (!missingAPIs.contains(more)) {
                        missingAPIs.add(more);
                    }
                }
            }
        }
    }

    // true for versions after 5.0.1 up to and including 5.0.6
    public static boolean isValid50XRelease(String version) {
        // Comparison is lexicographic, not numeric: "5.0.3" is in range, "5.0.1" itself is not,
        // and "5.0.10" also counts since its '1' sorts before '6'.
        return ((version == null) ) ? false :
                (version.compareTo("5.0.1") > 0) &&
                 (version.compareTo("5.0.6") <= 0);
    }

    // true for versions from 5.1.0 up to and including 6.0.0
    public static boolean isValid51XRelease(String version) {
       return (version != null) && (version.compareTo("5.1.0") >= 0) && (version.compareTo("6.0.0") <= 0);
    }

    /**
     * validateManifest accepts exactly the versions this returns true for, after trimming.
     */
    public static boolean isValidReleaseForImport(String version) {
        return isValid50XRelease(version) || isValid51XRelease(version);
    }

}
