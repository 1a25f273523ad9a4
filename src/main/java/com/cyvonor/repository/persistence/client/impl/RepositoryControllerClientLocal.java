package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.RepositoryController;
import com.cyvonor.repository.persistence.server.impl.RepositoryControllerServerImpl;
import com.cyvonor.repository.utilities.MethodArgument;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Repository controller client that works with a local, in-process repository server.
 */
public class RepositoryControllerClientLocal extends RepositoryControllerClientImpl {
    
    /** RCS revision tag. */
    final static String RCS_ID = "$Id: RepositoryControllerClientLocal.java,v 1.23 2004/11/06 12:33:08 ktran Exp $";
    
    
    /** Local Repository server */
    private RepositoryController mServer;



    /**
     * Loads the properties from the file given by the URL and obtains the local repository server
     * instance for them.
     * 
     * @param aUrl The URL of the properties file.
     * @param aRepo The repository associated with this client.
     * @exception RepositoryException If problems arise in trying to setup the local repository
     *            server
     */
    public RepositoryControllerClientLocal(URL aUrl, Repository aRepo) throws RepositoryException {
        super(aRepo);
        File f = null;
        BufferedInputStream str = null;
        Properties pr = new Properties();

        try {
            MethodArgument.validateObjectArgument(aUrl);
            // The URL is stored only after validation, so a null URL leaves the field unset and
            // surfaces as a RepositoryException.
            mUrl = aUrl;
            mConnectionType = "Local";

            // Open a real file object
            f = new File(aUrl.getFile());
            str = new BufferedInputStream(new FileInputStream(f));
            pr.load(str);
            // The stream is closed only on success. If load throws, the stream stays open.
            str.close();
            // The repository server sets its root folder; in-process it is the folder that holds
            // data/objects/SBYN00.properties.
            pr.setProperty("Server_Base_Directory_Name", f.getAbsoluteFile().getParentFile().getParentFile().getParent());

            // Now, get ready to create the local server
            mServer = RepositoryControllerServerImpl.getInstance(pr);
        } catch (Exception e) {
            // Every failure, including a null argument, is wrapped so that the constructor throws
            // only RepositoryException.
            throw new RepositoryException(e);
        }
    }



    /**
     * Obtains the local repository server instance for the given properties.
     * 
     * @param pr The repository properties.
     * @param aRepo The repository associated with this client.
     * @exception RepositoryException If problems arise in trying to setup the local repository
     *            server.
     */
    public RepositoryControllerClientLocal(Properties pr, Repository aRepo) throws RepositoryException {
        super(aRepo);
        try {
            // This constructor sets no URL, so mUrl keeps whatever the superclass left.
            mConnectionType = "Local";

            MethodArgument.validateObjectArgument(pr);

            // Now, get ready to create the local server
            mServer = RepositoryControllerServerImpl.getInstance(pr);
        } catch (Exception e) {
            throw new RepositoryException(e);
        }
    }
    
    
    
    /**
     * @see com.cyvonor.repository.persistence.client.impl.RepositoryControllerClientImpl#getServer()
     */
    public RepositoryController getServer() {
        return mServer;
    }
    
    
    /**
     * @see com.cyvonor.repository.persistence.client.impl.RepositoryControllerClientImpl#disconnect()
     */
    public void disconnect() throws RepositoryException {
        super.disconnect();
        // The shared server instance is reset after the base disconnect, so the next local client
        // created gets a fresh instance from getInstance.
        RepositoryControllerServerImpl.resetInstance();
    }

}
