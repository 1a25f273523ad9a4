/*
 * Runs EjbCodeGen with BuildTool on an OTD built from the Account EJB jar, or from a bank EJB jar
 * compiled in the test, and checks the wrapper jar it writes. generate expects the jar to be named
 * after the OTD name with '/' replaced by '_', for example Bank/Account_OTD gives
 * Bank_Account_OTD.jar, and fails if no such file exists. One test loads the wrapper through its
 * own class loader and calls the bean through it. The others check which classes the
 * business-process option adds for the OTD's methods, including when the stored method count
 * disagrees or is zero.
 */
package com.cyvonor.weblogic.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.weblogic.builder.wsdl.WSDLGeneratorTest;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.jar.JarFile;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.appserver.AccountBeanStandIn;
import standin.buildtool.BuildTool;
import standin.designer.EjbOtdWizard;

public class EjbCodeGenTest {

    @TempDir
    Path dir;

    private OtdMetaContainer accountOtd() throws Exception {
        File jar = WSDLGeneratorTest.accountJar(dir.toFile());
        // Package bank.account places the generated classes under bank/account in the jar.
        return EjbOtdWizard.build(EjbOtdWizard.analyze(jar.getPath(), "Bank/Account_OTD", "ejb/AccountHome"), "bank.account");
    }

    private File generate(OtdMetaContainer otd, boolean businessProcess) throws Exception {
        EjbCodeGen gen = new EjbCodeGen();
        gen.setCodeGenFramework(new BuildTool(null, null, null));
        // When true, request and response classes are generated for each method in addition to the
        // wrapper.
        gen.setGenerateBPELOTD(businessProcess);
        File out = dir.resolve("out").toFile();
        out.mkdirs();
        gen.generate(otd, out);
        File jar = new File(out, otd.getOtdName().replace('/', '_') + ".jar");
        assertTrue(jar.isFile(), jar.getPath());
        return jar;
    }

    @Test
    void theAccountOtdGivesAWrapperJarWhoseWrapperCallsTheAccountBean() throws Exception {
        File jar = generate(accountOtd(), false);
        // Parented by the test class loader so the wrapper resolves AbstractEjbWrapper and the
        // Account interfaces.
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Class wrapperClass = loader.loadClass("bank.account.AccountWrapper");
        // HomeInterfaceFullClassName is a static field, hence get(null).
        assertEquals("examples.ejb.ejb20.basic.beanManaged.AccountHome", wrapperClass.getField("HomeInterfaceFullClassName").get(null));
        AbstractEjbWrapper wrapper = (AbstractEjbWrapper) wrapperClass.getDeclaredConstructor().newInstance();
        assertEquals("ejb/AccountHome", wrapper.getJNDIName());
        assertTrue((Boolean) wrapperClass.getMethod("isHomeInterfaceMethod", String.class).invoke(wrapper, "findByPrimaryKey"));
        assertFalse((Boolean) wrapperClass.getMethod("isHomeInterfaceMethod", String.class).invoke(wrapper, "deposit"));

        // The home is passed as Object through reflection; after create makes ACC-1 with 100,
        // getRemoteInterface reaches that account, and depositing 25 gives 125.
        wrapperClass.getMethod("setHomeInterface", Object.class).invoke(wrapper, new AccountBeanStandIn().getHome());
        Object home = wrapperClass.getMethod("getHomeInterface").invoke(wrapper);
        home.getClass().getMethod("create", String.class, double.class).invoke(home, "ACC-1", 100.0);
        Object remote = wrapperClass.getMethod("getRemoteInterface").invoke(wrapper);
        assertEquals(125.0, remote.getClass().getMethod("deposit", double.class).invoke(remote, 25.0));
        assertEquals(125.0, remote.getClass().getMethod("balance").invoke(remote));
        loader.close();
    }

    @Test
    void aBusinessProcessOtdAlsoGetsTheRequestAndResponseClassesOfEveryMethod() throws Exception {
        OtdMetaContainer otd = accountOtd();
        // a stored count that disagrees with the OTD's methods
        otd.getOtdOrigin().getOtdSeedInfo("ObjectInfo").put("WEBLOGIC_METHODCOUNT", Integer.valueOf(1));
        // All three methods get both classes even though the count says 1, so generation follows
        // the OTD's methods rather than WEBLOGIC_METHODCOUNT.
        try (JarFile jar = new JarFile(generate(otd, true))) {
            String[] methods = {"balance", "deposit", "withdraw"};
            for (String m : methods) {
                assertNotNull(jar.getEntry("bank/account/" + m + "WLServiceMethodRequest.class"), m);
                assertNotNull(jar.getEntry("bank/account/" + m + "WLServiceMethodResponse.class"), m);
            }
            assertNotNull(jar.getEntry("bank/account/AccountWrapper.class"));
        }
    }

    @Test
    void anOtdWithNoMethodsGivesTheWrapperAlone() throws Exception {
        OtdMetaContainer otd = accountOtd();
        OtdNameValueTypeMap info = otd.getOtdOrigin().getOtdSeedInfo("ObjectInfo");
        // The per-method seed info Method1 to Method3 is removed, and the count, signature and
        // home method list are emptied, so nothing in the OTD names a method.
        for (int n = 1; n <= 3; n++) {
            otd.getOtdOrigin().setOtdSeedInfo("Method" + n, null);
        }
        info.put("WEBLOGIC_METHODCOUNT", Integer.valueOf(0));
        info.put("WEBLOGIC_METHODSIGNATURE", "");
        info.put("WEBLOGIC_HOMEINTFMETHODLIST", "");
        try (JarFile jar = new JarFile(generate(otd, true))) {
            assertNotNull(jar.getEntry("bank/account/AccountWrapper.class"));
            // With no methods, no entry name contains WLService, so no request or response classes
            // are written.
            assertEquals(0, jar.stream().filter(e -> e.getName().contains("WLService")).count());
        }
    }

    @Test
    void anEjbJarOnlyNamedByTheOtdIsOnTheWrapperCompileClassPath() throws Exception {
        File classes = dir.resolve("bank").toFile();
        classes.mkdirs();
        String src = "src/test/resources/ejb/bank/";
        // Compiles the bank interfaces with the test's class path and with annotation processing
        // disabled by -proc:none; run returns 0 on success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-proc:none", "-d", classes.getPath(),
                "-cp", System.getProperty("java.class.path"), src + "Account.java", src + "AccountHome.java"));
        File ejbJar = dir.resolve("bank-ejb.jar").toFile();
        new com.cyvonor.otd.codegen.JarTask().jar(classes, ejbJar, null);
        // The OTD is built from the compiled bank jar, with package bank.otd.
        OtdMetaContainer otd = EjbOtdWizard.build(EjbOtdWizard.analyze(ejbJar.getPath(), "Bank/Bank_OTD", "ejb/Bank"), "bank.otd");
        try (JarFile jar = new JarFile(generate(otd, false))) {
            assertNotNull(jar.getEntry("bank/otd/AccountWrapper.class"));
            // The wrapper compiled although the EJB jar is only referenced by the OTD, and the EJB
            // jar itself is not copied into the wrapper jar.
            assertEquals(null, jar.getEntry("bank-ejb.jar"));
        }
    }
}
