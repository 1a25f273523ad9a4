/*
 * Server-side entry points for client requests. Each request arrives as a Map and, except for
 * disconnect, each method returns a Map response; every method reports failure through
 * RepositoryServerException. There is one COMMAND_ constant per method, seventeen of each, and
 * each constant's value is spelled exactly like the name of its method.
 */
package com.cyvonor.repository.persistence;

import java.util.Map;

public interface RepositoryController
{
	// The methods of this interface process client requests, which come
	// in the form of Map objects.

	static final String RCS_ID = "$Id: RepositoryController.java,v 1.15 2006/12/08 18:29:05 mlee Exp $";

	/**
	 * Command names; for example COMMAND_GET_ALL_CHECKEDOUT_OBJECTS is getAllCheckedOutObjects,
	 * the same as the method below, so renaming a method leaves its command string unmatched.
	 */
	static final String COMMAND_CONNECT = "connect";
	static final String COMMAND_CREATE = "create";
	static final String COMMAND_LIST = "list";
	static final String COMMAND_GET = "get";
	static final String COMMAND_GET_HEADERS_FROM = "getHeadersFrom";
	static final String COMMAND_UPDATE = "update";
	static final String COMMAND_DELETE = "delete";
	static final String COMMAND_DISCONNECT = "disconnect";
	static final String COMMAND_GET_HISTORY = "getHistory";
	static final String COMMAND_LABEL = "label";				
	static final String COMMAND_UNLOCK = "unlock";
	static final String COMMAND_GET_ALL_CHECKEDOUT_OBJECTS = "getAllCheckedOutObjects";				
	static final String COMMAND_EXECUTE_FILEVCWRAPPER_METHOD = "executeFileVCWrapperMethod";
	static final String COMMAND_EXECUTE_COMMAND_PROCESSOR_METHOD = "executeCommandProcessorMethod";				
	static final String COMMAND_EXCUTE_ADMIN_COMMAND = "executeAdminCommand";
	static final String COMMAND_EXECUTE_VERSION_MANAGEMENT_METHOD = "executeVersionManagementMethod";
	static final String COMMAND_EXECUTE_GETJNDIUSERS_METHOD = "getJNDIUsers";
	
	Map connect(Map request) throws RepositoryServerException;
	Map create(Map request) throws RepositoryServerException;
	Map delete(Map request) throws RepositoryServerException;
	/**
	 * Takes the session id as a plain string rather than a request map and returns nothing, so
	 * failure shows only as an exception.
	 */
	void disconnect(String sessionId) throws RepositoryServerException;
	Map get(Map request) throws RepositoryServerException;
	Map getHeadersFrom(Map request) throws RepositoryServerException;
	Map list(Map request) throws RepositoryServerException;
	Map update(Map request) throws RepositoryServerException;
	Map getHistory(Map request) throws RepositoryServerException;
	Map label(Map request) throws RepositoryServerException;
	/**
	 * The execute methods take the name of the operation to run inside the request map rather than
	 * as a separate method per operation.
	 */
	Map executeFileVCWrapperMethod(Map request) throws RepositoryServerException;
	Map executeCommandProcessorMethod(Map request) throws RepositoryServerException;
	Map unlock(Map request) throws RepositoryServerException;
	Map getAllCheckedOutObjects(Map request) throws RepositoryServerException;
	Map executeAdminCommand(Map request) throws RepositoryServerException;
    Map executeVersionManagementMethod(Map request) throws RepositoryServerException;
    Map getJNDIUsers(Map request) throws RepositoryServerException;
	
}
