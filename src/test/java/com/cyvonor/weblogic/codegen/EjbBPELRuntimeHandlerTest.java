/*
 * Generates the Account OTD's business-process classes once for the class, loads the resulting jar
 * and prepares naming the way a deployed connector sees it. NamingStandIn holds the ORB, the
 * Account home under a corbaname URL and, for the component bpAccount, the external application
 * name and a connection factory from EjbManagedConnectionFactory. Before each test the component
 * is entered and the thread's context class loader is switched to the deployment loader, and it is
 * restored afterwards. The tests invoke withdrawWLService through EngineConnectionFactory and
 * check the reply or fault, and check that serialized request and response messages are recreated
 * by the handler.
 */
package com.cyvonor.weblogic.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.connector.ejbadapter.eway.EjbManagedConnectionFactory;
import com.cyvonor.connector.ejbadapter.webservice.EjbWebServiceException;
import com.cyvonor.connector.persistence.bpel.PersistableMessage;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageImpl;
import com.cyvonor.weblogic.builder.wsdl.WSDLGeneratorTest;

import examples.ejb.ejb20.basic.beanManaged.Account;
import examples.ejb.ejb20.basic.beanManaged.AccountHome;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.omg.CORBA.ORB;

import standin.appserver.AccountBeanStandIn;
import standin.appserver.NamingStandIn;
import standin.bpel.EngineConnectionFactory;
import standin.bpel.EngineRequest;
import standin.buildtool.BuildTool;
import standin.designer.EjbOtdWizard;
import standin.jca.ConnectionManagerStandIn;

/**
 * The business process's invoke of the Account EJB: the engine stand-in has the runtime handler
 * create the request message of EjbCodeGen's business-process classes, hands it the request and
 * reads the reply or the fault.
 */
class EjbBPELRuntimeHandlerTest {

    /**
     * Service ID given to each handler; the environment entries below start with it, so the
     * handler can find its external application name and connection factory under this ID.
     */
    private static final String SERVICE = "ServiceDetails/bpAccount_WebLogic1";
    /**
     * Namespace in braces, as in the QName string form, put in front of message and fault names.
     */
    private static final String NS = "{urn:weblogic:weblogicService/bank/account}";

    @TempDir
    static Path dir;

    /**
     * Parented by the test class loader so the generated classes resolve the Account interfaces
     * and the connector classes from the test class path.
     */
    private static URLClassLoader deployment;
    private static AccountHome home;

    private ClassLoader previous;

    /** Builds the OTD's business-process jar and deploys the connector as the server would. */
    @BeforeAll
    static void deploy() throws Exception {
        File ejbJar = WSDLGeneratorTest.accountJar(dir.toFile());
        EjbCodeGen gen = new EjbCodeGen();
        gen.setCodeGenFramework(new BuildTool(null, null, null));
        gen.setGenerateBPELOTD(true);
        // The name given to analyze is not what the connection looks up: the lookup uses the
        // EjbJndiName setting below, so the corbaname binding must end in that setting.
        gen.generate(EjbOtdWizard.build(EjbOtdWizard.analyze(ejbJar.getPath(), "Bank/Account_OTD", "ejb/AccountHome"),
                "bank.account"), dir.toFile());
        // The jar is named after the OTD name with '/' replaced by '_', giving
        // Bank_Account_OTD.jar.
        deployment = new URLClassLoader(new URL[] {dir.resolve("Bank_Account_OTD.jar").toUri().toURL()},
                EjbBPELRuntimeHandlerTest.class.getClassLoader());

        // One home serves every test; each test creates its own key (ACC-1, ACC-2, ACC-3) so
        // balances do not mix.
        home = new AccountBeanStandIn().getHome();
        NamingStandIn.install();
        NamingStandIn.bindGlobal("java:comp/ORB", ORB.init());
        // The URL is made from the ServerName, Port and EjbJndiName settings below: localhost,
        // 17001 and ejb-AccountHome give corbaname:iiop:1.2@localhost:17001#ejb-AccountHome.
        NamingStandIn.bindGlobal("corbaname:iiop:1.2@localhost:17001#ejb-AccountHome", home);
        Properties config = new Properties();
        config.setProperty("parameter-settings/ServerName", "localhost");
        config.setProperty("parameter-settings/Port", "17001");
        config.setProperty("parameter-settings/EjbJndiName", "ejb-AccountHome");
        EjbManagedConnectionFactory mcf = new EjbManagedConnectionFactory();
        mcf.setConfiguration(new ConfigurationHelper(config));
        // Bound for the component bpAccount, which enter() selects before each test.
        NamingStandIn.bindEnv("bpAccount", SERVICE + "/stc/EXTAPP", "WebLogic1");
        NamingStandIn.bindEnv("bpAccount", SERVICE + "/WebLogic1ConnectionFactory",
                              mcf.createConnectionFactory(new ConnectionManagerStandIn()));
    }

    @BeforeEach
    void enter() {
        NamingStandIn.enter("bpAccount");
        // The previous context loader is kept so leave() can restore it; otherwise the deployment
        // loader would stay on the thread after the test.
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(deployment);
    }

    @AfterEach
    void leave() {
        Thread.currentThread().setContextClassLoader(previous);
    }

    private EngineRequest withdraw(String account, double amount) throws Exception {
        EjbBPELRuntimeHandler handler = new EjbBPELRuntimeHandler();
        handler.setServiceID(SERVICE);
        Map parts = new HashMap();
        // The request parts are the bean's remote interface, found by primary key, and the amount
        // boxed as a Double under param1.
        parts.put("remoteInterface", home.findByPrimaryKey(account));
        parts.put("param1", Double.valueOf(amount));
        return new EngineConnectionFactory().invoke(handler, "withdrawWLService",
                NS + "withdrawWLServiceMethodRequest", parts);
    }

    @Test
    void theReplyCarriesWhatTheBeanReturned() throws Exception {
        // Withdrawing 40 from 100 leaves 60, which is both the reply's output/returnValue and the
        // balance read from the bean.
        Account account = home.create("ACC-1", 100.0);

        EngineRequest request = withdraw("ACC-1", 40.0);

        assertNull(request.getFaultName());
        assertEquals(60.0, request.getOutputMessage().getPart("output/returnValue"));
        assertEquals(60.0, account.balance());
    }

    @Test
    void theBeansExceptionBecomesTheFault() throws Exception {
        home.create("ACC-2", 10.0);

        // The amount of 25 exceeds the balance of 10, so the bean throws; the output message is
        // null and the fault carries the bean's message text.
        EngineRequest request = withdraw("ACC-2", 25.0);

        assertNull(request.getOutputMessage());
        assertEquals(NS + "EjbWebServiceException", request.getFaultName());
        String message = ((EjbWebServiceException) request.getFaultValue()).getMessage();
        assertTrue(message.contains("Request to withdraw 25.0; is more than balance 10.0 in account ACC-2"), message);
    }

    @Test
    void aPersistedRequestIsRecreatedWithItsParts() throws Exception {
        EjbBPELRuntimeHandler handler = new EjbBPELRuntimeHandler();
        // createObject returns an empty request message for the request QName; only param1 is set
        // before it is serialized and recreated.
        PersistentBeanMessageImpl request =
                (PersistentBeanMessageImpl) handler.createObject(NS + "withdrawWLServiceMethodRequest");
        request.setPart("param1", null, Double.valueOf(40.0));

        Object back = handler.recreateObject(NS + "withdrawWLServiceMethodRequest", persisted(request));

        assertEquals(40.0, ((PersistentBeanMessageImpl) back).getPart("param1"));
    }

    @Test
    void aPersistedReplyIsRecreatedWithItsReturnValue() throws Exception {
        home.create("ACC-3", 100.0);
        // 100 minus 89 leaves 11 in the reply; recreateObject returns a PersistableMessage that is
        // wrapped in PersistentBeanMessageImpl again to read its part.
        PersistentBeanMessageImpl reply = (PersistentBeanMessageImpl) withdraw("ACC-3", 89.0).getOutputMessage();

        Object back = new EjbBPELRuntimeHandler().recreateObject(NS + "withdrawWLServiceMethodResponse", persisted(reply));

        assertEquals(11.0, new PersistentBeanMessageImpl((PersistableMessage) back).getPart("output/returnValue"));
    }

    /**
     * Serializes the message into memory and returns the bytes as a stream, so recreateObject can
     * read it back without a file.
     */
    private static InputStream persisted(PersistentBeanMessageImpl message) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        message.serialize(bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }
}
