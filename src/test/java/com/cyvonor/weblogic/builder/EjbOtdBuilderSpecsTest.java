package com.cyvonor.weblogic.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cyvonor.otd.builder.OtdBuilderSpec;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class EjbOtdBuilderSpecsTest {

    @Test
    void wizardSettingsComeBackThroughTheGetters() {
        EjbOtdBuilderSpecs fresh = new EjbOtdBuilderSpecs();
        assertArrayEquals(new String[0], fresh.getClassPath());
        assertArrayEquals(new String[0], fresh.getSourceFileNames());

        OtdBuilderSpec spec = new EjbOtdBuilderSpecs("Account_OTD", null, javax.ejb.EJBHome.class, javax.ejb.EJBObject.class,
            null, "ejb/Account", new String[] {"/lib/a.jar", "/lib/b.jar"}, new String[] {"Account.java"}, null, null);
        EjbOtdBuilderSpecs specs = (EjbOtdBuilderSpecs) spec;
        assertEquals("Account_OTD", specs.getOtdName());
        assertEquals(javax.ejb.EJBHome.class, specs.getHomeIntfFullClassName());
        assertEquals("ejb/Account", specs.getJNDIName());
        assertArrayEquals(new String[] {"/lib/a.jar", "/lib/b.jar"}, specs.getClassPath());
        assertArrayEquals(new String[] {"Account.java"}, specs.getSourceFileNames());
        List<Object> names = new ArrayList<>();
        spec.getPropertyNames().forEachRemaining(names::add);
        assertEquals(10, names.size());
    }
}
