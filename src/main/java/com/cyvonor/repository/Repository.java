package com.cyvonor.repository;

import com.cyvonor.repository.admin.RepositoryAdminManager;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.packager.PackagerManager;
import com.cyvonor.repository.persistence.ImpactAnalyzer;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableUtil;
import com.cyvonor.repository.versioncontrol.BranchInfo;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This interface defines the base methods for a repository. The interface defines methods for
 * catching up with the repository contents, where the model for the contents is represented by
 * the API class. This models the concept that every application maintains its own model, but
 * in order for all models to interact with some of their essential information, one can model
 * the substrate of such models and use it in the application specific models. The model can be
 * updated by adding RepositoryObjects, connecting to the RepositoryObjects using Links, refreshing
 * their states in the model with values from the repository.
 */
public interface Repository
        extends com.cyvonor.repository.persistence.client.Persistable {
    /**
     * The RCS id for this interface.
     */
    public static final String RCS_ID =
            "$Id: Repository.java,v 1.106 2006/12/08 18:29:04 asmith Exp $";

    /**
     * This method returns the API corresponding to the given
     * <code>systemID</code>.
     *
     * @param pSystemID the system id corresponding to the API to be obtained
     * @return the API with the supplied system ID
     * @exception RepositoryException
     */
    API getAPI(String pSystemID)
            throws RepositoryException;

    /**
     * This method returns the API corresponding to the given
     * <code>systemID</code>.
     *
     * @param aSystemID    the system id corresponding to the API to be obtained
     * @param aClassLoader the class loader to laod the API
     * @return the API with the supplied system ID
     * @throws RepositoryException
     */
    API getAPI(String aSystemID, ClassLoader aClassLoader)
            throws RepositoryException;

    /**
     * This api allows the API to be updated by providing an API
     * object and a Collection of RepositoryObjects
     * that is then updated with the objects.
     *
     * @param pAPI        the API to be updated
     * @param pArgObjects a collection of RepositoryObjects to be added to the API
     * @exception RepositoryException
     */
    void updateAPI(API pAPI, Collection pArgObjects)
            throws RepositoryException;

    /**
     * This api allows the API to be updated by providing an API
     * object and a Collection of RepositoryObjects and RepositoryObjectLinks
     * that is then updated with the objects.
     *
     * @param pAPI         the API to be updated
     * @param pRepoObjects a collection of RepositoryObjects to be added to the API
     * @param pRepoLinks   a collection of RepositoryObjectLinks to be added to the API
     * @exception RepositoryException
     */
    void updateAPI(API pAPI, Collection pRepoObjects, Collection pRepoLinks)
            throws RepositoryException;

    /**
     * Check for connection to repository.
     *
     * @return true if connected
     * @exception RepositoryException
     */
    boolean isConnected()
            throws RepositoryException;

    /**
     * Get the list of installed API ids for this repository.
     *
     * @return list of API ids
     * @exception RepositoryException
     */
    Collection getInstalledAPIIDs()
            throws RepositoryException;

    /**
     * Return the files associated with the repository.
     *
     * @return the file manager.
     * @exception RepositoryException
     */
    FileManager getUserFileManager()
            throws RepositoryException;

    /**
     * The method reads and installs the API in the local workspace.
     *
     * @param pAPI        the API to be installed
     * @param pArgObjects the collection of objects to be added to the api
     * @exception RepositoryException
     */
    void addAPI(API pAPI, Collection pArgObjects)
            throws RepositoryException;

    /**
     * The method reads and installs the API in the local workspace.
     *
     * @param pAPI         the API to be installed
     * @param pRepoObjects the collection of repository objects to be added to the api
     * @param pRepoLinks   the collection of repository links to be added to the api
     * @exception RepositoryException
     */
    void addAPI(API pAPI, Collection pRepoObjects, Collection pRepoLinks)
            throws RepositoryException;

    /**
     * This api is used in installing the API in the local workspace.
     *
     * @param pRefID      the reference id used to look up the API
     * @param pAPIName    the name of the API
     * @param pRepoObjs   the collection of objects to be added to the api
     * @param pRepoLinksI the collection of links to other objects in the repository
     * @exception RepositoryException
     */
    void addAPI(String pRefID, String pAPIName, Collection pRepoObjs, Collection pRepoLinksI)
            throws RepositoryException;

    /**
     * This method is used to log into a repository.
     *
     * @param pUrl      the URL of the repository
     * @param pUserName the name of the user in the repository
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName)
            throws RepositoryException;

    /**
     * This method is used to log into a repository with properties.
     *
     * @param pUrl      the URL of the repository
     * @param pUserName the name of the user in the repository
     * @param pProps    a map of any additional properties to use
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName, Map pProps)
            throws RepositoryException;

    /**
     * This method is used to log into a repository with properties.
     *
     * @param pUrl         the URL of the repository
     * @param pUserName    the name of the user in the repository
     * @param pProps       a map of any additional properties to use.
     * @param pPassword    jndi password
     * @param pClassLoader class loader to use
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName, Map pProps, String pPassword, RepositoryClassLoader pClassLoader)
            throws RepositoryException;

    /**
     * This method is used to log into a repository with properties.
     *
     * @param pUrl         the URL of the repository
     * @param pUserName    the name of the user in the repository
     * @param pProps       a map of any additional properties to use
     * @param pPassword    jndi password
     * @param pClassLoader class loader to use
     * @param pNamespace   the namespace for connection
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName, Map pProps, String pPassword, RepositoryClassLoader pClassLoader, String pNamespace)
            throws RepositoryException;

    /**
     * This method is used to log into a repository with properties.
     *
     * @param pUrl         the URL of the repository
     * @param pUserName    the name of the user in the repository
     * @param pProps       a map of any additional properties to use
     * @param pPassword    jndi password
     * @param pClassLoader class loader to use
     * @param pNamespace   the namespace for connection
     * @param pLocalDirectory the local directory for client
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName, Map pProps, String pPassword, RepositoryClassLoader pClassLoader, String pNamespace, String pLocalDirectory)
            throws RepositoryException;

    /**
     * This method is used to log into a repository with properties.
     *
     * @param pUrl         the URL of the repository
     * @param pUserName    the name of the user in the repository
     * @param pPassword    jndi password
     * @param pClassLoader class loader to use
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName, String pPassword, RepositoryClassLoader pClassLoader)
            throws RepositoryException;

    /**
     * This method is used to log into a repository with properties.
     *
     * @param pUrl         the URL of the repository
     * @param pUserName    the name of the user in the repository
     * @param pPassword    jndi password
     * @param pClassLoader class loader to use
     * @param pNamespace   the namespace for connection
     * @exception RepositoryException
     */
    void connect(String pUrl, String pUserName, String pPassword, RepositoryClassLoader pClassLoader, String pNamespace)
            throws RepositoryException;

    /**
     * This method is used to disconnect from the repository.
     *
     * @exception RepositoryException
     */
    void disconnect()
            throws RepositoryException;

    /**
     * This method commits the local transaction.
     *
     * @param pLocalTransactionName the label for the current transaction
     * @exception RepositoryException
     */
    void save(String pLocalTransactionName)
            throws RepositoryException;

    /**
     * This method saves the single persistable bean associated with this repository.
     *
     * @param pLocalTransactionName
     * @param pPersistable
     * @exception RepositoryException
     */
    void save(String pLocalTransactionName, Persistable pPersistable)
            throws RepositoryException;

    /**
     * This method saves the object that are passed in as list.  Adds the object if it
     * does not exist
     *
     * @param pLocalTransactionName the label for the current transaction
     * @param pPersistable          a list of Persistable objects to be saved
     * @exception RepositoryException
     */

    void save(String pLocalTransactionName, Collection pPersistable)
            throws RepositoryException;

    /**
     * This method checks if the user changed something to be saved
     *
     * @return true if there idsomethign changed
     * @throws RepositoryException
     */
    boolean isChanged()
            throws RepositoryException;

    /**
     * Return a reference to the VersionManager instance associated with this Repository.
     *
     * @return VersionManager
     * @throws RepositoryException
     */
    VersionManager getVersionManager()
            throws RepositoryException;

    /**
     * Return a reference to the ImpactAnalyzer instance associated with this Repository.
     *
     * @return ImpactAnalyzer
     * @throws RepositoryException
     */
    ImpactAnalyzer getImplactAnalyzer()
            throws RepositoryException;

    /**
     * Return a reference to the implementation of the PackagerManager for this repository.
     * PackagerManager provides services related to the creation of persistable packages
     * (defined as collections of Persistables) from Repository Objects.
     *
     * @return PackagerManager
     * @throws RepositoryException
     */
    PackagerManager getPackagerManager()
            throws RepositoryException;

    /**
     * File manager for UDDI content, separate from the user file manager.
     */
    FileManager getUDDIFileManager()
            throws RepositoryException;

    /**
     * File manager for export and import content.
     */
    FileManager getExportImportFileManager()
            throws RepositoryException;

    /**
     * File manager for browsing files.
     */
    FileManager getFileExplorerManager()
            throws RepositoryException;

    /**
     * Return a url to the repository server.
     *
     * @return URL
     */
    URL getURL();

    /**
     * Return a url to the UDDI server.
     *
     * @return URL
     */
    String getUDDIInquiryURL();

    /**
     * Return a url to the UDDI server.
     *
     * @return URL
     */
    String getUDDIPublishURL();

    /**
     * Return a url to the UDDI server.
     *
     * @return URL
     */
    String getUDDIDocumentsURL();

    /**
     * Return a reference to the only default RepositoryTransactionContext that is to be used
     * for this Repository.  Since only one context exists for each repository, you cannot call
     * resume() on any user transactions until they are suspended.
     * <p>
     * For example:-
     * <pre>
     * <code>getDefaultTransactionContext().suspend();
     * getDefaultTransactionContext().start();
     * ... operate on the server
     * getDefaultTransactionContext().commit();
     * </code>
     * </pre>
     * </p>
     *
     * @return RepositoryTransactionContext
     * @throws RepositoryException
     */
    RepositoryTransactionContext getDefaultTransactionContext()
            throws RepositoryException;

    /**
     * Returns the <code>JavaModuleManager</code>
     *
     * @return the JavaModuleManager
     * @throws RepositoryException
     */
    JavaModuleManager getJavaModuleManager()
            throws RepositoryException;

    /**
     * Returns the <code>user name</code> that logs into this repository
     */
    String getUser();

    /**
     * Refresh both Namespaces and all the contents
     *
     * @throws RepositoryException
     */
    void refreshAll()
            throws RepositoryException;

    /**
     * Returns the namespace for the user
     *
     * @return
     * @throws RepositoryException
     */
    String getNamespace()
            throws RepositoryException;

    /**
     * Changes the namespace that getNamespace reports for this connection.
     */
    void setNamespace(String pNamespace)
            throws RepositoryException;

    /**
     * 	repository client working dir.
     *
     * 	@return
     */
    String getClientWorkingDirectory();
    
    /**
     * Get an instance of the RepositoryAdminManager for the given repository.
     * Uses: Change Repository properties.
     *
     * @return RepositoryAdmin
     */
    RepositoryAdminManager getRepositoryAdminManager();

    /**
     * Get the current branch info .
     *
     * @return BranchInfo
     */
    BranchInfo getCurrentBranch() throws RepositoryException;

    /**
     * Get the object for persistable utility for related functions
     * @return PersistableUtil
     */
    PersistableUtil getPersistableUtil();

    /** 
     * Returns the users with JNDI role
     * @return List
     */
    public List getJNDIUsers() throws RepositoryException;    
}
