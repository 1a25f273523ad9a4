/*
 * Builds an OTD container by hand from seed maps keyed by ids such as Method2Param1Field1, runs
 * EJBObjectModelFactory.transform on it and checks the method, parameter and type tree it returns.
 * A second test blanks one seed and expects the error to name it. accountOtd builds a new
 * container on each call, so one test's edits don't reach the other.
 */
package com.cyvonor.weblogic.builder.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdTree;
import org.junit.jupiter.api.Test;

class EJBObjectModelFactoryTest {

    /**
     * Prefixes each name with WEBLOGIC_ and stores the map under id. nameValues must alternate
     * name and value, since an odd count reads past the end of the array.
     */
    static OtdNameValueTypeMap seed(OtdOrigin origin, String id, Object... nameValues) {
        OtdNameValueTypeMap map = new OtdNameValueTypeMap();
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put("WEBLOGIC_" + nameValues[i], nameValues[i + 1]);
        }
        origin.setOtdSeedInfo(id, map);
        return map;
    }

    /** An Account OTD: deposit(double amount) returns double; transfer(Transfer t) returns a Receipt. */
    static OtdMetaContainer accountOtd() {
        OtdOrigin origin = new OtdOrigin();
        // METHODCOUNT 2 matches the two Method seeds, and the model test expects two objects.
        seed(origin, "ObjectInfo", "REMOTEINTFFULLCLASSNAME", "bank.Account", "METHODCOUNT", Integer.valueOf(2));
        seed(origin, "Method1", "NAME", "deposit", "JAVANAME", "deposit", "JAVATYPE", "double", "PARAMCOUNT", Integer.valueOf(1),
            "HASRETURN", Boolean.TRUE, "RETURNTYPE", "double", "INTERFACETYPE", "WEBLOGIC_REMOTEINTERFACETYPE");
        seed(origin, "Method1Param1", "NAME", "amount", "JAVANAME", "amount", "JAVATYPE", "double", "ORDINALPOSITION", Integer.valueOf(1));
        // values kept as text, as a stored OTD holds them
        seed(origin, "Method2", "NAME", "transfer", "JAVANAME", "transfer", "JAVATYPE", "bank.Receipt", "PARAMCOUNT", "1",
            "HASRETURN", "true", "RETURNTYPE", "bank.Receipt", "COMPLEXJAVATYPE", "true", "UNIQUECOMPLEXTYPE", "true", "FIELDSCOUNT", "1");
        // A Field seed directly under a method describes its return type, which is how receipt
        // gets one public field.
        seed(origin, "Method2Field1", "NAME", "id", "JAVANAME", "id", "JAVATYPE", "java.lang.String", "ISPUBLICFIELD", "true");
        // Uses Boolean and Integer values, while Method2 uses text, so transform has to accept
        // both forms.
        seed(origin, "Method2Param1", "NAME", "t", "JAVANAME", "t", "JAVATYPE", "bank.Transfer", "COMPLEXJAVATYPE", Boolean.TRUE,
            "FIELDSCOUNT", Integer.valueOf(2));
        // Field ids nest, so Method2Param1Field1Field1 is the one field of Party.
        seed(origin, "Method2Param1Field1", "NAME", "to", "JAVANAME", "to", "JAVATYPE", "bank.Party", "COMPLEXJAVATYPE", Boolean.TRUE,
            "FIELDSCOUNT", Integer.valueOf(1));
        seed(origin, "Method2Param1Field1Field1", "NAME", "name", "JAVANAME", "name", "JAVATYPE", "java.lang.String");
        // Has no ORDINALPOSITION, yet the test expects position 2, matching its number in the id.
        seed(origin, "Method2Param1Field2", "NAME", "amount", "JAVANAME", "amount", "JAVATYPE", "double");
        OtdGrove grove = new OtdGrove("bank.otd", "Account_OTD");
        grove.addTree(new OtdTree("Account", "Account"));
        // The seeds live in origin, while the grove and tree supply the file and tree names.
        return new OtdMetaContainer("Bank/Account_OTD", grove, origin);
    }

    @Test
    void transformBuildsTheMethodModelFromTheSeeds() throws Exception {
        EJBObjectModelImpl model = EJBObjectModelFactory.transform(accountOtd());
        assertEquals("bank.Account", model.getRemoteInterfaceName());
        assertEquals("Account", model.getJavaName());
        // Both methods are top-level objects of the model.
        assertEquals(2, model.getObjects().size());

        MethodDescriptor deposit = (MethodDescriptor) model.getObject("deposit");
        assertEquals(1, deposit.getNumParameters());
        ParameterDescriptor amount = (ParameterDescriptor) deposit.getParameters().get(0);
        assertEquals("amount", amount.getJavaName());
        assertEquals("double", amount.getJavaType());
        assertTrue(deposit.getHasReturn());
        assertEquals("double", deposit.getReturnType());
        assertEquals("WEBLOGIC_REMOTEINTERFACETYPE", deposit.getInterfaceType());
        // A primitive return type yields no type descriptor.
        assertNull(deposit.getTypeDescriptor());
        assertEquals(model, deposit.getParent());

        // Index 1 is transfer, so the objects keep seed order.
        MethodDescriptor transfer = (MethodDescriptor) model.getObjects().get(1);
        assertTrue(transfer.getHasComplexReturnType() && transfer.getUniqueComplexType());
        TypeDescriptor receipt = transfer.getTypeDescriptor();
        assertEquals("bank.Receipt", receipt.getJavaType());
        assertEquals(1, receipt.getTypeList().size());
        // ISPUBLICFIELD true becomes getIsPublic on the return type's field.
        assertTrue(((TypeDescriptor) receipt.getTypeList().get(0)).getIsPublic());

        ParameterDescriptor t = (ParameterDescriptor) transfer.getParameters().get(0);
        assertTrue(t.getComplexJavaType());
        assertEquals(2, t.getTypeList().size());
        TypeDescriptor to = (TypeDescriptor) t.getTypeList().get(0);
        assertEquals("bank.Party", to.getJavaType());
        assertEquals(1, to.getNumOfFields());
        assertEquals("name", ((TypeDescriptor) to.getTypeList().get(0)).getJavaName());
        // Position 2 has no seed, as noted at Method2Param1Field2.
        assertEquals(2, ((TypeDescriptor) t.getTypeList().get(1)).getOrdinalPosition());
    }

    @Test
    void aMissingParameterSeedIsReported() {
        OtdMetaContainer otd = accountOtd();
        // Setting the seed to null is how this test removes it.
        otd.getOtdOrigin().setOtdSeedInfo("Method1Param1", null);
        Exception e = assertThrows(Exception.class, () -> EJBObjectModelFactory.transform(otd));
        // The failure message must name the missing seed id.
        assertTrue(e.getMessage().contains("Method1Param1"), e.getMessage());
    }
}
