/*
 * Runs one business rule as a session bean and manages its resources around each call. ejbCreate
 * builds the rule object, loads the service partners and monitoring MBean references, injects a
 * logger, alerter, collaboration context and type converter into matching public fields, registers
 * a message factory with an engine connection once per loaded class, and caches the supported-type
 * table from JNDI. handleRequest stores the inbound message, opens a deployed service for each
 * outbound link and obtains its object, then calls the rule's receive method with the three
 * objects and terminates the services. On any failure it terminates the services, attaches a
 * generic fault to the request, marks the transaction rollback-only and reports the rollback to
 * the monitor. createObject and recreateObject build message objects from the cached type table,
 * and recreateObject also fills them from a stream.
 */
package SelneZo.CMap1_Collaboration_11;

import com.cyvonor.codegen.framework.metadata.base.MetaDataObject;
import com.cyvonor.codegen.framework.runtime.CMFault;
import com.cyvonor.codegen.framework.runtime.CMReply;
import com.cyvonor.codegen.framework.runtime.CMRequest;
import com.cyvonor.codegen.framework.runtime.DeployedService;
import com.cyvonor.codegen.framework.runtime.DeployedServicePartners;
import com.cyvonor.codegen.framework.runtime.MbeanLoaderRegistry;
import com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException;
import com.cyvonor.codegen.framework.runtime.RequestException;
import com.cyvonor.codegen.framework.runtime.ServiceInitializationException;
import com.cyvonor.codegen.mbeans.CollabMonitor;
import com.cyvonor.codegen.util.impl.GenericFaultMessage;
import org.apache.log4j.Logger;
import com.cyvonor.otd.runtime.provider.OtdBeanMessageFactory;
import com.cyvonor.otd.runtime.provider.SimpleOtdInputStreamImpl;
import com.cyvonor.util.OtdObjectFactory;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.resource.ResourceException;

/**
 * this is runtime wrapper for the java collaboration.
 */
public class Collaboration_1_Runtime_Handler implements
        com.cyvonor.codegen.framework.runtime.DeployedService, javax.ejb.SessionBean {

    /**
     * Public field names that setFieldIfExists looks for in the business rule; a field receives a
     * value only if it exists and its type accepts that value.
     */
    public static final String LOGGER_ATTRIBUTE_NAME = "logger";
    public static final String ALERTER_ATTRIBUTE_NAME = "alerter";
    public static final String TYPECONVERTER_ATTRIBUTE_NAME = "typeConverter";
    private static final String IS_DEFAULT_DOMAIN = "SeeBeyond";
    /**
     * getBPELConnection looks this name up in the component's environment naming context.
     */
    private static final String BPEL_CONNECTOR_JNDI_NAME =
            "java:comp/env/" + "BPELConnectionFactory";
    private String namespace;
    private javax.ejb.SessionContext ctx;
    private com.cyvonor.codegen.framework.runtime.DeployedServicePartners partners;
    private static final Class clazz = Collaboration_1_Runtime_Handler.class;
    private static final Logger logger = Logger.getLogger(clazz.getName());
    private SelneZo.Collaboration_1 businessRule;
    /**
     * Parameter objects keyed by PARAM_NAMES. The map lives as long as the bean instance, so each
     * request overwrites the previous request's entries rather than starting from an empty map.
     */
    private Map params = new HashMap();
    private Map destMap = new HashMap();
    private Map handlers = new HashMap();
    /**
     * Filled once in ejbCreate: each supported type maps to the class name to instantiate and is
     * stored under both its short name and its full prefixed JNDI name.
     */
    private Map messageTypes = new HashMap();
    /**
     * Services opened by the current request, keyed by connection name. handleRequest replaces
     * this map at the start of every call, and both cleanup paths read it to terminate those
     * services.
     */
    private Map serviceMap;
    /**
     * Static, so every instance in this class loader shares the server that initialize found last.
     * registerMBean clears it after a failure so that a later call looks it up again.
     */
    private static MBeanServer mbeanServer;
    /**
     * Direct monitor reference set in initialize. While it is null, start and end notifications go
     * through mbeanServer.invoke instead.
     */
    private CollabMonitor collabMonitor;
    private static final String collabName = "CMap1_Collaboration_11";
    private static final String lhName = "LogicalHost1";
    private static final String isName = "SunJavaSystemApplicationServer1";
    private static final String projName = "CAPSProject4";
    private static final String jmsSource = "File1";
    private static final String deploymentName = "Deployment1";
    private static final String environmentName = "Environment1";
    private static final String connectorType = "NonJMS";
    private static final String moduleName = "File1_CMap1_Collaboration_11";
    private static final String applicationName = "CAPSProject4Deployment1";
    private static final String unConvertedProjName = "CAPSProject4";
    private static final String unConvertedCollabName = "CMap1_Collaboration_11";
    private static final String LOGGER_FACT_IMPL =
            "com.cyvonor.codegen.logger.impl.LoggerFactoryImpl";
    private static final String ALERTER_FACT_IMPL =
            "com.cyvonor.codegen.alerter.impl.AlerterFactoryImpl";
    private static final String COLLAB_CONTEXT_FACT_IMPL =
            "com.cyvonor.codegen.util.impl.CollaborationContextFactoryImpl";
    private static final String COLLAB_CTX_ATTRIBUTE_NAME = "collabContext";
    private static final String TYPE_CONVERTER_IMPL =
            "com.cyvonor.codegen.util.impl.TypeConverterImpl";
    private static final String METADATA_CATALOG_FILE_NAME = "Catalog.txt";
    /**
     * Static name of the collaboration MBean, rebuilt from partners.getMbeanObjectName() by
     * initialize on every ejbCreate.
     */
    private static ObjectName mbeanName;
    private static Object synchObject = new Object();
    private static InitialContext ic;
    /**
     * Guards the one-time factory registration in ejbCreate. Because it is static, registration
     * happens once per loaded class, not once per bean instance.
     */
    private static boolean isFactoryRegistered = false;
    /**
     * PARAM_NAMES, CLASS_NAMES and CONNECTION_NAMES are parallel arrays: index i in each describes
     * the same parameter, so all three must stay the same length and in the same order. Index 0 is
     * the inbound message, which is why the request loops start at 1.
     */
    private final String[] PARAM_NAMES = {
            "input", "FileClient_1", "Account_1"
    };

    /**
     * handleRequest passes each type name to the service's createObject, and the casts in the
     * receive call must match these classes position by position.
     */
    private final String[] CLASS_NAMES = {
        "com.cyvonor.connector.appconn.file.FileTextMessage",
            "com.cyvonor.connector.appconn.file.FileApplication",
            "account.AccountWrapper"
    };
    /**
     * A non-empty entry means the parameter object is obtained from the deployed service of that
     * name. Every entry from index 1 on is non-empty, so each outbound parameter opens a service
     * per request.
     */
    private final String[] CONNECTION_NAMES = {
        "CMap1_Collaboration_11",
            "CMap1_Collaboration_11_File2",
            "CMap1_Collaboration_11_WebLogic1"
    };

    static {
        // When no naming context is available, ic stays null and the error is only logged, so the
        // class still loads.
        try {
            ic = new InitialContext();
        } catch (NamingException ne) {
            logger.error("Initial Context or eInsight connection not present : " +
                    ne);
        } catch (Exception e) {
            logger.error(e, e);
        }
    }

    static Class otdRootClazz;
    static Class otdFacadeClazz;
    static  {
        // Both classes are required. If either lookup fails, the static initializer throws, class
        // initialization fails, and the bean cannot be instantiated.
        try {
            otdRootClazz = Class.forName(
                        "com.cyvonor.otd.runtime.OtdRoot");
        } catch (Exception exc) {
            throw new RuntimeException("doh",exc);
        }
        try {
            otdFacadeClazz = Class.forName(
                        "com.cyvonor.otd.runtime.ServicesFacade");
        } catch (Exception exc) {
            throw new RuntimeException("doh",exc);
        }
    }

    /**
     * sets a field in the business rule, but only if there's such a field, and
     * the value is valid/set. This avoids that field injection requires it in
     * the source of the collaboration.
     *
     * @param obj java.lang.Object - the business rule object to set the field
     *            in
     * @param fieldName java.lang.String - the field name to set
     * @param value java.lang.Object - the value to set for that field
     */
    private void setFieldIfExists(Object obj, String fieldName, Object value) {
        // getField finds only public fields, including inherited ones. A null value, or a value
        // whose class the field type cannot hold, leaves the field untouched, and only a debug
        // message records this.
        Class clazz = businessRule.getClass();
        try {
            Field fld = clazz.getField(fieldName);

            if ((fld != null) && (value != null) &&
                    fld.getType().isAssignableFrom(value.getClass())) {
                fld.set(obj, value);
                if (logger.isDebugEnabled()) {
                    logger.debug("Set the business rule field " + fieldName +
                            ".");
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("Not setting the business rule field " + fieldName +
                            ". value: " + value);
                }
            }
        } catch (NoSuchFieldException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("The business rule class has no field " + fieldName +
                        ". It will therefore not get set.");
            }
        } catch (Exception ex) {
            logger.error("Failed to detect and set business rule field " +
                    fieldName, ex);
        }
    }

    /**
     * Returns null when the factory or the logger cannot be created. A null factory makes the
     * getLogger call throw, and the catch below swallows that after logging.
     */
    private com.cyvonor.codegen.logger.Logger getLogger() {
        com.cyvonor.codegen.logger.Logger aLogger = null;
        // The category repeats projName around collabName, giving
        // "STC.eGate.CMap.Collabs.SelneZo.CMap1_Collaboration_11.SelneZo.Collaboration_1".
        String category = "STC.eGate.CMap.Collabs." +
                projName +
                "." +
                collabName +
                "." +
                projName +
                ".Collaboration_1";

        // With projName CAPSProject4 and collabName CMap1_Collaboration_11, the category's middle
        // reads CAPSProject4.CMap1_Collaboration_11.CAPSProject4, followed by .Collaboration_1.
        try {
            aLogger = getLoggerFactory().getLogger(category);
        } catch (Exception ex) {
            logger.error("Failed to get a logger for category " + category,
                    ex);
        }
        return aLogger;
    }

    private com.cyvonor.codegen.logger.LoggerFactory getLoggerFactory() {
        com.cyvonor.codegen.logger.LoggerFactory factory = null;

        try {
            // A new factory is created reflectively on every call, so the implementation class
            // needs a public no-argument constructor. On failure this returns null.
            factory = (com.cyvonor.codegen.logger.LoggerFactory) Class.forName(
                            LOGGER_FACT_IMPL).newInstance();
        } catch (Exception e) {
            logger.error("Failed to get the logger factory. ", e);
        }
        return factory;
    }

    private com.cyvonor.codegen.alerter.Alerter getAlerter() {
        com.cyvonor.codegen.alerter.Alerter aAlerter = null;

        try {
            // Depends on mbeanServer and mbeanName, which initialize sets. ejbCreate therefore
            // calls this only after initialize.
            aAlerter = getAlerterFactory().getAlerter(mbeanServer, mbeanName);
        } catch (Exception ex) {
            logger.error("Failed to get an alerter.", ex);
        }
        return aAlerter;
    }

    private com.cyvonor.codegen.alerter.AlerterFactory getAlerterFactory() {
        com.cyvonor.codegen.alerter.AlerterFactory factory = null;

        try {
            factory = (com.cyvonor.codegen.alerter.AlerterFactory) Class.forName(
                            ALERTER_FACT_IMPL).newInstance();
        } catch (Exception e) {
            logger.error("Failed to get the alerter factory. ", e);
        }
        return factory;
    }

    /**
     * Retrieve the collaboration context, or null if it cannot be created.
     *
     * @param ctx the initial context to create it from
     * @return The collaborationContext value
     */
    private com.cyvonor.codegen.util.CollaborationContext getCollaborationContext(
            javax.naming.InitialContext ctx) {

        try {
            // Each call reflectively creates a fresh factory. Any failure, including a null
            // context the factory rejects, gives null rather than an exception.
            com.cyvonor.codegen.util.CollaborationContextFactory factory =
                    (com.cyvonor.codegen.util.CollaborationContextFactory) Class.forName(
                            COLLAB_CONTEXT_FACT_IMPL).newInstance();

            return factory.getCollaborationContext(ctx);
        } catch (Exception e) {
            logger.error("Failed to get CollaborationContext", e);

            return null;
        }
    }

    private com.cyvonor.codegen.util.TypeConverter getTypeConverter() {
        com.cyvonor.codegen.util.TypeConverter atypeConverter = null;

        try {
            // Returns null if the implementation class is missing or cannot be instantiated, and
            // setFieldIfExists then skips the field.
            atypeConverter = (com.cyvonor.codegen.util.TypeConverter) Class.forName(
                            TYPE_CONVERTER_IMPL).newInstance();
        } catch (Exception ex) {
            logger.error("Failed to get an typeConverter.", ex);
        }

        return atypeConverter;
    }

    public void handleRequest(CMRequest request) {
        // A fresh map per request, so the cleanup code terminates only the services this call
        // opened.
        serviceMap = new HashMap();
        String fStackTrace = null;
        String fType = null;
        String fMessage = null;

        try {
            // If notifying the monitor fails, a RequestException jumps straight to the outer
            // catch, so the request is faulted and rolled back before any service is opened.
            startProcessingRequest();

            Object inpMessage = request.getInputMessage();
            Object inputMessage;
            {
                inputMessage = inpMessage;
            }

            // Index 0 of PARAM_NAMES; the loop below fills the remaining entries.
            params.put("input", inputMessage);

            for (int i = 1; i < PARAM_NAMES.length; i++) {
                String key = PARAM_NAMES[i];
                Object val = params.get(key);
                String type = CLASS_NAMES[i];
                String connection = CONNECTION_NAMES[i];
                Object out = null;

                // An empty or null connection name would make the object a local variable built
                // from the supported-type table instead of a service object.
                if ((connection != null) && !connection.equals("")) {
                    // its a service
                    try {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Opening connection for link " + connection);
                        }

                        DeployedService service = (DeployedService) partners.
                                        getDeployedService(connection, ctx);
                        // The service is recorded before initializeService, so cleanup can still
                        // reach it and terminate it if initialization or createObject fails.
                        serviceMap.put(connection, service);
                        service.initializeService();
                        out = service.createObject(type);
                    } catch (ServiceInitializationException e) {
                        logger.error(e, e);
                        throw new RuntimeException("Error starting service " +
                                connection + "(" + e.getMessage() + ")");
                    } catch (Exception e) {
                        logger.error(e, e);
                        throw new RuntimeException(e.getMessage());
                    }
                } else {
                    // its a variable
                    out = createObject(type);
                }

                // A service or factory that returns null for its type ends the request with a
                // fault instead of passing null to the business rule.
                if (out == null) {
                    throw new RequestException("no object factory found for = " +
                            type);
                }

                if (logger.isDebugEnabled()) {
                    logger.debug("Class name for " + key + " = " +
                            out.getClass().getName());
                }

                // The service-created object replaces whatever the previous request left under
                // this key.
                params.put(key, out);
            }

            // Invoke the business rule
            try {
                logger.debug("***************** executing business rule! ********");
                // The casts follow CLASS_NAMES. An object of another class throws
                // ClassCastException, which the catch below records like any failure inside the
                // rule.
                businessRule.receive((com.cyvonor.connector.appconn.file.FileTextMessage) (params.get(
                                            "input")),
                        (com.cyvonor.connector.appconn.file.FileApplication) (params.get(
                                "FileClient_1")),
                        (account.AccountWrapper) (params.get("Account_1")));
                logger.debug("***************** done executing business rule! ********");
            } catch (Throwable ex) {
                fStackTrace = getAllAsString(ex);
                fType = ex.getClass().getName();
                fMessage = ex.getMessage();
                throw new RequestException(ex.getMessage(), ex);
            } // end try-catch

            // Get rid of connections
            logger.debug("Closing connections..");

            // Normal-path termination, in connection order. If a termination throws, the outer
            // catch runs and tries to terminate every service again.
            for (int i = 1; i < CONNECTION_NAMES.length; i++) {
                String conn = CONNECTION_NAMES[i];

                if ((conn != null) && !conn.equals("")) {
                    DeployedService service = (DeployedService) serviceMap.get(conn);
                    service.terminateService();
                }
            }

            // --------------------------------------------------
            // finish method
            // --------------------------------------------------
            if (params.get("output") != null) {
                // A reply is produced only when params holds an entry under "output", and only if
                // the request supplies a reply object.
                CMReply cmReply = request.createCMReply();

                if (cmReply != null) {
                    cmReply.setOutputMessage(params.get("output"));
                } // endif
            }

            // The end notification is sent only after the rule and all terminations have
            // succeeded; a failure here also leads to the fault path.
            stopProcessingRequest();
        } catch (Throwable ex) {
            // Any Throwable, including Errors, ends up here, so the bean itself never propagates a
            // failure from this method.
            logger.error(ex, ex);

            // Get rid of any connection possible (clean up)
            for (int j = 1; j < CONNECTION_NAMES.length; j++) {
                // Each termination has its own try, so one failure cannot stop the rest. A
                // connection that was never opened has no map entry, and its NullPointerException
                // is silently ignored.
                try {
                    String key = PARAM_NAMES[j];
                    Object val = params.get(key);
                    String type = CLASS_NAMES[j];
                    String connection = CONNECTION_NAMES[j];

                    if ((connection != null) && !connection.equals("")) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Opening connection for link " + connection);
                        }

                        DeployedService service = (DeployedService) serviceMap.get(connection);
                        service.terminateService();
                    } // endif
                } catch (Exception e) {
                }
            } // endfor

            // Details captured from the business rule take precedence. Only failures outside the
            // rule use this outer exception's own type, message and stack.
            fStackTrace = (fStackTrace != null) ? fStackTrace : getAllAsString(ex);
            fType = (fType != null) ? fType : ex.getClass().getName();
            fMessage = (fMessage != null) ? fMessage : ex.getMessage();

            // If the request cannot create a fault object, the fault details are dropped and only
            // the rollback happens.
            CMFault cmFault = request.createCMFault();

            if (cmFault != null) {
                try {
                    // The fault is a generic message built from the type, message, the fixed
                    // source label "JavaCollab" and the full stack text.
                    cmFault.setFaultMessage(
                            "{http://seebeyond/com/xsddefined/FaultMessages}Fault",
                            new GenericFaultMessage(fType, fMessage,
                                    "JavaCollab", fStackTrace));

                    if (logger.isDebugEnabled()) {
                        logger.debug("Setting fault " + fType);
                    } // endif
                } // endtry
                catch (Exception e) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(" while preparing the CMFault for the handleRequest " +
                                e.getMessage());
                    } // endif
                } // endcatch
            } // endif

            logger.info(" ----- Transaction will be rolled back--------");

            try {
                // Throws IllegalStateException when no transaction is active; that is only logged,
                // and the monitor is still told about the rollback below.
                ctx.setRollbackOnly();
            } catch (IllegalStateException ex1) {
                logger.error(ex1, ex1);
                logger.debug(
                        "Currently not running in a Transaction: Should this be the case?");
            }

            try {
                // A failed rollback notification is logged and not rethrown, so handleRequest
                // still returns normally.
                rollbackProcessingRequest();
            } catch (RequestException re) {
                logger.error("Error rolling back Request", re);
            }
        } // endtry
    }

    /**
     * Factory method: creates an OTD instance for a supported type.
     *
     * @param objectType the supported type name, with or without the JNDI prefix
     * @return the new OTD instance, or null if the type is unknown or not an OTD
     */
    public Object createObject(String objectType)
            throws ObjectFactoryCreateException {
        // Returns null both for a type missing from messageTypes and for an instance that is
        // neither an OTD root nor a services facade.
        Object msg = null;
        String prefix = "java:comp/env/" + "stc/SUPPORTED_TYPES";

        // Bare names are turned into JNDI keys. For example, "account.AccountWrapper" becomes
        // "java:comp/env/stc/SUPPORTED_TYPES/account.AccountWrapper", which ejbCreate stored
        // alongside the short form.
        if (!objectType.startsWith(prefix)) {
            objectType = prefix + "/" + objectType;
        }

        String clazzName = (String) messageTypes.get(objectType);

        if (clazzName != null) {
            try {
                // A factory exception is logged and rethrown as ObjectFactoryCreateException,
                // carrying only its message.
                msg = OtdObjectFactory.createInstance(null, clazzName);

                if (msg == null) {
                    return null;
                } else if (otdRootClazz.isAssignableFrom(msg.getClass())
                        || otdFacadeClazz.isAssignableFrom(msg.getClass())) {
                    return msg;
                } else {
                    return null;
                }
            } catch (Exception e) {
                logger.error(e, e);
                throw new ObjectFactoryCreateException(e.getMessage());
            }
        }

        return msg;
    }

    /**
     * ---------------------------------------------------------------------
     * Business methods called by the container OR by client
     * ---------------------------------------------------------------------
     */
    public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
        // Do nothing..
    }

    /**
     * The steps must run in order: initialize needs partners for the MBean name, and injection
     * needs the MBean server and name that initialize sets. Any failure among them becomes a
     * CreateException, so the instance is never used.
     */
    public void ejbCreate() throws javax.ejb.CreateException {
        // Create business rule ..
        try {
            businessRule = new SelneZo.Collaboration_1();
            // The partner implementation is loaded through the thread's context class loader,
            // together with the shared static naming context.
            partners = DeployedServicePartners.load(Thread.currentThread().getContextClassLoader(),
                            "com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners",
                            ic);
            logger.debug("SLSB: created DeployedServicePartners");

            //
            // Register the collaboration instance.
            //
            initialize();

            // Each getter returns null on failure, and setFieldIfExists ignores null values, so a
            // missing helper leaves its field unset instead of failing creation.
            if (businessRule != null) {
                Object aLogger = getLogger();
                Object aAlerter = getAlerter();
                Object collabCtx = getCollaborationContext(ic);
                Object atypeCon = getTypeConverter();

                //
                // now set the objects in the business rule if a field by the
                // corresponding
                // name exists.
                //
                setFieldIfExists(businessRule, LOGGER_ATTRIBUTE_NAME, aLogger);
                setFieldIfExists(businessRule, ALERTER_ATTRIBUTE_NAME, aAlerter);
                setFieldIfExists(businessRule, COLLAB_CTX_ATTRIBUTE_NAME,
                        collabCtx);
                setFieldIfExists(businessRule, TYPECONVERTER_ATTRIBUTE_NAME,
                        atypeCon);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new javax.ejb.CreateException(
                    "could not create CMap1_Collaboration_11");
        }

        // Double-checked on the static flag: the outer test avoids locking once registration has
        // happened, and the inner test stops a second instance from registering again.
        if (!isFactoryRegistered) {
            try {
                // Locks on the shared naming context. If ic is null, this throws
                // NullPointerException, which the generic catch below logs, and creation
                // continues.
                synchronized (ic) {
                    if (!isFactoryRegistered) {
                        com.cyvonor.bpms.bpel.runtime.Connection conn =
                                getBPELConnection(ic);
                        OtdBeanMessageFactory factory =
                                new OtdBeanMessageFactory();
                        // The document class is resolved on first use and cached in a static
                        // field. A missing class becomes NoClassDefFoundError, which escapes the
                        // Exception catches and makes ejbCreate fail.
                        Class c = otdAsWsdlDocumentClass;

                        if (c == null) {
                            try {
                                c = Class.forName(
                                            "com.cyvonor.otd.runtime.OtdAsWSDLDocument");
                            } catch (ClassNotFoundException e) {
                                throw new NoClassDefFoundError(e.getMessage());
                            }

                            otdAsWsdlDocumentClass = c;
                        }

                        // The flag is set only after a successful registration, so a failed
                        // attempt is retried by the next instance. A NamingException, for example
                        // when the engine connection factory is not bound, is ignored.
                        conn.registerBeanMessageFactory(c, factory);
                        isFactoryRegistered = true;
                        logger.debug("registered OtdAsWSDLDocument in engine");
                    }
                }
            } catch (NamingException e) {
                // do nothing
            } catch (Exception e) {
                logger.error(e, e);
            }
        }

        //
        // Retrieve the supported types into the map.
        //
        try {
            namespace = partners.getJndiEnvValue("stc/EAR_NAMESPACE");

            // grab the list of supported types
            NamingEnumeration enums = null;
            // The supported-type table is read under the same prefix that createObject adds.
            String prefix = "java:comp/env/" + "stc/SUPPORTED_TYPES";
            String originalType = null;

            try {
                // Listing fails when no supported types are bound; enums then stays null, and the
                // table remains empty.
                enums = ic.list(prefix);
            } catch (Exception e) {
                // will happen when none avail
            }

            if (enums != null) {
                logger.debug("Found Supported types !");

                while (enums.hasMore()) {
                    NameClassPair pair = (NameClassPair) enums.next();
                    String type = pair.getName();
                    // With a relative name "X", originalType is "X" and type becomes prefix +
                    // "/X". Both keys then map to the same class name.
                    originalType =
                            type.replaceAll(prefix + "/", "");

                    if ((type != null) && !type.startsWith(prefix)) {
                        type = prefix + "/" + type;
                    }

                    // Each bound value is expected to be a class-name String; any other value
                    // throws ClassCastException, which turns into a CreateException.
                    String clazz = (String) ic.lookup(type);
                    messageTypes.put(type, clazz);
                    messageTypes.put(originalType, clazz);
                }
            } else {
                    logger.debug("Did not found Supported types !");
            }
        } catch (Exception e) {
            logger.error(e, e);
            throw new javax.ejb.CreateException(e.getMessage());
        }
    }

    private com.cyvonor.bpms.bpel.runtime.Connection getBPELConnection(
            InitialContext ic) throws NamingException, ResourceException {
        // The connection factory must be bound under the environment name; a missing binding
        // throws NamingException, which ejbCreate ignores.
        javax.resource.cci.ConnectionFactory cf = (javax.resource.cci.ConnectionFactory) ic.lookup(BPEL_CONNECTOR_JNDI_NAME);
        com.cyvonor.bpms.bpel.runtime.Connection engineConnection = (com.cyvonor.bpms.bpel.runtime.Connection) cf.getConnection();

        return engineConnection;
    }

    public void setSessionContext(javax.ejb.SessionContext sessionContext)
            throws javax.ejb.EJBException, java.rmi.RemoteException {
        // The container supplies this context before ejbCreate, and handleRequest uses it for
        // service lookup and rollback marking.
        ctx = sessionContext;
    }

    public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
        // do nothing
    }

    public Object recreateObject(String objectType, InputStream is)
            throws ObjectFactoryCreateException {
        // processing for generic exception
        if (objectType.indexOf("JavaExceptionMessage") != -1) {
            // Exception payloads take this branch and skip the type table entirely. The type name
            // only needs to contain "JavaExceptionMessage".
            com.cyvonor.codegen.util.impl.JavaGenericException obj = new com.cyvonor.codegen.util.impl.JavaGenericException("",
                            "", "");
            obj.deserialize(is);

            return obj;
        }

        // Unknown or non-OTD types give null without reading the stream.
        Object obj = createObject(objectType);

        if (obj == null) {
            return null;
        }

        try {
            Method method = null;

            try {
                Class c = obj.getClass();
                Class[] cs = new Class[1];
                // The stream interface class is resolved once and cached in a static field, like
                // the document class in ejbCreate.
                Class c1 = otdInputStreamClass;

                if (c1 == null) {
                    try {
                        c1 = Class.forName(
                                    "com.cyvonor.otd.runtime.OtdInputStream");
                    } catch (ClassNotFoundException e) {
                        throw new NoClassDefFoundError(e.getMessage());
                    }

                    otdInputStreamClass = c1;
                }

                cs[0] = c1;
                // Only a public unmarshal method with exactly one OtdInputStream parameter is
                // found; without it, the method returns null and the stream is left unread.
                method = c.getMethod("unmarshal", cs);
            } catch (NoSuchMethodException e) {
                return null;
            }

            // The raw stream is wrapped in the adapter that the unmarshal signature requires.
            method.invoke(obj, new SimpleOtdInputStreamImpl(is));

            return obj;
        } catch (Exception exc) {
            // An unmarshal failure is logged but the object is still returned, possibly only
            // partly filled from the stream.
            logger.error(exc, exc);

            return obj;
        }
    }

    public void ejbRemove() throws javax.ejb.EJBException, java.rmi.RemoteException {
        // Tells the collaboration MBean that this instance is gone. Failures are only logged so
        // that removal always completes.
        try {
            logger.info("ejbRemove..");

            if (mbeanServer != null) {
                mbeanServer.invoke(mbeanName, "removeCollabInstance",
                        null, null);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        // Dropping the direct reference stops this instance from reporting further statistics
        // through it.
        collabMonitor = null;
    }

    public void initializeService()
            throws com.cyvonor.codegen.framework.runtime.ServiceInitializationException {
        // do nothing
    }

    public void terminateService()
            throws com.cyvonor.codegen.framework.runtime.ServiceTerminationException {
        // do nothing
    }

    private void initialize() throws Exception {
        // Static fields are overwritten here, so the most recently created instance determines the
        // MBean name and server that all instances use.
        String mbeanObjectName = partners.getMbeanObjectName();
        mbeanName = new ObjectName(mbeanObjectName);
        logger.debug("Enter registerMbeans");
        // Returns the server the registry knows; a null result makes later monitor calls fall back
        // to doing nothing.
        mbeanServer = MbeanLoaderRegistry.getInstance()
                                             .findMBeanServer();

        logger.debug("&&&&&&&&&&&&&&&&Enter readMetaData");
        // Any exception from reading metadata propagates out of initialize and makes ejbCreate
        // throw CreateException.
        readMetaData();
        logger.debug("&&&&&&&&&&&&&&&&Exit registerMbeans");

        try {
            //
            // Now get the direct object reference as this will be used
            // throughout the lifetime of this session bean.
            //
            collabMonitor = (CollabMonitor) MbeanLoaderRegistry.getInstance()
                                                                   .getDirectReference(mbeanName);
        } catch (Exception ex) {
            // Without the direct reference, start and end notifications use MBean server
            // invocations instead, and the bean keeps working.
            logger.warn("Failed to obtain direct reference to collaboration monitor. Some statistics may not be available.",
                    ex);
        }
    }

    /**
     * Reads the metadata map through the MetaDataManager MBean only when a server is available.
     */
    private void readMetaData() throws Exception {
        logger.debug("&&&&&&&&&&&&&&&&readMetaData");

        if (mbeanServer == null) {
            mbeanServer = MbeanLoaderRegistry.getInstance()
                                                 .findMBeanServer();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("mbeanServer:" + mbeanServer);
        }

        // Now get the object Name to Invoke
        ObjectName objName = MbeanLoaderRegistry.getInstance()
                                                    .getObjectName("MetaDataManager");

        if (mbeanServer != null) {
            // Each entry is cast to a String key and a MetaDataObject value; an entry of any other
            // type throws ClassCastException out of this method.
            HashMap metadbObjs = (HashMap) mbeanServer.invoke(objName,
                        "getAllMetaDataObject", null, null);
            Iterator iter = metadbObjs.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                MetaDataObject value = (MetaDataObject) entry.getValue();
                String key = (String) entry.getKey();
            }
        } // endif
    }

    /**
     * --------------------------------------------------------------------- Hot
     * add mbeans --------------------------------------------------------------
     * -------
     */
    private void registerMBean() throws Exception {
        // The MBean name is rebuilt from partners first, so partners must already be loaded.
        String className = "com.cyvonor.codegen.mbeans.CollabMonitor";
        String mbeanObjectName = partners.getMbeanObjectName();
        mbeanName = new ObjectName(mbeanObjectName);

        if (mbeanServer == null) {
            logger.debug("find mbeanServer");
            mbeanServer = MbeanLoaderRegistry.getInstance()
                                                 .findMBeanServer();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("mbeanServer:" + mbeanServer);
        }

        try {
            if (mbeanServer == null) {
                return;
            }

            // An existing registration is kept as it is, so only the first caller per name creates
            // a monitor.
            if (mbeanServer.isRegistered(mbeanName)) {
                return;
            }
        } catch (Exception e) {
            // reset the variable so the MbeanServer instance can be looked up
            // again.
            mbeanServer = null;
            // Any lookup failure clears the server reference so that the next call searches for it
            // again, and registration is skipped for now.
            return;
        }

        try {
            // The thirteen constructor arguments are positional and must follow the CollabMonitor
            // constructor's parameter order, all typed as String, with the MBean object name last.
            Object[] params = new Object[13];
            params[0] = collabName;
            params[1] = projName;
            params[2] = deploymentName;
            params[3] = isName;
            params[4] = lhName;
            params[5] = jmsSource;
            params[6] = environmentName;
            params[7] = connectorType;
            params[8] = moduleName;
            params[9] = applicationName;
            params[10] = unConvertedProjName;
            params[11] = unConvertedCollabName;
            params[12] = mbeanObjectName;

            String[] ss = {
                "java.lang.String", "java.lang.String", "java.lang.String",
                    "java.lang.String", "java.lang.String", "java.lang.String",
                    "java.lang.String", "java.lang.String", "java.lang.String",
                    "java.lang.String", "java.lang.String", "java.lang.String",
                    "java.lang.String"
            };

            if (logger.isDebugEnabled()) {
                logger.debug("Creating Mbean for collabName:" + collabName +
                        " projName:" + projName + " deploymentName:" +
                        deploymentName + " isName:" + isName + " lhName:" +
                        lhName + " jmsSource:" + jmsSource +
                        " environmentName:" + environmentName +
                        " connectorType:" + connectorType + " moduleName:" +
                        moduleName + " applicationName:" + applicationName +
                        " unConvertedProjName:" + unConvertedProjName +
                        " unConvertedCollabName:" + unConvertedCollabName);
                logger.debug("Collab Mbean name :" + mbeanObjectName);
            } // endif

            // The monitor is created reflectively through its thirteen-String constructor before
            // the server registers it under mbeanName.
            Class mBeanClass = Class.forName(className);
            Class[] paramClasses = new Class[13];

            for (int i = 0; i < 13; i++) {
                paramClasses[i] = Class.forName("java.lang.String");
            }

            // get constructor of CollabMonitor class
            Constructor mBeanConstructor = mBeanClass.getConstructor(paramClasses);

            // create mBean for collaboration
            Object createdMBean = mBeanConstructor.newInstance(params);

            // Now register collaboration mBean
            mbeanServer.registerMBean(createdMBean, mbeanName);

            if (logger.isDebugEnabled()) {
                logger.debug("Created Mbean for collabName:" + collabName +
                        " ObjectName: " + mbeanObjectName);
            } // endif

            Object[] args = new Object[1];
            String[] argSig = {
                int.class.getName()
            };
            // The signature names the primitive int so the server matches an int parameter rather
            // than Integer.
            args[0] = new Integer(1); // set the type of Collab
            mbeanServer.invoke(mbeanName, "setCollaborationType", args, argSig);
        } catch (InstanceAlreadyExistsException e) {
            // this is OK
        } catch (Throwable throwable) {
            // A registration race that ends in InstanceAlreadyExistsException is treated as
            // success; any other failure is logged here.
            logger.warn("Error in RegisterMBean: ", throwable);

            // The failure is rethrown only for a server whose string form starts with that
            // implementation name; for any other server it is swallowed.
            if ((mbeanServer != null) && (mbeanServer.toString() != null) &&
                    mbeanServer.toString()
                                   .startsWith("mx4j.server.MBeanServerImpl")) {
                throw new Exception(throwable.getMessage());
            }

            // Clearing the reference forces the next registration attempt to look up the server
            // again.
            mbeanServer = null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Created Mbean for " + collabName);
        }
    }

    /**
     * Prefers the direct monitor reference and otherwise calls the MBean by name. If neither is
     * available, nothing is recorded and no error is raised.
     */
    private void startProcessingRequest()
            throws com.cyvonor.codegen.framework.runtime.RequestException {
        try {
            if (collabMonitor != null) {
                collabMonitor.startProcessing();
            } else if (mbeanServer != null) {
                mbeanServer.invoke(mbeanName, "startProcessing", null, null);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new com.cyvonor.codegen.framework.runtime.RequestException(
                    "error while invoking MBeanserver in startProcessing");
        }
    }

    /**
     * Mirrors startProcessingRequest with endProcessing; handleRequest calls it only on the
     * success path.
     */
    private void stopProcessingRequest()
            throws com.cyvonor.codegen.framework.runtime.RequestException {
        try {
            if (collabMonitor != null) {
                collabMonitor.endProcessing();
            } else if (mbeanServer != null) {
                mbeanServer.invoke(mbeanName, "endProcessing", null, null);
            } // endif
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new com.cyvonor.codegen.framework.runtime.RequestException(
                    "error while invoking MBeanserver in stopProcessing");
        } // endtry
    }

    /**
     * Unlike start and end, this always goes through the MBean server, even when a direct
     * reference is available.
     */
    private void rollbackProcessingRequest()
            throws com.cyvonor.codegen.framework.runtime.RequestException {
        try {
            logger.debug("rollbackProcessingRequest()");

            if (mbeanServer != null) {
                mbeanServer.invoke(mbeanName, "rollbackProcessing",
                        null, null);
            } // endif

            logger.debug("end rollbackProcessingRequest()");
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new com.cyvonor.codegen.framework.runtime.RequestException(
                    "error while invoking MBeanserver in rollbackProcessing");
        } // endtry
    }

    /**
     * Produces text of the form "Message:", the message, "Stack:", then the printed stack trace,
     * for use in the fault message.
     */
    private String getAllAsString(Throwable throwable) {
        String temp;

        try {
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            java.io.PrintStream ps = new java.io.PrintStream(baos);

            getAllRecursively(throwable, ps);

            ps.flush();
            // Converts the bytes with the platform default charset.
            temp = baos.toString();
            ps.close();
            baos.close();
        } catch (Exception e) {
            // If printing fails, only the message is returned, followed by a note that the stack
            // could not be printed.
            temp = throwable.getMessage() +
                    " (Unable to print the stack from the original Exception)";
        }

        return temp;
    }

    public void setKey(String key) {
    }

    // No-op method implementations.
    public void setLoader(ClassLoader loader) {
    }

    public void setPoolImplName(String poolImplName) {
    }

    public void setEjbobj(com.cyvonor.codegen.framework.runtime.DeployedServiceLocal object) {
    }

    /**
     * Always reports false, regardless of any container transaction.
     */
    public boolean isInTransaction() {
        return false;
    }

    public void returnToPool() {
    }

    /**
     * A null message prints as "null"; the stack trace includes any causes that printStackTrace
     * writes.
     */
    private void getAllRecursively(Throwable throwable, PrintStream ps) {
        ps.println("Message:");
        ps.println(throwable.getMessage());

        ps.println("Stack:");
        throwable.printStackTrace(ps);
    }

    /**
     * Lazily filled class caches shared by all instances; filling them twice just stores the same
     * class again.
     */
    static Class otdInputStreamClass;
    static Class otdAsWsdlDocumentClass;

    /**
     * Runs the task directly on the calling thread, with no transaction or error handling added.
     */
    public void execTx(Runnable r) {
        r.run();
    }
}
