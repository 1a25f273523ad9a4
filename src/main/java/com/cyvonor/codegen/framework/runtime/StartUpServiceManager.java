/*
 * Builds a registry of start-up services from an XML configuration, starts them with each
 * service's prerequisites first, and stops them again. readStartUpServiceConfig parses the
 * class-path resource into a root element, and getInstance takes a context carrying such an
 * element; its first call constructs the single manager. The constructor instantiates each
 * configured service, and loadService files it in a two-level map from type to name to service.
 * The start methods walk that map, recursing through constraints, and stopAllServices stops every
 * service and drops the singleton so the next getInstance builds a fresh one.
 */
package com.cyvonor.codegen.framework.runtime;

import com.cyvonor.codegen.framework.model.StartServiceException;
import com.cyvonor.codegen.framework.model.StartUpService;
import com.cyvonor.codegen.framework.model.util.XMLDocumentUtils;
import org.apache.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.beanutils.PropertyUtils;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class StartUpServiceManager implements Serializable {

    /**
     * Field mInstance
     */
    private static StartUpServiceManager mInstance = null;
    /**
     * Field logger
     */
    private static Logger logger = null;

    /**
     * Field isDebugEnabled
     */
    private static boolean isDebugEnabled = false;

    /**
     * Field StartUpConfigFileName
     */
    public static final String StartUpConfigFileName = "StartUpServiceConfig.xml";

    static {
        // The logger and its debug flag are read once when the class loads, so turning on debug
        // logging later does not enable the debug messages below.
        logger = Logger.getLogger(StartUpServiceManager.class.getName());
        isDebugEnabled = logger.isDebugEnabled();
    }

    /**
     * Field mContext
     */
    protected StartUpServiceExcecutionContext mContext = null;

    /**
     * Field mStartupServices
     */
    private Map mStartupServices = Collections.synchronizedMap(new HashMap());

    private StartUpServiceManager(StartUpServiceExcecutionContext context)
        throws StartServiceException {

        super();

        this.mContext = context;
        Element el = mContext.getConfigElement();

        try {
            // Each child of the configuration element is a group whose tag name becomes the type,
            // and each child of a group describes one service by its name and className
            // attributes. For example, a group tagged cache holding one element with name a and
            // className p.A yields an instance of p.A stored under type cache and name a.
            Vector children = XMLDocumentUtils.getChildren(el);

            if (children != null && children.size() > 0) {
                for (Iterator it = children.iterator(); it.hasNext();) {
                    Element child = (Element) it.next();
                    String type = child.getTagName();
                    Vector startUpServices = XMLDocumentUtils.getChildren(child);

                    if (startUpServices != null && startUpServices.size() > 0) {

                        for (Iterator serIt = startUpServices.iterator();
                             serIt.hasNext();) {
                            Element startupServiceEl = (Element) serIt.next();
                            String elName = XMLDocumentUtils.getAttribute(
                                startupServiceEl, "name", false);
                            String className = XMLDocumentUtils.getAttribute(
                                startupServiceEl, "className", false);

                            // Reflection needs a public no-argument constructor, and the cast
                            // fails for a class that is not a StartUpService.
                            StartUpService service =
                                (StartUpService) Class.forName(className).newInstance();

                            this.loadService(service, startupServiceEl, elName,
                                type);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Whatever went wrong, construction stops here; getInstance never stores the
            // half-built manager, so the services created so far are dropped.
            throw new StartServiceException("Exception occurred :", e);
        }
    }

    /**
     * Method loadService
     *
     * @param service
     * @param el
     * @param name
     * @param type
     *
     * @throws StartServiceException
     */
    protected synchronized void loadService(StartUpService service, Element el,
                                            String name, String type)
        throws StartServiceException {

        if (isDebugEnabled) {
            logger.debug("Loading servie: name--" + name + ", type--" + type);
        }

        // Each service gets its own context: the bootstrap context is shared from the manager, but
        // the configuration element is the service's own element rather than the root.
        StartUpServiceExcecutionContext newContext =
            new StartUpServiceExcecutionContext();
        newContext.setBootstrapContext(this.mContext.getBootstrapContext());
        newContext.setConfigElement(el);
        service.setContext(newContext);

        // The group for a type is created with its first service; a second service with the same
        // name in the same type replaces the first.
        HashMap serviceGroup = (HashMap) mStartupServices.get(type);

        if (serviceGroup == null) {
            serviceGroup = new HashMap();
            mStartupServices.put(type, serviceGroup);
        }

        serviceGroup.put(name, service);

    }

    /**
     * Method getInstance
     *
     * @param context
     *
     * @return
     *
     * @throws StartServiceException
     */
    public static StartUpServiceManager getInstance(StartUpServiceExcecutionContext context)
        throws StartServiceException {

        // The context argument is used only when the instance is first created; later calls return
        // the existing manager and ignore it.
        if (mInstance == null) {
            mInstance = new StartUpServiceManager(context);
        }

        return mInstance;
    }

    public synchronized void startAllServices() throws StartServiceException {

        if (isDebugEnabled) {
            logger.debug("Start  All Service is called ...");
        }

        // Groups and services sit in HashMaps, so apart from constraints the start order does not
        // follow the order in the configuration file.
        Collection services = mStartupServices.values();

        for (Iterator it = services.iterator(); it.hasNext();) {
            HashMap serviceGroup = (HashMap) it.next();

            if (serviceGroup != null && serviceGroup.size() > 0) {

                for (Iterator servGIt = serviceGroup.values().iterator();
                     servGIt.hasNext();) {
                    StartUpService service = (StartUpService) servGIt.next();
                    // This check matters because starting one service can recursively start others
                    // later in the iteration; without it those would be executed a second time.
                    if (!service.isStarted()) {
                        this.startService(service);
                    }
                }
            }
        }
    }

    /**
     * Method startService
     *
     * @param service
     *
     * @throws StartServiceException
     */
    public synchronized void startService(StartUpService service)
        throws StartServiceException {
        if (isDebugEnabled) {
            logger.debug("startService Service Type: " + service.getType() +
                "Name: " + service.getName() + " is called ...");
        }

        // Each constraint names the type and name of a service that must be started before this
        // one.
        List proceeds = service.getConstraints();

        if (proceeds != null && proceeds.size() > 0) {

            for (Iterator it = proceeds.iterator(); it.hasNext();) {
                StartUpService.StartUpServiceConstraint constraint =
                    (StartUpService.StartUpServiceConstraint) it.next();
                HashMap serviceGroup =
                    (HashMap) mStartupServices.get(constraint.getType());

                // A constraint naming an unknown type or name is skipped without error, and this
                // service still starts.
                if (serviceGroup != null && serviceGroup.size() > 0) {
                    StartUpService proceedService =
                        (StartUpService) serviceGroup.get(constraint.getName());

                    if (proceedService != null) {
                        if (!proceedService.isStarted()) {

                            if (isDebugEnabled) {
                                logger.debug("Starting proceeding service Type: " +
                                    proceedService.getType() +
                                    "Name: " + proceedService.getName());
                            }
                            // Prerequisites are started depth-first: if A requires B and B
                            // requires C, then C executes, then B, then A.
                            this.startService(proceedService);
                        }
                    }
                }
            }
        }

        // The started flag is set only after execute returns, so a service whose execute throws
        // stays unstarted, and a later start call would execute it again. This method does not
        // test the flag itself; its callers do.
        service.execute();

        if (isDebugEnabled) {
            logger.debug("Start Service Type: " + service.getType() + "Name: " +
                service.getName() + " finished ...");
        }

        service.setStarted(true);

    }

    /**
     * Method startService
     *
     * @param type
     * @param serviceName
     *
     * @throws StartServiceException
     */
    public synchronized void startService(String type, String serviceName)
        throws StartServiceException {

        StartUpService proceedService = null;

        HashMap serviceGroup = (HashMap) mStartupServices.get(type);

        // Unlike the constraint lookup in startService, an unknown type or name here is an error.
        if (serviceGroup == null) {
            throw new StartServiceException(
                "No start up service is found. Type:" + type + " Name:" +
                serviceName);
        }

        {
            proceedService = (StartUpService) serviceGroup.get(serviceName);

            if (proceedService != null) {
                // Asking to start a service that is already running is a no-op.
                if (!proceedService.isStarted()) {
                    this.startService(proceedService);
                }
            } else {
                throw new StartServiceException(
                    "No start up service is found. Type:" + type + " Name:" +
                    serviceName);
            }
        }

    }

    public synchronized void stopAllServices() throws StartServiceException {
        if (isDebugEnabled) {
            logger.debug("Stop  All Service is called ...");
        }
        Collection services = mStartupServices.values();

        for (Iterator it = services.iterator(); it.hasNext();) {
            HashMap serviceGroup = (HashMap) it.next();

            if (serviceGroup != null && serviceGroup.size() > 0) {

                for (Iterator servGIt = serviceGroup.values().iterator();
                     servGIt.hasNext();) {
                    StartUpService service = (StartUpService) servGIt.next();
                    // Stopping ignores constraints and follows HashMap order, so prerequisites are
                    // not necessarily stopped after the services that depend on them.
                    this.stopService(service);
                }
            }
        }

        // After the loops the manager releases its state, including the service map, so this
        // instance cannot be used again. An exception from any stop leaves this cleanup and the
        // remaining services undone.
        mContext = null;
        mStartupServices = null;
        MbeanLoaderRegistry.getInstance().cleanup();
        // Clears the Commons BeanUtils cache of introspected property descriptors.
        PropertyUtils.clearDescriptors();
        // With the singleton cleared, the next getInstance call reads a new context and creates
        // fresh service instances.
        mInstance = null;

    }

    /**
     * Method stopService
     *
     * @param service
     *
     * @throws StartServiceException
     */
    public synchronized void stopService(StartUpService service)
        throws StartServiceException {
        if (isDebugEnabled) {
            logger.debug("Stop Service Type: " + service.getType() + "Name: " +
                service.getName() + " is called ...");
        }
        // Only a started service is stopped. The flag is cleared after stop returns, so if stop
        // throws the service still counts as started.
        if (service.isStarted()) {
            service.stop();

            if (isDebugEnabled) {
                logger.debug("Stop Service Type: " + service.getType() +
                    "Name: " + service.getName() + " finished ...");
            }
            service.setStarted(false);
        }

    }

    /**
     * Method stopService
     *
     * @param type
     * @param serviceName
     *
     * @throws StartServiceException
     */
    public synchronized void stopService(String type, String serviceName)
        throws StartServiceException {

        StartUpService proceedService = null;

        HashMap serviceGroup = (HashMap) mStartupServices.get(type);

        if (serviceGroup == null) {
            throw new StartServiceException(
                "No start up service is found. Type:" + type + " Name:" +
                serviceName);
        }

        {
            proceedService = (StartUpService) serviceGroup.get(serviceName);

            if (proceedService != null) {
                // A service that is not running is left alone rather than reported.
                if (proceedService.isStarted()) {
                    this.stopService(proceedService);
                }
            } else {
                throw new StartServiceException(
                    "No start up service is found. Type:" + type + " Name:" +
                    serviceName);
            }
        }

    }

    /**
     * Method readStartUpServiceConfig
     *
     * @return
     *
     * @throws StartServiceException
     */
    public static Element readStartUpServiceConfig() throws StartServiceException {
        // The file is looked up on the class path through this class's class loader.
        URL url =
            StartUpServiceManager.class.getClassLoader().getResource(
                StartUpConfigFileName);
        logger.debug("Read from URL: " + url.toString());

        InputSource inputsource = null;
        Element rootConfigEl = null;
        InputStream stream = null;
        URLConnection conn = null;

        try {
            conn = url.openConnection();
            // Caching is disabled so each call reads the file's current content.
            conn.setUseCaches(false);
            stream = conn.getInputStream();
            inputsource = new InputSource(new BufferedInputStream(stream));

        } catch (IOException e) {
            // If opening fails, the stream is closed before the failure is wrapped; a close error
            // is reported instead of the open error.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (conn != null) {
                    conn = null;
                }
            } catch (IOException e2) {
                logger.warn("IO Exception stream can't close: ", e2);
                throw new StartServiceException(
                    "IO Exception stream can't close ", e2);
            }
            logger.warn("IO Exception:", e);
            throw new StartServiceException("Can't read from url :" +
                url.toString(), e);
        }
        /**
         * NOTE: When the parse is finished, the input stream needs to be
         * closed. If the parse happen before the stream is closed, the
         * connection can't be renewed when the stream is closed.
         */
        DocumentBuilder parser = null;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are turned off and entity references are
            // left unexpanded, so entities declared in the file do not fetch external content.
            factory.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);
            factory.setExpandEntityReferences(false);
            parser = factory.newDocumentBuilder();
            // The parser reads from the still-open stream, which is closed only in the finally
            // block below.
            rootConfigEl = parser.parse(inputsource).getDocumentElement();
        } catch (SAXException e1) {
            logger.warn("SAXException:", e1);
            throw new StartServiceException("Can't parse xml :" +
                url.toString(), e1);
        } catch (IOException e1) {
            throw new StartServiceException("Can't parse xml :" +
                url.toString(), e1);
        } catch (ParserConfigurationException e) {
            logger.warn("ParserConfigurationException:", e);
            throw new StartServiceException("Can't parse xml :" +
                url.toString(), e);
        } catch (FactoryConfigurationError e) {
            logger.warn("FactoryConfigurationError:", e);
            throw new StartServiceException("Can't parse xml :" +
                url.toString());
        } finally {
            // This runs after every parse outcome; a close failure throws from here and replaces
            // any parse exception already in flight.
            try {
                if (stream != null) {
                    stream.close();
                }
                if (conn != null) {
                    conn = null;
                }
            } catch (IOException e2) {
                logger.warn("IO Exception stream can't close: ", e2);
                throw new StartServiceException(
                    "IO Exception stream can't close ", e2);
            }
        }
        return rootConfigEl;
    }
}
