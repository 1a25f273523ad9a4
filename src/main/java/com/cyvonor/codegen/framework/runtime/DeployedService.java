package com.cyvonor.codegen.framework.runtime;

/**
 * A deployed service: it handles requests, creates the objects of its message types, and is
 * initialized before and terminated after use.
 */
public interface DeployedService extends CMRequestHandler, ObjectFactory {

    /**
     * Called before the service handles requests; terminateService is called after its last use.
     */
    public void initializeService() throws ServiceInitializationException;

    public void terminateService() throws ServiceTerminationException;
}
