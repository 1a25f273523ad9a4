/*
 * Scans exported repository archives for external application references and lists which API
 * managers their entries depend on. A SAX handler looks for a reference element whose property
 * name is externalApplicationType and stops parsing with a FOUND exception once the id is read.
 * The static find methods turn that outcome into a checker holding the type, or null.
 * getProductDependencyList extracts each nested project or environment archive to a temporary
 * directory and maps every entry's OID prefix to an API system ID through getAPIManagerFromOID.
 * isInstalled checks a type against the repository's external system manager.
 */
package com.cyvonor.repository.packager.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Checks if an exported file contains references 
 * to ExternalApplication objects and also extracts the external Application information from 
 * the file.
 *
 */
public class ExternalApplicationChecker {
    private static final String mDefaultTempDir = System.getProperty("java.io.tmpdir");
    private static final String mFileSep = System.getProperty("file.separator");

    /**
     * Written only by DocumentXmlParser; it holds the intrinsic:id of the first matching
     * reference, and stays null when none is found.
     */
    private String mApplicationType = null;
    /**
     * Message of the SAXException the handler throws to stop parsing early; find(Reader) treats an
     * exception whose message contains it as success, not failure.
     */
    private static final String FOUND = "FOUND";
    private static final String EXTERNAL_APPLICATION_TYPES = "externalApplicationTypes";

    private Repository mRepository = null;
    /**
     * API IDs of the form "prefix/rest", used by getAPIManagerFromOID; the no-arg constructor
     * leaves it empty, so that method then returns "" for every OID.
     */
    private Collection mAPIsFromFile = new ArrayList();
    public static final String EXT_MGR_EXT_APP_TYPE = "CommonExternalSystemManager/ExternalApplicationType";
    public static final String EXT_MGR_API = "CommonExternalSystemManager/SBYN5454";

    /**
     * Used by find(Reader), which needs only the parsing state and no repository.
     */
    public ExternalApplicationChecker() {
    }

    public ExternalApplicationChecker(Repository repository, Collection listOfAPIManagers) {
        mRepository = repository;
        mAPIsFromFile = listOfAPIManagers;
    }

    /**
     * Parsers may reject a feature they do not know; the SAXException is swallowed so such a
     * feature is skipped and reader setup carries on.
     */
    private static void setSAXXMLReaderFeature(XMLReader xr, String feature, boolean boolVal) {
        try {
            xr.setFeature(feature, boolVal);
        } catch (SAXException se) {
        }
    }

    private static XMLReader getXmlReader() throws SAXException {
        XMLReader xmlReader = null;

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            xmlReader = saxParser.getXMLReader();
            // With namespace processing off and prefixes reported, qNames keep their prefixes, so
            // the handler can match "marshaler:propertyName" and "intrinsic:id" as plain strings.
            setSAXXMLReaderFeature(xmlReader, "http://xml.org/sax/features/validation", false);

            setSAXXMLReaderFeature(xmlReader, "http://xml.org/sax/features/namespace-prefixes", true);

            setSAXXMLReaderFeature(xmlReader, "http://xml.org/sax/features/namespaces", false);

            // Do not resolve external entities or DTDs
            setSAXXMLReaderFeature(xmlReader, "http://xml.org/sax/features/external-general-entities", false);
            setSAXXMLReaderFeature(xmlReader, "http://xml.org/sax/features/external-parameter-entities", false);
            setSAXXMLReaderFeature(xmlReader, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception e) {
            // Wraps any setup failure, including parser configuration errors, so callers only
            // handle SAXException.
            throw new SAXException("Cannot instantiate XML Reader", e);
        }

        return xmlReader;
    }

    public class DocumentXmlParser extends DefaultHandler {
        /**
         * Matches only reference elements, and the intrinsic:id attribute must come after the
         * propertyName attribute in attribute order. For example,
         * propertyName="externalApplicationType" followed by intrinsic:id="T1" sets the type to
         * "T1" and aborts the parse.
         */
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if ("reference".equals(qName)) {
                int n = attributes.getLength();

                for (int i = 0; i < n; i++) {
                    if ("marshaler:propertyName".equals(attributes.getQName(i))) {
                        if ("externalApplicationType".equals(attributes.getValue(i))) {
                            for (int j = i + 1; j < n; j++) {
                                if ("intrinsic:id".equals(attributes.getQName(j))) {
                                    mApplicationType = attributes.getValue(j);
                                    throw new SAXException(FOUND);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public ContentHandler getXmlParser() {
        return new DocumentXmlParser();
    }

    /**
     * Reads the entry as UTF-8 XML. The stream is closed after parsing whatever the outcome,
     * because find(Reader) reports every parse error by returning null rather than by throwing.
     */
    public static ExternalApplicationChecker find(JarFile jarFile, ZipEntry zipEntry) throws Exception {
        InputStream ins = jarFile.getInputStream(zipEntry);

        ExternalApplicationChecker eac = find(new XMLInputStreamReader(ins, "UTF-8"));

        if (ins != null) {
            try {
                ins.close();
            } catch (IOException e) {
            }
        }

        return eac;
    }

    /**
     * Returns a checker only when the handler aborted with FOUND. A parse that reaches the end
     * without a match, or fails for any other reason, returns null.
     */
    public static ExternalApplicationChecker find(Reader reader) {
        ExternalApplicationChecker extAppViewr = new ExternalApplicationChecker();

        try {
            XMLReader xmlReader = getXmlReader();
            xmlReader.setContentHandler(extAppViewr.getXmlParser());

            xmlReader.parse(new InputSource(reader));
            // A full parse means no matching reference was seen, so there is nothing to report.
            extAppViewr = null;
        } catch (Throwable trw) {
            String msg = trw.getMessage();

            // The handler aborts parsing with a FOUND exception once the type is known
            if ((msg == null) || (msg.indexOf(FOUND) == -1)) {
                extAppViewr = null;
            }
        }

        return extAppViewr;
    }

    public String getExternalApplicationType() {
        return mApplicationType;
    }

    /**
     * Command-line entry: takes the archive path as its first argument and prints the type of each
     * ExternalApplication entry that has one.
     */
    public static void main(String[] args) throws Throwable {
        if (args.length > 0) {
            JarFile jarFile = new JarFile(args[0]);
            System.out.println(args[0] + " depends on following External Applications:");

            for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
                ZipEntry zipEntry = (ZipEntry) en.nextElement();

                if (zipEntry.isDirectory() || (zipEntry.getName() == null)) {
                    continue;
                }

                // Backslashes are normalized so that archives written with Windows separators
                // still match the forward-slash prefix.
                String zeName = zipEntry.getName().replace('\\', '/');

                if (zeName.startsWith("CommonExternalSystemManager/ExternalApplication/")) {
                    ExternalApplicationChecker extAppViewr = find(jarFile, zipEntry);

                    if (extAppViewr != null) {
                        System.out.println(extAppViewr.getExternalApplicationType());
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null API, so callers must handle a null collection.
     */
    private Collection getReferenceCollection(API apiMgr, String name)
            throws RepositoryException {
        if (apiMgr != null) {
            return apiMgr.getPersistableSupport().getReferenceCollection(name);
        }

        return null;
    }

    /**
     * Matches when externalName ends with the OID of any object in the manager's
     * externalApplicationTypes collection. It returns false when there is no repository or
     * manager, or when reading the collection throws. That includes a null collection, which makes
     * iterator() throw.
     */
    public boolean isInstalled(String externalName) {
        boolean found = false;

        try {
            if (mRepository == null) {
                return found;
            }

            API apiExtManager = mRepository.getAPI(EXT_MGR_API);

            if (apiExtManager == null) {
                return (false);
            } else {
                try {
                    Collection eats = getReferenceCollection(apiExtManager,
                            EXTERNAL_APPLICATION_TYPES);
                    Iterator iter = eats.iterator();

                    while (iter.hasNext()) {
                        RepositoryObject ro = (RepositoryObject) iter.next();
                        String eatID = ro.getOID();

                        if (externalName.endsWith(eatID)) {
                            found = true;
                            break;
                        }
                    }
                } catch (Exception ex) {
                    return (false);
                }
            }
        } catch (RepositoryException ex) {
        }

        return found;
    }

    /**
     * Collects the distinct API manager IDs behind the entries of one archive. ExternalApplication
     * entries are skipped, and entries whose prefix matches no known API give "" and are dropped.
     */
    private Collection getExternalsUsed(JarFile jarFile) throws Throwable {
        ArrayList nameList = new ArrayList();

        for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
            ZipEntry zipEntry = (ZipEntry) en.nextElement();

            if (zipEntry.isDirectory() || (zipEntry.getName() == null)) {
                continue;
            }

            String zeName = zipEntry.getName().replace('\\', '/');

            if (zeName.startsWith("CommonExternalSystemManager/ExternalApplication/")) {
                continue;
            }

            String apiFromOID = getAPIManagerFromOID(zeName);

            if ((apiFromOID != null) && (apiFromOID.length() > 0)) {
                if (!nameList.contains(apiFromOID)) {
                    nameList.add(apiFromOID);
                }
            }
        }

        return nameList;
    }

    /**
     * Writes one archive entry under targetDir and returns the new file. The entry stream is
     * closed even when writing fails.
     */
    private File extractZip(JarFile jarFile, ZipEntry entry, File targetDir)
            throws Throwable {
        File extractedFile = null;
        InputStream entryStream = jarFile.getInputStream(entry);

        try {
            String tempFileName = targetDir + mFileSep + entry.getName();
            File tempFile = new File(tempFileName);
            String basePath = targetDir.getCanonicalPath();

            // Compares canonical paths so that an entry name containing ".." or an absolute path
            // cannot be written outside targetDir.
            if (!tempFile.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new Exception("Archive entry is outside the target directory: " + entry.getName());
            }

            if ((tempFile.getParentFile() != null) &&
                    !tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }

            // createNewFile returns false if the file already exists, so an existing file at that
            // path is never overwritten.
            if (!tempFile.createNewFile()) {
                throw new Exception("Unable to delete temp file, cannot proceed");
            }

            // Write the contents
            BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(tempFile));
            byte[] b = new byte[2048];
            int len = 0;

            while ((len = entryStream.read(b)) != -1) {
                fos.write(b, 0, len);
            }

            fos.flush();
            fos.close();
            extractedFile = tempFile;
        } catch (Exception e) {
            throw e;
        } finally {
            entryStream.close();
        }

        return extractedFile;
    }

    /**
     * Returns the distinct API manager IDs used by all nested archives under "projects" or
     * "environments". Other entries are ignored.
     */
    public Collection getProductDependencyList(JarFile jarFile) throws Throwable {
        Collection nameList = new ArrayList();

        for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
            ZipEntry zipEntry = (ZipEntry) en.nextElement();

            if (zipEntry.isDirectory() || (zipEntry.getName() == null)) {
                continue;
            }

            String zeName = zipEntry.getName().replace('\\', '/');

            if (zeName.startsWith("projects") ||
                    zeName.startsWith("environments")) {
                //Its either a project or a configuration.
                //extract the jar/zip in a temp location and then search through that zip and extract external depednencies.
                String nbDir = System.getProperty("netbeans.user") +
                        File.separator + "ImportedArchives/";
                // A fresh NUID directory per entry keeps extractions from colliding.
                File tempDir = new File(nbDir + IDGen.getNUID() + "/");

                File zipFile = extractZip(jarFile, zipEntry, tempDir);

                if (zipFile != null) {
                    //get the external dependencies of this file.
                    JarFile jf = new JarFile(zipFile);
                    Collection apiList = getExternalsUsed(jf);

                    if (apiList != null) {
                        for (Iterator iter = apiList.iterator();
                                iter.hasNext();) {
                            String apiStr = (String) iter.next();

                            if (!nameList.contains(apiStr)) {
                                nameList.add(apiStr);
                            }
                        }
                    }

                    // The jar is closed before deleteTree, because files still held open may fail
                    // to delete on some platforms.
                    jf.close();
                    deleteTree(tempDir, false);
                }

                try {
                    tempDir.delete();
                } catch (Exception e) {
                }
            } else {
                continue;
            }
        }

        return nameList;
    }

    /**
     * Deletes depth-first so that each directory is empty by the time it is deleted. With
     * deleteOnExit set, deletion is only registered for JVM exit.
     */
    public static void deleteTree(File dir, boolean deleteOnExit) {
        if (dir == null) {
            return;
        }

        if (dir.isFile()) {
            if (deleteOnExit) {
                dir.deleteOnExit();
            } else {
                dir.delete();
            }

            return;
        }

        if (!dir.isDirectory()) {
            return;
        }

        File[] children = dir.listFiles();

        for (int i = 0; i < children.length; i++) {
            deleteTree(children[i], deleteOnExit);
        }

        if (deleteOnExit) {
            dir.deleteOnExit();
        } else {
            dir.delete();
        }
    }

    private File getTempDir() {
        String tempDir;

        if (mDefaultTempDir != null) {
            if (mDefaultTempDir.endsWith(mFileSep)) {
                tempDir = mDefaultTempDir + "stcImportVerifier";
            } else {
                tempDir = mDefaultTempDir + mFileSep + "stcImportVerifier";
            }
        } else {
            tempDir = "." + mFileSep + "stcImportVerifier";
        }

        return new File(tempDir + mFileSep + IDGen.getNUID());
    }

    /**
     * Maps an OID to the system ID of the API whose prefix matches the OID's text before its first
     * '/'. For example, "ABC/42/obj" gives "ABC", which matches the ID "ABC/mgr". The result is
     * that API's getSystemID(), or "ABC/mgr" itself when the repository has no such API. An OID
     * without '/', or with no matching prefix, gives "".
     */
    public String getAPIManagerFromOID(String pOID) {
        String apiManagerStr = "";

        try {
            if ((mAPIsFromFile == null) || (mAPIsFromFile.size() == 0)) {
                return "";
            }

            if ((pOID != null) && (pOID.indexOf('/') > -1)) {
                pOID = pOID.substring(0, pOID.indexOf('/'));

                for (Iterator iter = mAPIsFromFile.iterator();
                        iter.hasNext();) {
                    String apiID = (String) iter.next();
                    String apiPrefix = apiID.substring(0, apiID.indexOf('/'));

                    if (apiPrefix.equals(pOID)) {
                        // Reached only after a prefix match; the repository must have been
                        // supplied through the two-argument constructor.
                        API api = mRepository.getAPI(apiID);

                        if (api != null) {
                            apiManagerStr = api.getSystemID();
                        } else {
                            apiManagerStr = apiID;
                        }

                        break;
                    }
                }
            }
        } catch (RepositoryException ex) {
        }

        return apiManagerStr;
    }
}
