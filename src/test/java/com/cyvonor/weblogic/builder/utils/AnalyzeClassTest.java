/*
 * Compiles the sample bank EJB sources once into a jar under a class-level temp directory. The
 * tests then check how AnalyzeClass and AnalyzeClass2 find home, remote, local home and local
 * interfaces, read parameter names and sort source files. jar() packs a directory and can nest
 * another jar under lib/, which the plain-jar and nested-jar tests use to build variants. ejbJar
 * and tmp/classes are built by buildJar before any test runs, and later tests reuse them.
 */
package com.cyvonor.weblogic.builder.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnalyzeClassTest {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    static final File SOURCES = new File("src/test/resources/ejb/bank");

    @TempDir
    static File tmp;

    /** The sample interfaces compiled with -parameters, the bean class with -g. */
    static File ejbJar;

    @BeforeAll
    static void buildJar() throws Exception {
        File classes = new File(tmp, "classes");
        classes.mkdirs();
        // Puts the jar or directory that holds javax.ejb.EJBObject, found through its code source,
        // on the compile class path.
        String ejbApi = javax.ejb.EJBObject.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        // -parameters writes MethodParameters attributes and -g writes local variable tables, the
        // two class-file sources of parameter names tested below; -proc:none turns annotation
        // processing off.
        List<String> args = new ArrayList<>(Arrays.asList("-parameters", "-g", "-proc:none", "-cp", ejbApi, "-d", classes.getPath()));
        for (File f : SOURCES.listFiles()) {
            args.add(f.getPath());
        }
        // The compiler returns 0 only on success, so a compile error fails the whole setup.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // Passing null means no nested jar.
        ejbJar = jar(new File(tmp, "account-ejb.jar"), classes, null);
    }

    /** Jars the class files under dir, adding the given file (a nested jar) when not null. */
    static File jar(File target, File dir, File nested) throws Exception {
        // Try-with-resources closes the stream, so the jar is complete before anything reads it.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(target))) {
            for (File f : Files.walk(dir.toPath()).map(p -> p.toFile()).filter(File::isFile).toArray(File[]::new)) {
                // Entry names are relative to dir with forward slashes, so bank/Account.class sits
                // at its package path.
                out.putNextEntry(new JarEntry(dir.toPath().relativize(f.toPath()).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(f.toPath()));
            }
            if (nested != null) {
                // The nested jar is stored under lib/ by its file name.
                out.putNextEntry(new JarEntry("lib/" + nested.getName()));
                out.write(Files.readAllBytes(nested.toPath()));
            }
        }
        return target;
    }

    @Test
    void mainPrintsParameterNamesAndInterfaces() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            // Arguments are the jar, a literal second value, then a class, a method name and its
            // parameter types.
            AnalyzeClass.main(new String[] {ejbJar.getPath(), "unused", "bank.AccountHome", "create", "java.lang.String", "double"});
        } finally {
            System.setOut(old);
        }
        String out = buf.toString();
        // Names come out one per line in declaration order.
        assertTrue(out.contains("parameter name = accountId\nparameter name = initialBalance\n"), out);
        assertTrue(out.contains("Home Interface = bank.AccountHome\n"), out);
        assertTrue(out.contains("Remote Interface = bank.Account\n"), out);
    }

    @Test
    void findsEachKindOfEjbInterfaceAndHonoursTheNameFilter() throws Exception {
        AnalyzeClass analyzer = new AnalyzeClass(ejbJar.getPath());
        // Each getter returns just the one matching interface from the sample jar.
        assertEquals(List.of("bank.AccountHome"), analyzer.getHomeIntfFullClassName());
        assertEquals(List.of("bank.Account"), analyzer.getRemoteIntfFullClassName());
        assertEquals(List.of("bank.AccountLocalHome"), analyzer.getLocalHomeIntfFullClassName());
        assertEquals(List.of("bank.AccountLocal"), analyzer.getLocalRemoteIntfFullClassName());
        assertTrue(analyzer.isHomeInterface("bank.AccountHome"));
        assertTrue(!analyzer.isRemoteInterface("bank.AccountBean"));

        // With the filter Local, AccountHome drops out of the home list while AccountLocalHome
        // stays in the local home list.
        analyzer.setClassNameFilter("Local");
        assertEquals(List.of(), analyzer.getHomeIntfFullClassName());
        assertEquals(List.of("bank.AccountLocalHome"), analyzer.getLocalHomeIntfFullClassName());
    }

    @Test
    void parameterNamesComeFromTheClassFileOrTheSource() throws Exception {
        AnalyzeClass analyzer = new AnalyzeClass(ejbJar.getPath());
        // MethodParameters attribute of an interface method
        assertArrayEquals(new String[] {"toAccountId", "amount", "when"},
            analyzer.getParameterNames("bank.Account", "transfer", new String[] {"java.lang.String", "double", "java.util.Date"}));
        // local variable table of a bean method
        assertArrayEquals(new String[] {"amount"}, analyzer.getParameterNames("bank.AccountBean", "deposit", new String[] {"double"}));
        // wrong argument types or an unknown class give no names
        assertArrayEquals(new String[0], analyzer.getParameterNames("bank.Account", "transfer", new String[] {"double"}));
        // An unknown class also gives an empty array, unlike the source-based lookup below, which
        // gives null on a mismatch.
        assertArrayEquals(new String[0], analyzer.getParameterNames("bank.Nothing", "transfer", new String[] {"double"}));

        String source = new File(SOURCES, "AccountHome.java").getPath();
        assertArrayEquals(new String[] {"accountId", "initialBalance"},
            AnalyzeClass.GetParameterNameViaJavaModel(source, "bank/AccountHome", "create", new String[] {"java.lang.String", "double"}));
        // Parameter types that match no overload give null.
        assertEquals(null, AnalyzeClass.GetParameterNameViaJavaModel(source, "bank/AccountHome", "create", new String[] {"int", "double"}));
    }

    @Test
    void sourceFilesAreSortedIntoInterfacesBeansAndOthers() {
        // Only the four interface sources come back; the bean's source is not among them.
        File[] found = AnalyzeClass.filterForEJBHomeOrRemoteOrBeanImplFiles(SOURCES.listFiles());
        List<String> names = new ArrayList<>();
        for (File f : found) {
            names.add(f.getName());
        }
        // A null comparator sorts in natural String order, needed because listFiles order is
        // unspecified.
        names.sort(null);
        assertEquals(List.of("Account.java", "AccountHome.java", "AccountLocal.java", "AccountLocalHome.java"), names);
    }

    @Test
    void aJarWithoutEjbInterfacesGivesEmptyLists() throws Exception {
        File dir = new File(tmp, "plain");
        new File(dir, "bank").mkdirs();
        // Reuses the bean class compiled by buildJar, so this jar holds no EJB interfaces.
        Files.copy(new File(tmp, "classes/bank/AccountBean.class").toPath(), new File(dir, "bank/AccountBean.class").toPath());
        File plain = jar(new File(tmp, "plain.jar"), dir, null);

        AnalyzeClass analyzer = new AnalyzeClass(plain.getPath());
        assertArrayEquals(new String[] {"bank.AccountBean"}, analyzer.getClassNames());
        assertEquals(List.of(), analyzer.getHomeIntfFullClassName());
        // The overload taking a jar path gives the same empty result.
        assertEquals(List.of(), analyzer.getRemoteIntfFullClassName(plain.getPath()));

        // AnalyzeClass2 also finds no interfaces in the plain jar.
        AnalyzeClass2 second = new AnalyzeClass2(plain, new ArrayList());
        assertEquals(List.of(), second.getHomeIntefaces());
        assertEquals(List.of(), second.getRemoteInterfaces());
    }

    @Test
    void analyzeClass2FindsInterfacesInNestedJars() throws Exception {
        File empty = new File(tmp, "outer");
        empty.mkdirs();
        // An empty directory plus the EJB jar under lib/ gives a jar whose only content is the
        // inner jar.
        File outer = jar(new File(tmp, "outer.jar"), empty, ejbJar);

        AnalyzeClass2 analyzer = new AnalyzeClass2(outer, new ArrayList());
        assertEquals(1, analyzer.getHomeIntefaces().size());
        assertEquals("bank.AccountHome", ((Class) analyzer.getHomeIntefaces().get(0)).getName());
        assertEquals(1, analyzer.getRemoteInterfaces().size());
        assertEquals("bank.Account", ((Class) analyzer.getRemoteInterfaces().get(0)).getName());
        // AccountBean, which sits only in the nested jar, must be defined by the analyzer's own
        // class loader.
        assertEquals(analyzer.getClassLoader(), analyzer.getClassLoader().loadClass("bank.AccountBean").getClassLoader());
    }
}
