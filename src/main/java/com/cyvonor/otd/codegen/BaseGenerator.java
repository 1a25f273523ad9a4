package com.cyvonor.otd.codegen;

import com.cyvonor.otd.forest.OtdMetaContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Base of the OTD code generators: a generator turns an OTD into Java sources, compiles them and
 * packs them into a jar.
 */
public abstract class BaseGenerator {

    /**
     * Classes of the JDK that generated code may use and that later JDKs no longer hold; the
     * libraries that serve them are put on every compile class path.
     */
    static final String[] REMOVED_JDK_CLASSES = {"javax.rmi.PortableRemoteObject", "org.omg.CORBA.ORB"};

    /**
     * Generates the OTD's code into a jar under baseDir.
     */
    public abstract void generate(OtdMetaContainer otd, File baseDir) throws OtdCodeGenException;

    /**
     * Compiles the sources under sourceDir into targetDir on the class path of the OTD runtime.
     */
    public void compile(File sourceDir, File targetDir) {
        // The source directory comes first on the class path, ahead of the runtime entries and the
        // caller's.
        String classpath = sourceDir.getPath();
        // Generated code compiles against the jars or directories that hold these two classes as
        // this generator loaded them; a class not found adds nothing.
        String runtime = getOtdClassPath(new String[] {OtdMetaContainer.class.getName(), "com.cyvonor.otd.runtime.OtdMeta"});
        // An empty result is skipped so the class path gets no trailing separator and no empty
        // entry.
        if (runtime.length() > 0) {
            classpath = classpath + File.pathSeparator + runtime;
        }
        compile(sourceDir, targetDir, classpath);
    }

    /**
     * Compiles every .java file under sourceDir into targetDir with the given class path (and the
     * libraries of REMOVED_JDK_CLASSES). A compilation error is thrown with the compiler's
     * messages.
     */
    public void compile(File sourceDir, File targetDir, String classpath) {
        // These entries always go last, after whatever class path the caller passed.
        String jdk = getOtdClassPath(REMOVED_JDK_CLASSES);
        if (jdk.length() > 0) {
            classpath = classpath + File.pathSeparator + jdk;
        }
        List sources = new ArrayList();
        collectSources(sourceDir, sources);
        // With no .java files javac is never started and targetDir is left as it was.
        if (sources.isEmpty()) {
            return;
        }
        // The system compiler is null on a runtime that ships without one.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac == null) {
            throw new IllegalStateException("BaseGenerator: compile: no Java compiler in this runtime");
        }
        // -proc:none skips annotation processing and -encoding UTF-8 makes the source reading
        // independent of the platform default charset.
        List args = new ArrayList(Arrays.asList(new String[] {
                "-proc:none", "-nowarn", "-encoding", "UTF-8", "-classpath", classpath,
                "-d", targetDir.getPath()}));
        args.addAll(sources);
        // Output and errors share one buffer, so the exception message holds every diagnostic in
        // the order javac wrote it.
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // A return code of 0 means success; anything else is a failed compilation.
        int rc = javac.run(null, messages, messages, (String[]) args.toArray(new String[args.size()]));
        if (rc != 0) {
            throw new IllegalStateException("BaseGenerator: compile: compilation of " + sourceDir + " failed\n" + messages);
        }
    }

    /**
     * Walks the tree depth first; a directory that cannot be listed (listFiles gives null) adds no
     * sources.
     */
    private static void collectSources(File dir, List sources) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                collectSources(files[i], sources);
            } else if (files[i].getName().endsWith(".java")) {
                sources.add(files[i].getPath());
            }
        }
    }

    /**
     * The class path entries (jar or directory) that hold the named classes, as one class path.
     * A class that cannot be found adds nothing.
     */
    public String getOtdClassPath(String[] classNames) {
        // A LinkedHashSet drops repeated entries and keeps the first-seen order; two classes from
        // one jar give one entry.
        Set entries = new LinkedHashSet();
        for (int i = 0; i < classNames.length; i++) {
            try {
                // Loaded without initializing, through this generator's own class loader.
                Class c = Class.forName(classNames[i], false, getClass().getClassLoader());
                CodeSource source = c.getProtectionDomain().getCodeSource();
                // Classes of the bootstrap loader, such as JDK classes, have no code source and
                // add nothing.
                if (source != null && source.getLocation() != null) {
                    // Going through the URI turns escapes like %20 back into real path characters.
                    entries.add(new File(source.getLocation().toURI()).getPath());
                }
            } catch (ClassNotFoundException e) {
                // not on this generator's class path
            } catch (URISyntaxException e) {
                // not a file location
            }
        }
        // No entries give the empty string.
        return String.join(File.pathSeparator, entries);
    }

    /**
     * Packs the files under dir that the filter accepts (all when null) into jarFile; with
     * removeDir the directory is deleted afterwards.
     */
    public void jar(File dir, File jarFile, FileFilter filter, boolean removeDir) throws IOException {
        new JarTask().jar(dir, jarFile, filter);
        if (removeDir) {
            // The directory is only deleted after the jar has been written; if packing throws, it
            // stays.
            delete(dir);
        }
    }

    /**
     * Children go before their directory, since File.delete fails on a non-empty one; failed
     * deletes are ignored.
     */
    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
        }
        f.delete();
    }
}
