/*
 * Routes a request to another processor named by the request itself. executeCommand reads the
 * processor class name from the request, creates that class by reflection, gives it this
 * processor's controller as context and returns whatever it returns. Setup failures do not throw:
 * an error code is set on the request, and the request is returned.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.server.CommandProcessor;
import com.cyvonor.repository.utilities.Logger;

/**
 * CommandProcessorImpl is a default implementation of the CommandProcessor.
 */

public class CommandProcessorImpl implements CommandProcessor {
	Logger mLogger =
		com.cyvonor.repository.utilities.Logger.getLogger(
			com.cyvonor.repository.persistence.server.impl.RepositoryControllerServerImpl.class.getName());
	/**
	 * Set by the one-argument constructor or by setContextObject, and handed on to each delegated
	 * processor; it stays null if neither is called.
	 */
	private RepositoryControllerServerImpl mRepositoryController = null;
   	
	public CommandProcessorImpl(){
	}
	
	public CommandProcessorImpl(RepositoryControllerServerImpl repositoryServer){
		mRepositoryController = repositoryServer;
	}
	/**
	 * executeCommand translates the ClassName and tries to load class and calls the 
	 * command executer.
	 */
   	public RepositoryServerRequestResponse executeCommand(RepositoryServerRequestResponse request) 
		throws RepositoryServerException{
		
	    	String commandExecuterClassName = null;
		RepositoryServerRequestResponse returnObject = request;
		commandExecuterClassName = request.getCommandExecuterClassName();
		// A missing class name is reported in the response as CMP002, not thrown, so the caller
		// always gets the request object back.
		if ( commandExecuterClassName == null ){
			RepositoryServerError errorObject = new RepositoryServerErrorImpl();	
			errorObject.setErrorCode("CMP002");
	 		returnObject.setServerError(errorObject);
			return returnObject;	
		}
		CommandProcessor commandProcessor = null;	
		// The named class needs a public no-argument constructor and must implement
		// CommandProcessor. A failed load, a failed cast or a rejected context all end up as
		// CMP003, with the exception message as the argument.
		try {
			commandProcessor = (CommandProcessor)Class.forName(commandExecuterClassName).newInstance();	
			commandProcessor.setContextObject(mRepositoryController);
		} catch ( Exception ex ) {
			RepositoryServerError errorObject = new RepositoryServerErrorImpl(ex);
			errorObject.setErrorCode("CMP003");
			errorObject.addToErrorArguments(ex.getMessage());
			returnObject.setServerError(errorObject);
			return returnObject;	
		}
		// Exceptions thrown by the delegate's executeCommand are not caught here and reach the
		// caller.
		returnObject = commandProcessor.executeCommand(request);
	        return returnObject;
	}
	/**
	 * setContextObject expects a RepositoryControllerServerImpl.
	 */
	public void setContextObject(Object obj) throws RepositoryServerException {
		// A null argument also fails the instanceof check, so it throws, like any other type.
		if ( !(obj instanceof RepositoryControllerServerImpl) )
			throw new RepositoryServerException();
		mRepositoryController = (RepositoryControllerServerImpl)obj;
	}
}
