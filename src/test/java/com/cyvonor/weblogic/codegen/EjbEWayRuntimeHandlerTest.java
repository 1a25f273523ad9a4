/*
 * Binds the ORB and the Account home once, then, for each test, deploy binds a component's
 * external application name and a connection factory from EjbManagedConnectionFactory. The factory
 * is configured with server, port and JNDI name. deploy then enters that component and initializes
 * EjbEWayRuntimeHandler. With a bound JNDI name, the wrapper from createObject reaches the bean.
 * With an unbound name, the application connection and createObject both fail with the connector's
 * messages.
 */
package com.cyvonor.weblogic.codegen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import account.AccountWrapper;
import com.cyvonor.connector.appconn.ejbapplication.EjbApplication;
import com.cyvonor.connector.appconn.ejbapplication.EjbApplicationException;
import com.cyvonor.connector.ejbadapter.eway.EjbManagedConnectionFactory;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;

import examples.ejb.ejb20.basic.beanManaged.AccountHome;

import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.omg.CORBA.ORB;

import standin.appserver.AccountBeanStandIn;
import standin.appserver.NamingStandIn;
import standin.jca.ConnectionManagerStandIn;

/**
 * The EJB connector chain as the generated collaboration handler uses it: the runtime handler
 * looks up the connection factory, and the EJB adapter's managed connection finds the Account
 * home by the configured server, port and JNDI name.
 */
class EjbEWayRuntimeHandlerTest {

    /**
     * Environment entries start with this service ID, so a handler set to it finds them.
     */
    private static final String SERVICE = "ServiceDetails/CMap1_Collaboration_11_WebLogic1";

    @BeforeAll
    static void installNaming() {
        NamingStandIn.install();
        NamingStandIn.bindGlobal("java:comp/ORB", ORB.init());
        // Only this JNDI name is bound; the second test's no-such-home has no binding.
        NamingStandIn.bindGlobal("corbaname:iiop:1.2@localhost:17001#ejb20-beanManaged-AccountHome",
                                 new AccountBeanStandIn().getHome());
    }

    /** Deploys the handler's environment for a component whose connector has this JNDI name. */
    private static EjbEWayRuntimeHandler deploy(String component, String jndiName) throws Exception {
        Properties config = new Properties();
        config.setProperty("parameter-settings/ServerName", "localhost");
        config.setProperty("parameter-settings/Port", "17001");
        // Together these give the lookup URL corbaname:iiop:1.2@localhost:17001# followed by the
        // JNDI name.
        config.setProperty("parameter-settings/EjbJndiName", jndiName);
        EjbManagedConnectionFactory mcf = new EjbManagedConnectionFactory();
        mcf.setConfiguration(new ConfigurationHelper(config));
        NamingStandIn.bindEnv(component, SERVICE + "/stc/EXTAPP", "WebLogic1");
        NamingStandIn.bindEnv(component, SERVICE + "/WebLogic1ConnectionFactory",
                              mcf.createConnectionFactory(new ConnectionManagerStandIn()));
        // The component is entered after its entries are bound and before the handler is set up;
        // each test uses its own component name so bindings do not overlap.
        NamingStandIn.enter(component);
        EjbEWayRuntimeHandler handler = new EjbEWayRuntimeHandler();
        handler.setServiceID(SERVICE);
        handler.initializeService();
        return handler;
    }

    @Test
    void handsTheCollaborationAnAccountWrapperThatReachesTheBean() throws Exception {
        EjbEWayRuntimeHandler handler = deploy("lookup", "ejb20-beanManaged-AccountHome");

        // On the wrapper, getHomeInterface exposes create, deposit and balance; 1000 plus 250
        // gives 1250.
        AccountWrapper account = (AccountWrapper) handler.createObject("account.AccountWrapper");
        account.getHomeInterface().create("Sample", 1000.0);
        account.getHomeInterface().deposit(250.0);

        assertEquals(1250.0, account.getHomeInterface().balance());
        handler.terminateService();
    }

    @Test
    void unknownJndiNameEndsInTheConnectorsException() throws Exception {
        EjbEWayRuntimeHandler handler = deploy("unknown", "no-such-home");

        // mApplicationConnection is reached directly because the test shares the handler's
        // package.
        EjbApplication application =
            (EjbApplication) handler.mApplicationConnection.createApplication(null);
        EjbApplicationException e = assertThrows(EjbApplicationException.class,
            () -> application.getHome(AccountHome.class.getName()));
        // The NamingException from the failed lookup is wrapped in EjbApplicationException, whose
        // message includes the URL built from the settings.
        assertTrue(e.getMessage().contains("More details for this NamingException"), e.getMessage());
        assertTrue(e.getMessage().contains("corbaname:iiop:1.2@localhost:17001#no-such-home"), e.getMessage());

        // createObject fails too, with a RuntimeException whose message begins with Error in
        // obtaining output.
        RuntimeException failed = assertThrows(RuntimeException.class,
            () -> handler.createObject("account.AccountWrapper"));
        assertTrue(failed.getMessage().startsWith("Error in obtaining output"), failed.getMessage());
        handler.terminateService();
    }
}
