/*
 * Stand-in for the build tool's helpers that codelets call (the build tool is a host, not rebuilt
 * here): class-path look-ups and names (CodeGenHelper), Velocity templates from the class path
 * (VelocityHelper), resource-bundle messages (ResourceBundleUtil), and compiling and jarring
 * (AntTasksWrapper, done with the JDK's compiler and jar classes). Members no codelet calls are
 * refused.
 */
package standin.buildtool;

import com.cyvonor.codegen.framework.model.CodeGenException;
import com.cyvonor.codegen.framework.model.CodeGenFileSystem;
import com.cyvonor.codegen.framework.model.util.AntTasksWrapper;
import com.cyvonor.codegen.framework.model.util.CodeGenHelper;
import com.cyvonor.codegen.framework.model.util.ResourceBundleUtil;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;
import com.cyvonor.model.common.Project;
import com.cyvonor.model.common.cme.CMLink;
import com.cyvonor.model.common.cme.CMNode;
import com.cyvonor.model.common.cme.ConnectivityMap;
import com.cyvonor.model.common.cme.Deployable;
import com.cyvonor.model.common.ProjectElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;

public class BuildHelpers implements CodeGenHelper, VelocityHelper, ResourceBundleUtil, AntTasksWrapper {

    private VelocityEngine engine;

    private final StringBuffer buildErrors = new StringBuffer();

    // ---- CodeGenHelper

    /** The jar (or class folder) the class was loaded from. */
    public File getJar(ClassLoader loader, Class resource) {
        CodeSource source = resource.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            return null;
        }
        return toFile(source.getLocation());
    }

    /** The jar (or class folder) that holds the named class, or null when it is not there. */
    public File getJar(ClassLoader loader, String resource) {
        return getJar(loader, loader.getResource(resource.replace('.', '/') + CLASS_EXT));
    }

    /** A resource named with dots for slashes and '%' for the extension's dot, as "a.b.c%txt". */
    public File getJarForFile(ClassLoader classLoader, String file) {
        String name = file.replace('.', '/').replace('%', '.');
        return getJar(classLoader, classLoader.getResource(name));
    }

    public File getJar(ClassLoader loader, URL resource) {
        if (resource == null) {
            return null;
        }
        String url = resource.toString();
        if (url.startsWith("jar:")) {
            try {
                return toFile(new URL(url.substring(4, url.indexOf("!/"))));
            } catch (IOException e) {
                return null;
            }
        }
        // a class folder: the root that the resource's path hangs from
        File f = toFile(resource);
        String path = resource.getPath();
        for (int i = path.indexOf('/', 1); i >= 0 && f != null; i = path.indexOf('/', i + 1)) {
            f = f.getParentFile();
        }
        return f;
    }

    private static File toFile(URL url) {
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            return new File(url.getPath());
        }
    }

    public String getDisplayName(Deployable deployable) {
        try {
            ConnectivityMap cm = getParentConnectivityMap(deployable);
            return (cm == null ? "" : cm.getName() + "/") + deployable.getName();
        } catch (Exception e) {
            return String.valueOf(deployable);
        }
    }

    public ConnectivityMap getParentConnectivityMap(Deployable deployable) {
        try {
            if (deployable instanceof CMLink) {
                return ((CMLink) deployable).getParentConnectivityMap();
            }
            if (deployable instanceof CMNode) {
                return ((CMNode) deployable).getParentConnectivityMap();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    public ConnectivityMap getConnectivityMap(Project project) {
        try {
            for (Iterator it = project.getProjectElements().iterator(); it.hasNext();) {
                ProjectElement el = (ProjectElement) it.next();
                if (el instanceof ConnectivityMap) {
                    return (ConnectivityMap) el;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    public String convertPkgToPath(String pkg) {
        return pkg.replace('.', File.separatorChar);
    }

    public String convertPkgToResPath(String pkg) {
        return pkg.replace('.', '/');
    }

    public void copyJavaClassToFile(String name, ClassLoader loader, File dest) {
        throw new UnsupportedOperationException("build tool stand-in: copyJavaClassToFile");
    }

    public void copyResourceToFile(String name, ClassLoader loader, File dest) {
        throw new UnsupportedOperationException("build tool stand-in: copyResourceToFile");
    }

    public File createFileHierarchy(String relBase) {
        throw new UnsupportedOperationException("build tool stand-in: createFileHierarchy");
    }

    public String convertString(String unconvertedString) {
        throw new UnsupportedOperationException("build tool stand-in: convertString");
    }

    public String convertStringPercent(String unconvertedString) {
        throw new UnsupportedOperationException("build tool stand-in: convertStringPercent");
    }

    public boolean checkNameValid(String name) {
        throw new UnsupportedOperationException("build tool stand-in: checkNameValid");
    }

    public Map optimizeClassPathAndExtDirs(String classpath, String extDirs, CodeGenFileSystem cgfs) {
        throw new UnsupportedOperationException("build tool stand-in: optimizeClassPathAndExtDirs");
    }

    public int getClasspathOptimizeSize() {
        throw new UnsupportedOperationException("build tool stand-in: getClasspathOptimizeSize");
    }

    // ---- VelocityHelper

    /** Templates are read from the class path (each connector ships its own). */
    public synchronized Template getTemplate(String templateName) {
        if (engine == null) {
            engine = new VelocityEngine();
            engine.setProperty(RuntimeConstants.RESOURCE_LOADER, "class");
            engine.setProperty("class.resource.loader.class",
                    "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            engine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
            engine.init();
        }
        return engine.getTemplate(templateName, "UTF-8");
    }

    public VelocityContext createContext() {
        return new VelocityContext();
    }

    public void writeMergedFile(File outputFile, VelocityContext vc, Template template) {
        outputFile.getParentFile().mkdirs();
        try {
            Writer w = new FileWriter(outputFile);
            try {
                template.merge(vc, w);
            } finally {
                w.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write " + outputFile, e);
        }
    }

    // ---- ResourceBundleUtil

    public String getMessage(String bundleName, String messageKey, Object[] args) {
        String text = getMessage(bundleName, messageKey);
        return text == null ? null : MessageFormat.format(text, args);
    }

    /** The message, or null when the bundle or the key is missing. */
    public String getMessage(String bundleName, String messageKey) {
        try {
            return ResourceBundle.getBundle(bundleName).getString(messageKey);
        } catch (java.util.MissingResourceException e) {
            return null;
        }
    }

    public String getMessage(String bundleName, String messageKey, Object arg1) {
        return getMessage(bundleName, messageKey, new Object[] {arg1});
    }

    public String getMessage(String bundleName, String messageKey, Object arg1, Object arg2) {
        return getMessage(bundleName, messageKey, new Object[] {arg1, arg2});
    }

    public String getMessage(String bundleName, String messageKey, Object arg1, Object arg2, Object arg3) {
        return getMessage(bundleName, messageKey, new Object[] {arg1, arg2, arg3});
    }

    public String getMessage(Class c, String messageKey) {
        return getMessage(c.getPackage().getName() + ".Bundle", messageKey);
    }

    public String getMessage(Class c, String messageKey, Object[] args) {
        return getMessage(c.getPackage().getName() + ".Bundle", messageKey, args);
    }

    public String getMessage(Class c, String messageKey, Object arg1) {
        return getMessage(c, messageKey, new Object[] {arg1});
    }

    public String getMessage(Class c, String messageKey, Object arg1, Object arg2) {
        return getMessage(c, messageKey, new Object[] {arg1, arg2});
    }

    public String getMessage(Class c, String messageKey, Object arg1, Object arg2, Object arg3) {
        return getMessage(c, messageKey, new Object[] {arg1, arg2, arg3});
    }

    // ---- AntTasksWrapper

    public void javac(String destDir, String srcDir) {
        javac(destDir, srcDir, null, System.getProperty("java.class.path"), null, false);
    }

    /** Compiles the .java files under srcDir into destDir; errors are kept for getBuildErrors. */
    public void javac(String destDir, String srcDir, String extDirs, String classPathFromProp,
            String classPathFromProb, boolean debugFlag) {
        List args = new ArrayList();
        collect(new File(srcDir), ".java", args);
        if (args.isEmpty()) {
            return;
        }
        new File(destDir).mkdirs();
        String cp = classPathFromProp;
        if (classPathFromProb != null) {
            cp = cp == null ? classPathFromProb : cp + File.pathSeparator + classPathFromProb;
        }
        args.add(0, "-proc:none");
        args.add(1, "-nowarn");
        args.add(2, "-d");
        args.add(3, destDir);
        if (cp != null) {
            args.add(4, "-classpath");
            args.add(5, cp);
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        if (javac.run(null, messages, messages, (String[]) args.toArray(new String[args.size()])) != 0) {
            buildErrors.append(messages);
        }
    }

    private static void collect(File dir, String suffix, List found) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collect(files[i], suffix, found);
            } else if (files[i].getName().endsWith(suffix)) {
                found.add(files[i].getPath());
            }
        }
    }

    public void jar(File jarFile, File compiledFilesDir, String jarFileList) {
        try {
            jarFile.getParentFile().mkdirs();
            JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile));
            try {
                addToJar(out, compiledFilesDir, "");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            buildErrors.append("jar " + jarFile + ": " + e + "\n");
        }
    }

    private static void addToJar(JarOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = prefix + files[i].getName();
            if (files[i].isDirectory()) {
                addToJar(out, files[i], name + "/");
            } else {
                out.putNextEntry(new JarEntry(name));
                out.write(java.nio.file.Files.readAllBytes(files[i].toPath()));
                out.closeEntry();
            }
        }
    }

    public void jar(File jarFile, File compiledFilesDir, String jarFileList, File manifestFile) {
        throw new UnsupportedOperationException("build tool stand-in: jar with manifest");
    }

    public void war(File warFile, File docDirFiles, File webXmlFile, File manifestFile) {
        throw new UnsupportedOperationException("build tool stand-in: war");
    }

    public void ear(File earFile, List jarFileList, File docDirFiles, File deploymentDescFile, boolean buildErrorsExist) {
        throw new UnsupportedOperationException("build tool stand-in: ear");
    }

    public void ear(File earFile, List jarFileList, File docDirFiles, File deploymentDescFile, File manifestFile,
            boolean buildErrorsExist) {
        throw new UnsupportedOperationException("build tool stand-in: ear");
    }

    public void ear(File earFile, List jarFileList, File docDirFiles, File deploymentDescFile, File[] sharedLibs,
            boolean buildErrorsExist) {
        throw new UnsupportedOperationException("build tool stand-in: ear");
    }

    public void ear(File earFile, List jarFileList, File docDirFiles, File deploymentDescFile, File[] sharedLibs,
            File manifestFile, boolean buildErrorsExist) {
        throw new UnsupportedOperationException("build tool stand-in: ear");
    }

    public void manifest(File manifestFile, String appName, Hashtable attrTable, String version, String vendor)
            throws CodeGenException {
        throw new UnsupportedOperationException("build tool stand-in: manifest");
    }

    public String getBuildErrors() {
        return buildErrors.toString();
    }

    public void unzip(File fileName, File destDir) {
        throw new UnsupportedOperationException("build tool stand-in: unzip");
    }
}
