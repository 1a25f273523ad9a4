/*
 * Moves repository content between the live repository and JAR package files, and asks the server
 * to export or import the whole repository. Exporting selected packager supports goes to the
 * composite export handler when fUseComposite is set. Otherwise it takes a global server lock,
 * builds a PackagerInfo and writes one JAR: marshalled persistables, each followed by its project
 * file copy and blob streams, then a root OID/name entry and numbered external references.
 * Importing checks the manifest and hands composite exports to the composite import handler. The
 * JAR-reading import path fills a PackagerInfo, gives every object a fresh OID, checks APIs and
 * external references, attaches the root to the target between checkout and checkIn calls, then
 * restores blobs and commits or saves.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.impl.RepositoryTransactionContextImpl;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.MiniResolver;
import com.cyvonor.repository.packager.NameReferenceResolver;
import com.cyvonor.repository.packager.PackagerException;
import com.cyvonor.repository.packager.PackagerFactory;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerManager;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.client.BlobReference;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.persistence.client.impl.BlobReferenceImpl;
import com.cyvonor.repository.persistence.server.impl.CommandInfoImpl;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.utilities.Logger;

import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * The PackagerManagerImpl class exports packager supports to a JAR file, and it
 * can import such a package, attached to a given target.
 * It also provides the functionality to export/import an entire repository.
 */
public class PackagerManagerImpl implements PackagerManager {
    String RCS_ID = "$Id: PackagerManagerImpl.java,v 1.66 2007/10/16 20:41:37 devuser Exp $";

    /**
     * One logger shared by all instances; import uses it only for finer-level trace messages.
     */
    private static Logger mLogger = Logger.getLogger(PackagerManagerImpl.class.getName());

    /**
     * Marshals persistables, supplies class-name mappers and the version-control flag, and carries
     * every command request sent to the server.
     */
    private RepositoryControllerClient controllerClient = null;

    /**
     * Supplies the default transaction context, APIs, the file explorer manager and save(); the
     * import path also casts it to CUDTracker, so it must implement that interface.
     */
    private Repository mRepository = null;

    /**
     * Turns a project file's repository path into its JAR entry name on export. On import, entries
     * that start with it go to handleProjectFileImport instead of the persistable map, so both
     * directions depend on this one value.
     */
    private String PROJECT_FILE_ELEMENT_PREFIX = "ProjectFileElements/";

    public static String INSTALLED_APIS_FILE = "_InstalledAPIs.txt_";
    
    /**
     * Both handlers wrap the same repository and client as this object. Composite export and
     * import, and all of the query methods near the end of the class, are delegated to them.
     */
    private CompositeExportHandler cexportHandler = null;
    private CompositeImportHandler cimportHandler = null;
    /**
     * Chooses the route in exportPackage: when true the composite handler does the export, and
     * when false the in-class JAR writer below runs.
     */
    boolean fUseComposite = true;

    /**
     * Keeps the repository and client and builds both composite handlers at once, so every public
     * entry point can delegate without null checks.
     */
    public PackagerManagerImpl(Repository repository,
            RepositoryControllerClient client) {
        this.controllerClient = client;
        this.mRepository = repository;
        this.cexportHandler = new CompositeExportHandler(repository, client);
        this.cimportHandler = new CompositeImportHandler(repository, client);
    }
    
    /**
     * Gets the Transitive Closure of the provided package supports.
     *
     * @param packagerSupports The package supports.
     * @return Collection containing all the elements
     */
    public Collection getTransitiveClosure(Collection packagerSupports)
    		throws RepositoryException {
    	// The handler fills this set in place, so an object reached along several paths is kept
    	// only once.
    	HashSet tcSet = new HashSet();
    	cexportHandler.getTransitiveClosure(packagerSupports,
    			tcSet, mRepository);
    	// Copied into a list so callers get an ordinary Collection; its order is the HashSet's
    	// iteration order, which is not stable between runs.
    	return new ArrayList(tcSet);
    }

    /**
     * Exports the PackagerSupports provided to a given file, with given name.
     *
     * @param thefileNameToExport The name of the file to export
     * @param packagerSupports the packager supports to export
     * @throws IllegalArgumentException.
     * @throws RepositoryException
     */
    public void exportPackage(String thefileNameToExport, Collection packagerSupports)
            throws RepositoryException, IllegalArgumentException {
        // Passes a null listener, so no progress events are sent for this export.
        exportPackage(thefileNameToExport, packagerSupports, null);
    }

    /**
     * Exports the package supports provided to a given file, with given name.
     *
     * @param thefileNameToExport
     * @param packagerSupports
     * @param l
     * @throws RepositoryException
     */
    public void exportPackage(String thefileNameToExport, Collection packagerSupports,
            PropertyChangeListener l) throws RepositoryException,
            IllegalArgumentException {
    	// With the composite flag set, the whole export, including any check of the arguments, is
    	// left to the handler and nothing below runs.
    	if (fUseComposite) {
    		cexportHandler.exportPackage(thefileNameToExport, packagerSupports,
    				mRepository, l);
    		return;
    	}
        List packagerInfos = new ArrayList();
        boolean obtainedLock = false;

        try {
            // The lock is requested before the argument check. obtainedLock becomes true only
            // after the request succeeds, so a failed lock request is never followed by a release.
            obtainGlobalLock();
            obtainedLock = true;

            // A null or empty collection raises IllegalArgumentException while the lock is held;
            // the finally block still releases it.
            if (packagerSupports == null || packagerSupports.size() == 0) {
                throw new IllegalArgumentException(
                        "The given list PackagerSupport is null.");
            }
            

            Iterator iter = packagerSupports.iterator();

            while (iter.hasNext()) {
                PackagerSupport element = (PackagerSupport) iter.next();
                // Each support builds its own PackagerInfo against the current repository, and all
                // of them are built before any file is written.
                PackagerInfo info = element.getPackagerInfo(mRepository);
                packagerInfos.add(info);
            }

            // write only one file for now
            if (packagerInfos != null && packagerInfos.size() > 0) {
                iter = packagerInfos.iterator();
                writePackagerInfo(thefileNameToExport,
                        (PackagerInfo) iter.next());
            }
        } finally {
            // The release request is sent only when obtainGlobalLock returned normally, whatever
            // happened after that.
            if (obtainedLock) {
                releaseGlobalLock();
            }
        }
    }

    /**
     * Writes the given PackagerInfo to a file with the given file name, the
     * PackagerInfo holds meta data for the content in the exported JAR.
     *
     * @param fileToWrite the file name to export the project to
     * @param info the PackagerInfo the holds all the metadata for the content
     *            in the exported JAR.
     * @throws RepositoryException throws exception when an error occurs.
     */
    private void writePackagerInfo(String fileToWrite, PackagerInfo info)
            throws RepositoryException {
        File jarFile = null;
        JarOutputStream jos = null;

        try {
            // A null info reaches the catch below and comes out as an EXP001 RepositoryException
            // that names the file.
            if (info == null) {
                throw new IllegalArgumentException("PackagerInfo is null");
            }

            jarFile = new File(fileToWrite);

            // An existing file is removed first so the package starts fresh; the result of delete
            // is not checked.
            if (jarFile.exists()) {
                jarFile.delete();
            }

            // The manifest from createManifestForProjectExport becomes the JAR's first entry, and
            // validateManifest reads its server-version attribute when the file is imported.
            jos = new JarOutputStream(new BufferedOutputStream(
                    new FileOutputStream(jarFile)),
                    createManifestForProjectExport());

            // Entries are written in this order: persistables, each with its project file copy and
            // blobs, then the root entry, then the external-reference properties.
            writePersistableObjects(jos, info.getPersitableObjects());
            writeRootPackagerSupportOIDName(jos, info
                    .getRootPackagerSupportOID(), info
                    .getRootPackagerSupportName());
            writeExternalReferences(jos, info.getExternalReferenceInfos());
        } catch (Exception e) {
        	// Every failure, including IllegalArgumentException from the helpers and
        	// RepositoryExceptions they already built, is wrapped again as EXP001 with the file
        	// name.
        	throw ExceptionUtil.createRepositoryException(e,
        			"EXP001", "", new String[] {fileToWrite});
        } finally {
            // Flush and close run on success and on failure alike; an IOException here raises
            // EXP002, which replaces any exception already leaving the try block.
            if (jos != null) {
                try {
                    jos.flush();
                    jos.close();
                } catch (IOException ioe) {
                	throw ExceptionUtil.createRepositoryException(ioe,
                			"EXP002", "", new String[] {fileToWrite});
                }
            }

        }
    }

    /**
     * writes the externalReferenceInfos to the jar file. and store it in the
     * file "_external_reference_.prop"
     *
     * @param jos jar stream to write to
     * @param externalReferenceInfos Collection of the external references
     *            objects
     * @throws RepositoryException throws exception when an error occurs
     */
    private void writeExternalReferences(JarOutputStream jos,
            Collection externalReferenceInfos) throws RepositoryException {
        // Keys run "1", "2", ... in iteration order, and each value is that reference's encoded
        // string. parseExternalReferences ignores the keys, so the original order is not carried
        // through an import.
        Properties props = new Properties();
        byte[] data = null;
        JarEntry entry = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // A null collection is an error, but an empty one still writes the entry, holding only
            // the header comment.
            if (externalReferenceInfos == null) {
                throw new IllegalArgumentException("No externalReferenceInfos");
            }

            Iterator iter = externalReferenceInfos.iterator();
            ExternalReferenceInfo element;
            int count = 1;

            while (iter.hasNext()) {
                element = (ExternalReferenceInfo) iter.next();
                props.put(Integer.toString(count++), element
                        .getEncodedString());
            }

            // Properties.store escapes characters that are not ISO 8859-1 and adds a timestamp
            // comment line; Properties.load on import reverses the escaping.
            props.store(bos, "External References");
            data = bos.toByteArray();

            entry = new JarEntry("_external_reference_.prop");
            // The size is known before writing because the data is fully buffered. No closeEntry
            // follows; the next putNextEntry or the stream's close finishes this entry.
            entry.setSize(data.length);
            jos.putNextEntry(entry);
            jos.write(data);
        } catch (Exception e) {
            // The number of infos, or 0 when the collection is null, goes into the error
            // arguments.
            int objCount = 0;

            if (externalReferenceInfos != null) {
            	objCount = externalReferenceInfos.size();
            }

            throw ExceptionUtil.createRepositoryException(e,
            		"EXP001", "Unable to write ExternalReferences",
            		new String[] {Integer.toString(objCount)});
        }
    }

    /**
     * write PersistableObjects in the given map to the given jar file
     *
     * @param jos jar stream to write to
     * @param persistables the persistable objects to be written
     * @throws RepositoryException throws exception when an error occurs
     */
    private void writePersistableObjects(JarOutputStream jos,
            Map persistables) throws RepositoryException {
        byte[] data = null;
        JarEntry entry = null;

        try {
            if (persistables == null) {
                throw new IllegalArgumentException("No give objects");
            }

            // Only the map's values are read, and each entry is named by the object's own OID, not
            // by its map key.
            Iterator iter = persistables.values().iterator();
            Persistable element;
            int lastInd;

            while (iter.hasNext()) {
                element = (Persistable) iter.next();
                data = controllerClient.getMarshalForm(element);

                // Only OIDs whose last '/'-separated segment begins with '{' are written. For
                // example, "objs/{A1}" gives lastInd 4 and segment "{A1}" and is kept, "objs/A1"
                // is skipped, and "{A1}" with no slash is kept.
                if (element.getOID() != null) {
                    lastInd = element.getOID().lastIndexOf("/");

                    if (lastInd != -1) {
                        if (!element.getOID().substring(lastInd + 1)
                                .startsWith("{")) {
                            continue;
                        }
                    } else {
                        if (!element.getOID()
                                .startsWith("{")) {
                            continue;
                        }
                    }
                }
             
                // The entry name is the OID itself, so on import readPackagerInfo gets OID keys
                // back, and checkRequiredAPIExist and renewOIDsInPackagerInfo can take the alias
                // before the last '/'.
                entry = new JarEntry(element.getOID());
                entry.setSize(data.length);
                jos.putNextEntry(entry);
                jos.write(data);
                // The persistable's entry is closed before the project file and blob entries,
                // because each of them opens an entry of its own.
                jos.closeEntry();
                // The project file copy is written before the blobs, and both follow their owner
                // in the JAR.
                handleProjectElementExp(element, jos);
                writeBlobData(jos, element);
            }
        } catch (Exception e) {
            int objCount = 0;

            if (persistables != null) {
            	objCount = persistables.size();
            }

            // The first failure stops the whole loop; the message arguments are this method's name
            // and the size of the map.
            throw ExceptionUtil.createRepositoryException(e,
            		"EXP001", "Unable to write Persistable Objects.",
            		new String[] {
            		    "writePersistableObjectsToExportFile()", Integer.toString(objCount)});
        }
    }
    
    private void writeBlobData(JarOutputStream jos, Persistable object)
    		throws RepositoryException {
    	StringBuffer errMsg = new StringBuffer();
    	// Blob references come from the object's "blobReferences" part-of collection, and each
    	// element must be a BlobReferenceImpl or the cast fails.
    	Collection refs = object.getPersistableSupport().
                getPartOfCollection("blobReferences");

    	// One 4096-byte buffer is reused for every blob of this object.
    	byte[] buf = new byte[4096];
    	if (refs != null) {
    		Iterator iterator = refs.iterator();
    		while (iterator.hasNext()) {
    			BlobReferenceImpl element = (BlobReferenceImpl) iterator.next();

    		    InputStream is = element.getBlob();

    			// The entry is named by the reference's repository path. On import,
    			// handleBlobReferences picks entries ending in ".blob" and rebuilds the owner's
    			// new OID from the text before the last '/'.
    			JarEntry entry = new JarEntry(element.getRepositoryPath());

    			try {
    				jos.putNextEntry(entry);
    				int totalBytes = 0;

    				int i;
    				// The blob is streamed in chunks of up to 4096 bytes and never held whole in
    				// memory; totalBytes gives setSize the exact number of bytes copied.
    				while ((i = is.read(buf)) != -1) {
    					jos.write(buf, 0, i);
    					totalBytes += i;
    				}
    				entry.setSize(totalBytes);
    				jos.closeEntry();
    			} catch (IOException e) {
    				errMsg.append("OID: " + object.getOID()
    						+ " blob: " + element.getName() +
    						" path: " + element.getRepositoryPath() +
    						"\n");
    			} finally {
    				// Each blob stream is closed whether copying worked or not, and errors from
    				// close are ignored.
    				if (is != null) {
    					try {
    						is.close();
    					} catch (IOException ex) {
    						// not really anything we can do
    					}
    					is = null;
    				}
    			}
    		}
    	}

    	// Thrown only after all references have been attempted; writePersistableObjects wraps it
    	// as EXP001.
    	if (errMsg.length() > 0) {
    		throw new RepositoryException("Unable to write Blob data for" +
    				" the following object(s):\n\n"+errMsg.toString());
    	}
    }
    
    private void handleProjectElementExp(Persistable persistable, JarOutputStream jos) 
    		throws Exception {
    	// Only two classes, matched by exact fully qualified name so that this module needs no
    	// compile-time link to them, get a project file copy; every other persistable passes
    	// through with no extra entry.
    	if (persistable.getClass().getName().equals("com.cyvonor.projectfile.repository.impl.ProjectFileImpl") ||
    			persistable.getClass().getName().equals("com.cyvonor.projectfile.repository.impl.RepositoryFileImpl")) {
    		// getRepositoryPath is found by reflection with no parameters. getMethod throws
    		// NoSuchMethodException rather than returning null, and the caller wraps that
    		// exception.
    		Method method = persistable.getClass().getMethod("getRepositoryPath",null);
    		if (method != null) {
    			Object result = method.invoke(persistable, null);
    			if ( result != null && result instanceof String) {
    				// The staging file sits in a fixed directory relative to the process working
    				// directory and is deleted before each download, so every project file passes
    				// through the same path.
    				File repTempDir = new File("./repositoryTemp");
    				if (!repTempDir.exists()) {
    					repTempDir.mkdir();
    				}
    				File repTempFile = new File(repTempDir, "repTempFile");
    				if (repTempFile.exists()) {
    					repTempFile.delete();
    				}
    				// The file explorer manager copies the stored file at the repository path into
    				// the local staging file, overwriting it.
    				this.mRepository.getFileExplorerManager().getFileOverwrite((String)result,repTempFile.getAbsolutePath());
    				// The entry name is the prefix plus the repository path. For example, path
    				// "a/b.txt" becomes entry "ProjectFileElements/a/b.txt", and
    				// handleProjectFileImport strips it back to "a/b.txt".
    				JarEntry jEntry = new JarEntry(PROJECT_FILE_ELEMENT_PREFIX + (String) result);
    				jos.putNextEntry(jEntry);

		            BufferedInputStream in =
		                new BufferedInputStream(new FileInputStream(repTempFile.getAbsolutePath()));
		            byte[] buf = new byte[1024];
		            int len;
		            // The copy stops when read returns 0 or -1.
		            while ((len = in.read(buf)) > 0) {
		                jos.write(buf, 0, len);
    				}
    				jos.closeEntry();
    				// Cleanup errors are ignored. The directory delete succeeds only if the
    				// directory is empty, so it is left in place if anything else is in it.
    				try {
    					in.close();
    					repTempFile.delete();
    					repTempDir.delete();
    				} catch (Exception e) {
    					//do nothing
    				}
    			}
    		}
    	}
    }
    
    /**
     * Exports the entire repository
     * 
     * @see com.cyvonor.repository.packager.PackagerManager#exportRepository(java.lang.String)
     */
    public void exportRepository(String nameOfFileInFileManager) 
    	throws RepositoryException {
    	// Null options means only the "File" argument is sent.
    	exportRepository( nameOfFileInFileManager, null );

    }
    
    /**
     * Exports the entire repository
     * 
     * @see com.cyvonor.repository.packager.PackagerManager#exportRepository(java.lang.String, java.util.Map)
     */
    public void exportRepository(String nameOfFileInFileManager,
    		Map options)
    		throws RepositoryException {
    	CommandInfo cInfo = new CommandInfoImpl();
    	cInfo.setCommand( "exportAll" );
    	// Hashtable rejects null keys and values, so a null file name or a null option value
    	// throws NullPointerException here, before any request is sent.
    	Map map = new Hashtable();
    	map.put("File", nameOfFileInFileManager);
    	if (options != null) {
    		// Options are copied after "File", so an option keyed "File" replaces the given file
    		// name.
    		map.putAll(options);
    	}
    	cInfo.setCommandArgument(map);
    	// The export runs on the server, in the command processor named by its class name. This
    	// client only builds the request and checks the reply.
    	RepositoryServerRequestResponse response =
    		controllerClient.executeCommandProcessorMethod(
    				"com.cyvonor.repository.persistence.server.impl.ExportCommandProcessorImpl", cInfo);

    	// Server-side failures come back inside the response rather than as exceptions, so they
    	// are turned into a RepositoryException here.
    	if (response.getServerError() != null) {
    		throw new RepositoryException(response.getServerError());
    	}
    }
    
    /**
     * Imports the entire repository
     * 
     * @see com.cyvonor.repository.packager.PackagerManager#importRepository(java.lang.String)
     */
    public void importRepository(String nameOfFileInFileManager)
    		throws RepositoryException {
    	// Same request shape as exportRepository, but the command is "importAll", it goes to the
    	// import processor, and no extra options can be passed.
    	CommandInfo cInfo = new CommandInfoImpl();
    	cInfo.setCommand( "importAll" );
    	Map map = new Hashtable();
    	map.put("File", nameOfFileInFileManager);
    	cInfo.setCommandArgument(map);
    	RepositoryServerRequestResponse response =
    		controllerClient.executeCommandProcessorMethod(
    				"com.cyvonor.repository.persistence.server.impl.ImportCommandProcessorImpl", cInfo);

    	if (response.getServerError() != null) {
    		throw new RepositoryException(response.getServerError());
    	}
    }
    

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param targetImportTo PackagerSupport
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            PackagerSupport targetImportTo) throws PackagerException,
            RepositoryException {
        // The String cast chooses the overload that takes a new root name; null keeps the name
        // stored in the package.
        importPackage(theFileNameToImport, targetImportTo, (String) null);
    }

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param targetImportTo PackagerSupport
     * @param newRootObjectName String
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            PackagerSupport targetImportTo, String newRootObjectName)
            throws RepositoryException {
    	//Get which type of package is being imported. (Project, Suite, Basic)
    	String packageType = targetImportTo.getPackageType();
    	// The target is the only value, keyed by its package type; the import path later takes the
    	// first value in the map as the target.
    	Map map = new HashMap();
    	map.put(packageType, targetImportTo);
        // Filters, listener and objsToReplace are all null on this route.
        importPackage(theFileNameToImport, map, null, newRootObjectName, null);
    }

  

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param l PropertyChangeListener
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            Map attachRoots, PropertyChangeListener l)
            throws PackagerException, RepositoryException {
        // No filters and no new name are passed; the String cast picks the private five-argument
        // overload over the public one that takes a Map.
        importPackage(theFileNameToImport, attachRoots, null,
        		(String) null, l);
    }

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param l PropertyChangeListener
     * @param newRootObjectName String
     * @param isForCopy boolean
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            Map attachRoots, PropertyChangeListener l,
            String newRootObjectName, boolean isForCopy) throws PackagerException,
            RepositoryException {
        // This public overload takes the listener before the new name. It passes null filters and
        // the six-argument public overload reorders the arguments for the private chain.
        importPackage(theFileNameToImport, attachRoots,
        		null, newRootObjectName, l, isForCopy);
    }

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param l PropertyChangeListener
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            Map attachRoots, Map filters,
            PropertyChangeListener l) throws PackagerException,
            RepositoryException {
        // The added null is the new root name, so the packaged name is kept.
        importPackage(theFileNameToImport, attachRoots,
        		filters, null, l);
    }
    
    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param l PropertyChangeListener
     * @param objsToReplace Map
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            Map attachRoots, Map filters,
            PropertyChangeListener l, Map objsToReplace) throws PackagerException,
            RepositoryException {
        // Null new root name; objsToReplace travels on to the composite handler.
        importPackage(theFileNameToImport, attachRoots,
        		filters, null, l, objsToReplace);
    }

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param l PropertyChangeListener
     * @param newRootObjectName String
     * @param isForCopy boolean
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    public void importPackage(String theFileNameToImport,
            Map attachRoots, Map filters,
            PropertyChangeListener l, String newRootObjectName, boolean isForCopy)
            throws PackagerException, RepositoryException {
        // Moves the listener after the new root name to reach the private six-argument overload
        // with the same isForCopy.
        importPackage(theFileNameToImport, attachRoots,
        		filters, newRootObjectName, l,
        		isForCopy);
    }

	/**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param newRootObjectName String
     * @param l PropertyChangeListener
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    private void importPackage(String theFileNameToImport, Map attachRoots, 
            Map filters, String newRootObjectName, PropertyChangeListener l)
	    throws PackagerException, RepositoryException {
    	// isForCopy defaults to false here.
    	importPackage(theFileNameToImport, attachRoots,
    			filters, newRootObjectName, l, false);
    }
    
    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param newRootObjectName String
     * @param l PropertyChangeListener
     * @param objsToReplace Map
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    private void importPackage(String theFileNameToImport, Map attachRoots, 
            Map filters, String newRootObjectName, PropertyChangeListener l,
            Map objsToReplace)
            throws PackagerException, RepositoryException {
    	// isForCopy is false, and objsToReplace is passed through unchanged.
    	importPackage(theFileNameToImport, attachRoots,
    			filters, newRootObjectName, l, false,
    			objsToReplace);
    }

    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param newRootObjectName String
     * @param l PropertyChangeListener
     * @param isForCopy boolean
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    private void importPackage(String theFileNameToImport, Map attachRoots, Map filters,
            String newRootObjectName, PropertyChangeListener l, boolean isForCopy)
            throws PackagerException, RepositoryException {
    	// Null objsToReplace; every private overload ends in the seven-argument method below.
    	importPackage(theFileNameToImport, attachRoots, filters,
			  newRootObjectName, l, isForCopy,
			  null);
    }
    /**
     * importPackage.
     *
     * @param theFileNameToImport String
     * @param attachRoots Map
     * @param filters Map
     * @param newRootObjectName String
     * @param l PropertyChangeListener
     * @param isForCopy boolean
     * @param objsToReplace Map
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    private void importPackage(String theFileNameToImport, Map attachRoots, Map filters,
            String newRootObjectName, PropertyChangeListener l, boolean isForCopy,
            Map objsToReplace)
            throws PackagerException, RepositoryException {
        Collection externalReferenceInfos = null;
        String rootPackagerSupportOID = null;
        // A fresh, empty info is filled later by readPackagerInfo.
        PackagerInfo packagerInfo = PackagerFactory.createPackagerInfo();
        // isAttached and isSuccessful drive the finally block: a root that was attached to the
        // target is detached again if any later step throws.
        boolean isAttached = false;
        boolean isSuccessful = false;
        Persistable rootObject = null;

        // Null or empty attachRoots returns silently, without opening the file.
        if ((attachRoots == null) ||
        		(attachRoots.size() <= 0)) {
            return;
        }
        
        // The manifest is read on its own pass through the file. When it reports a composite
        // export, the handler does the whole import with all arguments; filters and objsToReplace
        // are used only on that route.
        if (checkForCompositeManifest(theFileNameToImport)) {
        	cimportHandler.importPackage(theFileNameToImport,
        			attachRoots, filters, l,
        			newRootObjectName, isForCopy, objsToReplace);
        	return;
        } 
        
        //Get which type of package is being imported. (Project, Suite, Basic)
        //Just get the first one.  They should all be the same type of package.
        PackagerSupport targetImportTo = (PackagerSupport) attachRoots.values().
                iterator().next();

        try {

            // Reading comes before renewing, so every later lookup of the root OID, referer OIDs
            // or blob owners uses the fresh OIDs.
            readPackagerInfo(theFileNameToImport, packagerInfo);
            renewOIDsInPackagerInfo(packagerInfo);
            externalReferenceInfos = packagerInfo.getExternalReferenceInfos();
            rootPackagerSupportOID = packagerInfo.getRootPackagerSupportOID();

            //fail if any of the external references cannot be resolved
            try {
                // References are checked before anything is resolved or attached, and the
                // PackagerException is rewrapped as a RepositoryException with the same message.
                checkExternalReferences(packagerInfo.getExternalReferenceInfos());
            } catch (Exception pex) {
		        throw new RepositoryException(pex.getMessage(), pex);
            }

            // The resolver builds objects on demand from the marshalled byte map, using the
            // client's class-name mappers and the repository as its CUDTracker.
            MiniResolver resolver = new MiniResolverImpl(packagerInfo
                    .getPersitableObjects(), controllerClient.getClassNameMappers(), (CUDTracker) mRepository,
                    mRepository, controllerClient);
            // Required APIs are checked before the root is resolved, so a missing API fails before
            // any object is built.
            checkRequiredAPIExist(resolver, packagerInfo.getPersitableObjects());
            // The root is looked up under its renewed OID, which renewOIDsInPackagerInfo stored in
            // the info.
            rootObject = resolver.getPersistable(rootPackagerSupportOID);

            // Null or an empty string keeps the packaged name.
            if ((newRootObjectName != null) && !newRootObjectName.equals("")) {
                rootObject.setName(newRootObjectName);
            }

            // The root must be a PackagerSupport to be attached; otherwise EXP003 reports its
            // class name.
            if (!(rootObject instanceof PackagerSupport)) {
            	throw ExceptionUtil.createRepositoryException(null,
            			"EXP003", "",
            			new String[] {
            			    rootObject.getClass().getName()});
            }

            // Target and root are each checked out before the attach and checked in after it, both
            // on the default transaction context.
            mRepository.getDefaultTransactionContext().
            		checkout((Persistable) targetImportTo);
            mRepository.getDefaultTransactionContext().
            		checkout(rootObject);
            targetImportTo.attachPackagerSupport((PackagerSupport) rootObject);
            mRepository.getDefaultTransactionContext().
            		checkIn((Persistable) targetImportTo);
            mRepository.getDefaultTransactionContext().
            		checkIn(rootObject);

            // Set only after both check-ins, so a failure before this point leaves nothing for the
            // finally block to detach.
            isAttached = true;

            mLogger.finer("Attached root object to the target Import to");

            // add the new rootObject Persistable to the persistable byte arrays
            packagerInfo.getPersitableObjects().put(rootObject.getOID(),
                    controllerClient.getMarshalForm(rootObject));

            mLogger.finer("Obtained getMarshal form of root object");
            // Name references in the byte map are rewritten before finalization builds the
            // remaining objects.
            resolveExternalReferences(targetImportTo, externalReferenceInfos,
                    packagerInfo.getPersitableObjects());
            finalizeImportPackage(targetImportTo, packagerInfo, resolver, rootObject,
            		theFileNameToImport);
            isSuccessful = true;
        } catch (RepositoryException ex) {
            throw ex;
        } catch (Exception e) {
        	throw ExceptionUtil.createRepositoryException(e,
        			"EXP008", "", null);
        } finally {
            // The detach runs without a checkout around it.
            if (!isSuccessful && isAttached) {
                targetImportTo.detachPackagerSupport((PackagerSupport) rootObject);
            }
        }
    }

    /**
     * finalizeImportPackage.
     *
     * @param targetImportTo PackagerSupport
     * @param packagerInfo PackagerInfo
     * @param resolver MiniResolver
     * @param rootObject Persistable
     * @param fileToRead String
     * @throws RepositoryException RepositoryException
     */
    private void finalizeImportPackage(PackagerSupport targetImportTo, PackagerInfo packagerInfo,
            MiniResolver resolver, Persistable rootObject, String fileToRead) 
            	throws RepositoryException {
        // Maps each OID to its resolved object so the referers of "Ignore" references can be found
        // below.
        HashMap map = new HashMap();

        // blob references keyed by repository path
    	Map blobReferences = new HashMap();

        String oid = null;
        Persistable persistable = null;

        for (Iterator iter = packagerInfo.getPersitableObjects().keySet().iterator(); iter
                .hasNext();) {
            oid = (String) iter.next();
            persistable = null;

            // Every non-root object is resolved, then either checked in (version control on) or
            // reported as created to its CUDTracker. The root was already checked in by the
            // caller, so it is only recorded in the map.
            if (!oid.equals(packagerInfo.getRootPackagerSupportOID())) {
                persistable = resolver.getPersistable(oid);

                if (controllerClient.
                		isRepositoryVersionControlEnabled()) {
                	mRepository.getDefaultTransactionContext().
                			checkIn(persistable);
                } else {
                	((RepositoryObject) persistable).getCUDTracker().
                		objectCreated((RepositoryObject) persistable);
                }
            } else {
                persistable = rootObject;
            }

            map.put(persistable.getOID(), persistable);
            // Blob references are gathered from every object, the root included.
            Collection blobRefs = persistable.getPersistableSupport().
            getPartOfCollection("blobReferences");
            if (blobRefs != null) {
            	Iterator ref = blobRefs.iterator();
              	while (ref.hasNext()) {
              		BlobReferenceImpl element =
              			(BlobReferenceImpl) ref.next();
              		blobReferences.put(element.getRepositoryPath(),
              				element);
              	}
            }
        }

        // Blob contents are read from the JAR after all objects are registered and before the
        // commit.
        handleBlobReferences(blobReferences, fileToRead, packagerInfo);

        Persistable referer = null;
        Collection extRefInfos = packagerInfo.
        	getExternalReferenceInfos();
        for (Iterator it = extRefInfos.iterator();
        	it.hasNext(); ) {
        	ExternalReferenceInfo element =
        		(ExternalReferenceInfo) it.next();

        	// For each "Ignore" reference, the referring object loses its reference to the target
        	// OID. With version control this happens between checkout and checkIn; without it the
        	// object is reported as updated.
        	if ("Ignore".equals(element.getReferenceType())) {
              	referer = (Persistable) map.get(element.
              			getRefererOID());
                // A missing referer stops finalization with a RepositoryException before anything
                // is committed.
                if (referer == null) {
                	throw new RepositoryException("Persistable " +
                			"not found: " + element.getReferenceOID());
                }

                if (controllerClient.
                		isRepositoryVersionControlEnabled()) {
                	mRepository.getDefaultTransactionContext().
                			checkout(referer);
                }

                // remove reference
               	removeReference(referer, element.getReferenceOID());
                if (controllerClient.
                		isRepositoryVersionControlEnabled()) {
                	mRepository.getDefaultTransactionContext().
                			checkIn(referer);
                } else {
                	((RepositoryObject) referer).getCUDTracker().
                		objectUpdated((RepositoryObject) referer);
                }
            }
        }

        // The target is recorded once more: checkout and checkIn with version control, or marked
        // updated without it.
        if (controllerClient.
        		isRepositoryVersionControlEnabled()) {
        	mRepository.getDefaultTransactionContext().
        			checkout((Persistable) targetImportTo);
        	mRepository.getDefaultTransactionContext().
        			checkIn((Persistable) targetImportTo);
        } else {
        	((RepositoryObject) targetImportTo).getCUDTracker().
        		objectUpdated((RepositoryObject) targetImportTo);
        }

        // With version control, the default context must be a RepositoryTransactionContextImpl for
        // commitSingle; otherwise the repository is saved with the same message.
        try {
        	if (controllerClient.
        			isRepositoryVersionControlEnabled()) {
            	((RepositoryTransactionContextImpl) mRepository.
            			getDefaultTransactionContext()).
            			commitSingle("Imported package.");
        	} else {
        		mRepository.save("Imported package.");
        	}
        } catch (RepositoryException e) {
        	// On a failed commit, a version-controlled context is rolled back. The detail is
        	// printed and the exception rethrown, and the caller's finally then detaches the root.
        	if (controllerClient.
        			isRepositoryVersionControlEnabled()) {
        		mRepository.getDefaultTransactionContext().rollback();
        	}
        	System.out.println(e.getDetail());
        	e.printStackTrace();
        	throw e;
        }
    }

    private void removeReference(Persistable persistable,
    		String oID) throws RepositoryException {
    	List refProperties = new ArrayList();
    	// Walks the object's "reference" properties, which may hold a single value or a
    	// Collection.
    	Map refMap = persistable.getPersistableSupport().getPropertyMap("reference", false);
    	Object anObj;

    	Iterator ii = refMap.keySet().iterator();
    	while (ii.hasNext()) {
    		Object key = ii.next();
    		Object refObject = refMap.get(key);

    		// For a Collection-valued property, only the first element whose OID matches is
    		// removed; the break leaves the inner iterator straight after the removal.
    		if (refObject instanceof Collection) {
    			Collection tempCollection = (Collection) refObject;
    			Iterator jj = tempCollection.iterator();
    			anObj = null;
    			while (jj.hasNext()) {
    				anObj = jj.next();

    				if (anObj instanceof Persistable) {
    					if (oID.equals(((Persistable) anObj).getOID())) {
    						persistable.getPersistableSupport().
    							removeReferenceValue(key.toString(),
    								anObj);
    						break;

    					}
    				}

    			}

    		} else {

    			// Matching single-valued properties are only collected here and cleared after the
    			// loop, so the map is not changed while its key set is being iterated.
    			if (refObject instanceof Persistable) {
    				if (oID.equals(((Persistable) refObject).getOID())) {
    					refProperties.add(key.toString());
    				}
    			}
    		}
    	}

    	
    	// Each collected property is set to null, which removes the reference to the OID.
    	for (int i = 0; i < refProperties.size(); i++) {
    		String element = (String) refProperties.get(i);
    		persistable.getPersistableSupport().setReferenceProperty(element, null);
    	}
    }

    /**
     * resolveExternalReferences.
     *
     * @param targetImportTo PackagerSupport
     * @param externalReferenceInfos Collection
     * @param peresistableByteArrays Map
     * @throws RepositoryException RepositoryException
     */
    private void resolveExternalReferences(PackagerSupport targetImportTo,
            Collection externalReferenceInfos, Map peresistableByteArrays)
            throws RepositoryException {
        // Null or empty input returns without doing anything.
        if ((externalReferenceInfos == null)
                || (externalReferenceInfos.size() == 0)) {
            return;
        }

        mLogger.finer("Resolving External References");

        Iterator iter = externalReferenceInfos.iterator();
        ExternalReferenceInfo info;
        Persistable locatedObject;

        while (iter.hasNext()) {
            info = (ExternalReferenceInfo) iter.next();
            mLogger.finer("External reference API system id "
                    + info.getAPISystemID());

            // Only "Name" references are rewritten here; "Ignore" references are handled in
            // finalizeImportPackage.
            if (info.getReferenceType().equals("Name")) {
                API api = mRepository.getAPI(
                        info.getAPISystemID());

                // An API that is not a NameReferenceResolver, or is null, is skipped without any
                // message.
                if (api instanceof NameReferenceResolver) {
                    locatedObject = ((NameReferenceResolver) api)
                            .findResolvable(info.getAuxReferenceInfo());

                    if (locatedObject != null) {
                        mLogger
                                .finer("Located external object to be resolved");

                        // The referer's bytes are decoded with the platform default charset, every
                        // occurrence of the old reference OID is replaced by the located object's
                        // OID, and the text is encoded again. For example, text holding "x/{1}"
                        // twice, with a located OID of "y/{9}", ends up with "y/{9}" in both
                        // places.
                        String data = new String((byte[]) peresistableByteArrays
                                        .get(info.getRefererOID()));
                        data = replaceAllSubString(data, info.getReferenceOID(),
                                locatedObject.getOID());

                        // The remove and put keep the same key, so the net effect is replacing the
                        // stored bytes.
                        peresistableByteArrays.remove(info.getRefererOID());
                        peresistableByteArrays.put(info.getRefererOID(), data
                                .getBytes());
                    } else {
                    	//we should only get here if for some reason or
                    	//another we have not checked for errors first
                    	System.out.println("Unable to resolve external" +
                    			" reference: "+info.getAuxReferenceInfo());
                    	// An unresolved reference is only printed with a stack trace, and the
                    	// import continues; checkExternalReferences runs earlier and rejects such
                    	// references first.
                    	Exception ex =
                        	new Exception("Non fatal error Cannot resolve" +
                        			" external refernce ignoring and" +
                        			" continuing");
                    	ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * readPackagerInfo.
     *
     * @param fileToRead String
     * @param info PackagerInfo
     * @throws RepositoryException RepositoryException
     */
    private void readPackagerInfo(String fileToRead, PackagerInfo info)
            throws RepositoryException {
        File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        Map persistableDatas = new HashMap();
        ByteArrayOutputStream bos = null;

        try {
            if (info == null) {
                throw new IllegalArgumentException("PackagerInfo is null");
            }

            jarFile = new File(fileToRead);

            // A missing file becomes an IOException, which the catch turns into EXP005.
            if (!jarFile.exists()) {
                throw new IOException("File: " + fileToRead
                        + " does not exist");
            }

            // validateManifest opens the file on its own and throws FIP002 for files it cannot
            // read or does not recognize, before this stream is opened.
            validateManifest(fileToRead);
            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(
                    jarFile)));

            byte[] b = new byte[4096];

            // One pass over all entries, each routed by its name.
            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.getName().startsWith(
                        PROJECT_FILE_ELEMENT_PREFIX)) {
                    // Project file entries go straight to the server store through a temp file and
                    // are not kept in memory.
                    handleProjectFileImport(entry, jis);
                } else {

                    // Every other entry is read fully into memory before its name is examined.
                    bos = new ByteArrayOutputStream();

                    int len = 0;
                    while ((len = jis.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    bos.flush();
                    data = bos.toByteArray();

                    // The two special names fill the external references and the root OID and
                    // name. Every other non-empty entry that is not a ".blob" and not the manifest
                    // becomes persistable bytes.
                    if (entry.getName().equals("_external_reference_.prop")) {
                        info.setExternalReferenceInfos(parseExternalReferences(data));
                    } else if (entry.getName().equals(
                            "_root_packager_support_")) {
                        info.setRootPackagerSupportOID(parseRootPackagerSupportID(
                                data));
                        info
                                .setRootPackagerSupportName(parseRootPackagerSupportName(data));
                    } else if (
                    		(
                    				// if entry is blob file, don't read into map
                    				entry.getName().endsWith(".blob")
                    		)
                                 // also ignore manifest file - it shouldn't be in
                    				// the map
                    		||
                    		(
                    				entry.getName().equals(
                            	"META-INF/MANIFEST.MF")
                    		)
                                 // empty data is skipped as well
                    		||
                    		(
                    				data == null
                            || data.length <= 0
                    		)) {
                        // Do Nothing
                    } else {
                        // Keyed by entry name, which on export is the object's original OID.
                        persistableDatas.put(entry.getName(), data);
                    }
                }
            }

            // Set once after the last entry, replacing whatever map the info held before.
            info.setPersistableObjects(persistableDatas);
        } catch (Exception e) {
        	throw ExceptionUtil.createRepositoryException(e,
        			"EXP005", "", new String[] {fileToRead});
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                	// A close failure becomes EXP002 and replaces any exception already leaving
                	// the method.
                	throw ExceptionUtil.createRepositoryException(ioe,
                			"EXP002", "", new String[] {fileToRead});
                }
            }
        }
    }
    
    private void handleProjectFileImport(JarEntry entry, JarInputStream jis) throws Exception {
        // Backslashes become '/' before the prefix is cut off. For example,
        // "ProjectFileElements/a\b.txt" becomes "a/b.txt".
        String entryName = entry.getName().replace('\\', '/');
        String relPathOnServer =
            entryName.substring(PROJECT_FILE_ELEMENT_PREFIX.length());
        // Any ".." segment, after trimming, rejects the entry with an IOException, which
        // readPackagerInfo turns into EXP005. For example, "a/../b" is rejected while "a/..b" is
        // allowed.
        if (hasParentSegment(relPathOnServer)) {
            throw new IOException("Invalid project file path: " + relPathOnServer);
        }
        // Uses its own temp directory, separate from the one used on export.
        File repTempDir = new File("./repositoryImpTemp");
        if (!repTempDir.exists()) {
            repTempDir.mkdir();
        }
        File repTempFile = new File(repTempDir, "repTempImpFile");
        if (repTempFile.exists()) {
            repTempFile.delete();
        }
        // The old file is deleted and a new empty one created, so nothing left over is appended
        // to.
        repTempFile.createNewFile();
        OutputStream fos =
            new BufferedOutputStream(new FileOutputStream(repTempFile));
        
        byte[] b = new byte[1024];
        int len = 0;
        // The rest of the current JAR entry is copied fully, and the file is closed before it is
        // uploaded.
        while ((len = jis.read(b)) != -1) {
            fos.write(b, 0, len);
        }
        
        fos.flush();
        fos.close();

        mLogger.finer("relative path on server=" + relPathOnServer);
        // The upload overwrites any stored file at the same relative path.
        this.mRepository.getFileExplorerManager().putFileOverwrite(
        		repTempFile.getAbsolutePath(), relPathOnServer);
        try {
            repTempFile.delete();
            repTempDir.delete();
        } catch (Exception e) {
            //do nothing
        }
            
    }

    /**
     * Splits on '/'; String.split drops trailing empty strings, and segments are trimmed, so " ..
     * " counts as a parent segment.
     */
    private static boolean hasParentSegment(String path) {
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].trim().equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * parseExternalReferences.
     *
     * @param data byte[]
     * @throws RepositoryException RepositoryException
     * @return Collection
     */
    private Collection parseExternalReferences(byte[] data)
            throws RepositoryException {
        Properties props = new Properties();
        ByteArrayInputStream bis = null;
        List ret = new ArrayList();
        String id = null;
        String encodedString = null;

        // Null data gives an empty list, not an error.
        if (data != null) {
            try {
                bis = new ByteArrayInputStream(data);
                props.load(bis);

                // Properties keys come out in hash order, so the returned list does not follow the
                // numbering used when writing.
                Enumeration counts = props.keys();

                while (counts.hasMoreElements()) {
                    id = (String) counts.nextElement();
                    encodedString = (String) props.get(id);
                    ret.add(PackagerFactory.
                    		createExternalReferenceInfoByEncodingString(
                            encodedString));
                }
            } catch (IOException e) {
                // A load failure raises EXP006 with the raw text as its argument.
                throw ExceptionUtil.createRepositoryException(e,
                		"EXP006", "",
                		new String[] {new String(data)});
            }
        }

        return ret;
    }

    /**
     * parseRootPackagerSupportID.
     *
     * @param data byte[]
     * @return String
     */
    private String parseRootPackagerSupportID(byte[] data) {
        // Text laid out by writeRootPackagerSupportOIDName as OID_TOKEN, OID, NAME_TOKEN, name;
        // the OID is the text between the two tokens. Both texts use the platform default charset.
        String encodedString = new String(data);
        int pos1 = encodedString.indexOf(PackagerInfoImpl.OID_TOKEN);
        int pos2 = encodedString.indexOf(PackagerInfoImpl.NAME_TOKEN);

        return encodedString.substring(pos1
                + PackagerInfoImpl.OID_TOKEN.length(), pos2);
    }

    /**
     * parseRootPackagerSupportName.
     *
     * @param data byte[]
     * @return String
     */
    private String parseRootPackagerSupportName(byte[] data) {
        String encodedString = new String(data);
        // Everything after NAME_TOKEN is the name; if the name was null when written,
        // StringBuffer.append stored the text "null".
        int pos2 = encodedString.indexOf(PackagerInfoImpl.NAME_TOKEN);

        return encodedString.substring(pos2
                + PackagerInfoImpl.NAME_TOKEN.length());
    }

    /**
     * writeRootPackagerSupportOIDName
     *
     * @param jos JarOutputStream
     * @param rootPackagerSupportOID String
     * @param rootPackagerSupportName String
     */
    private void writeRootPackagerSupportOIDName(JarOutputStream jos,
            String rootPackagerSupportOID, String rootPackagerSupportName)
            throws RepositoryException {
        byte[] data = null;
        JarEntry entry = null;

        try {
            // Only the OID is required; a null name is written as "null".
            if (rootPackagerSupportOID == null) {
                throw new IllegalArgumentException(
                        "Missing rootPackagerSupport OID");
            }

            // For example, OID "a/{1}" and name "P" are stored as OID_TOKEN + "a/{1}" + NAME_TOKEN
            // + "P".
            data = new StringBuffer().append(PackagerInfoImpl.OID_TOKEN)
                    .append(rootPackagerSupportOID).append(
                            PackagerInfoImpl.NAME_TOKEN).append(
                            rootPackagerSupportName).toString().getBytes();
            entry = new JarEntry("_root_packager_support_");
            entry.setSize(data.length);
            jos.putNextEntry(entry);
            jos.write(data);
        } catch (Exception e) {
        	// Any failure here becomes EXP001 with no arguments.
        	throw ExceptionUtil.createRepositoryException(e,
        			"EXP001", "Unable to write RootPackagerSupport",
        			null);
        }
    }

    /**
     * checkRequiredAPIExist.
     *
     * @param resolver MiniResolver
     * @param persistableObjectByteArrays Map
     * @throws RepositoryException RepositoryException
     */
    private void checkRequiredAPIExist(MiniResolver resolver,
            Map persistableObjectByteArrays) throws RepositoryException {
        // The map is used only as a set of aliases: the part of each key before its last '/'. For
        // example, "projects/{7}" gives "projects". Keys must contain '/', since substring(0, -1)
        // throws.
        Map aliasSet = new HashMap();

        // A null map means there is nothing to check.
        if (persistableObjectByteArrays == null)
        	return;
        
        Iterator iter = persistableObjectByteArrays.keySet().iterator();

        while (iter.hasNext()) {
            String element = (String) iter.next();

            // to get the alias
            aliasSet.put(element.substring(0, element
                    .lastIndexOf('/')), null);
        }

        Set aliases = null;
        aliases = aliasSet.keySet();

        Iterator curAlias = aliases.iterator();

        String element;

        while (curAlias.hasNext()) {
            element = (String) curAlias.next();

            // The first alias whose API is not installed raises EXP007 naming that alias; the rest
            // are not checked.
            if (!resolver.isAPIExist(element)) {
            	throw ExceptionUtil.createRepositoryException(null,
            			"EXP007", null, new String[] {element});
            }
        }
    }

    /**
     * Assigns new OIDs to all the persistable objects contained in the
     * PackagerInfo, and updates the referer OIDs of the external references
     * accordingly.
     *
     * @param info PackagerInfo
     * @throws RepositoryException RepositoryException
     */
    private void renewOIDsInPackagerInfo(PackagerInfo info)
            throws RepositoryException {
        // A null info or a null object map leaves everything unchanged.
        if ((info == null) || (info.getPersitableObjects() == null)) {
            return;
        }

        Map dataMap = info.getPersitableObjects();

        // Get a copy of the OIDs
        List oids = new ArrayList(dataMap.keySet());
        String oldOID = null;
        String newOID = null;
        String alias = null;

        ExternalReferenceInfo extRef = null;

        for (Iterator iter = oids.iterator(), iter2 = null; iter.hasNext();) {
            oldOID = (String) iter.next();
            // The new OID keeps the alias and replaces the last segment with a fresh
            // IDGen.getNUID() value. For example, "projects/{old}" becomes "projects/" followed by
            // the new id.
            alias = oldOID.substring(0, oldOID
                    .lastIndexOf('/'));
            newOID = new StringBuffer().append(alias).append(
                    '/').append(IDGen.getNUID())
                    .toString();
            info.renewOID(oldOID, newOID);

            // The root OID is carried over so the later resolver lookup finds the root.
            if (oldOID.equals(info.getRootPackagerSupportOID())) {
                info.setRootPackagerSupportOID(newOID);
            }

            // For every renewed OID, all external references are scanned, so the work grows with
            // objects times references.
            iter2 = info.getExternalReferenceInfos().iterator();

            while (iter2.hasNext()) {
                extRef = (ExternalReferenceInfo) iter2.next();

                if ((extRef != null) && extRef.getRefererOID().equals(oldOID)) {
                    extRef.setRefererOID(newOID);
                }
            }
        }
    }

    /**
     * Gets the root object name from the exported file.
     *
     * @see com.cyvonor.repository.packager.PackagerManager#getRootNameFromPackage(String)
     */
    public String getRootNameFromPackage(String fileToRead)
    		throws RepositoryException {
    	File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        ByteArrayOutputStream bos = null;

        try {
            // Reads the package directly, with no manifest check, stopping at the first root
            // entry.
            jarFile = new File(fileToRead);

            if (!jarFile.exists()) {
                throw new IOException("File: " + fileToRead
                        + " does not exist");
            }

            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(
                    jarFile)));

            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.getName().equals("_root_packager_support_")) {
                    bos = new ByteArrayOutputStream();

                    byte[] b = new byte[512];
                    int len = 0;

                    while ((len = jis.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }

                    bos.flush();
                    data = bos.toByteArray();
                    
                    // Returns from inside the loop; the finally block still closes the stream.
                    return parseRootPackagerSupportName(data);
                }
            }
        } catch (Exception e) {
        	throw ExceptionUtil.createRepositoryException(e,
        			"EXP005", "", new String[] {fileToRead});
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                	throw ExceptionUtil.createRepositoryException(ioe,
                			"EXP002", "", new String[] {fileToRead});
                }
            }
        }		
    	// Returned when no root entry exists in the file.
    	return "";
    }
    
    /**
     * Obtain global lock.
     */
    protected void obtainGlobalLock() throws RepositoryException {
        // The request carries no arguments; the lock processor on the server decides how the lock
        // works, and an error in the response becomes a RepositoryException.
        CommandInfo cInfo = new CommandInfoImpl();
        cInfo.setCommand("obtainGlobalLock");

        RepositoryServerRequestResponse response =
                controllerClient.executeCommandProcessorMethod(
                        "com.cyvonor.repository.persistence.server.impl.LockCommandProcessorImpl",
                        cInfo);

        if (response.getServerError() != null) {
            throw new RepositoryException(response.getServerError());
        }
    }
    
    /**
     * Release global lock.
     */
    protected void releaseGlobalLock() throws RepositoryException {
        // Same request shape as obtainGlobalLock, with the release command.
        CommandInfo cInfo = new CommandInfoImpl();
        cInfo.setCommand("releaseGlobalLock");

        RepositoryServerRequestResponse response =
                controllerClient.executeCommandProcessorMethod(
                        "com.cyvonor.repository.persistence.server.impl.LockCommandProcessorImpl",
                        cInfo);

        if (response.getServerError() != null) {
            throw new RepositoryException(response.getServerError());
        }
    }

    /**
     * checkExternalReferences.
     *
     * @param externalReferenceInfos Collection
     * @throws PackagerException PackagerException
     * @throws RepositoryException RepositoryException
     */
    private void checkExternalReferences(Collection externalReferenceInfos)
            throws RepositoryException, PackagerException {
        List errorRefs = new ArrayList();

        StringBuffer errorMsg = new StringBuffer();
        ExternalReferenceInfo info = null;
        Iterator iter = externalReferenceInfos.iterator();

        while (iter.hasNext()) {
            info = (ExternalReferenceInfo) iter.next();

            // Only "Name" references are checked here.
            if (info.getReferenceType().equals("Name")) {
                API api = mRepository.getAPI(
                        info.getAPISystemID());

                if (api != null) {
                    // The API is cast straight to NameReferenceResolver; the reference fails when
                    // findResolvable returns null.
                    if (((NameReferenceResolver) api).findResolvable(
                            info.getAuxReferenceInfo()) == null) {
                        // An unresolved reference is added to the list and described in readable
                        // form; an API that is not installed adds only a message line.
                        errorRefs.add(info);
                        errorMsg.append(getUserFriendlyAuxInfo(
                        		info.getAuxReferenceInfo())+"\n");
                    }
                } else {
                    errorMsg.append("API: " + info.getAPISystemID() +
                    		" is not installed.\n");
                }
            }

        }

        // With unresolved references, the exception carries the list and the message. With only
        // missing APIs it carries the message alone, and with neither nothing is thrown.
        if (errorRefs.size() > 0) {
            throw new PackagerException(errorMsg.toString(), errorRefs);
        } else if (errorMsg.length() > 0) {
        	throw new PackagerException(errorMsg.toString());
        }
    }

    /**
     * dumpInfo - For debugging purposes only.
     *
     * @param aMap Map
     * @param header String
     */
    private void dumpInfo(Map aMap, String header) {
        // Prints a header, one line per key and a record count to standard output; a null map
        // prints a single line.
        if (aMap != null) {
            int count = 0;

            System.out.println(
            		"*******   START DUMPING " + header + "   **********");

            Iterator iter = aMap.keySet().iterator();

            while (iter.hasNext()) {
                String element = (String) iter.next();
                count++;

                new String((byte[]) aMap.get(element));
                
                System.out.println("OID: " + element +
                		" Referencig the JMSOTD");
            }
                       
            System.
                   out.println("*******   END DUMPING  Records: "+count+
                		   "   **********");
        } else {
            System.out.println("Map is null");
        }
    }

    /**
     * replaceAllSubString.
     *
     * @param s String
     * @param oldToken String
     * @param newToken String
     * @return String
     */
    private String replaceAllSubString(String s, String oldToken,
            String newToken) {
        // Any null argument returns s unchanged.
        if ((s == null) || (oldToken == null) || (newToken == null)) {
            return s;
        }

        StringBuffer ret = new StringBuffer();
        // Replaces non-overlapping matches from left to right. For example, s "aXbXc" with old "X"
        // and new "YY" gives "aYYbYYc".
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
     * Creates the manifest for project export
     */
    Manifest createManifestForProjectExport() throws IOException {
    	// The manifest text is built by hand with "\n" line endings and parsed back by the
    	// Manifest constructor.
    	StringBuffer sbuf = new StringBuffer();
    	sbuf.append("Manifest-Version: 1.0\n");
    	// This attribute is the one validateManifest, checkForCompositeManifest and
    	// getServerVersion read; FileType is compared by checkForCompositeManifest.
    	sbuf.append("SeeBeyondRepositoryServer: 6.0.0\n");
    	sbuf.append("FileType: ProjectExport\n");
    	// Date.toString gives the local default format; no code shown here reads this value back.
    	sbuf.append("ExportDate: " + (new Date()).toString() + "\n");
    	    	
    	// The text is encoded as UTF-8 for the Manifest parser.
    	InputStream is = new ByteArrayInputStream(sbuf.toString().getBytes("UTF-8"));
    	    	
    	return new Manifest(is);    
    }
    
    /**
     * Checks that the given file is a package that can be imported.
     *
     * @param jarFile
     * @throws RepositoryException
     * @return true if the file is valid
     */
    boolean validateManifest(String jarFile) throws RepositoryException {
    	boolean fCorrectFile = false;
    	JarInputStream jis = null;

    	try {
    		try {
    			// A file that cannot be opened as a JAR raises FIP002.
    			jis = new JarInputStream(
    				new BufferedInputStream(
    				new FileInputStream(jarFile)));
    		} catch (Exception ex) {
    			RepositoryServerError error = new
    				RepositoryServerErrorImpl("FIP002");
    			throw new RepositoryException(error);
    		}
    		Manifest manifest = jis.getManifest();
    		// Without a manifest, the file is accepted only if it holds a root entry; a read error
    		// ends the scan and counts as no root entry found.
    		if (manifest == null) {
    			JarEntry entry = null;
    			try {
    				while ((entry = jis.getNextJarEntry()) != null) {
    					if (entry.getName().equals("_root_packager_support_")) {
    						fCorrectFile = true;
    						break;
    					}
    				}
    			} catch (IOException ex1) {
    				//fall through
    			}
    			if (!fCorrectFile) {
    				RepositoryServerError error = new
					RepositoryServerErrorImpl("FIP002");
    				throw new RepositoryException(error);
    			}

    			return true;
    		} 
    		// With a manifest, the version attribute must exist and pass isValidReleaseForImport
    		// after trimming. The method either returns true or throws.
    		String serverVersion = manifest.getMainAttributes()
    		.getValue("SeeBeyondRepositoryServer");
    		if (serverVersion == null
    				|| !CompositeImportHandler.isValidReleaseForImport(serverVersion.trim())) {
    			RepositoryServerError error = new
    				RepositoryServerErrorImpl("FIP002");
    			throw new RepositoryException(error);
    		}
    		return true;
    	} catch (RepositoryException ex) {
    		//rethrow - jis is closed in finally
    		throw ex;
    	} finally {
    		// Closed in every case, and errors from close are ignored.
    		if (jis != null) {
    			try {
    				jis.close();
    				jis = null;
    			} catch (Exception ex) {
    				//do nothing
    			}
    		}
    	}
    }
    
    /**
     * Strips the user info from <br>
     * the relatedReferencedInfo $REPOSITORY$/projects!Operator|Project1|/projects!${OID}<br>
     * or <br> $REPOSITORY$/projects!Operator|Project1|/projectElements!${OID}<br>
     * May be a project element in the root folder
     * 
     */
    private String getUserFriendlyAuxInfo(String st){
    	// For example, "x/projects!P1|rest/projectElements!E1" gives " Project:P1
    	// ProjectElement:E1 reference=x/projects!P1|rest/projectElements!E1". The project name is
    	// the text between "projects!" and the next '|'; the element name is everything after
    	// "projectElements!".
    	String retVal = "";
    	String projectName = null;
    	String projectElementName = null;
    	String PROJECT_ELEM_CONSTANT = "projectElements!";
    	String PROJECT_CONSTANT = "projects!";
    	
    	if (st != null){
    		int index1 = -1;
    		int index2 = -1;
    		if ((index1 = st.indexOf(PROJECT_CONSTANT)) != -1){
    			if ((index2 = st.indexOf("|",index1)) != -1){
    				projectName = st.substring(index1+PROJECT_CONSTANT.length(),index2);
    			}
    		}
    		if ((index1 = st.indexOf(PROJECT_ELEM_CONSTANT)) != -1){
        		projectElementName = st.substring(index1+PROJECT_ELEM_CONSTANT.length());    			
    		}
    	}
    	if (projectName != null)
    		retVal += (" Project:"+projectName);
    	if (projectElementName != null)
    		retVal += (" ProjectElement:"+projectElementName);
    	// The raw reference is always appended, so a null input yields " reference=null".
    	retVal += (" reference="+st);
    	return retVal;
    }
    
    private void handleBlobReferences(Map blobRefs, String fileToRead,
    		PackagerInfo packagerInfo)
            throws RepositoryException {
        File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        Map persistableDatas = new HashMap();
        ByteArrayOutputStream bos = null;

        // With no blob references, the file is not opened again.
        if (blobRefs.size() == 0)
        	return;
        
        try {

            jarFile = new File(fileToRead);

            if (!jarFile.exists()) {
                throw new IOException("File: " + fileToRead
                        + " does not exist");
            }

            // The manifest is checked again because the file is opened once more here.
            validateManifest(fileToRead);
            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(
                    jarFile)));

            byte[] b = new byte[4096];
            while ((entry = jis.getNextJarEntry()) != null) {
            	if (entry.getName().endsWith(".blob")) {
            		String entryName = entry.getName();
            		// The owner's old OID is the text before the last '/' and is mapped to its new
            		// OID. For example, entry "objs/{1}/d.blob" with new owner "objs/{9}" gives
            		// the key "objs/{9}/d.blob", which must equal a repository path collected in
            		// finalizeImportPackage.
            		String ownerOldOID = entry.getName().
            			substring(0,entry.getName().lastIndexOf("/"));
            		String ownerNewOID = packagerInfo.getNewOID(ownerOldOID);
            		String newBlobOID = ownerNewOID + entry.getName().
            			substring(entry.getName().lastIndexOf("/"));
            		
            			
                	BlobReference blobRef = (BlobReference) blobRefs.get(newBlobOID);
                	if (blobRef != null) {
                		// The reference receives the live stream, positioned on this entry, and
                		// this method does not close it. A new stream is then opened and moved
                		// forward to the same entry, so the outer loop goes on with the next
                		// entry.
                		blobRef.setBlob(jis);
                		// reopen the jar and skip forward to the entry just read
                		jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jarFile)));
                		// Stops on the entry just handed over, so the next getNextJarEntry in the
                		// outer loop moves past it.
                		while ((entry = jis.getNextJarEntry()) != null) {
                			if (entry.getName().equals(entryName)){
                				break;
                			}
                		}
                	}
            	}
            }
        } catch (Exception e) {
        	// Any failure, including one from setBlob, becomes EXP005 with the file name.
        	throw ExceptionUtil.createRepositoryException(e,
        			"EXP005", "", new String[] {fileToRead});
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                	throw ExceptionUtil.createRepositoryException(ioe,
                			"EXP002", "", new String[] {fileToRead});
                }
            }
        }
        
        
    }
    
    /**
     * Checks that the given file is a composite export of a release that
     * can be imported.
     *
     * @param jarFile
     * @throws RepositoryException
     * @return true if the file is a valid composite export
     */
    boolean checkForCompositeManifest(String jarFile) throws RepositoryException {
    	boolean fCorrectFile = false;
    	JarInputStream jis = null;

    	try {
    		try {
    			jis = new JarInputStream(
    				new BufferedInputStream(
    				new FileInputStream(jarFile)));
    		} catch (Exception ex) {
    			RepositoryServerError error = new
    				RepositoryServerErrorImpl("FIP002");
    			throw new RepositoryException(error);
    		}
    		Manifest manifest = jis.getManifest();
    		// No manifest raises a PackagerException with FIP002.
    		if (manifest == null) {
    			RepositoryServerError error = new
    				RepositoryServerErrorImpl("FIP002");
    			throw new PackagerException(error);
    		} 
    		String serverVersion = manifest.getMainAttributes()
    		    .getValue("SeeBeyondRepositoryServer");
    		String exportType = manifest.getMainAttributes().getValue(
    				"FileType");
    		// Both attributes are required. A valid version with type "Export" returns true;
    		// present values that do not match raise EXP013 with the version; a missing attribute
    		// raises EXP015. False is never returned.
    		if ((serverVersion != null) &&
    				(exportType != null)) {
    			if (CompositeImportHandler.isValidReleaseForImport(
    					serverVersion.trim()) &&
    					exportType.trim().equals(
    							"Export")){
    				return true;
    			} else {
    				throw new PackagerException("EXP013",new Object[] {serverVersion});
    			}
    		} else {
    			RepositoryServerError error = new
    				RepositoryServerErrorImpl("EXP015");
    			throw new RepositoryException(error);
    		}
    	} catch (RepositoryException ex) {
    		//rethrow - jis is closed in finally
    		throw ex;
    	} finally {
    		// Closed on every path, and errors from close are ignored.
    		if (jis != null) {
    			try {
    				jis.close();
    				jis = null;
    			} catch (Exception ex) {
    				//do nothing
    			}
    		}
    	}
     }

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.packager.PackagerManager#getPackageSupportNames(java.lang.String)
	 */
	public Map getPackageSupportNames(String fileToRead) throws RepositoryException {
		// Delegated without checking the manifest first.
		return cimportHandler.getPackageSupportNames(fileToRead);
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.packager.PackagerManager#verifyRequiredAPIs(java.lang.String)
	 */
	public Collection verifyRequiredAPIs(String theFileNameToImport) throws PackagerException {
		try {
			// A PackagerException, such as EXP013, passes through unchanged; any other
			// RepositoryException is flattened into a message by getAllAsString.
			if (checkForCompositeManifest(theFileNameToImport)) {
				return cimportHandler.verifyRequiredAPIs(theFileNameToImport);
			}
		} catch (PackagerException e) {
			throw e;
		} catch (RepositoryException e) {
			throw new PackagerException(ExceptionUtil.getAllAsString(e));
		}
		return new ArrayList();
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.packager.PackagerManager#getExcludableNames(java.lang.String, com.cyvonor.repository.packager.PackagerSupport, java.lang.String)
	 */
	public Collection getExcludableNames(String theFileNameToImport, PackagerSupport attachRoot,
			String packageType) throws PackagerException {
		// Delegated unchanged to the composite import handler.
		return cimportHandler.getExcludableNames(theFileNameToImport, attachRoot, packageType);
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.packager.PackagerManager#getPersistables(java.lang.String)
	 */
	public Collection getPersistables(String theFileNameToImport)
		throws RepositoryException {
		// Delegated to the composite import handler; no JAR is opened here.
		return cimportHandler.getPersistables(theFileNameToImport);
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.packager.PackagerManager#getPackageInfoList(java.lang.String)
	 */
	public List getPackageInfoList(String theFileNameToImport)
		throws RepositoryException {
		// Delegated to the composite import handler without any manifest check here.
		return cimportHandler.getPackageInfoList(theFileNameToImport);
	}
	
	/**
	 * this method attempts to open a manifest file and get the
	 * SeeBeyondRepositoryServer header value. This will fail
	 * if there is no manifest; this will fail if there is no
	 * SeeBeyondRepositoryServer header; this will fail if the header
	 * exists without a value; this will work if there is a header with 
	 * a value. 
	 * 
	 * This will return the value of the header. Any exceptions will result
	 * in a RepositoryException. The idea behind this method is to identify 
	 * an exported jar file either as a valid exported jar file or as some
	 * other kind of jar file.
	 *  
	 * @param fileToRead
	 * @return the server version of the exported file
	 * @throws RepositoryException
	 */
	public String getServerVersion(String fileToRead) throws RepositoryException {
		// Starts as an empty string, so a JAR with no manifest ends in EXP016, while a manifest
		// that lacks the attribute gives null and EXP015.
		String serverVersion = "";
		JarInputStream jis = null;
	
		try {
			try {
				jis = new JarInputStream(
						new FileInputStream(fileToRead));
			} catch (Exception ex) {
				RepositoryServerError error = new
				    RepositoryServerErrorImpl("FIP002");
				throw new RepositoryException(error);
			}
			Manifest manifest = jis.getManifest();
			if (manifest != null) {
				serverVersion = manifest.getMainAttributes()
				    .getValue("SeeBeyondRepositoryServer");
			}
			if (serverVersion == null) {
				RepositoryServerError error = new
				    RepositoryServerErrorImpl("EXP015");
				throw new RepositoryException(error);
			}
			// An attribute that is blank after trimming raises EXP016.
			if (serverVersion.trim().equals("")) {
				RepositoryServerError error = new
				    RepositoryServerErrorImpl("EXP016");
				throw new RepositoryException(error);
			}
		} catch (RepositoryException ex) {
		    //rethrow - jis is closed in finally
		    throw ex;
	    } finally {
	    	if (jis != null) {
	    		try {
	    			jis.close();
		    		jis = null;
		    	} catch (Exception ex) {
		    		//do nothing
		    	}
	    	}
    	}
		// Returned untrimmed, exactly as stored in the manifest.
		return serverVersion;		
	}

	public Collection getPersistables(String theFileNameToImport,
			String packageType) throws RepositoryException {
		// Same delegation as the one-argument getPersistables, restricted by package type.
		return cimportHandler.getPersistables(theFileNameToImport, packageType);
	}

}
