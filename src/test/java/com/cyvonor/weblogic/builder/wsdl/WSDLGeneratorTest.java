/*
 * Builds an OTD from the Account EJB jar, or by hand, runs WSDLGenerator on it, writes the WSDL
 * into the temporary directory and parses it back with the WSDL4J reader to check port types,
 * messages and the inline schema. Before each test a new repository is copied from
 * EmptyRepository, given the business-process API, saved and made GUIRepositoryManager's active
 * repository. After each test it is cleared and disconnected. accountJar is public and static so
 * the code generation tests can build the same EJB jar.
 */
package com.cyvonor.weblogic.builder.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.guirepositorymanager.GUIRepositoryManager;
import com.cyvonor.otd.forest.OtdGrove;
import com.cyvonor.otd.forest.OtdMetaContainer;
import com.cyvonor.otd.forest.OtdNameValueTypeMap;
import com.cyvonor.otd.forest.OtdOrigin;
import com.cyvonor.otd.forest.OtdTree;
import com.cyvonor.repository.EmptyRepository;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.PortType;
import javax.wsdl.factory.WSDLFactory;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.designer.EjbOtdWizard;

public class WSDLGeneratorTest {

    /**
     * Target namespace of the generated definitions; every QName lookup below resolves port types
     * and messages in it, and a lookup in any other namespace returns null.
     */
    static final String NS = "urn:weblogic:weblogicService/Bank";

    @TempDir
    Path dir;

    /** A jar holding the Account EJB's interfaces (030), as the user hands it to the wizard. */
    public static File accountJar(File dir) throws Exception {
        File jar = new File(dir, "account-ejb.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        String[] names = {"Account", "AccountHome", "ProcessingErrorException"};
        for (int i = 0; i < names.length; i++) {
            // The jar entry name is also the resource path, so each class keeps its package
            // layout; if a class is absent from the test class path, getResourceAsStream returns
            // null and transferTo throws NullPointerException.
            String entry = "examples/ejb/ejb20/basic/beanManaged/" + names[i] + ".class";
            out.putNextEntry(new JarEntry(entry));
            InputStream in = WSDLGeneratorTest.class.getClassLoader().getResourceAsStream(entry);
            in.transferTo(out);
            in.close();
        }
        // Closing the JarOutputStream writes the jar's central directory; the jar cannot be opened
        // until then.
        out.close();
        return jar;
    }

    private Repository repository;

    /**
     * A new repository (a copy of the empty one) with the business-process API installed, as the
     * designer's active session.
     */
    @BeforeEach
    void openSession() throws Exception {
        Path to = EmptyRepository.copyTo(dir.resolve("repo"));
        repository = RepositoryFactory.getRepository("file:" + to, "Administrator", "STC");
        // The write checkout comes before addAPI and save, which change the repository.
        repository.getVersionManager().checkOutForWrite(repository);
        repository.addAPI("eInsight", "com.cyvonor.bpms.common.repository.impl.EInsightManagerImpl",
                new ArrayList(), new ArrayList());
        repository.save("installed the business-process API");
        // Setting the active repository here and clearing it in closeSession keeps each test on
        // its own copy.
        GUIRepositoryManager.setActiveRepository(repository);
    }

    @AfterEach
    void closeSession() throws Exception {
        GUIRepositoryManager.setActiveRepository(null);
        repository.disconnect();
    }

    /**
     * generate builds the model and generateWSDL serializes it to Account.wsdl, in that order; the
     * file is then parsed again, so the assertions check what was written rather than the
     * in-memory model.
     */
    private Definition generate(OtdMetaContainer otd) throws Exception {
        WSDLGenerator generator = new WSDLGenerator("Bank");
        generator.generate(otd);
        File wsdl = dir.resolve("Account.wsdl").toFile();
        generator.generateWSDL(wsdl.getPath());
        return WSDLFactory.newInstance().newWSDLReader().readWSDL(wsdl.getPath());
    }

    /**
     * Sorting makes the comparison independent of the order in which the port type returns its
     * operations; assertNotNull carries the port type name so a missing port type fails with that
     * name.
     */
    private static List operationNames(Definition def, String portType) {
        PortType pt = def.getPortType(new QName(NS, portType));
        assertNotNull(pt, portType);
        List names = new ArrayList();
        for (Object op : pt.getOperations()) {
            names.add(((Operation) op).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void theAccountOtdGivesOneOperationPerMethodThatWsdl4jReadsBack() throws Exception {
        OtdMetaContainer otd = EjbOtdWizard.build(
                EjbOtdWizard.analyze(accountJar(dir.toFile()).getPath(), "Bank/Account_OTD", "AccountHome"), "account");
        Definition def = generate(otd);

        // Each business method of the bean gives one operation, named after the method with
        // WLService appended, for example deposit gives depositWLService.
        assertEquals(List.of("balanceWLService", "depositWLService", "withdrawWLService"),
                operationNames(def, "AccountWrapper_WebService"));
        Operation deposit = def.getPortType(new QName(NS, "AccountWrapper_WebService")).getOperation("depositWLService", null, null);
        Message request = deposit.getInput().getMessage();
        // The request message's input part is typed by a complex type named after the operation
        // plus MethodRequestType, and the schema text is checked for that type below.
        assertEquals(new QName(NS, "depositWLServiceMethodRequestType"), request.getPart("input").getTypeName());
        assertTrue(def.getMessage(new QName(NS, "EjbWebServiceException")) != null);
        String schema = new String(Files.readAllBytes(dir.resolve("Account.wsdl")));
        assertTrue(schema.contains("<xsd:complexType name=\"depositWLServiceMethodRequestType\">"), schema);
        assertTrue(schema.contains("<xsd:element name=\"ReturnValue\" type=\"xsd:double\"/>"), schema);
    }

    @Test
    void anOtdWithNoMethodsGivesAnEmptyPortType() throws Exception {
        // A hand-built OTD: ObjectInfo seed info gives the remote interface name and a method
        // count of 0, and the grove holds one tree, with no per-method seed info.
        OtdOrigin origin = new OtdOrigin();
        OtdNameValueTypeMap info = new OtdNameValueTypeMap();
        info.put("WEBLOGIC_REMOTEINTFFULLCLASSNAME", "bank.Empty");
        info.put("WEBLOGIC_METHODCOUNT", Integer.valueOf(0));
        origin.setOtdSeedInfo("ObjectInfo", info);
        OtdGrove grove = new OtdGrove("bank", "EmptyWrapper");
        grove.addTree(new OtdTree("Empty", "EmptyWrapper"));
        Definition def = generate(new OtdMetaContainer("Bank/Empty_OTD", grove, origin));

        assertEquals(List.of(), operationNames(def, "EmptyWrapper_WebService"));
        // With no methods there are no operations and no messages at all, not even the
        // EjbWebServiceException fault message that the Account OTD gets.
        assertTrue(def.getMessages().isEmpty());
    }
}
