/*
 * Calls connection methods by name through reflection, so the target classes need no compile-time
 * type here. The parameters form a chain of factory, connection and client handle. Each method
 * looks up one public method on the runtime class of the object it is given, invokes it and
 * returns the result unchanged. No state is kept between calls.
 */
package com.cyvonor.codegen.frameworkImpl.runtime.appconn;

import com.cyvonor.codegen.framework.appconn.ConnectionHandler;

import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Implementation to handle application connection
 * 
 */
public class ConnectionHandlerImpl implements ConnectionHandler {

	private static String DESTINATION_NAME = "destination-name";
	private static final String CONN_METHOD = "getConnection";
	private static final String APP_METHOD = "createApplication";
	public static final String HANDLER_METHOD = "createOutputHandler";
	private static final Class[] PARAM_TYPES = {String.class };
	private static final Class[] PARAM_TYPES1 = {Properties.class };
	private static final String CLOSE_METHOD = "close";
		
	public ConnectionHandlerImpl() {}

	/* (non-Javadoc)
	 * @see com.cyvonor.codegen.framework.appconn.ConnectionHandler#getAppConnection(java.lang.Object)
	 */
	public Object getAppConnection(Object connFactory) throws Exception {
		// Reflection treats null parameter types and null arguments as an empty list, so this
		// finds and calls the no-argument getConnection. A missing method throws
		// NoSuchMethodException, and an exception thrown by the target comes back wrapped in
		// InvocationTargetException.
		Method met = connFactory.getClass().getMethod(CONN_METHOD,null);
		return met.invoke(connFactory,null);
	}
    
    public Object getAppConnection(Object connFactory, String DestinationName) throws Exception {
		Method met = connFactory.getClass().getMethod(CONN_METHOD,PARAM_TYPES1);
		// The destination name is passed under the "destination-name" key. A null name makes
		// Properties.put throw NullPointerException before getConnection is reached.
		Properties props = new Properties();
        props.put(DESTINATION_NAME, DestinationName);
		return met.invoke(connFactory,props);
	}
    
	/* (non-Javadoc)
	 * @see com.cyvonor.codegen.framework.appconn.ConnectionHandler#getClientHandle(java.lang.Object, java.lang.String)
	 */
	public Object getClientHandle(Object connection, String appName) throws Exception {
		// The target must declare createApplication with exactly one String parameter, because
		// getMethod matches parameter types exactly.
		Method met = connection.getClass().getMethod(APP_METHOD, PARAM_TYPES);
		return met.invoke(connection,appName);
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.codegen.framework.appconn.ConnectionHandler#getOutputHandler(java.lang.Object)
	 */
	public Object getOutputHandler(Object clientHandle) throws Exception {
		Method met = clientHandle.getClass().getMethod(HANDLER_METHOD, null);
		return met.invoke(clientHandle,null);
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.codegen.framework.appconn.ConnectionHandler#closeConnection(java.lang.Object)
	 */
	public void closeConnection(Object connection) throws Exception {
		// The connection must expose a public no-argument close. A null connection throws
		// NullPointerException at getClass.
		Method met = connection.getClass().getMethod(CLOSE_METHOD, null);
		met.invoke(connection,null);
		
	}
	
}
