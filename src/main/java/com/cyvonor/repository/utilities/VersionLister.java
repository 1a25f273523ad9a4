package com.cyvonor.repository.utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Utility program to scan all class files in a Jar file for a field named "RCS_ID"
 * and write the value of that field to a text file.  Each line of the text file holds
 * the name of the class, followed by a space-colon-colon-space, followed by the value of
 * the field.  Return is a newline.
 *
 */
public class VersionLister {

    /**
     * RCS identifier.
     */
    static final String RCS_ID = "$Id: VersionLister.java,v 1.24 2007/10/16 20:41:38 adoe Exp $";

    // use the field name RCS_ID to find version information
    public static final String VERSION_INFO_FIELD_NAME = "RCS_ID";

    private ClassLoader loader = null;
    private String jarFileName = null;
    private String versionFileName = null;

    /**
     * Removes an old output file, or creates the output file's parent directories. The fields stay
     * null when the jar does not exist, which makes populateVersionInfo do nothing.
     */
    public VersionLister(String jarFileName, String verFileName) {

        File file = null;

        try {
            file = new File(verFileName);

            // If the file we write to exists, delete it first
            if (file.exists()) {
                file.delete();
            } else if (file.getParent() != null) {
                (new File(file.getParent())).mkdirs();
            }

            file = new File(jarFileName);
            if (file.exists()) {
                this.jarFileName = jarFileName;
                this.versionFileName = verFileName;
            }
        } catch (Exception e) {
        }
    }

    // main, to invoke the one public method
    public static void main(String[] args) {

        VersionLister lister = null;
        String jarFileName = null;
        String versionFileName = "versionInfo.txt";

        try {
            // args are the jar path and an optional output file, which defaults to
            // versionInfo.txt. More than two arguments does nothing; no arguments throws, and the
            // stack trace is printed.
            if (args.length <= 2) {
                jarFileName = args[0];
                if (args.length == 2)
                    versionFileName = args[1];

                lister = new VersionLister(jarFileName, versionFileName);

                lister.populateVersionInfo();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // The one public method: populate the text file with the RCS_ID for each class file that has one
    public void populateVersionInfo()
            throws java.io.IOException,
            java.net.MalformedURLException,
            IllegalAccessException {

        Vector classNames = null;          // will be the classes in the Jar, with fully-qualified names
        File file = null;

        FileOutputStream output = null;
        Writer out = null;

        try {
            // All exceptions are swallowed here, so the declared exceptions never reach the
            // caller.
            if ((jarFileName != null) && (versionFileName != null)) {
                classNames = getClassNames();

                file = new File(versionFileName);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Truncates the file. OutputStreamWriter uses the platform default charset.
                output = new FileOutputStream(file);
                out = new OutputStreamWriter(output);

                writeVersionInfo(classNames, out);

                out.flush();
                out.close();
                output.flush();
                output.close();
            }
        } catch (Exception ex) {
        }
    }

    /*
     * Return a Vector of the fully-qualified class names from the jar file
     */
    private Vector getClassNames() throws java.io.IOException, IllegalAccessException, java.net.MalformedURLException {

        Vector classNames = new Vector();

        URL jurl = null;                      // url of the jar file
        JarURLConnection jconn = null;        // connection to jurl (the jar file)
        JarFile jarFile = null;               // the jar file

        // "!/" addresses the root of the jar, giving access to the whole JarFile.
        jurl = new URL("jar:file:" + jarFileName + "!/");
        jconn = (JarURLConnection) jurl.openConnection();
        jarFile = jconn.getJarFile();
        // Classes are loaded from the jar, with this class's loader as parent. A class that loader
        // cannot find is written as a "Cannot find" line.
        loader = new URLClassLoader(new URL[] { new File(jarFileName).toURI().toURL() },
                this.getClass().getClassLoader());

        // iterate through the jarfile and generate a list of fully-qualified class names
        // within the Jar file
        for (Enumeration en = jarFile.entries(); en.hasMoreElements();) {
            JarEntry jarEntry = (JarEntry) en.nextElement();
            String entryName = jarEntry.getName();

            // only class entries are listed
            if (entryName.endsWith(".class")) {
                // replace all / or \ with ., remove the trailing 'class'

                // knock off the extension
                int pos = entryName.lastIndexOf('.');
                // E.g. "com/a/B.class" becomes "com.a.B", and "com/a/B$C.class" becomes
                // "com.a.B$C".
                String shortName = entryName.substring(0, pos);

                // replace the /'s with .'s
                shortName = shortName.replace('/', '.').replace('\\', '.');

                classNames.add(shortName);
            }
        }
        jarFile.close();

        return classNames;
    }


    /*
     * Write the version info in the String Vector passed in to the writer passed in
     * If a class (or possibly more than one class in the list) cannot be loaded for some reason, it
     * is skipped (at least it doesn't stop execution).
     */
    private void writeVersionInfo(Vector classNames, Writer out)
    {

        Class thisClass = null;
        String version = null;
        Field f = null;

        for (int i = 0; i < classNames.size(); i++)
        {
            String thisName = (String) classNames.elementAt(i);

            try
            {
                thisClass = loader.loadClass(thisName);

                version = null;

                // Member classes have a declaring class and are skipped without any line.
                // Top-level, local and anonymous classes are read.
                if (!(thisClass.getDeclaringClass() != null))
                {
                    // Get the static field named 'RCS_ID' and try to load its value
                    // as a String -- if it is there.  Otherwise throw the exception
                    f = thisClass.getDeclaredField(VERSION_INFO_FIELD_NAME);
                    // Lets private fields be read. f.get(null) needs a static field, and reading
                    // it runs the class's static initializers. A missing field, an instance field
                    // or a non-String value ends in the catch below.
                    f.setAccessible(true);
                    version = (String) f.get(null);

                    // No need to punt if we can't write, since the whole point is just to all the versions
                    // we can write....
                    out.write(thisName + " :: " + version + "\n");
                }
            }
            catch (Throwable ex1)
            {
                try
                {
                    // Any failure for a class, including failure to load it, writes this line
                    // instead of the version, and the loop continues.
                    out.write(thisName +
                            ":: Cannot find " + VERSION_INFO_FIELD_NAME + ". " +
                            "Exception of type " + ex1.getClass().getName() + "\n");
                }
                catch (Exception ex2)
                {
                }
            }
        }
    }
}
