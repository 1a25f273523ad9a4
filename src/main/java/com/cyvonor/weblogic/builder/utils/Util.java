package com.cyvonor.weblogic.builder.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * File, jar and array helpers used by the EJB jar analysers and the code generator.
 */
public class Util {
    public static final String JAVA_EXTENSION = ".java";
    public static final String JAR_EXTENSION = ".jar";
    public static final String CLASS_EXTENSION = ".class";

    /**
     * Returns the names of the jar entries inside the given jar (for example "lib/inner.jar").
     */
    public static Object[] getJarFilesFromJar(JarFile jarFile) {
        return getEntriesEndingWith(jarFile, JAR_EXTENSION);
    }

    /**
     * Returns the names of the class file entries of the given jar (for example "com/x/Foo.class").
     */
    public static Object[] getClassFilesFromJar(JarFile jarFile) {
        return getEntriesEndingWith(jarFile, CLASS_EXTENSION);
    }

    private static Object[] getEntriesEndingWith(JarFile jarFile, String suffix) {
        List names = new ArrayList();
        if (jarFile != null) {
            for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
                JarEntry entry = (JarEntry) e.nextElement();
                // The suffix test lower-cases the entry name, so Foo.JAR and Bar.CLASS are
                // included. Directory entries never are.
                if (!entry.isDirectory() && entry.getName().toLowerCase().endsWith(suffix)) {
                    names.add(entry.getName());
                }
            }
        }
        // A null jar, or one with no matching entry, gives an empty array, never null.
        return names.toArray();
    }

    /**
     * Writes the stream to its end into a file named by the entry name under the given directory,
     * and returns that file. The stream is not closed.
     */
    public static File extactFileFromStream(InputStream is, String entryName, File dir) throws IOException {
        File target = new File(dir, entryName);
        // Both paths are canonical and the base ends with a separator. With dir /tmp/d, an entry
        // ../x.jar resolves to /tmp/x.jar and an entry that lands in /tmp/dX both fail the prefix
        // test. A null dir means the current directory.
        String base = (dir != null ? dir : new File(".")).getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Entry is outside the target directory: " + entryName);
        }
        if (target.getParentFile() != null) {
            // Entry paths such as lib/inner.jar need their parent directories to exist before the
            // file can be opened.
            target.getParentFile().mkdirs();
        }
        OutputStream os = new FileOutputStream(target);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
        } finally {
            os.close();
        }
        // The written file is registered for deletion when the JVM exits.
        target.deleteOnExit();
        return target;
    }

    /**
     * Returns a copy of the array with the given length and the same component type; the old
     * elements keep their positions.
     */
    public static Object growArray(Object array, int newLength) {
        int oldLength = Array.getLength(array);
        Object grown = Array.newInstance(array.getClass().getComponentType(), newLength);
        // When shrinking, the first newLength elements are kept. When growing, the new slots hold
        // the component type's default value, e.g. null or 0.
        System.arraycopy(array, 0, grown, 0, Math.min(oldLength, newLength));
        return grown;
    }

    /**
     * Turns a dotted class name into a path with the given separator: "com.x.Foo" gives "com/x/Foo".
     */
    public static String convertPkgToPath(String className, String separator) {
        // String.replace works on literal text, not a regular expression, so the dot needs no
        // escaping.
        return className.replace(".", separator);
    }

    public static boolean isJavaFileExtension(File file) {
        return file.getName().toLowerCase().endsWith(JAVA_EXTENSION);
    }

    public static boolean isJarFileExtension(File file) {
        return file.getName().toLowerCase().endsWith(JAR_EXTENSION);
    }

    /**
     * Returns the jar file (or class directory) from which the given loader loads the named class.
     */
    public static File getJar(ClassLoader loader, String className) throws IOException {
        String resource = convertPkgToPath(className, "/") + CLASS_EXTENSION;
        URL url = loader.getResource(resource);
        if (url == null) {
            throw new IOException("Class " + className + " is not found by " + loader);
        }
        // A class inside a jar resolves to a jar: URL, and the connection yields the URL of the
        // jar file itself.
        if ("jar".equals(url.getProtocol())) {
            JarURLConnection conn = (JarURLConnection) url.openConnection();
            return new File(toFile(conn.getJarFileURL()));
        }
        String path = toFile(url);
        // For a class directory the resource path is cut off the end, e.g.
        // /build/classes/javax/ejb/EJBObject.class gives /build/classes/. The file path must end
        // with the resource path and have the same length.
        return new File(path.substring(0, path.length() - resource.length()));
    }

    private static String toFile(URL url) throws IOException {
        try {
            return new File(url.toURI()).getPath();
        } catch (Exception e) {
            // Any failure to convert, including a non-file scheme, becomes an IOException that
            // names the URL.
            throw new IOException("Not a file URL: " + url);
        }
    }
}
