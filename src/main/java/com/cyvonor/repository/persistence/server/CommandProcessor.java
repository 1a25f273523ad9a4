package com.cyvonor.repository.persistence.server;

import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;

/**
 * CommandProcessor interface.
 * Any class that implements this interface should be to implement the executeCommand
 * for the command implementor. To access context sensitive information, an implementatation
 * should always call setContextObject passing in a Object that is relevant to its implemntation.
 * The response needs to be converted to a RepositoryServerRequestResponse and can be 
 * converted using the methods provided in the RequestResposneUtil.
 * To access any objects in the context, the objects that it is interested in must 
 * be casted to that particular context and then it can be accessed.
 */

public interface CommandProcessor {
	/**
	 * CommandProcessorImpl calls setContextObject on a newly loaded processor before
	 * executeCommand. The shown implementations reject anything that is not a
	 * RepositoryControllerServerImpl, and that rejection becomes error CMP003.
	 */
	public static final String RCS_ID = "$Id: CommandProcessor.java,v 1.5 2003/05/18 08:53:38 devuser2 Exp $";
	/**
	 * The request to be executed. The response is converted.
	 * @param request
	 * @return Returned RepositoryServerRequestResponse
	 * @throws RepositoryServerException - If there is problem returning the RepositoryServerRequestResponse.
	 */
	public RepositoryServerRequestResponse executeCommand(RepositoryServerRequestResponse request) 
		throws RepositoryServerException;
	/**
	 * The context object can be a instance of RepositoryServer, RepositoryContoller or 
	 * anyother object that is contextually part of the controller command processor.
	 * @param contextObject
	 * @throws RepositoryServerException - If the context is not known.
	 */
	public void setContextObject(Object contextObject) throws RepositoryServerException;
}
