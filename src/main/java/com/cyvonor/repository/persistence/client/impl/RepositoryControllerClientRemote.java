package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.RepositoryController;
import com.cyvonor.repository.utilities.MethodArgument;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Repository controller client that talks to a remote repository server through an HTTP proxy.
 */
public class RepositoryControllerClientRemote extends RepositoryControllerClientImpl {
    
    /** RCS revision tag. */
    final static String RCS_ID = "$Id: RepositoryControllerClientRemote.java,v 1.19 2003/08/22 22:51:12 mlee Exp $";
    
    
    /** Remote controller */
    private RepositoryController mServer;
    
    
    /**
     * Creates a client for the remote server at the given URL.
     * 
     * @param anUrl The URL of the remote server.
     * @param aRepo The repository associated with this client.
     * @exception MalformedURLException If the specified URL is malformed.
     * @exception RepositoryException If problems arise in trying to setup the remote
     *            communication.
     */
    public RepositoryControllerClientRemote(String anUrl, Repository aRepo) throws MalformedURLException, RepositoryException {
        // A malformed string fails here with MalformedURLException, before the superclass sees the
        // repository.
        this(new URL(anUrl), aRepo);
    }


    /**
     * Creates a client for the remote server at the given URL.
     * 
     * @param aUrl The URL of the remote server.
     * @param aRepo The repository associated with this client.
     * @exception RepositoryException If problems arise in trying to setup the remote
     *            communication.
     */
    public RepositoryControllerClientRemote(URL aUrl, Repository aRepo) throws RepositoryException {
        super(aRepo);
        try {
            // The connection type is set before validation, so it is already "Remote" even if the
            // URL check throws.
            mConnectionType = "Remote";
            
            MethodArgument.validateObjectArgument(aUrl);
            mUrl = aUrl;
            
            // Create the HTTP proxy to use to communicate with...
            mServer = new RepositoryControllerServerHttpProxy(aUrl);
        } catch (Exception e) {
            throw new RepositoryException(e);
        }
    }
    
    
    
    /**
     * Returns the proxy server controller.
     * 
     * @return the server instance
     */
    public RepositoryController getServer() {
        return mServer;
    }


}
