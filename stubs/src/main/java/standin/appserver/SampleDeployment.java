/*
 * Stand-in for the application server that runs the sample deployment (a host, not rebuilt
 * here). It plays only the server's part: it binds the JNDI entries that the generated
 * descriptors would bind, starts the deployment's start-up services, acts as the EJB container
 * (create, session context, ejbCreate of the message-driven bean and of the collaboration's
 * session bean), polls the input folder as the file adapter's inbound side does, and serves
 * the remote Account bean from memory. All the work is done by the project's own classes.
 */
package standin.appserver;

import standin.bpel.EngineConnectionFactory;
import standin.jca.ConnectionManagerStandIn;
import com.cyvonor.codegen.framework.model.util.projectinfo.ConfigurationHelper;
import com.cyvonor.codegen.framework.runtime.DeployedServiceHome;
import com.cyvonor.codegen.framework.runtime.DeployedServiceLocal;
import com.cyvonor.codegen.framework.runtime.StartUpServiceExcecutionContext;
import com.cyvonor.codegen.framework.runtime.StartUpServiceManager;
import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationConnectionFactory;
import com.cyvonor.connector.ejbadapter.eway.EjbManagedConnectionFactory;
import com.cyvonor.connector.fileadapter.appconn.FileApplicationConnection;
import com.cyvonor.connector.fileadapter.appconn.FileOutboundConfiguration;
import com.cyvonor.connector.fileadapter.eway.FileListener;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Reference;
import javax.xml.parsers.DocumentBuilderFactory;

import org.omg.CORBA.ORB;

public class SampleDeployment {

    /** The components, named as their java:comp/env trees are. */
    public static final String MDB = "STC_MDB__File1_CMap1_Collaboration_11";
    public static final String COLLAB = "CMap1_Collaboration_11";
    public static final String FILE_SERVICE = "CMap1_Collaboration_11_File2";
    public static final String EJB_SERVICE = "CMap1_Collaboration_11_WebLogic1";

    /** The object name of the collaboration's monitor, as the start-up services register it. */
    public static final String COLLAB_MONITOR =
        "SeeBeyond:name=Sample,type=CollabMonitor,proj=CAPSProject4,collab=CMap1_Collaboration_11";

    /** The Account EJB's JNDI name, as the EJB connector's configuration gives it. */
    static final String ACCOUNT_JNDI_NAME = "ejb20-beanManaged-AccountHome";

    /** The name by which Collaboration_1 looks the Account home up. */
    static final String ACCOUNT_HOME_NAME =
        "corbaname:iiop:1.2@ejbhost.example:7001#ejb20-beanManaged-AccountHome";

    private final File mInput;
    private final File mOutput;
    private final String mEncoding;
    private final AccountBeanStandIn mAccounts = new AccountBeanStandIn();
    private FileListener mMdb;
    private StartUpServiceManager mStartUpServices;

    public SampleDeployment(File input, File output, String encoding) {
        mInput = input;
        mOutput = output;
        mEncoding = encoding;
    }

    /** Deploys the sample: naming, start-up services, the EJB side and the message-driven bean. */
    public void start() throws Exception {
        NamingStandIn.install();
        NamingStandIn.bindGlobal("java:comp/ORB", ORB.init());
        NamingStandIn.bindGlobal(ACCOUNT_HOME_NAME, mAccounts.getHome());

        InputStream config = SampleDeployment.class.getResourceAsStream("SampleStartUpServices.xml");
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        mStartUpServices = StartUpServiceManager.getInstance(new StartUpServiceExcecutionContext(
                null, dbf.newDocumentBuilder().parse(config).getDocumentElement()));
        mStartUpServices.startAllServices();

        // The message-driven bean's environment.
        NamingStandIn.bindEnv(MDB, "stc/FILEADAPTER/ProcessingDefinitionType", "JavaCollab");
        NamingStandIn.bindEnv(MDB, "stc/FILEADAPTER/EwayContextName", "File1_CMap1_Collaboration_11");
        NamingStandIn.bindEnv(MDB, "ejb/stc/deployedServices/" + COLLAB, collaborationHome());

        // The collaboration's environment and its partner services.
        NamingStandIn.bindEnv(COLLAB, "MbeanObjectName", COLLAB_MONITOR);
        NamingStandIn.bindEnv(COLLAB, "stc/EAR_NAMESPACE", "CAPSProject4Deployment1");
        NamingStandIn.bindEnv(COLLAB, "stc/context/ProjectPath", "CAPSProject4");
        NamingStandIn.bindEnv(COLLAB, "stc/context/CollabrationName", "Collaboration_1");
        NamingStandIn.bindEnv(COLLAB, "stc/context/DeploymentName", "Deployment1");
        NamingStandIn.bindEnv(COLLAB, "stc/context/CMapName", "CMap1");
        NamingStandIn.bindEnv(COLLAB, "BPELConnectionFactory", new EngineConnectionFactory());
        NamingStandIn.bindEnv(COLLAB, "POJO/stc/deployedServices/" + FILE_SERVICE,
                "com.cyvonor.connector.codegen.fileadapter.EWayRuntimeHandler");
        NamingStandIn.bindEnv(COLLAB, "ServiceDetails/" + FILE_SERVICE + "/stc/DESTINATION", "File2");
        NamingStandIn.bindEnv(COLLAB, "ServiceDetails/" + FILE_SERVICE + "/File2ConnectionFactory",
                new FileConnectionFactory(new FileOutboundConfiguration(mOutput, "output%d.dat")));

        // The EJB connector: its configuration names this machine's EJB server, whose naming
        // serves the Account home.
        String port = System.getProperty("sample.ejb.port", "7001");
        NamingStandIn.bindGlobal("corbaname:iiop:1.2@localhost:" + port + "#" + ACCOUNT_JNDI_NAME,
                mAccounts.getHome());
        Properties ejb = new Properties();
        ejb.setProperty("parameter-settings/ServerName", "localhost");
        ejb.setProperty("parameter-settings/Port", port);
        ejb.setProperty("parameter-settings/EjbJndiName", ACCOUNT_JNDI_NAME);
        EjbManagedConnectionFactory mcf = new EjbManagedConnectionFactory();
        mcf.setConfiguration(new ConfigurationHelper(ejb));
        NamingStandIn.bindEnv(COLLAB, "POJO/stc/deployedServices/" + EJB_SERVICE,
                "com.cyvonor.weblogic.codegen.EjbEWayRuntimeHandler");
        NamingStandIn.bindEnv(COLLAB, "ServiceDetails/" + EJB_SERVICE + "/stc/EXTAPP", "WebLogic1");
        NamingStandIn.bindEnv(COLLAB, "ServiceDetails/" + EJB_SERVICE + "/WebLogic1ConnectionFactory",
                mcf.createConnectionFactory(new ConnectionManagerStandIn()));

        Class mdbClass = Class.forName(MDB);
        Object mdb = mdbClass.getDeclaredConstructor().newInstance();
        ((MessageDrivenBean) mdb).setMessageDrivenContext(
                (MessageDrivenContext) context(MessageDrivenContext.class));
        mdbClass.getMethod("ejbCreate").invoke(mdb);
        mMdb = (FileListener) mdb;
    }

    /** Hands each file waiting in the input folder to the message-driven bean; the count done. */
    public int poll() throws Exception {
        File[] files = mInput.listFiles();
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int done = 0;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isFile()) {
                continue;
            }
            byte[] data = Files.readAllBytes(files[i].toPath());
            files[i].delete();
            String previous = NamingStandIn.enter(MDB);
            try {
                mMdb.onContents(data, mEncoding);
                System.out.println("Delivered " + files[i].getName());
                done++;
            } catch (Exception e) {
                String message = String.valueOf(e.getMessage());
                System.out.println("Fault for " + files[i].getName() + ": "
                        + message.split("\n")[0]);
            } finally {
                NamingStandIn.enter(previous);
            }
        }
        return done;
    }

    public void stop() throws Exception {
        if (mStartUpServices != null) {
            mStartUpServices.stopAllServices();
        }
    }

    /**
     * The local home of the collaboration's session bean: create makes the bean, gives it its
     * session context and calls ejbCreate, each in the collaboration's environment; the local
     * object it returns runs every call in that environment.
     */
    private DeployedServiceHome collaborationHome() {
        return (DeployedServiceHome) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {DeployedServiceHome.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (!m.getName().equals("create")) {
                            return objectMethod(proxy, m, args);
                        }
                        String previous = NamingStandIn.enter(COLLAB);
                        try {
                            Object bean = Class.forName(
                                    "SelneZo.CMap1_Collaboration_11.Collaboration_1_Runtime_Handler")
                                    .getDeclaredConstructor().newInstance();
                            ((SessionBean) bean).setSessionContext(
                                    (SessionContext) context(SessionContext.class));
                            bean.getClass().getMethod("ejbCreate").invoke(bean);
                            return local(bean);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        } finally {
                            NamingStandIn.enter(previous);
                        }
                    }
                });
    }

    private static DeployedServiceLocal local(final Object bean) {
        return (DeployedServiceLocal) Proxy.newProxyInstance(SampleDeployment.class.getClassLoader(),
                new Class[] {DeployedServiceLocal.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getDeclaringClass() == Object.class) {
                            return objectMethod(proxy, m, args);
                        }
                        String previous = NamingStandIn.enter(COLLAB);
                        try {
                            return m.invoke(bean, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        } finally {
                            NamingStandIn.enter(previous);
                        }
                    }
                });
    }

    /** A bean's context: it only records whether the transaction is marked for rollback. */
    private static Object context(Class type) {
        final boolean[] rollbackOnly = new boolean[1];
        return Proxy.newProxyInstance(SampleDeployment.class.getClassLoader(), new Class[] {type},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if (m.getName().equals("setRollbackOnly")) {
                            // Only recorded: nothing is rolled back afterwards, as a container
                            // would do with the transaction.
                            rollbackOnly[0] = true;
                            return null;
                        }
                        if (m.getName().equals("getRollbackOnly")) {
                            return Boolean.valueOf(rollbackOnly[0]);
                        }
                        if (m.getDeclaringClass() == Object.class) {
                            return objectMethod(proxy, m, args);
                        }
                        // Every other call, such as getCallerPrincipal, gives false or null here.
                        // A container returns its own objects or throws IllegalStateException.
                        return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        return AccountBeanStandIn.objectMethod(proxy, m, args,
                "container object for " + m.getDeclaringClass().getName());
    }

    /**
     * The file adapter's outbound connection factory as its pool hands it out: the one pooled
     * connection goes out again after each close.
     */
    static class FileConnectionFactory implements ApplicationConnectionFactory {
        private final FileApplicationConnection mConnection;

        FileConnectionFactory(FileOutboundConfiguration configuration) {
            mConnection = new FileApplicationConnection(configuration);
        }

        public ApplicationConnection getConnection() {
            return mConnection;
        }

        public ApplicationConnection getConnection(Properties props) {
            return mConnection;
        }

        public Reference getReference() {
            return null;
        }
    }

    /**
     * Runs the sample deployment over an input and an output folder: every file put into the
     * input folder goes to the message-driven bean. With --once the files waiting now are
     * delivered and the program ends; otherwise it polls every second until stopped.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: SampleDeployment <input folder> <output folder> [--once]");
            System.exit(1);
        }
        File input = new File(args[0]);
        File output = new File(args[1]);
        input.mkdirs();
        output.mkdirs();
        SampleDeployment deployment = new SampleDeployment(input, output,
                System.getProperty("sample.encoding", "UTF-8"));
        deployment.start();
        boolean once = args.length > 2 && args[2].equals("--once");
        do {
            deployment.poll();
            if (!once) {
                Thread.sleep(1000);
            }
        } while (!once);
        deployment.stop();
        System.exit(0);
    }
}
