package com.cyvonor.repository;

import com.cyvonor.repository.utilities.ExceptionUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * A Custom class loader that looksup the classes from within a list of Jar files.
 * Jar files are added to the list through appendFile.
 * The class loader also lists the resources as URLs.
 * <p/>
 * <p/>
 * <p><strong>Note:</strong> the List of Jar files is expected to contain only "Plain Jar Files"
 * and not any nested jar or zip files. The class loader does not extract any nested jar files as
 * it (re)looks up the classes and resources.
 */
public class RepositoryClassLoader extends SecureClassLoader {
    /* Internal attributres */
    static final String RCS_ID = "$Id: RepositoryClassLoader.java,v 1.18 2007/10/16 20:41:37 bjones Exp $";

    /**
     * Static, so it sums lookup time across every instance of this loader.
     */
    private static long usedTime = 0;  // Counter used by the classloader
    /**
     * Static, so it counts findClass calls across every instance, including failed lookups.
     */
    private static int classCount = 0; // Counter used by the classloader


    /**
     * Absolute jar path to the CodeSource given to classes defined from that jar.
     */
    private HashMap jarFiles = new HashMap();
    /**
     * Absolute jar path to the set of its entry names, used to skip jars that cannot hold a name.
     */
    private HashMap jarMap = new HashMap();

    /**
     * Reused for every class read; findClass resets it before each read.
     */
    private ByteArrayOutputStream bos = null;
    /**
     * 4096-byte copy buffer shared by all class reads of this instance.
     */
    private byte[] buf = null;

    /**
     * Constructor
     */
    public RepositoryClassLoader() {
        super();
        bos = new ByteArrayOutputStream();
        buf = new byte[4096];
    }

    /**
     * Constructor with a parent class loader.
     *
     * @param pParentClassLoader parent class loader
     */
    public RepositoryClassLoader(ClassLoader pParentClassLoader) {
        super(pParentClassLoader);
        bos = new ByteArrayOutputStream();
        buf = new byte[4096];
    }

    /**
     * Returns the entry names of a jar, reading the jar only on its first request.
     */
    private HashSet populateClassesSet(String pFileName)
            throws MalformedURLException {
        HashSet temp = (HashSet) jarMap.get(pFileName);

        JarFile jarFile = null;
        JarEntry jarEntry = null;

        if (temp == null) {
            try {
                temp = new HashSet();
                // The set is stored before the jar is read, so a later call returns the cached set
                // even if this read fails.
                jarMap.put(pFileName, temp);

                // The jar is opened only to list its entries and is closed in the finally block.
                jarFile = new JarFile(pFileName);
                Enumeration entries = jarFile.entries();

                while (entries.hasMoreElements()) {
                    jarEntry = (JarEntry) entries.nextElement();
                    temp.add(jarEntry.getName());
                }
            } catch (Exception ex) {
                String errorMsg = "Unable to load/read jar file [" + pFileName + "]";

                // Any read failure is reported as MalformedURLException, the exception appendFile
                // declares.
                throw new MalformedURLException(errorMsg);
            } finally {
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (Exception ex1) {
                    }
                }
            }
        }

        return temp;
    }

    /**
     * This method appends the given jar file into the list of files maintained by
     * the class loader.
     *
     * @param pJarFileName
     * @pre pJarFileName != null
     */
    public void appendFile(String pJarFileName)
            throws MalformedURLException {
        // The path is resolved to an absolute file so that every map is keyed the same way.
        appendFile(new File(pJarFileName));
    }

    /**
     * This method appends the given jar file into the list of files maintained by
     * the class loader.
     *
     * @param pJarFile
     * @pre pJarFile != null
     */
    public void appendFile(File pJarFile)
            throws MalformedURLException {
        // Absolute path is the key into both jarFiles and jarMap.
        String absPath = pJarFile.getAbsolutePath();

        // Builds a "jar:file:<path>!/" URL with no certificates for classes from this jar.
        jarFiles.put(absPath, new CodeSource(new URL("jar", "", "file:" +
                absPath + "!/"), (Certificate[]) null));

        // Reads the entry list now, so a jar that cannot be read fails when it is appended.
        populateClassesSet(absPath);
    }

    /**
     * Method is used by the JVM to look up the custom defined classes (repository object
     * classes) from repository.
     *
     * @param pFindClass
     * @return
     * @throws ClassNotFoundException
     */
    protected Class findClass(String pFindClass)
            throws ClassNotFoundException {
        Class cls = null;
        classCount++;

        long tempTime = System.currentTimeMillis();
        String fName = null;
        JarFile jarFile = null;
        JarEntry jarEntry = null;
        String jarEntryName = null;
        HashSet tempHashSet = null;

        // A class name maps to its jar entry: "a.b.C" becomes "a/b/C.class".
        jarEntryName = pFindClass.replace('.', '/').concat(".class");

        // HashMap order, so when two jars hold the same class, which one wins is not fixed.
        Iterator iterator = jarFiles.keySet().iterator();

        while (iterator.hasNext()) {
            fName = (String) iterator.next();
            tempHashSet = (HashSet) jarMap.get(fName);

            // The cached name set avoids opening any jar that does not list the entry.
            if ((tempHashSet != null) && (tempHashSet.contains(jarEntryName))) {
                try {
                    jarFile = new JarFile(fName);
                    jarEntry = (JarEntry) jarFile.getEntry(jarEntryName);

                    // The finally block still closes the jar before the next jar is tried.
                    if (jarEntry == null)
                        continue;

                    InputStream is = jarFile.getInputStream(jarEntry);

                    // The shared stream may still hold bytes of the previous class.
                    bos.reset();

                    int nRead = 0;

                    while ((nRead = is.read(buf)) != -1) {
                        bos.write(buf, 0, nRead);
                    }

                    bos.flush();

                    byte[] curClassBytes = bos.toByteArray();

                    CodeSource itsCodeSource = (CodeSource) jarFiles.get(fName);

                    // Classes get the CodeSource of the jar they were read from.
                    cls = super.defineClass(pFindClass, curClassBytes, 0, curClassBytes.length, itsCodeSource);

                    // The first jar that yields the class ends the search.
                    break;
                } catch (IOException ex) {
                    String errorMsg = "Error reading class [" + pFindClass +
                            "] from jar file [" + jarEntryName + "]\n\n" +
                            ExceptionUtil.getAllAsString(ex);

                    // A read error ends the lookup at once; other jars are not tried.
                    throw new ClassNotFoundException(errorMsg);
                } finally {
                    if (jarFile != null) {
                        try {
                            jarFile.close();
                        } catch (Exception ex1) {
                        }
                    }
                }
            }
        }

        // Time is added before the not-found check, so failed lookups also count.
        usedTime += (System.currentTimeMillis() - tempTime);

        if (cls == null) {
            String errorMsg = "Error finding class [" + pFindClass +
                    "] in the following classpath:\n\n" +
                    getClassPathString();

            throw new ClassNotFoundException(errorMsg);
        }

        return cls;
    }

    /**
     * Defines a class with no CodeSource, unlike the classes loaded by findClass.
     */
    protected final Class superDefineClass(String pName, byte[] pClassDef, int pStart, int pClassLen) {
        return super.defineClass(pName, pClassDef, pStart, pClassLen);
    }

    /**
     * This method returns the combined jar files list as a String.
     *
     * @return List of jar files
     */
    public String getClassPathString() {
        // One absolute jar path per line, in HashMap order.
        StringBuffer ret = new StringBuffer();
        Iterator iter = jarFiles.keySet().iterator();
        String tempStr = null;

        while (iter.hasNext()) {
            tempStr = (String) iter.next();
            ret.append(tempStr + "\n");
        }

        return ret.toString();
    }

    /**
     * This method returns the number of millis the class loader has spent in the
     * process of looking up all the classes.
     *
     * @return Millis the class loader spent noting
     */
    public static long getUsedTime() {
        return usedTime;
    }

    /**
     * This method sets the used time from class look up. Resets the old value.
     *
     * @param timeUsed The usedTime to set
     */
    public static void setUsedTime(long timeUsed) {
        // Replaces the total shared by all instances, for example 0 to restart the measurement.
        usedTime = timeUsed;
    }

    /**
     * This method returns the number of classes looked up by this class loader.
     * Returns the value of the counter managed by this class loader.
     *
     * @return Number of classes looked up
     */
    public static int getClassCount() {
        return classCount;
    }

    /**
     * This method sets the number of classes looked up by the class loader so far.
     *
     * @param classLookups The classCount to set
     */
    public static void setClassCount(int classLookups) {
        // Replaces the count shared by all instances.
        classCount = classLookups;
    }

    /**
     * Method is overriden in order to return "jar:..." urls for resources found in
     * the appended jar files.
     *
     * @param pResourceName
     * @return
     */
    protected URL findResource(String pResourceName) {
        String tempStr = null;
        HashSet tempHashSet = null;
        URL ret = null;
        String curStr = null;

        Iterator iter = jarFiles.keySet().iterator();

        while (iter.hasNext()) {
            tempStr = (String) iter.next();
            tempHashSet = (HashSet) jarMap.get(tempStr);

            // Resource names must match jar entry names exactly, such as "a/b/c.txt" with no
            // leading slash.
            if ((tempHashSet != null) && (tempHashSet.contains(pResourceName))) {
                try {
                    // A "/" separator means absolute paths already start with "/"; other platforms
                    // start with a drive letter and need the extra "/".
                    if (File.separator.equals("/")) {
                            /* Following format used on unix systems: jar:file:/home/path_to_jar!/
                file_entry_subpath */
                        curStr = "jar:file:" + tempStr + "!/" + pResourceName;
                    } else {
                            /* Following format used on windows systems:
             * jar:file:/c:\path_to_jar!/file_entry_subpath
                */

                        curStr = "jar:file:/" + tempStr + "!/" + pResourceName;
                    }

                    // A bad URL leaves ret null, and the loop still stops at this jar.
                    ret = findResource0(curStr, tempStr, pResourceName);
                } catch (MalformedURLException ex) {
                    // We can ignore ...
                }

                // Only the first jar listing the resource is used.
                break;
            }
        }

        return ret;
    }

    /**
     * Creats a new URL for the jar file tp the resource.
     *
     * @param pUrlStr
     * @param pJarFileName
     * @param pJarEntryName
     * @return
     * @throws MalformedURLException
     */
    private URL findResource0(String pUrlStr, String pJarFileName, String pJarEntryName)
            throws MalformedURLException {
        // Each resource URL gets its own handler, which reads from the jar file directly.
        InternalURLStreamHandler ush = new InternalURLStreamHandler(pJarFileName, pJarEntryName);

        URL ret = new URL(null, pUrlStr, ush);

        // The handler can be tied only after the URL exists, because the URL constructor needs the
        // handler.
        ush.tieUrl(ret);

        return ret;
    }

    /**
     * Custom URL stream handler used to support the return of "jar:file:..." urls
     * for resources of the appended jar files.
     */
    private class InternalURLStreamHandler
            extends URLStreamHandler {
        private URL mURL;
        private String mJarFileName;
        private String mJarEntryName;

        /**
         * Construcotr
         */
        public InternalURLStreamHandler(String pJarFileName, String pJarEntryName) {
            mJarFileName = pJarFileName;
            mJarEntryName = pJarEntryName;
        }

        /**
         * Open a connection for the given url
         */
        protected URLConnection openConnection(URL u)
                throws IOException {
            // Identity comparison: the handler opens only the URL it was tied to.
            if (u != mURL) {
                throw new IOException("Cannot open a foreign URL; this.url=" + mURL +
                        "; foreign.url=" + u);
            } else {
                return new InternalJarURLConnection(u, mJarFileName, mJarEntryName);
            }
        }

        /** Ties this handler to the only url it may open. */
        public void tieUrl(URL pURL) {
            mURL = pURL;
        }
    }

    /**
     * Custom Jar URL connection class used as a helper class to the
     * InternalURLStreamHandler instance
     */
    private class InternalJarURLConnection
            extends JarURLConnection {
        private String mJarFileName;
        private String mJarEntryName;

        public InternalJarURLConnection(URL pURL, String pJarFileName, String pJarEntryName)
                throws MalformedURLException {
            super(pURL);

            mJarFileName = pJarFileName;
            mJarEntryName = pJarEntryName;
        }

        /**
         * Gets the jar file
         *
         * @see java.net.JarURLConnection#getJarFile()
         */
        public JarFile getJarFile()
                throws IOException {
            // A new JarFile on each call; closing it is left to the caller.
            return new JarFile(mJarFileName);
        }

        /**
         * Connect to the entry
         *
         * @see java.net.URLConnection#connect()
         */
        public void connect()
                throws IOException {
            // Empty method
        }

        /**
         * Gets Input stream here
         *
         * @see java.net.URLConnection#getInputStream()
         */
        public InputStream getInputStream()
                throws IOException {
            JarFile jarFile = null;

            byte[] ret = null;

            try {
                // Read jar content
                jarFile = new JarFile(mJarFileName);
                // A missing entry makes the next line throw, and that is reported as IOException.
                JarEntry jarEntry = jarFile.getJarEntry(mJarEntryName);

                // The size is read but not used; the loop below reads to end of stream whatever
                // the size.
                int entrySize = (int) jarEntry.getSize();
                InputStream is = jarFile.getInputStream(jarEntry);

                ByteArrayOutputStream os = new ByteArrayOutputStream();

                int nRead = 0;
                byte[] b1 = new byte[4096];

                while ((nRead = is.read(b1)) != -1) {
                    os.write(b1, 0, nRead);
                }

                os.flush();

                // The entry is read fully into memory so that the jar can be closed before the
                // stream is returned.
                ret = os.toByteArray();
            } catch (Exception ex) {
                String errMsg = "Unable to find Resource: " + mJarEntryName +
                        " from jar file: " + mJarFileName + " " +
                        ExceptionUtil.getAllAsString(ex);

                throw new IOException(errMsg);
            } finally {
                if (jarFile != null) {
                    try {
                        jarFile.close();
                    } catch (Exception ex1) {
                    }
                }
            }

            if (ret != null) {
                return new ByteArrayInputStream(ret);
            }

            // Reached only if no exception occurred and ret stayed null.
            return null;
        }
    }
}
