/*
 * Builds a composite export archive from a set of packager supports while holding a server-side
 * global lock, and can read the root name back out of an archive. exportPackage takes the lock,
 * turns each PackagerSupport into a PackagerInfo and passes them with their distinct package types
 * to writeCompositeExportFile. That method opens the outer jar with a generated manifest and
 * builds one nested zip per info in a temporary file. Each nested zip holds the root record, the
 * marshalled persistables with their project files and blobs, and the external references. The
 * outer jar ends with a combined root-record entry and the installed-APIs list, and the lock is
 * released in a finally block.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.packager.ExternalReferenceInfo;
import com.cyvonor.repository.packager.PackagerInfo;
import com.cyvonor.repository.packager.PackagerSupport;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PropertyChangeSupport;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.persistence.client.impl.BlobReferenceImpl;
import com.cyvonor.repository.persistence.client.impl.PropertyChangeSupportImpl;
import com.cyvonor.repository.persistence.server.impl.CommandInfoImpl;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipOutputStream;

public class CompositeExportHandler {
    String RCS_ID = "$Id: CompositeExportHandler.java,v 1.13 2006/09/26 23:52:06 dev Exp $";
    /**
     * Used to marshal persistables and to send the lock and unlock commands to the server.
     */
    private RepositoryControllerClient controllerClient = null;
    /**
     * Source of the packager infos, the installed API IDs and the file explorer manager that
     * supplies project file contents.
     */
    private com.cyvonor.repository.Repository mRepository = null;
    /**
     * Prefix of the entry name under which each project file's contents are stored in a nested
     * package, ahead of the file's repository path.
     */
    private String PROJECT_FILE_ELEMENT_PREFIX = "ProjectFileElements/";
    
    public CompositeExportHandler(Repository repository, RepositoryControllerClient client) {
        this.controllerClient = client;
        this.mRepository = repository;
    }
    
    /**
     * Adds to tcSet every non-null support in packagerSupports and every support reachable from
     * them through getExternalReferences, recursing depth-first. tcSet doubles as the visited set:
     * a reference is only followed if it is not yet in the set, so cycles such as A->B->A stop
     * after B. Each recursive call gets a one-element list so the same loop handles it. A support
     * whose reference collection is null contributes only itself.
     */
    public void getTransitiveClosure(Collection packagerSupports, HashSet tcSet, com.cyvonor.repository.Repository r) throws RepositoryException {
        Iterator iter = packagerSupports.iterator();
        PackagerSupport pSupport = null;
        while (iter.hasNext()) {
            pSupport = (PackagerSupport) iter.next();
            if (pSupport != null) {
                tcSet.add(pSupport);
                Collection col = pSupport.getExternalReferences(r);
                if (col == null) continue;
                Iterator iter2 = col.iterator();
                while (iter2.hasNext()) {
                    PackagerSupport pSRef = (PackagerSupport) iter2.next();
                    // Checked before adding so each support is expanded at most once; a reference
                    // already present is neither re-added nor recursed into.
                    if (!tcSet.contains(pSRef)) {
                        tcSet.add(pSRef);
                        List temp = new ArrayList();
                        temp.add(pSRef);
                        getTransitiveClosure(temp,tcSet, r);
                    }
                }
            }
        }
    }
    
    /**
     * Entry point for a composite export. The lock is taken before the arguments are checked, so a
     * bad argument still goes through the finally block that releases it. Each PackagerInfo is
     * built from the constructor's repository.
     */
    public void exportPackage(
            String thefileNameToExport,
            Collection paramPackagerSupports,
            com.cyvonor.repository.Repository r,
            PropertyChangeListener l) throws RepositoryException, IllegalArgumentException {
        
        String fileNameToExport = thefileNameToExport;
        List packagerInfos = new ArrayList();
        boolean obtainedLock = false;
        Collection packagerSupports = paramPackagerSupports;
        
        // global locking
        try {
            obtainGlobalLock();
            // Set only after obtainGlobalLock returns, so the finally block never releases a lock
            // that was not granted.
            obtainedLock = true;
            if ((packagerSupports == null) || (packagerSupports.size() == 0)) throw new IllegalArgumentException ("The given list PackagerSupport is null.");
            
            fileNameToExport = validateExportFile(fileNameToExport);
            
            // convert packager supports to packager infos
            Iterator iter = packagerSupports.iterator();
            PackagerSupport element = null;
            PackagerInfo info = null;
            // setup types for all package exports
            Map packagerTypes = new HashMap();
            while (iter.hasNext()) {
                element = (PackagerSupport)iter.next();
                info = element.getPackagerInfo(mRepository);
                packagerInfos.add(info);
                // The map is used as a set: keys and values are the same type string, so duplicate
                // types collapse to one key for the manifest's Types line.
                packagerTypes.put(element.getPackageType(), element.getPackageType());
            }
            if (packagerInfos == null || packagerInfos.size() <= 0) return;
            writeCompositeExportFile(fileNameToExport, packagerInfos, new ArrayList(packagerTypes.keySet()), l);
        } finally {
            if (obtainedLock) {
                releaseGlobalLock();
            }
        }
    }
    
    /**
     * Appends ".zip" unless the name already ends with it in any letter case, e.g. "backup"
     * becomes "backup.zip" and "Backup.ZIP" is kept as is.
     */
    private String validateExportFile(String fileName) {
        // checks for zip files
        if (!fileName.toLowerCase().endsWith(".zip")) {
            fileName = new StringBuffer().append(fileName).append(".zip").toString();
        }
        
        File file = new File(fileName);
        if (file.getParentFile() == null || !file.getParentFile().exists()) {
            file.mkdirs();
        }
        return fileName;
    }
    
    /**
     * Writes the outer jar at fileToWrite, replacing any existing file, and fires a "Processing"
     * event with each info's root name before handling it. The listener is added for this call
     * only and removed in the finally block. RepositoryExceptions pass through unchanged and other
     * failures are wrapped with code EXP001, with the file name as parameter.
     */
    private void writeCompositeExportFile(String fileToWrite, Collection infos, Collection uniqueTypes, PropertyChangeListener l) throws RepositoryException {
        File mainRootFile = null;
        File jarFile = null;
        JarOutputStream jos = null;
        BufferedOutputStream fos = null;
        PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupportImpl(this);
        propertyChangeSupport.addPropertyChangeListener(l);
        
        try {
            if (infos == null) throw new IllegalArgumentException("PackagerInfos is null");
            PackagerInfo info = null;
            Iterator iter = null;
            // Created in the working directory and filled with one line per package by
            // writeRootPackagerSupport. It is copied into the outer jar under its own name after
            // the loop.
            mainRootFile = new File("_root_packager_support_");
            fos = new BufferedOutputStream(new FileOutputStream(mainRootFile));
            jarFile = new File(fileToWrite);
            if (jarFile.exists()) jarFile.delete();
            // create a jar output stream
            jos = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)), createManifestForCompositeExport(uniqueTypes));
            iter = infos.iterator();
            while (iter.hasNext()) {
                info = (PackagerInfo)iter.next();
                propertyChangeSupport.firePropertyChange("Processing", null, info.getRootPackagerSupportName());
                // nest zip file
                JarEntry entry = new JarEntry(new StringBuffer()
                .append(info.getPackageType())
                .append("/")
                .append(info.getRootPackagerSupportName())
                .append(".zip")
                .toString());
                // begin nested zip file
                jos.putNextEntry(entry);
                
                // create temp file move contents to the real zip once done
                File tempjarFile = new File(new StringBuffer().append(fileToWrite).append("_temp.zip").toString());
                // The temporary nested zip sits beside the target as "<fileToWrite>_temp.zip" and
                // is recreated empty for every package, so content from an earlier package is
                // never copied again.
                if (tempjarFile.exists()) tempjarFile.delete();
                tempjarFile.createNewFile();
                // Inner archive order: root record first, then persistable objects with their
                // project files and blobs, then the external-reference properties.
                JarOutputStream jos1 = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(tempjarFile)));
                writeRootPackagerSupportOIDName(jos1, info.getRootPackagerSupportOID(), info.getRootPackagerSupportName(), info.getPackageType());
                writePersistableObjects(jos1, info.getPersitableObjects());
                writeExternalReferences(jos1, info.getExternalReferenceInfos());
                // Must close before the temp file is read back, since closing writes the zip's
                // central directory; copying earlier would produce a truncated nested zip.
                jos1.close();
                
                // Appends this package's record to the combined root file kept open across the
                // loop.
                writeRootPackagerSupport(fos, info);
                
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(tempjarFile));
                // The completed temp zip is copied byte for byte as the body of the current outer
                // entry.
                readFileIntoZipFile(in, jos);
                jos.closeEntry();
                in.close();
                if (tempjarFile.exists()) tempjarFile.delete();
            }
            
            // Closed before the file is re-read so its buffered bytes reach disk.
            fos.close();
            addFileToZipFile(jos, mainRootFile.getName());
            mainRootFile.delete();
            
            // write installed_api file for composite export ...
            File tempFile = new File(PackagerManagerImpl.INSTALLED_APIS_FILE);
            // Written as a temporary file under the name given by
            // PackagerManagerImpl.INSTALLED_APIS_FILE, then stored in the jar under the same name
            // and deleted.
            writeInstalledAPIsToFile(tempFile, mRepository.getInstalledAPIIDs());
            addFileToZipFile(jos, PackagerManagerImpl.INSTALLED_APIS_FILE);
            // remove temp installed apis file.
            tempFile.delete();
        } catch (RepositoryException e) {
            throw e;
        } catch (Exception e) {
            throw ExceptionUtil.createRepositoryException(e, "EXP001","",new String[]{fileToWrite});
        } finally {
            // Closing the outer jar writes its central directory, so it runs on both success and
            // failure; a close failure is reported with code EXP002.
            if (jos != null) {
                try {
                    // close stream
                    jos.flush();
                    jos.close();
                } catch (IOException ioe) {
                    throw ExceptionUtil.createRepositoryException(ioe, "EXP002","",new String[]{fileToWrite});
                }
            }
            if (l != null) propertyChangeSupport.removePropertyChangeListener(l);
        }
    }
    
    /**
     * Stores the file at the given path as an entry with that same path as its name. The size
     * recorded on the entry is the count returned by the copy.
     */
    private void addFileToZipFile(ZipOutputStream zos, String inputFile) throws IOException {
        JarEntry entry = new JarEntry(inputFile);
        zos.putNextEntry(entry);
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));
        long size = readFileIntoZipFile(in, zos);
        entry.setSize(size);
        zos.closeEntry();
        in.close();
    }
    
    /**
     * Writes each API ID on its own line with the platform default encoding, creating the file if
     * missing and overwriting it otherwise. Any failure while writing or closing is rethrown as an
     * IOException whose message names the file and the cause.
     */
    private void writeInstalledAPIsToFile(File file, Collection apiList) throws IOException {
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        File outputFile = file;
        
        try {
            if (!outputFile.exists()) outputFile.createNewFile();
            fos = new FileOutputStream(outputFile);
            bw = new BufferedWriter (new OutputStreamWriter(fos));
            // Each element is cast to String, so a non-String ID fails here and is reported as a
            // write error.
            Iterator iter = apiList.iterator();
            while (iter.hasNext()) {
                String text =new StringBuffer()
                .append((String)iter.next())
                .append("\n").toString();
                bw.write(text);
            }
        } catch (Exception e) {
            String message = new StringBuffer()
            .append("ERROR: Writing apis to ")
            .append(outputFile.getName()).toString();
            
            throw new IOException(new StringBuffer()
            .append(message)
            .append(" : ")
            .append(e.getMessage()).toString());
        } finally {
            try {
                if (bw != null) {
                    bw.flush();
                    bw.close();
                }
            } catch (Exception e1) {
                String message = new StringBuffer()
                .append("ERROR: Writing apis failed. file: ")
                .append(outputFile.getName()).toString();
                
                throw new IOException(new StringBuffer()
                .append(message)
                .append(" : ")
                .append(e1.getMessage()).toString());
            }
        }
    }
    
    /**
     * Copies the stream to os in 2048-byte chunks until read returns no more data, and returns the
     * number of bytes copied. Neither stream is closed here; callers close them.
     */
    private long readFileIntoZipFile(InputStream is, OutputStream os) throws IOException {
        int len = 0;
        int size = 0;
        byte[] buf = new byte[2048];
        while ((len = is.read(buf)) > 0) {
            os.write(buf, 0, len);
            size += len;
        }
        return size;
    }
    
    /**
     * Stores the references as a Properties entry named "_external_reference_.prop" with keys "1",
     * "2", ... in iteration order, e.g. three references give keys 1 to 3. An empty collection
     * still yields an entry holding only the header lines. A null collection, or any failure,
     * becomes a RepositoryException carrying the collection size, 0 when null.
     */
    private void writeExternalReferences(JarOutputStream jos, Collection externalReferenceInfos) throws RepositoryException {
        Properties props = new Properties();
        byte[] data = null;
        JarEntry entry = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        try {
            if (externalReferenceInfos == null) throw new IllegalArgumentException("No externalReferenceInfos");
            Iterator iter = externalReferenceInfos.iterator();
            ExternalReferenceInfo element = null;
            int count = 1;
            // setup external references
            while (iter.hasNext()) {
                element = (ExternalReferenceInfo)iter.next();
                props.put(Integer.toString(count++), element.getEncodedString());
            }
            // store to property
            props.store(bos, "External References");
            data = bos.toByteArray();
            entry = new JarEntry("_external_reference_.prop");
            entry.setSize(data.length);
            jos.putNextEntry(entry);
            // The entry is not closed here; closing the nested jar in writeCompositeExportFile
            // finishes it.
            jos.write(data);
        } catch(Exception e) {
            int objCount = 0;
            if (externalReferenceInfos != null)objCount = externalReferenceInfos.size();
            throw ExceptionUtil.createRepositoryException(e, "EXP001","Unable to write ExternalReferences",new String[]{Integer.toString(objCount)});
        }
    }
    
    /**
     * Writes each map value as an entry named by its OID whose body is the controller's marshalled
     * form, then adds its project file contents and blobs. The duplicate-path set lives for one
     * call, so it covers one nested package. Failures other than RepositoryException are wrapped
     * with the object count.
     */
    private void writePersistableObjects(JarOutputStream jos, Map persistables) throws RepositoryException {
        byte[] data = null;
        JarEntry entry = null;
        Persistable element = null;
        // tracks project file paths already written to the export
        Set duplicateEntryCheckSet = new HashSet();
        
        try {
            if (persistables == null) throw new IllegalArgumentException("No give objects");
            Iterator iter = persistables.values().iterator();
            while (iter.hasNext()) {
                element = (Persistable)iter.next();
                // Marshalling runs before the OID filter below, so even objects that are then
                // skipped are marshalled.
                data = controllerClient.getMarshalForm(element);
                // Skip objects whose OID (or its last path segment) does not start with "{"
                if (element.getOID() != null) {
                    // Only the text after the last "/" is tested: "a/b/{12}" is kept, "a/b/item"
                    // skipped, and an OID without "/" such as "{12}" is tested whole. A null OID
                    // skips the test.
                    int lastInd = element.getOID().lastIndexOf("/");
                    if (lastInd != -1 ){
                        if (!element.getOID().substring(lastInd+1).startsWith("{")) continue;
                    } else {
                        if (!element.getOID().startsWith("{")) continue;
                    }
                }
                entry = new JarEntry(element.getOID());
                entry.setSize(data.length);
                jos.putNextEntry(entry);
                jos.write(data);
                jos.closeEntry();
                // export project file elements to the export
                handleProjectElementExp(element, jos, duplicateEntryCheckSet);
                // check for any BLOB we have to export
                writeBlobData(jos, element);
            }
        } catch(RepositoryException e) {
            throw e;
        } catch(Exception e) {
            int objCount = 0;
            if (persistables != null) objCount = persistables.size();
            throw ExceptionUtil.createRepositoryException(e, "EXP001","Unable to write Persistable Objects.",new String[]{"writePersistableObjectsToExportFile()", Integer.toString(objCount)});
        }
    }
    
    /**
     * Copies every blob listed in the object's "blobReferences" part into an entry named by its
     * repository path. A blob that fails with an IOException is recorded and the loop goes on to
     * the next one, so all failures are reported together in one RepositoryException after the
     * loop. Each blob stream is closed in the finally block whatever the outcome.
     */
    private void writeBlobData(JarOutputStream jos, Persistable object) throws RepositoryException{
        Collection refs = null;
        BlobReferenceImpl element = null;
        InputStream is = null;
        StringBuffer errMsg = new StringBuffer();
        refs = object.getPersistableSupport().getPartOfCollection("blobReferences");
        byte[] buf = new byte[4096];
        if (refs != null) {
            Iterator iterator = refs.iterator();
            while (iterator.hasNext()) {
                element = (BlobReferenceImpl)iterator.next();
                is = element.getBlob();
                JarEntry entry = new JarEntry(element.getRepositoryPath());
                try {
                    jos.putNextEntry(entry);
                    int i, totalBytes = 0;
                    while ((i = is.read(buf)) != -1) {
                        jos.write(buf, 0, i);
                        totalBytes+=i;
                    }
                    // The size is only known after copying, so it is set on the entry afterwards
                    // from the running byte count.
                    entry.setSize(totalBytes);
                    jos.closeEntry();
                } catch(IOException e) {
                    errMsg.append(new StringBuffer()
                    .append("OID: ")
                    .append(object.getOID())
                    .append(" blob: ")
                    .append(element.getName())
                    .append(" path: ")
                    .append(element.getRepositoryPath())
                    .append("\n").toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch(IOException ex) { };
                        is = null;
                    }
                }
            }
        }
        if (errMsg.length() > 0) {
            throw new RepositoryException(new StringBuffer()
            .append("Unable to write Blob data for the following object(s):\n\n")
            .append(errMsg.toString()).toString());
        }
    }
    
    /**
     * Acts only when the object's runtime class name is one of the two project-file
     * implementations. Their repository path is read by reflection with getRepositoryPath. The
     * file is fetched through the repository's file explorer manager into a temporary file and
     * stored as "ProjectFileElements/<path>". A path already in duplicateEntryCheckSet is written
     * only once, and a repeat prints a message to standard output. A non-String or null result is
     * ignored.
     */
    private void handleProjectElementExp(Persistable persistable, JarOutputStream jos, Set duplicateEntryCheckSet) throws Exception {
        //seems to be ProjectFile, let me get the RepositoryPath of the ProjectFile
        if (persistable.getClass().getName().equals("com.cyvonor.projectfile.repository.impl.ProjectFileImpl") ||
                persistable.getClass().getName().equals("com.cyvonor.projectfile.repository.impl.RepositoryFileImpl")) {
            Method method = persistable.getClass().getMethod("getRepositoryPath", null);
            if (method != null) {
                Object result = method.invoke(persistable, null);
                if (result != null && result instanceof java.lang.String) {
                    if (!duplicateEntryCheckSet.contains(result)) {
                        duplicateEntryCheckSet.add(result);
                        // get the file contents from the file explorer manager
                        File repTempDir = new File("./repositoryTemp");
                        if (!repTempDir.exists()) repTempDir.mkdir();
                        File repTempFile = new File(repTempDir, "repTempFile");
                        // Cleared first so getFileOverwrite writes into a fresh file.
                        if (repTempFile.exists()) repTempFile.delete();
                        mRepository.getFileExplorerManager().getFileOverwrite((String)result,repTempFile.getAbsolutePath());
                        // save the file content to the file export
                        JarEntry jEntry = new JarEntry(new StringBuffer().append(PROJECT_FILE_ELEMENT_PREFIX).append((String)result).toString());
                        jos.putNextEntry(jEntry);
                        BufferedInputStream in = new BufferedInputStream(new FileInputStream(repTempFile.getAbsolutePath()));
                        byte[] buf = new byte[1024];
                        int len;
                        while((len = in.read(buf)) > 0) {
                            jos.write(buf, 0, len);
                        }
                        jos.closeEntry();
                        // The temporary file and directory are removed only after the stream is
                        // closed. A close failure is rethrown with the file's canonical path.
                        try {
                            in.close();
                            repTempFile.delete();
                            repTempDir.delete();
                        } catch(IOException ex) {
                            throw new IOException(new StringBuffer()
                            .append("Unable to close file: ")
                            .append(repTempFile.getCanonicalPath()).toString());
                        }
                        
                    } else {
                        System.out.println(new StringBuffer().append("Found Duplicate: ").append(result).toString());
                    }
                }
            }
        }
    }
    
    /**
     * Decodes the bytes with the platform default charset and returns everything after the first
     * NAME_TOKEN up to the end of the data.
     */
    private String parseRootPackagerSupportName(byte[] data) {
        String encodedString = new String(data);
        int pos2 = encodedString.indexOf(PackagerInfoImpl.NAME_TOKEN);
        
        return encodedString.substring(pos2+PackagerInfoImpl.NAME_TOKEN.length());
    }
    
    /**
     * Writes one newline-terminated line in the layout OID_TOKEN, OID, NAME_TOKEN, name,
     * TYPE_TOKEN, type. Nothing is written when either argument is null.
     */
    private void writeRootPackagerSupport(OutputStream os, PackagerInfo info) throws IOException {
        if (os != null && info != null) {
            byte[] data = new StringBuffer()
            .append(PackagerInfoImpl.OID_TOKEN)
            .append(info.getRootPackagerSupportOID())
            .append(PackagerInfoImpl.NAME_TOKEN)
            .append(info.getRootPackagerSupportName())
            .append(PackagerInfoImpl.TYPE_TOKEN)
            .append(info.getPackageType())
            .append("\n").toString().getBytes();
            os.write(data);
        }
    }
    
    /**
     * Writes the nested package's "_root_packager_support_" entry in the same token layout as
     * writeRootPackagerSupport but without a trailing newline. The OID is required; name and type
     * are appended as given. The entry is left open and is finished by the next putNextEntry call.
     */
    private void writeRootPackagerSupportOIDName(JarOutputStream jos, String rootPackagerSupportOID, String rootPackagerSupportName, String rootPackagerSupportType) throws IOException {
        byte[] data = null;
        JarEntry entry = null;
        
        if (rootPackagerSupportOID == null) throw new IllegalArgumentException("Missing rootPackagerSupport OID");
        data = new StringBuffer()
        .append(PackagerInfoImpl.OID_TOKEN)
        .append(rootPackagerSupportOID)
        .append(PackagerInfoImpl.NAME_TOKEN)
        .append(rootPackagerSupportName)
        .append(PackagerInfoImpl.TYPE_TOKEN)
        .append(rootPackagerSupportType).toString().getBytes();
        entry = new JarEntry("_root_packager_support_");
        entry.setSize(data.length);
        jos.putNextEntry(entry);
        jos.write(data);
    }
    
    /**
     * Scans the archive's entries in order and returns the name parsed from the first
     * "_root_packager_support_" entry, or "" if there is none. A missing file or any read error is
     * wrapped with code EXP005, and a failure closing the stream with EXP002.
     */
    public String getRootNameFromPackage(String fileToRead) throws RepositoryException {
        File jarFile = null;
        JarInputStream jis = null;
        JarEntry entry = null;
        byte[] data = null;
        ByteArrayOutputStream bos = null;
        
        try {
            jarFile = new File(fileToRead);
            if (! jarFile.exists()) throw new IOException(
                    new StringBuffer().append("File: ")
                    .append(fileToRead)
                    .append(" does not exist").toString());
            jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jarFile)));
            // Reading stops at the first matching entry; later entries are never read.
            while ((entry = jis.getNextJarEntry()) != null) {
                if (entry.getName().equals("_root_packager_support_")) {
                    bos = new ByteArrayOutputStream();
                    byte[] b = new byte[512];
                    int len = 0;
                    // The JarInputStream reports end of stream at the end of the current entry, so
                    // this reads exactly that entry's bytes.
                    while ( (len=jis.read(b))!= -1 ) {
                        bos.write(b,0,len);
                    }
                    bos.flush();
                    data = bos.toByteArray();
                    return parseRootPackagerSupportName(data);
                }
            }
            return "";
        } catch (Exception e) {
            throw ExceptionUtil.createRepositoryException(e, "EXP005", "", new String[]{fileToRead});
        } finally {
            if (jis != null) {
                try {
                    jis.close();
                } catch (IOException ioe) {
                    throw ExceptionUtil.createRepositoryException(ioe, "EXP002", "", new String []{fileToRead});
                }
            }
        }
    }
    
    /**
     * Sends the "obtainGlobalLock" command to the server's lock command processor and turns any
     * server error in the response into a RepositoryException.
     */
    protected void obtainGlobalLock() throws RepositoryException {
        CommandInfo cInfo = new CommandInfoImpl();
        cInfo.setCommand("obtainGlobalLock");
        RepositoryServerRequestResponse response = controllerClient.executeCommandProcessorMethod("com.cyvonor.repository.persistence.server.impl.LockCommandProcessorImpl", cInfo);
        if (response.getServerError() != null) throw new RepositoryException(response.getServerError());
    }
    
    /**
     * Counterpart of obtainGlobalLock with the same error handling, called from exportPackage's
     * finally block only after a successful obtain.
     */
    protected void releaseGlobalLock() throws RepositoryException {
        CommandInfo cInfo = new CommandInfoImpl();
        cInfo.setCommand("releaseGlobalLock");
        RepositoryServerRequestResponse response = controllerClient.executeCommandProcessorMethod("com.cyvonor.repository.persistence.server.impl.LockCommandProcessorImpl", cInfo);
        if (response.getServerError() != null) throw new RepositoryException(response.getServerError());
    }
    
    /**
     * Builds the manifest as text and parses it into a Manifest. Types is a comma-joined list with
     * a trailing comma, e.g. types A and B give "Types: A,B,", in the collection's iteration
     * order. ExportDate holds the current time as formatted by Date.toString.
     */
    private Manifest createManifestForCompositeExport(Collection uniqueTypes) throws IOException {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("Manifest-Version: 1.0\n");
        sbuf.append("SeeBeyondRepositoryServer: 6.0.0\n");
        sbuf.append("FileType: Export\n");
        sbuf.append(new StringBuffer().append("ExportDate: ").append(new Date().toString()).append("\n").toString());
        Iterator iter = uniqueTypes.iterator();
        StringBuffer uTypes = new StringBuffer("");
        while (iter.hasNext()) {
            uTypes.append(new StringBuffer().append((String)iter.next()).append(",").toString());
        }
        sbuf.append(new StringBuffer().append("Types: ").append(uTypes.toString()).append("\n").toString());
        
        // The text is encoded as UTF-8 before parsing; each header line ends with "\n" so the
        // parser reads every line as its own attribute.
        InputStream is = new ByteArrayInputStream(sbuf.toString().getBytes("UTF-8"));
        return new Manifest(is);
    }
    
}
