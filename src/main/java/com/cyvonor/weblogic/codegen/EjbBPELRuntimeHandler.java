/*
 * Turns BPEL messages into reflective EJB calls for a weblogic service. Message type names of the
 * form '{urn:weblogic:weblogicService/path}Class' become request or response beans, either built
 * fresh by createObject or rebuilt from a stream by recreateObject. handleRequest runs an
 * operation: it reads the namespace, opens the application connection and pulls the operations
 * table and OTD from the input message. It then sets up home interfaces and dispatches to a
 * home-interface call, a collection constructor or a remote business call, all through reflection.
 * Each path normally yields a [return class, value] list, which is copied into the response bean's
 * output object and sent as the reply. The inherited mApplicationConnection field is shared state:
 * initializeService creates it only when null and terminateService closes and clears it.
 */
package com.cyvonor.weblogic.codegen;

import com.cyvonor.codegen.framework.runtime.CMRequest;
import com.cyvonor.codegen.framework.runtime.DeployedServicePartners;
import com.cyvonor.codegen.framework.runtime.ServiceInitializationException;
import com.cyvonor.codegen.framework.runtime.ServiceTerminationException;
import com.cyvonor.connector.appconn.ejbapplication.EjbApplication;
import com.cyvonor.connector.appconn.ejbapplication.ExceptionUtil;
import com.cyvonor.connector.ejbadapter.appconn.EjbApplicationConnection;
import com.cyvonor.connector.ejbadapter.webservice.EjbWebServiceException;
import com.cyvonor.connector.framework.client.appconn.STCApplicationConnectionFactory;
import com.cyvonor.connector.persistence.bpel.PersistableHashMessage;
import com.cyvonor.connector.persistence.bpel.PersistableMessage;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageImpl;
import com.cyvonor.connector.util.PackageUtil;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

/**
 * Keeps per-instance state in name, homeClassInstance and the inherited connection field, which
 * initializeService and terminateService set and clear around each request.
 */
public class EjbBPELRuntimeHandler extends AbstractEWayRuntimeHandler {
    /**
     * Starting string of the EJB service message type
     */
    private static final String EJB_SERVICE_MESSAGE_STARTS_WITH = "{urn:weblogic:weblogicService";
    
    /**
     * Suffix appended to the EJB method name to form the operation name
     */
    private static final String EJB_SERVICE = "WLService";

    /**
     * METHOD_SET_REMOTE_INTERFACE names the OTD setter, while PARAM_SET_REMOTE_INTERFACE, with the
     * same text, is the key of the operations entry that carries the remote interface instance.
     */
    public static final String METHOD_CREATE_TAG = "create";
    public static final String METHOD_FIND_TAG = "find";
    public static final String METHOD_GET_HOME_INTERFACE = "getHomeInterface";
    public static final String METHOD_GET_REMOTE_INTERFACE = "getRemoteInterface";
    public static final String METHOD_SET_REMOTE_INTERFACE = "setRemoteInterface";
    public static final String PARAM_SET_REMOTE_INTERFACE = "setRemoteInterface";
    public static final String METHOD_IS_HOME_INTERFACE_METHOD = "isHomeInterfaceMethod";
    public static final String METHOD_CONSTRUCTOR = "Constructor";
    /**
     * Implementation class name handed to DeployedServicePartners.load in createAppConn, together
     * with the context class loader and an InitialContext.
     */
    private static final String DEPLOYEDSERVICE_PARTNERS = "com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners";
    private Object homeClassInstance = null;

    /**
     * External application name resolved by createAppConn from the JNDI environment; it prefixes
     * the connection factory name and appears in terminateService logs.
     */
    private String name;
    private String key;
    // map built-in java collection return types to their schema type names
    public static HashMap builtInCollections = new HashMap();
    static {
        // Only the keys matter, because isBuiltInCollection tests a declared return type's fully
        // qualified name with containsKey. A method declared to return java.util.List, for
        // example, is therefore not treated as a collection.
        builtInCollections.put("java.util.Collection", "tns:Collection");
        builtInCollections.put("java.util.Set", "tns:Set");
    }

    /**
     * @see com.cyvonor.codegen.framework.runtime.CMHandler#createOutput()
     * @return always null
     */
    public Object createOutput() {
        // No output object is prepared up front; replies are built in handleMethodExecuteRequest.
        return null;
    }

    /**
     * Creates the request message object for the given message type.
     * @param messageType
     * @return the wrapped request object, or null if the message type is not an EJB method request
     */
    public Object createObject(String messageType) {
        // Only request types in the weblogicService namespace are built, and anything else,
        // including '...MethodResponse' types, falls through to the final return null. Example:
        // '{urn:weblogic:weblogicService/bank}depositWLServiceMethodRequest' qualifies.
        if (messageType.startsWith(EJB_SERVICE_MESSAGE_STARTS_WITH) && messageType.endsWith("MethodRequest")) {
            Object obj = null;
            String packageName = null;
            String otdName = null;
            try {
                // The package path lies between the first "/" and the first "}", for example
                // "{urn:weblogic:weblogicService/bank/account}Foo" gives "bank/account" before
                // pathToPackage.
                packageName = messageType.substring(messageType.indexOf("/") + 1, messageType.indexOf("}"));
                packageName = PackageUtil.pathToPackage(packageName);
                
                if (mLog.isDebugEnabled()) {
                    mLog.debug(" *** EjbBPELRuntimeHandler: OTD Package Name :[" + packageName + "]");
                    mLog.debug(" ***** EjbBPELRuntimeHandler:messageType is - " + messageType);
                }

                // Everything after '}' is the bean's simple class name, so the example gives
                // requestClass 'depositWLServiceMethodRequest', and classToInvoke is that name
                // prefixed by the converted package.
                String requestClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());
                
                if (mLog.isDebugEnabled()) {
                    mLog.debug(" ***** EjbBPELRuntimeHandler:request Class is - " + requestClass);
                }
                
                String classToInvoke = packageName + "." + requestClass;
                
                if (mLog.isDebugEnabled()) {
                    mLog.debug(" Class to invoke is - " + classToInvoke);
                }
                // The request bean must expose getOtdName, setOtd and setNamespace, since each is
                // looked up by reflection; a missing one ends in NoSuchMethodException and the
                // Error thrown below.
                obj = createInstance(classToInvoke);
                Class cls = obj.getClass();
                if (cls != null) {
                    if (mLog.isDebugEnabled()) {
                        mLog.debug(" Class name is - " + cls.getName());
                        mLog.debug(" ***** EjbBPELRuntimeHandler:Returing an instance of Request Object ");
                    }
                    
                    // since messageType is the name of the request object, we need to get the OTD
                    Method otdNameMethod = (cls.getMethod("getOtdName", null));
                    // The bean names its own OTD class; a null name skips OTD creation, but the
                    // namespace is still set afterwards.
                    otdName = (String) otdNameMethod.invoke(obj, null);

                    if (otdName != null) {
                        Object wlOtd = createInstance(otdName);
                        if (wlOtd != null) {
                            // getMethod matches parameter types exactly, so setOtd's declared
                            // parameter must be the OTD's runtime class itself, not a supertype.
                            Method setOtd = cls.getMethod("setOtd", new Class[] { wlOtd.getClass() });
                            setOtd.invoke(obj, new Object[] { wlOtd });
                            // methodName is only logged: for 'depositWLServiceMethodRequest' the
                            // text before 'WLService' is 'deposit'. Without that suffix indexOf
                            // gives -1, substring throws, and the catch below turns it into an
                            // Error.
                            int pos = requestClass.indexOf(EJB_SERVICE);
                            String methodName = requestClass.substring(0, pos);
                            if (mLog.isDebugEnabled()) {
                                mLog.debug("EjbBPELRuntimeHandler: createObject: methodName=" + methodName);                            
                            }
                        } else {
                            if (mLog.isDebugEnabled()) {
                                mLog.debug(" Class.forName(" + otdName + ") returns null.");
                            }
                        }
                    } else {
                        if (mLog.isDebugEnabled()) {
                            mLog.debug("EjbBPELRuntimeHandler: createObject: otdName is null!");
                        }
                    }
                    
                    /**
                     * Here again, the URI needs to be set (e.g. '{urn:weblogic:weblogicService/bindingTest}') so that any
                     * subsequent calls to getNamespace() will generate the correct fault namespace.
                     */

                    int startIndex = messageType.indexOf('{');
                    int endIndex = messageType.indexOf('}');
                    if (-1 != startIndex && -1 != endIndex) {
                        // The namespace keeps both braces, e.g.
                        // '{urn:weblogic:weblogicService/bank}', so that handleRequest can append
                        // 'EjbWebServiceException' to form a qualified fault name.
                        Object namespace = messageType.substring(startIndex, endIndex + 1);
                        Method setNamespaceMethod = cls.getMethod("setNamespace", new Class[] { namespace.getClass() });
                        setNamespaceMethod.invoke(obj, new Object[] { namespace });
                    }                    
                } 
            } catch (InvocationTargetException te) {
                // Failures inside a reflective call are unwrapped to the target's message, logged,
                // alerted when a connection is open, and rethrown as an Error, since createObject
                // declares no checked exceptions.
                homeClassInstance = null;
                mLog.error(te.getTargetException().getMessage(), te);
                if (mApplicationConnection != null) {
                    mApplicationConnection.sendAlert("Error in obtaining output; please set logging level to DEBUG and refer "
                            + "to the debug log for more details.", 1);
                }
                throw new Error(te.getTargetException().getMessage());
            } catch (Exception e) {
                homeClassInstance = null;
                mLog.error(e.getMessage(), e);
                if (mApplicationConnection != null) {
                    mApplicationConnection.sendAlert("Error in obtaining output; please set logging level to DEBUG and refer "
                            + "to the debug log for more details.", 1);
                }
                throw new Error(e.getMessage());
            } 
            // The bean is wrapped only after every step succeeded, and the cast requires the
            // request bean to implement PersistableMessage.
            if (obj != null) {
                if (mLog.isDebugEnabled()) {
                    mLog.debug("EjbBPELRuntimeHandler: createObject ends");
                }
                return new PersistentBeanMessageImpl((PersistableMessage) obj);
            }
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: createObject ends with error(s)");
        }
        return null;
    }

    /** Looks up the home and local-home interfaces and sets them on the OTD. */
    private void setupHomeInterfaces(Object otdInstance) throws Exception {
        // Needs at least one of the two stubs. A class-name lookup failure is only logged and
        // leaves that class null, and a failed stub lookup only warns; if both stubs end up null,
        // an EjbException stops the request before any setter runs.
        if (otdInstance != null) {
            Class homeClass = null;
            Class localHomeClass = null;
            Object homeInterfaceStub = null;
            Object localHomeInterfaceStub = null;
            try {
                homeClass = getHomeInterfaceClass(otdInstance, "HomeInterfaceFullClassName");
                localHomeClass = getHomeInterfaceClass(otdInstance, "LocalHomeInterfaceFullClassName");
            } catch (EjbException wle) {
                String msg = ExceptionUtil.handleForNameJavaLangException(wle, "EjbEWayRuntimeHandler: createOutput: ", otdInstance
                        .getClass().getName());
                mLog.error(msg);
            }
            // Opens a connection only if none is open. terminateService at the end closes and
            // clears it, so by the time the EJB method is invoked the connection is already
            // closed, and handleRequest's finally block finds nothing left to close.
            initializeService();
            if (homeClass != null) {
                try {
                    // createApplication(null) is called afresh for each lookup; getHome and
                    // getLocalHome take the interface's fully qualified class name.
                    EjbApplication application = (EjbApplication) mApplicationConnection.createApplication(null);
                    homeInterfaceStub = application.getHome(homeClass.getName());
                } catch (Exception e) {
                    mLog.warn("The home interface class: " + homeClass.getName() + " is found but there is no home interface", e);
                }
            }
            if (localHomeClass != null) {
                try {
                    localHomeInterfaceStub = ((EjbApplication) mApplicationConnection.createApplication(null))
                            .getLocalHome(localHomeClass.getName());
                } catch (Exception e) {
                    mLog.warn("The home interface class: " + localHomeClass.getName()
                            + " is found but there is no local home interface", e);
                }
            }
            // When this throws, the terminateService call below is skipped and the connection
            // stays open until handleRequest's finally block closes it.
            if (homeInterfaceStub == null && localHomeInterfaceStub == null) {
                throw new EjbException(0,
                        "Could not find either the home nor the local-home interface", null);
            }
            // set both interfaces
            if (homeInterfaceStub != null) {
                // The OTD receives whichever stubs were found, one or both, each through its own
                // named setter.
                invokeHomeInterfaceSetter(otdInstance, homeInterfaceStub, "setHomeInterface");
            }
            if (localHomeInterfaceStub != null) {
                invokeHomeInterfaceSetter(otdInstance, localHomeInterfaceStub, "setLocalHomeInterface");
            }
            terminateService();
        }
    }

    /**
     * Restores a persisted request or response message object from the stream.
     */
    public Object recreateObject(String messageType, InputStream inputStream) {
        // Unlike createObject, this does not check the weblogicService prefix: any type ending in
        // 'MethodRequest' or 'MethodResponse' is parsed the same way, and failures are logged and
        // alerted rather than thrown.
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: recreateObject starts");
        }

        Object msg = null;
        // One DataInputStream wraps the caller's stream and is passed to the bean's restore
        // method, which reads the persisted fields from it.
        DataInputStream dis = new DataInputStream(inputStream);

        try {
            if (mLog.isDebugEnabled()) {
                mLog.debug("recreateObject; message type = " + messageType);
            }

            if (messageType.endsWith("MethodRequest")) {
                Object obj = null;
                String packageName = null;
                String otdName = null;
                // Same parsing as createObject: the path between the first '/' and '}' becomes the
                // package, and the text after '}' the class name. A type with no '}' gives indexOf
                // -1, so substring throws and lands in the catch.
                packageName = messageType.substring(messageType.indexOf("/") + 1, messageType.indexOf("}"));
                packageName = PackageUtil.pathToPackage(packageName);
                String requestClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());

                if (mLog.isDebugEnabled()) {
                    mLog.debug(" ***** EjbBPELRuntimeHandler:request Class is - " + requestClass);
                }

                String classToInvoke = packageName + "." + requestClass;

                if (mLog.isDebugEnabled()) {
                    mLog.debug(" Class to invoke is - " + classToInvoke);
                }
                obj = createInstance(classToInvoke);
                Class cls = obj.getClass();
                if (cls != null) {
                    if (mLog.isDebugEnabled()) {
                        mLog.debug(" Class name is - " + cls.getName());
                        mLog.debug(" ***** EjbBPELRuntimeHandler: recreateObject():Returing an instance of Request Object ");
                    }

                    // since messageType is the name of the request object, we need to get the OTD
                    Method otdNameMethod = (cls.getMethod("getOtdName", null));
                    otdName = (String) otdNameMethod.invoke(obj, null);

                    if (otdName != null) {
                        Object otd = createInstance(otdName);
                        Method setOtd = cls.getMethod("setOtd", new Class[] { otd.getClass() });
                        setOtd.invoke(obj, new Object[] { otd });
                    }
                    /**
                     * Here again, the URI needs to be set (e.g. '{urn:weblogic:weblogicService/bindingTest}') so that any
                     * subsequent calls to getNamespace() will generate the correct fault namespace.
                     */

                    int startIndex = messageType.indexOf('{');
                    int endIndex = messageType.indexOf('}');
                    if (-1 != startIndex && -1 != endIndex) {
                        Object namespace = messageType.substring(startIndex, endIndex + 1);
                        Method setNamespaceMethod = cls.getMethod("setNamespace", new Class[] { namespace.getClass() });
                        setNamespaceMethod.invoke(obj, new Object[] { namespace });
                    }

                    // Request beans also hold a '<requestClass>Type' object, e.g.
                    // 'depositWLServiceMethodRequestType'. It is built through its String
                    // constructor with the OTD name, which may be null, and set through 'set' plus
                    // that name before the persisted state is read.
                    String reqType = requestClass + "Type";

                    // Loaded and initialized through the thread's context class loader rather than
                    // this class's own loader.
                    Class reqTypeCls = Class.forName(packageName + "." + reqType, true, Thread.currentThread().getContextClassLoader());
                    Constructor reqTypeConstructor = reqTypeCls.getConstructor(new Class[] { String.class });
                    Object reqTypeObj = reqTypeConstructor.newInstance(new Object[] { otdName });

                    Method setReqType = cls.getMethod("set" + reqType, new Class[] { reqTypeCls });
                    setReqType.invoke(obj, new Object[] { reqTypeObj });

                    Method restoreMethod = cls.getMethod("restore", new Class[] { DataInputStream.class });

                    if (restoreMethod != null) {
                        // Reads the bean's persisted state from the wrapped stream; the bean is
                        // then wrapped in a PersistentBeanMessageImpl, just as createObject does.
                        restoreMethod.invoke(obj, new Object[] { dis });
                    } else {
                        throw new Exception("EjbRequestHandler:recreateObject(): Unable to restore the persisted REQUEST object");
                    }
                    return new PersistentBeanMessageImpl((PersistableMessage) obj);
                }
            } else if (messageType.endsWith("MethodResponse")) {
                Object obj = null;
                String packageName = null;
                String otdName = null;
                packageName = messageType.substring(messageType.indexOf("/") + 1, messageType.indexOf("}"));
                packageName = PackageUtil.pathToPackage(packageName);
                String responseClass = messageType.substring(messageType.indexOf("}") + 1, messageType.length());
                
                if (mLog.isDebugEnabled()) {
                    mLog.debug(" ***** EjbBPELRuntimeHandler:response Class is - " + responseClass);
                }
                
                String classToInvoke = packageName + "." + responseClass;
                
                if (mLog.isDebugEnabled()) {
                    mLog.debug(" Class to invoke is - " + classToInvoke);
                }
                
                obj = createInstance(classToInvoke);
                Class cls = obj.getClass();
                if (cls != null) {
                    Method restoreMethod = cls.getMethod("restore", new Class[] { DataInputStream.class });
                    if (restoreMethod != null) {
                        restoreMethod.invoke(obj, new Object[] { dis });
                    } else {
                        throw new Exception("EjbRequestHandler:recreateObject(): Unable to restore the persisted RESPONSE object");
                    }
                    return obj;
                }
            }
        } catch (Exception ex) {
            // Any failure, such as a malformed type or a missing reflective method, is logged and
            // alerted but not rethrown, so the caller gets null instead of an exception; a type
            // ending in neither suffix also yields null.
            mLog.error("Exception in recreateObject for message type " + messageType);
            mLog.error(ex.getMessage(), ex);
            if (mApplicationConnection != null) {
                mApplicationConnection.sendAlert("Error in recreating output; please set logging level to DEBUG and refer "
                        + "to the debug log for more details.", 1);
            }
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("recreateObject; successfully recreated object of type = " + messageType);
        }

        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: recreateObject ends");
        }
        return msg;
    }
    
    /**
     * Closes the application connection, if any.
     * @throws ServiceTerminationException
     */
    public void terminateService() throws ServiceTerminationException {
        // Clearing the field after close lets the next initializeService open a fresh connection.
        // With no connection open, the call does nothing, so calling it twice is harmless; if
        // close fails, the field stays set and a ServiceTerminationException is thrown.
        if (mLog.isDebugEnabled()) {
            mLog.debug("terminate service for " + name);
        }
        try {
            if (null != mApplicationConnection) {
                mApplicationConnection.close();
                mApplicationConnection = null;
            }
        } catch (Exception ex) {
            mLog.error("Exception when terminating service for " + name);
            mLog.error(ex.getMessage(), ex);
            throw new ServiceTerminationException(ex.getMessage(), ex);
        }
    }

    /**
     * There is no 'initialize-service' type operation for EJB so just realize the application connection.
     * {@inheritDoc}
     * @throws ServiceInitializationException
     */
    public void initializeService() throws ServiceInitializationException {
        // Reuses an open connection. Creation failures, including the RuntimeException
        // createAppConn throws when the application name cannot be resolved, are wrapped as
        // ServiceInitializationException.
        if (mLog.isDebugEnabled()) {
            mLog.debug("***** EjbBPELRuntimeHandler: initializeService starts ******");
        }
        try {
            if (mApplicationConnection == null) {
                createAppConn();
            }
        } catch (Exception ex) {
            throw new ServiceInitializationException(ex.getMessage(), ex);
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("***** EjbBPELRuntimeHandler: initializeService ends ******");
        }

    }

    /**
     * @param req
     */
    public void handleRequest(CMRequest req) {
        // Runs one operation end to end and closes the connection in the finally block. Exceptions
        // become a CM fault named '<namespace>EjbWebServiceException', e.g.
        // '{urn:weblogic:weblogicService/bank}EjbWebServiceException'; if getURI itself fails, uri
        // is still null and the name starts with 'null'.
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: handleRequest starts");
        }
        String uri = null;
        try {
            // getURI runs first so the namespace is known for any fault built below. An operation
            // without the 'WLService' suffix makes getURI throw an Error, which the catch below
            // does not take because it handles only Exception; the finally block still runs.
            uri = getURI(req);
            initializeService();
            String op = req.getCMOperation();
            // Operation names look like 'depositWLService'; handleMethodExecuteRequest strips this
            // suffix to get the EJB method name.
            if (!op.endsWith(EJB_SERVICE)) {
                throw new Error("unrecognized operation: " + op);
            }
            handleMethodExecuteRequest(req, op);
        } catch (Exception e) {
            mLog.error(e.getMessage(), e);
            // The fault carries an EjbWebServiceException built from the message text only; the
            // stack trace goes to the log on the line above.
            req.createCMFault().setFaultMessage(uri + EjbWebServiceException.class.getSimpleName(),
                    new EjbWebServiceException(e.getMessage()));
        } finally {
            try {
                // A failure while closing creates a fault from the close error's message, after
                // any reply or fault already set in the try block.
                terminateService();
            } catch (Exception terminateE) {
                req.createCMFault().setFaultMessage(uri + EjbWebServiceException.class.getSimpleName(),
                        new EjbWebServiceException(terminateE.getMessage()));
            }
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: handleRequest ends");
        }
    }

    /** Executes the EJB method named by the operation and sets the response as the reply. */
    private void handleMethodExecuteRequest(CMRequest req, String op) throws Exception {
        // The three call paths each return an ArrayList whose element 0 is normally the return
        // class and element 1 the value, and step 6 below depends on that shape.
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: handleMethodExecuteRequest starts");
        }
        
        // Order matters: the operations table and OTD come from the input message, and home
        // interfaces must be on the OTD before isHomeInterfaceMethod or any call uses it.
        try {
            // 1. get the operations map
            Hashtable operations = getOperations(req);

            // 2. get the otd
            Object otd = getOtd(req);

            // 3. setup all home interface, on recovery if needed
            setupHomeInterfaces(otd);

            // 4. get method name to execute - strip the service suffix
            String ejbMethodName = op.substring(0, op.length() - EJB_SERVICE.length());

            // 5. use otd to invoke method
            Object retObj = null;
            
            // The OTD's own isHomeInterfaceMethod decides first; otherwise a name containing
            // 'Constructor' builds an array from a Vector argument, and anything else is a remote
            // business method. Example: 'depositWLService' (16 chars) minus 'WLService' (9) gives
            // 'deposit'.
            if (isHomeInterfaceMethod(otd, ejbMethodName)) {
                retObj = executeHomeInterfaceMethod(ejbMethodName, operations, otd);
            } else if (isComplexTypeConstructorMethod(ejbMethodName)) {
                retObj = executeComplexTypeConstructorMethod(ejbMethodName, operations);
            } else {
                retObj = executeRemoteInterfaceMethod(ejbMethodName, operations, otd);
            }

            // 6. set response object
            String respClsName = getPackageName(req) + "." + op + "MethodResponse";
            // The response bean class is '<package>.<op>MethodResponse', e.g.
            // 'depositWLServiceMethodResponse' in the request's package, loaded through the
            // context class loader and built with its no-arg constructor.
            Class respCls = Class.forName(respClsName, true, Thread.currentThread().getContextClassLoader());
            Object respObj = respCls.newInstance();
            Method getOutputMethod = respCls.getMethod("getOutput", null);
            Object respTypeObj = getOutputMethod.invoke(respObj, null);
            // Every declared no-arg getter of the output object has its matching setter called
            // with the single return value, the setter being found by the exact class in element
            // 0. A getter whose setter takes another type makes getMethod throw, and the request
            // ends in a fault.
            Method[] listOfRespTypeMthds = respTypeObj.getClass().getDeclaredMethods();
            for (int i = 0; i < listOfRespTypeMthds.length; i++) {
                String mthdGetName = listOfRespTypeMthds[i].getName();
                if (mthdGetName.startsWith("get")) {
                    // A null collection return leaves no class first in the list and sets nothing.
                    if (listOfRespTypeMthds[i].getParameterTypes().length == 0 && ((ArrayList) retObj).get(0) != null) {
                        String mthdSetName = "set" + mthdGetName.substring(3);
                        Method mthd = respTypeObj.getClass().getMethod(mthdSetName,
                                new Class[] { (Class) ((ArrayList) retObj).get(0) });
                        mthd.invoke(respTypeObj, new Object[] { ((ArrayList) retObj).get(1) });
                    }
                }
            }
            // The reply wraps the response bean, so that bean must implement PersistableMessage.
            req.createCMReply().setOutputMessage(new PersistentBeanMessageImpl((PersistableMessage) respObj));
        } catch (InvocationTargetException te) {
            // Both catches rethrow a plain Exception carrying only a message; reflective failures
            // are first unwrapped to the target's message, and handleRequest turns either into a
            // CM fault.
            throw (new Exception("**Exception in EjbBPELRuntimeHandler.handleProcExecuteRequest: "
                    + te.getTargetException().getMessage()));
        } catch (Exception e) {
            throw (new Exception("**Exception in EjbBPELRuntimeHandler.handleProcExecuteRequest: " + e.getMessage()));
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: handhandleMethodExecuteRequestleRequest ends");
        }
    }

    /** Invokes the method on the OTD's home interface. */
    private Object executeHomeInterfaceMethod(String ejbMethodName, Hashtable operations, Object otd)
            throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, NullPointerException, ExceptionInInitializerError,
            InvocationTargetException, Exception {
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: executeHomeInterfaceMethod starts");
        }
  
        // Home methods use every operations entry as an argument, since there is no
        // remote-interface entry to skip. An empty table gives null type and value arrays, which
        // getMethod and invoke treat as a no-argument call.
        Method homeInterfaceMethod = otd.getClass().getMethod("getHomeInterface", null);
        Object ejbHomeInterfaceObj = homeInterfaceMethod.invoke(otd, null);
        ArrayList retObj = executeInterfaceMethod(ejbMethodName, ejbHomeInterfaceObj, getMethodParamTypes(operations),
                getMethodParamValues(operations));
        
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: executeHomeInterfaceMethod ends");
        }

        return retObj;
    }

    /**
     * Invokes the named method on the given interface object.
     * 
     * @return ArrayList containing the return type class as the first element and an object value of that class as
     * the second element
     */
    private ArrayList executeInterfaceMethod(String ejbMethodName,
            Object ejbInterfaceObj, 
            Class[] paramTypes, 
            Object[] paramValues) throws NoSuchMethodException, Exception {
        if (mLog.isDebugEnabled()) {
            mLog.debug("executeInterfaceMethods starts");
        }
        // Lookup uses the interface object's runtime class with exact parameter types, so the
        // classes stored in the operations table must match the declared parameters. A primitive
        // parameter, for instance, needs the primitive class, not its wrapper.
        Method ejbMethod = (ejbInterfaceObj.getClass()).getMethod(ejbMethodName, paramTypes);

        if (mLog.isDebugEnabled()) {
            mLog.debug("executeInterfaceMethods: ejbMethodName=" + ejbMethodName);
        }
        ArrayList retObj = new ArrayList();
        // The declared return type is recorded, not the runtime value's class, so a method
        // declared to return an interface records that interface.
        Class returnTypeCls = ejbMethod.getReturnType(); 

        if (mLog.isDebugEnabled()) {
            mLog.debug("executeInterfaceMethods: returnTypeCls.getName()=" + returnTypeCls.getName());
        }
        
        boolean alreadyprocessed = false;
        Object retValue = null;
        try {
            retValue = ejbMethod.invoke(ejbInterfaceObj, paramValues);
            
            if (mLog.isDebugEnabled()) {
                mLog.debug("executeInterfaceMethods:invoking of method (" + ejbMethodName + ") completed");
            }
            // Declared Collection or Set returns are replaced by their toArray result. A Set of
            // three Strings, for example, becomes an Object[] of length 3, recorded with
            // Object[].class.
            if (isBuiltInCollection(returnTypeCls.getName())) {
                if (mLog.isDebugEnabled()) {
                    mLog.debug("executeInterfaceMethods: returnTypeCls is a collection class");
                }
                // a collection is returned as an array. Produce message type for the
                // component type.
                Method collectionMethod = retValue != null ? retValue.getClass().getMethod("toArray", null) : null;
                
                if (mLog.isDebugEnabled()) {
                    mLog.debug("executeInterfaceMethods: returnTypeCls.getMethod(\"toArray\", null) is completed");
                }

                // The toArray lookup above is skipped for a null collection return, so a null
                // value is handled by this check.
                if (collectionMethod != null && retValue != null) {
                    // A failing toArray call is logged and not rethrown; the list then gets no
                    // class and ends up holding only the original collection.
                    try {
                        retValue = collectionMethod.invoke(retValue, null);
                        
                        if (mLog.isDebugEnabled()) {
                            mLog.debug("executeInterfaceMethods: collectionMethod.invoke(retValue, null) is completed");
                        }
                        if (retValue != null) {
                            // Element 0 becomes the array's runtime class, which
                            // handleMethodExecuteRequest uses to find a setter taking that array
                            // type.
                            retObj.add(retValue.getClass());
                        } else {
                            if (mLog.isDebugEnabled()) {
                                mLog.debug("executeInterfaceMethods: toArrayResult is null");
                            }
                            retObj.add(null);
                        }
                    } catch (Exception e) {
                        String msg = ExceptionUtil.handleMethodInvokeJavaLangException(e, "executeInterfaceMethod: "
                                + "collection return type handling: ", collectionMethod.getName());
                        mLog.error(msg);
                    } catch (Error er) {
                        String msg = ExceptionUtil.handleMethodInvokeJavaLangError(er, "executeInterfaceMethod: "
                                + "collection return type handling: ", collectionMethod.getName());
                        mLog.error(msg);
                    }
                } else {
                    if (collectionMethod == null) {
                        if (mLog.isDebugEnabled()) {
                            mLog.debug("executeInterfaceMethods: collection return type handling:" + " cannot obtain toArray"
                                    + " method of returnTypeCls (" + returnTypeCls.getClass().getName() + ")");
                        }
                    }
                    if (retValue == null) {
                        if (mLog.isDebugEnabled()) {
                            mLog.debug("executeInterfaceMethods: collection return type handling:" + " retValue from invoking" + " the method ("
                                    + ejbMethodName + ") is null");
                        }
                    }
                    // On this branch no class was added, so the list ends up holding only the
                    // value and the reply is sent without one.
                    alreadyprocessed = true;
                }
            } else {
                // Non-collection returns record the declared class, including void.class for void
                // methods, whose invoke result is null.
                retObj.add(returnTypeCls);
            }
            // On every path through the try block that does not throw, the value is appended last.
            // The list therefore has two entries normally and one when a collection return was
            // null.
            retObj.add(retValue);
            if (retValue == null) {
                if (!alreadyprocessed) {
                    if (mLog.isDebugEnabled()) {
                        mLog.debug("executeInterfaceMethods: retValue from invoking the method (" + ejbMethodName + ") is null");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions, including an InvocationTargetException wrapping the EJB's own failure,
            // are logged and rethrown; Errors are only logged, and the list built so far is
            // returned.
            String msg = ExceptionUtil.handleMethodInvokeJavaLangException(e, "executeInterfaceMethod: ", ejbMethod.getName());
            mLog.error(msg);
            throw e;
        } catch (Error er) {
            String msg = ExceptionUtil.handleMethodInvokeJavaLangError(er, "executeInterfaceMethod: ", ejbMethod.getName());
            mLog.error(msg);
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("executeInterfaceMethods ends");
        }
        return retObj;
    }

    /** Sets the remote interface on the OTD and invokes the business method on it. */
    private Object executeRemoteInterfaceMethod(String ejbMethodName, Hashtable operations, Object otd)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, Exception {
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: executeRemoteInterfaceMethod starts");
        }
        // 1. call OTD's set remote-interface method
        Object remoteInterface = getParamValue(operations.get(PARAM_SET_REMOTE_INTERFACE));
        if (remoteInterface == null) {
            throw new Exception("Remote interface instance is null.");
        }
        // The setter's parameter types come from the first public method named setRemoteInterface
        // that getMethods lists on the OTD.
        Method setRemoteInterfaceMethod = otd.getClass().getMethod(METHOD_SET_REMOTE_INTERFACE,
                getOtdMethodArgTypes(otd, METHOD_SET_REMOTE_INTERFACE));
        setRemoteInterfaceMethod.invoke(otd, new Object[] { remoteInterface });
        // 2. call OTD's get remote-interface method
        Method getRemoteInterfaceMethod = otd.getClass().getMethod(METHOD_GET_REMOTE_INTERFACE, null);
        // The business method runs on the object the OTD returns after the set, not on the raw
        // parameter value, and its arguments exclude the remote-interface entry.
        Object ejbRemoteInterfaceObj = getRemoteInterfaceMethod.invoke(otd, null);
        // 3. invoke remote interface method
        ArrayList retObj = executeInterfaceMethod(ejbMethodName, ejbRemoteInterfaceObj,
                getBusinessMethodParamTypes(operations), getBusinessMethodParamValues(operations));
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: executeRemoteInterfaceMethod ends");
        }
        return retObj;
    }

    /**
     * Invocation of complex type constructor, for collection method argument.
     */
    private Object executeComplexTypeConstructorMethod(String ejbMethodName, Hashtable operations)
            throws IllegalAccessException, IllegalArgumentException, NullPointerException, ExceptionInInitializerError, Exception {
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: executeComplexTypeConstructorMethod starts");
        }

        Object retValue = null;
        ArrayList retObj = new ArrayList();
        try {
            // The table must hold exactly one argument, a Vector, whose elements become an
            // Object[]; a Vector of two items gives a length-2 array recorded with Object[].class.
            // Any failure, such as a wrong count or a non-Vector value, is logged, and the list is
            // returned as built so far, possibly empty.
            Object[] values = getMethodParamValues(operations);
            if (values.length != 1)
                throw (new Exception("Should only have one collection of constructors."));
            retValue = ((Vector) values[0]).toArray();
            retObj.add(retValue.getClass());
            retObj.add(retValue);
        } catch (Exception e) {
            String msg = ExceptionUtil.handleMethodInvokeJavaLangException(e, "executeComplexTypeConstructorMethod: ", ejbMethodName);
            mLog.error(msg);
        } catch (Error er) {
            String msg = ExceptionUtil.handleMethodInvokeJavaLangError(er, "executeComplexTypeConstructorMethod: ", ejbMethodName);
            mLog.error(msg);
        }
        if (mLog.isDebugEnabled()) {
            mLog.debug("EjbBPELRuntimeHandler: executeComplexTypeConstructorMethod ends");
        }
        return retObj;
    }

    /** Returns the parameter types of the first public OTD method with the given name. */
    private Class[] getOtdMethodArgTypes(Object otd, String interfaceMethodName) {
        Class[] argTypes = null;
        Class c = otd.getClass();
        // Only the name is matched. When no method has that name the result is null, which
        // getMethod then treats as an empty parameter list.
        Method[] theMethods = c.getMethods();
        for (int i = 0; i < theMethods.length; i++) {
            if (interfaceMethodName.equals(theMethods[i].getName())) {
                argTypes = theMethods[i].getParameterTypes();
                break;
            }
        }
        return argTypes;
    }

    /**
     * executes method in otd that checks whether the method to execute is defined in home interface or in remote interface.
     * 
     * @param otd the instance of the otd class
     * @param methodName the name of the method to check
     * @return true if it is a home interface method
     */
    private boolean isHomeInterfaceMethod(Object otd, String methodName) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        Method isHomeInterfaceMethod = null;
        try {
            // The decision is delegated to the OTD's own isHomeInterfaceMethod(String), whose
            // result must be a Boolean for the cast at the end; lookup and call failures are only
            // logged here.
            isHomeInterfaceMethod = otd.getClass().getMethod(METHOD_IS_HOME_INTERFACE_METHOD, new Class[] { String.class });
        } catch (Exception e) {
            String msg = ExceptionUtil.handleGetMethodJavaLangException(e, "EjbBPELRuntimeHandler: " + "isHomeInterfaceMethod: ",
                    METHOD_IS_HOME_INTERFACE_METHOD);
            mLog.error(msg);
        }
        Object result = null;
        try {
            if (isHomeInterfaceMethod == null) {
                String msg = "EjbBPELRuntimeHandler: isHomeInterfaceMethod: isHomeInterfaceMethod obtained is null";
                if (mLog.isDebugEnabled()) {
                    mLog.debug(msg);
                }
                throw new Exception(msg);
            }
            if (mLog.isDebugEnabled()) {
                mLog.debug("EjbBPELRuntimeHandler: isHomeInterfaceMethod: methodName=" + methodName);
            }
            result = isHomeInterfaceMethod.invoke(otd, new Object[] { methodName });
        } catch (Exception e) {
            String msg = ExceptionUtil.handleMethodInvokeJavaLangException(e, "EjbBPELRuntimeHandler: " + "isHomeInterfaceMethod: ",
                    METHOD_IS_HOME_INTERFACE_METHOD);
            mLog.error(msg);
        } catch (Error er) {
            String msg = ExceptionUtil.handleMethodInvokeJavaLangError(er, "EjbBPELRuntimeHandler: " + "isHomeInterfaceMethod: ",
                    METHOD_IS_HOME_INTERFACE_METHOD);
            mLog.error(msg);
        }
        return ((Boolean) result).booleanValue();
    }

    /**
     * @return true if the method to execute is a constructor of complex type constructor for collection
     */
    private boolean isComplexTypeConstructorMethod(String methodName) {
        // Matches anywhere in the name and is case-sensitive: 'addressConstructor' qualifies,
        // 'addressconstructor' does not.
        if (methodName.indexOf(METHOD_CONSTRUCTOR) != -1)
            return true;
        else
            return false;
    }

    /**
     * @return true if type is a builtIn collection method
     */
    private boolean isBuiltInCollection(String type) {
        return (builtInCollections.containsKey(type));
    }

    /**
     * Each operations value is an ArrayList laid out as [value, class, index], and these three
     * helpers each read one slot, so that layout is shared by all parameter builders below.
     */
    private Class getParamClass(Object valueAndType) {
        return ((Class) ((ArrayList) valueAndType).get(1));
    }

    private Object getParamValue(Object valueAndType) {
        return (((ArrayList) valueAndType).get(0));
    }

    private int getParamIndex(Object valueAndType) {
        return ((Integer) ((ArrayList) valueAndType).get(2)).intValue();
    }

    private Class[] getMethodParamTypes(Hashtable operations) throws Exception {
        Class[] argTypes = null;
        try {
            // Hashtable enumeration order is unrelated to argument order, so each entry is placed
            // by its stored index. {'acct' -> ['A1', String.class, 0], 'amt' -> [5, Integer.class,
            // 1]} gives [String.class, Integer.class]; an index outside 0..size-1 throws and is
            // wrapped, and a duplicate leaves a null slot.
            int argListSize = operations.size();
            if (argListSize != 0) {
                argTypes = new Class[operations.size()];
                Enumeration ops = operations.keys();
                while (ops.hasMoreElements()) {
                    String key = (String) ops.nextElement();
                    int i = getParamIndex(operations.get(key));
                    argTypes[i] = getParamClass(operations.get(key));
                    if (mLog.isDebugEnabled()) {
                        mLog.debug("getMethodParamTypes: argTypes[" + i + "].getName()=" + argTypes[i].getName());
                    }
                }
            }
            return argTypes;
        } catch (Exception e) {
            throw new Exception("EjbBPELRuntimeHandler: Unable to retrive parameter type: " + e.getMessage());
        }
    }

    private Object[] getMethodParamValues(Hashtable operations) throws Exception {
        Object[] argValues = null;
        try {
            // Fills values by the same index rule as getMethodParamTypes, so element i of both
            // arrays describes the same argument; an empty table returns null.
            int argListSize = operations.size();
            if (argListSize != 0) {
                argValues = new Object[operations.size()];
                Enumeration ops = operations.keys();
                while (ops.hasMoreElements()) {
                    String key = (String) ops.nextElement();
                    int i = getParamIndex(operations.get(key));
                    argValues[i] = getParamValue(operations.get(key));
                    if (mLog.isDebugEnabled()) {
                        mLog.debug("getMethodParamTypes: argValues[" + i + "].toString()=" + argValues[i].toString());
                    }
                }
            }
            return argValues;
        } catch (Exception e) {
            throw new Exception("EjbBPELRuntimeHandler: Unable to retrive parameter value: " + e.getMessage());
        }
    }

    private String[] getMethodParamKeys(Hashtable operations) throws Exception {
        String[] argTypes = null;
        try {
            // Returns the operation keys ordered by their stored index, or null for an empty
            // table.
            int argListSize = operations.size();
            if (argListSize != 0) {
                argTypes = new String[operations.size()];
                Enumeration ops = operations.keys();
                while (ops.hasMoreElements()) {
                    String key = (String) ops.nextElement();
                    int i = getParamIndex(operations.get(key));
                    argTypes[i] = key;
                    if (mLog.isDebugEnabled()) {
                        mLog.debug("getMethodParamTypes: argTypes[" + i + "]=" + argTypes[i]);
                    }
                }
            }
            return argTypes;
        } catch (Exception e) {
            throw new Exception("EjbBPELRuntimeHandler: Unable to retrive parameter type: " + e.getMessage());
        }
    }

    private Class[] getBusinessMethodParamTypes(Hashtable operations) throws Exception {
        Class[] argTypes = null;
        try {
            // Assumes the remote-interface entry carries the highest index, size-1, and leaves it
            // out by skipping that index. Three entries with indexes 0, 1 and 2 give a length-2
            // array for indexes 0 and 1; with only the remote-interface entry the size is 0 and
            // null is returned, meaning a no-argument call.
            int argListSize = operations.size() - 1; // 1 less for set remote interface
            if (argListSize != 0) {
                argTypes = new Class[argListSize];
                Enumeration ops = operations.keys();
                while (ops.hasMoreElements()) {
                    String key = (String) ops.nextElement();
                    int i = getParamIndex(operations.get(key));
                    if (i != argListSize) {
                        // skip the last one (set remote interface)
                        argTypes[i] = getParamClass(operations.get(key));
                        if (mLog.isDebugEnabled()) {
                            mLog.debug("getMethodParamTypes: argTypes[" + i + "].getName()=" + argTypes[i].getName());
                        }
                    }
                }
            }
            return argTypes;
        } catch (Exception e) {
            throw new Exception("EjbBPELRuntimeHandler: Unable to retrive business method parameter type: " + e.getMessage());
        }
    }

    private Object[] getBusinessMethodParamValues(Hashtable operations) throws Exception {
        Object[] argValues = null;
        try {
            // Same skip rule as getBusinessMethodParamTypes, so the value and type arrays stay
            // aligned by index.
            int argListSize = operations.size() - 1; // 1 less for set remote interface
            if (argListSize != 0) {
                argValues = new Object[argListSize];
                Enumeration ops = operations.keys();
                while (ops.hasMoreElements()) {
                    String key = (String) ops.nextElement();
                    int i = getParamIndex(operations.get(key));
                    if (i != argListSize) {
                        // skip the last one (set remote interface)
                        argValues[i] = getParamValue(operations.get(key));
                        if (mLog.isDebugEnabled()) {
                            mLog.debug("getMethodParamTypes: argValues[" + i + "].toString()=" + argValues[i].toString());
                        }
                    }
                }
            }
            return argValues;
        } catch (Exception e) {
            throw new Exception("EjbBPELRuntimeHandler: Unable to retrive business method parameter value: " + e.getMessage());
        }
    }

    private Object getOtd(CMRequest req) throws Exception {
        try {
            // getOtd is found by reflection on the input message's runtime class; any failure is
            // rethrown with only its message text.
            Method getOtdMethod = (req.getInputMessage().getClass()).getMethod("getOtd", null);
            Object otd = getOtdMethod.invoke(req.getInputMessage(), null);
            return otd;
        } catch (InvocationTargetException te) {
            throw (new Exception("EjbBPELRuntimeHandler: getOtd failed: " + te.getTargetException().getMessage()));
        } catch (Exception e) {
            throw (new Exception("EjbBPELRuntimeHandler: getOtd failed: " + e.getMessage()));
        }
    }

    private String getURI(CMRequest req) throws Exception {
        String uri = "";
        try {
            String op = req.getCMOperation();
            if (!op.endsWith(EJB_SERVICE)) {
                throw new Error("unrecognized operation: " + op);
            }
            // The namespace is read reflectively from the input message, braces included, as set
            // through setNamespace in createObject or recreateObject.
            Method getNamespaceMethod = (req.getInputMessage().getClass()).getMethod("getNamespace", null);
            uri = (String) getNamespaceMethod.invoke(req.getInputMessage(), null);
            return uri;
        } catch (Exception e) {
            throw (new Exception("EjbBPELRuntimeHandler: getNamespace failed: " + e.getMessage()));
        }
    }

    private String getPackageName(CMRequest req) throws Exception {
        try {
            // Supplies the package prefix that handleMethodExecuteRequest puts before the response
            // bean's class name.
            Method getOtdMethod = (req.getInputMessage().getClass()).getMethod("getPackageName", null);
            String packageName = (String) getOtdMethod.invoke(req.getInputMessage(), null);
            return packageName;
        } catch (Exception e) {
            throw (new Exception("EjbBPELRuntimeHandler: getPackageName failed: " + e.getMessage()));
        }
    }

    private Hashtable getOperations(CMRequest req) throws Exception {
        try {
            Method getOpMethod = (req.getInputMessage().getClass()).getMethod("getOperations", null);
            // The table maps keys to [value, class, index] lists consumed by the parameter helpers
            // above.
            Hashtable operations = (Hashtable) getOpMethod.invoke(req.getInputMessage(), null);
            return operations;
        } catch (InvocationTargetException te) {
            throw (new Exception("EjbBPELRuntimeHandler: getOperations failed: " + te.getTargetException().getMessage()));
        } catch (Exception e) {
            throw (new Exception("EjbBPELRuntimeHandler: getOperations failed: " + e.getMessage()));
        }

    }

    /**
     * Persistable key/value pair.
     */
    public static class HashPersist extends HashMap implements PersistableHashMessage {
        /**
         * Key and value live in these fields, not as HashMap entries, so the inherited map stays
         * empty unless a caller puts entries into it; persist and restore handle only these two
         * fields.
         */
        String key = null;
        Object value = null;

        public HashPersist() {
            super();
        }

        public HashPersist(String key, Object value) {
            super();
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getObject() {
            return value;
        }

        public void persist(ObjectOutputStream out) throws Exception {
            // Written as modified UTF, then as a serialized object, and restore reads them back in
            // that same order. writeUTF rejects a null key with a NullPointerException, and
            // writeObject needs a serializable value.
            out.writeUTF(key);
            out.writeObject(value);
        }

        public void restore(ObjectInputStream dis) throws Exception {
            key = dis.readUTF();
            value = dis.readObject();
        }
    }

    /*
     * Resolves the external application name and obtains the application connection from its connection factory.
     */
    private void createAppConn() throws ServiceInitializationException {

        // Two JNDI steps: the external application name is first read from the service's
        // environment entry '<serviceID>/stc/EXTAPP' through DeployedServicePartners, and the
        // connection factory is then looked up from it.
        try {
            InitialContext ic = new InitialContext();
            DeployedServicePartners helper = DeployedServicePartners.load(
                    Thread.currentThread().getContextClassLoader(), DEPLOYEDSERVICE_PARTNERS, ic);

            name = helper.getJndiEnvValue(mServiceID + "/stc/EXTAPP");
            ic.close();
        } catch (Exception e) {
            String msg = "EjbEWayRuntimeHandler: could not create connection handler: " + e.getMessage();
            mLog.error(msg);
            // This failure is thrown as a RuntimeException rather than the declared exception;
            // initializeService still catches it, because it handles every Exception and rewraps
            // it.
            throw new RuntimeException(msg, e);
        }

        try {
            InitialContext ctx = new InitialContext();

            // Example: service ID 'svc1' with application name 'BankApp' looks up
            // 'java:comp/env/svc1/BankAppConnectionFactory'.
            String mcfName = name + "ConnectionFactory";

            STCApplicationConnectionFactory EjbAppConnFact = (STCApplicationConnectionFactory) ctx
                    .lookup("java:comp/env/" + mServiceID + "/" + mcfName);
            if (mLog.isDebugEnabled()) {
                mLog.debug("obtained factory for = " + mcfName);
            }

            // The connection is cast to EjbApplicationConnection and stored in the shared field
            // that initializeService checks and terminateService closes.
            mApplicationConnection = (EjbApplicationConnection) EjbAppConnFact.getConnection();
            ctx.close();
        } catch (Exception ex) {
            mLog.error(ex.getMessage(), ex);
            // Only the message is kept in the new exception; the stack trace goes to the log just
            // above.
            throw new ServiceInitializationException(ex.getMessage());
        }
    }
}
