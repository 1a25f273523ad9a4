/*
 * Carries out global-lock commands from a server request against the lock manager of a
 * RepositoryControllerServerImpl. The controller comes from the constructor or from
 * setContextObject and must be set before executeCommand runs. Only the first CommandInfo of the
 * request is read, and its command decides whether the global lock is obtained or released for the
 * request's session ID. Any failure in that step, including an unknown command, becomes a server
 * error on the request, which is returned as the response.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.locking.LockManagerTimeOutException;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.server.CommandProcessor;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;

import java.util.Collection;

public class LockCommandProcessorImpl implements CommandProcessor
{
	Logger mLogger = Logger.getLogger(ImportCommandProcessorImpl.class.getName());
    private RepositoryControllerServerImpl mRepositoryController = null;
 
	public LockCommandProcessorImpl()
	{
	}
	public LockCommandProcessorImpl(RepositoryControllerServerImpl controllerServerImpl)
	{
	  mRepositoryController = controllerServerImpl; 
	}
  public RepositoryServerRequestResponse executeCommand(RepositoryServerRequestResponse request) throws RepositoryServerException
  {
    RepositoryServerRequestResponse response = request;
    Collection commandInfos = null;
    
    commandInfos = request.getCommandInfos();
    // A null or empty collection throws here, before the try block, so that case reaches the
    // caller instead of becoming a server error.
    CommandInfo cInfo = (CommandInfo)commandInfos.iterator().next();
    String command = cInfo.getCommand();
    try {
      String sessionID = request.getSessionID();
      if (command.equals("obtainGlobalLock")) {
        if (mLogger.isLoggable(Level.FINER)) {
          mLogger.log(Level.FINER, "Command obtainGlobalLock Received");
        }
        obtainGlobalLock(sessionID); 
      }
      else if (command.equals("releaseGlobalLock")) {
        if (mLogger.isLoggable(Level.FINER)) {
          mLogger.log(Level.FINER, "Command releaseGlobalLock Received");
        }
        releaseGlobalLock(sessionID);
      }
      else {
        // Thrown inside the try block, so it is caught below and reported on the response rather
        // than to the caller.
        throw new RepositoryServerException("Unknown command");
      }
    }
    catch(Exception ex) {
      // Catching Exception also turns a lock timeout into a server error, so executeCommand itself
      // never reports lock failures by throwing.
      RepositoryServerError error = new RepositoryServerErrorImpl(ex);
      response.setServerError(error);
    }
    return response;
  }
	public void setContextObject( Object contextObject ) throws RepositoryServerException
	{
    // Also rejects null, since instanceof is false for null; on rejection the current controller
    // is kept.
    if (! (contextObject instanceof RepositoryControllerServerImpl)) {
      throw new RepositoryServerException();
    }
	  mRepositoryController = (RepositoryControllerServerImpl)contextObject; 
	}
  protected void obtainGlobalLock(String sessionID) throws LockManagerTimeOutException {
    // The session ID is passed as the client identity, and releaseGlobalLock passes the same ID.
    mRepositoryController.mLockManager.acquireGlobalLockForClient(sessionID);
  }
  protected void releaseGlobalLock(String sessionID) throws LockManagerTimeOutException {
    mRepositoryController.mLockManager.releaseGlobalLockForClient(sessionID);
  }
}
