/*
 * Stand-in for the build tool that runs the code generators during a deployment build (the
 * CodeGenFramework host, not part of this tree). It offers what EjbCodeGen asks of it: the
 * system class loader, a Velocity helper that loads templates from the class path and merges
 * them into files, and a directory utility that copies files. Every other framework call is
 * refused.
 */
package standin.codegen;

import com.cyvonor.codegen.framework.model.CodeGenFramework;
import com.cyvonor.codegen.framework.model.util.DirectoryUtil;
import com.cyvonor.codegen.framework.model.util.VelocityHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class BuildToolStandIn {

    /**
     * A framework whose system class loader is the given one.
     */
    public static CodeGenFramework create(final ClassLoader systemClassLoader) {
        final VelocityHelper velocity = new ClassPathVelocityHelper();
        final DirectoryUtil dirUtil = (DirectoryUtil) refuseOthers(DirectoryUtil.class, new Object() {
            public boolean copyFile(String oldFileName, String newFileName) {
                return BuildToolStandIn.copyFile(new File(oldFileName), new File(newFileName));
            }
        });
        return (CodeGenFramework) refuseOthers(CodeGenFramework.class, new Object() {
            public ClassLoader getSystemClassLoader() {
                return systemClassLoader;
            }

            public VelocityHelper createVelocityHelper() {
                return velocity;
            }

            public DirectoryUtil createDirUtil() {
                return dirUtil;
            }
        });
    }

    /**
     * Copies a file; a target that is a directory receives the file under its own name.
     */
    static boolean copyFile(File from, File to) {
        try {
            File target = to.isDirectory() ? new File(to, from.getName()) : to;
            Files.copy(from.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * An implementation of the interface whose calls go to the same-named public methods of
     * served; any other call throws UnsupportedOperationException.
     */
    private static Object refuseOthers(final Class itf, final Object served) {
        return Proxy.newProxyInstance(itf.getClassLoader(), new Class[] {itf}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                try {
                    Method own = served.getClass().getMethod(m.getName(), m.getParameterTypes());
                    own.setAccessible(true);
                    return own.invoke(served, args);
                } catch (NoSuchMethodException e) {
                    throw new UnsupportedOperationException("build tool stand-in: " + itf.getSimpleName() + "." + m.getName());
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /**
     * Velocity templates from the class path, merged into files.
     */
    static class ClassPathVelocityHelper implements VelocityHelper {
        private final VelocityEngine engine = new VelocityEngine();

        ClassPathVelocityHelper() {
            engine.setProperty("resource.loader", "class");
            engine.setProperty("class.resource.loader.class",
                    "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
            try {
                engine.init();
            } catch (Exception e) {
                throw new IllegalStateException("Velocity does not start", e);
            }
        }

        public Template getTemplate(String templateName) {
            try {
                return engine.getTemplate(templateName);
            } catch (Exception e) {
                throw new IllegalArgumentException("No template " + templateName, e);
            }
        }

        public VelocityContext createContext() {
            return new VelocityContext();
        }

        public void writeMergedFile(File outputFile, VelocityContext vc, Template template) {
            try {
                Writer out = new FileWriter(outputFile);
                try {
                    template.merge(vc, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + outputFile, e);
            }
        }
    }
}
