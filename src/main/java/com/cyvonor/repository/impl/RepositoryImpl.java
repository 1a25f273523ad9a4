package com.cyvonor.repository.impl;

import com.cyvonor.repository.API;
import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.IDGen;
import com.cyvonor.repository.JavaModuleManager;
import com.cyvonor.repository.Repository52;
import com.cyvonor.repository.RepositoryClassLoader;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryFactory;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.RepositoryTransactionContext;
import com.cyvonor.repository.RepositoryTransactionContextFactory;
import com.cyvonor.repository.admin.RepositoryAdminManager;
import com.cyvonor.repository.admin.impl.RepositoryAdminManagerImpl;
import com.cyvonor.repository.file.FileManager;
import com.cyvonor.repository.file.impl.FileManagerProxy;
import com.cyvonor.repository.packager.PackagerManager;
import com.cyvonor.repository.packager.impl.PackagerManagerImpl;
import com.cyvonor.repository.persistence.ImpactAnalyzer;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.VersionManager;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.PersistableSupport;
import com.cyvonor.repository.persistence.client.PersistableUtil;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient52;
import com.cyvonor.repository.persistence.client.Resolver;
import com.cyvonor.repository.persistence.client.impl.ACLHelperImpl;
import com.cyvonor.repository.persistence.client.impl.DependentMapImpl;
import com.cyvonor.repository.persistence.client.impl.ImpactAnalyzerImpl;
import com.cyvonor.repository.persistence.client.impl.PersistableSupportImpl;
import com.cyvonor.repository.persistence.client.impl.PersistableUtilImpl;
import com.cyvonor.repository.persistence.client.impl.RepositoryControllerClientLocal;
import com.cyvonor.repository.persistence.client.impl.RepositoryControllerClientRemote;
import com.cyvonor.repository.persistence.client.impl.VersionManagerImpl;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.versioncontrol.BranchACLInfo;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.BranchACLInfoImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import net.sf.hulp.measure.ItfMeasurement;
import net.sf.hulp.measure.Measurement;

/** A Java implementation of a Repository.
* Access to RepositoryObject and APIInf objects is also
* provided through this Repository.
* Transactional methods are controlled through the
* RepositoryTransactionContext object.
* Create/Update/Delete methods maintain an internal
* dirty objects list that can be used to instruct the
* server to persist/mark-delete those RepositoryObject instances.
*/
public class RepositoryImpl implements Repository52, CUDTracker
{

        static final String RCS_ID = "$Id: RepositoryImpl.java,v 1.106 2008/02/15 01:44:51 devuser Exp $";
     
    // Version numbering of STC eGate 6.0.0 release
    public static final String 	CURRENT_VERSION_NUMBER = "6.0.0"; 
	
    /**
      The DTD element containing a list of runtime API references
      <br><b>Compiler Stuff - Do Not Use</b>
     */
    private final static String API_REFS = "api_refs";
        /**
          The element name of a system reference attribute
          <br><b>Compiler Stuff - Do Not Use</b>
         */
        private final static String SYSTEM = "system";
        /**
          The element name of a class reference attribute
          <br><b>Compiler Stuff - Do Not Use</b>
         */
        private final static String CLASS = "class";

    private final static String API_RESOURCES = "apiResources";
    private final static String JAVA_MODULES = "javaModules";
    private final static String NAMESPACE = "namespace";
    private final static String API_JARS_PROPERTIES = "APIJars.properties";
    private final static String API_JARS_PROPERTIES_COMMENTS = "API Jars properties file";
    private final static String PROPERTIES_OP_ERROR = "propeties operation error";

    private PersistableSupport persistable = null;
    private RepositoryControllerClient controller = null;
    private HashMap createdObjects = new HashMap();
    private HashMap updatedObjects = new HashMap();
    private HashMap deletedObjects = new HashMap();
    private URL url = null;
    private boolean connected = false;
    private boolean onceConnected = false;
    private VersionManager versionManager = null;
    private Map apiClassLoaders = null;
    private ImpactAnalyzer mImpactAnalyzer = null;
    private PackagerManager mPackagerManager = null;
    private RepositoryTransactionContext rTxnCTx = null;
    private JavaModuleManager mJavaModuleManager = null;
    private String mClientWorkingDirectoryName = null;
    private Map mFileManagers = new HashMap();
    private RepositoryAdminManager mRepositoryAdminManager = null;
    private PersistableUtil mPersistableUtil = null;
    private Properties apiJarsProperties = null;
    private boolean connectionBroken = false;
    
    /**
      API Constructor.
      <br>Creates a Repository API object without an Object ID, name or description.
      <br>NOTE: Also need a default constructor for administration classes.  The administration API
      cannot assume an Object ID is available (Null?).  The constructors manage differently the
      Persistable object and must both be coded.
      @throws RepositoryException when fails to load up the various services
    */
    public RepositoryImpl() throws RepositoryException
    {
        this.persistable = RepositoryFactory.createPersistableSupport(this);
    }

    /**
      API Constructor.
      <br>Creates a Repository API objects with the specified Java objectID, name
      and description (human readable).
      <br>NOTE: Also need a default constructor for administration classes.  The administration API
      cannot assume an Object ID is available (Null?).  The constructors manage differently the
      Persistable object and must both be coded.
      @param oid - LUID
      @param name - the Repository name
      @param desc - descriptive text field
      @throws RepositoryException when fails to load up the various services
    */
    public RepositoryImpl(String oid, String name, String desc) throws RepositoryException
    {
        setPersistable(oid, name, desc);
    }

    /** Creates a main Repository reference.
      Creates an object to talk to the Repository for purposes of
      managing APIs, Objects and Users.
      @param url the server to access as a Repository
     */
    public RepositoryImpl(URL url) throws RepositoryException
    {
        this.url = url;
        this.persistable = RepositoryFactory.createPersistableSupport(this);
        setController(url);
    }
    
    /**
     * The name must be non-null, because the namespace is built from it in lower case; for example
     * a name "Repo1" gives the namespace "com.cyvonor.repo1".
     */
    private void setPersistable(String oid, String name, String desc) throws RepositoryException
    {
        persistable = RepositoryFactory.createPersistableSupport(this);
        persistable.setReferenceID(oid);
        persistable.setName(name);
        persistable.setDescription(desc);
        // Use Repository Name in the Namespace.
        // Following convention of using Repository Name as namespace.
        String namesapce = "com.cyvonor." + name.toLowerCase();
        persistable.setPartOfProperty(NAMESPACE, namesapce);
    }
    
    private void setController(URL aUrl) throws RepositoryException {
        // A "file" URL selects the in-process local controller. Any other protocol is treated as a
        // remote server.
        if("file".equals(aUrl.getProtocol())) {
            // file protocol is indicator that we will use local mode
            controller = new RepositoryControllerClientLocal(aUrl, this);
        } else {
            // assume remote mode
            controller = new RepositoryControllerClientRemote(aUrl, this);
        }
        // wrap the controller in a measuring proxy
        controller = (RepositoryControllerClient)ItfMeasurement.getItfMeasurement(controller, 
            repositoryControllerClientClass != null ? repositoryControllerClientClass : (repositoryControllerClientClass = RepositoryImpl.classForName("com.cyvonor.repository.persistence.client.RepositoryControllerClient")));
    }
    
    /**
     * Rebuilds this object for a fresh connection. It keeps the OID, name and description, and
     * drops the dirty lists, the version manager, the API class loaders and the controller. Any
     * live connection is closed first, and that also removes the client working directory.
     */
    private void reset() throws RepositoryException {
        String oid = null;
        String name = null;
        String desc = null;

        if(this.isConnected()) {
            this.disconnect();
        }
        if(persistable != null) {
            oid = persistable.getOID();
            name = persistable.getName();
            desc = persistable.getDescription();
        }
        // The persistable is discarded before its replacement is built, so the old resolver and
        // cached state do not carry over.
        persistable = null;
        controller = null;
        createdObjects = new HashMap();
        updatedObjects = new HashMap();
        deletedObjects = new HashMap();
        connected = false;
        versionManager = null;
        apiClassLoaders = null;
        setPersistable(oid, name, desc);
        persistable = RepositoryFactory.createPersistableSupport(this);
        persistable.setReferenceID(oid);
        persistable.setName(name);
        persistable.setDescription(desc);
        // A new controller is created only if this instance was built from a URL. Otherwise the
        // controller stays null after reset.
        if(url != null) {
            setController(url);
        }
    }
    
    public Object getReferenceID()
    {
        return persistable.getReferenceID();
    }

    public void setReferenceID(Object obj)throws RepositoryException
    {
        persistable.setReferenceID(obj);
    }

    public String getClassNameAlias()
    {
        return persistable.getClassNameAlias();
    }

    public Map getRelationshipMap()
    {
        return persistable.getRelationshipMap();
    }

    public Map getPropertyMap(String name, boolean create)
    {
        return persistable.getPropertyMap(name, create);
    }

    public void setPropertyMap(String name, Map map)
    {
        persistable.setPropertyMap(name, map);
    }
    
    public void onUnmarshalStarting()
    {
        persistable.onUnmarshalStarting();
    }
    
    public void onUnmarshalFinished()
    {
        persistable.onUnmarshalFinished();
    }
                
    public boolean isLocked()throws RepositoryException
    {
        return persistable.isLocked();
    }
    
    public String getOID()throws RepositoryException
    {
        return persistable.getOID();
    }

    public void setOID(String obj)throws RepositoryException
    {
        persistable.setOID(obj);
    }

    public String getName()throws RepositoryException
    {
        return persistable.getName();
    }

    public void setName(String obj)throws RepositoryException
    {
        // The editability check runs before the value changes. If the repository node cannot be
        // edited, the exception leaves the name untouched.
        this.checkoutRepositoryAndAddToUpdatedObjects();
        persistable.setName(obj);
    }

    public String getDescription()throws RepositoryException
    {
        return persistable.getDescription();
    }

    public void setDescription(String obj)throws RepositoryException
    {
        this.checkoutRepositoryAndAddToUpdatedObjects();
        persistable.setDescription(obj);
    }
    
    /**
     * Always returns an empty string, and setACLInfo ignores its argument.
     */
    public String getACLInfo()throws RepositoryException
    {
    	// Not supported.
    	return "";
    }
    
    public void setACLInfo(String obj) throws RepositoryException
    {
      // Not supported.
    }

    public String getOwnerOID() throws RepositoryException
    {
        // Not supported.
        return null;
    }

    public void setResolver(Resolver obj)throws RepositoryException
    {
        persistable.setResolver(obj);
    }

    public void setUnresolved() throws RepositoryException
    {
        persistable.setUnresolved();
    }
    
    public void resolve(boolean force) throws RepositoryException
    {
        persistable.resolve(force);
    }

    public VersionInfo getVersionInfo()throws RepositoryException
    {
        return persistable.getVersionInfo();
    }

    public void setVersionInfo(VersionInfo value)throws RepositoryException
    {
        persistable.setVersionInfo(value);
    }
                        
    public void setHeaderResolved(boolean value)throws RepositoryException
    {
        persistable.setHeaderResolved(value);
    }

    public boolean isHeaderResolved()throws RepositoryException
    {
        return persistable.isHeaderResolved();
    }
    
    public void setCreatedBy(String userName) throws RepositoryException
    {
        persistable.setCreatedBy(userName);
    }

    public String getCreatedBy() throws RepositoryException
    {
        return persistable.getCreatedBy();
    }

    public void setLastUpdatedBy(String userName) throws RepositoryException
    {
        persistable.setLastUpdatedBy(userName);
    }

    public String getLastUpdatedBy() throws RepositoryException
    {
        return persistable.getLastUpdatedBy();
    }

    public void setLastUpdatedDate(Date date) throws RepositoryException
    {
        persistable.setLastUpdatedDate(date);
    }

    public Date getLastUpdatedDate() throws RepositoryException
    {
        return persistable.getLastUpdatedDate();
    }

    public void setCreationDate(Date date) throws RepositoryException
    {
        persistable.setCreationDate(date);
    }

    public Date getCreationDate() throws RepositoryException
    {
        return persistable.getCreationDate();
    }
    
    /**
     * Needs a controller, so it throws if this instance was built without a URL.
     */
    public boolean isVersionable() throws RepositoryException {
        return controller.isRepositoryVersionControlEnabled();
    }

    /** Connect using said authentication parameters, using an internal
	Repository provided ClassLoader
	@param id the userID
	@param pw the password
        @throws RepositoryException if connection fails
      */
    public void connect(String id, String pw) throws RepositoryException
    {
        // Reuses whatever API class loader map is already held, which may be null on a first
        // connect.
        this.connect(id, pw, this.apiClassLoaders);
    }

    /** Connect using said authentication parameters, using an internal
	Repository provided ClassLoader
	@param id the userID
	@param pw the password
	@param aApiClassLoaders the apiID->Classloader map
        @throws RepositoryException if connection fails
     */
    public void connect(String id, String pw, Map aApiClassLoaders) throws RepositoryException
    {
        // Connecting while already connected does nothing. A second connect after a disconnect
        // first calls reset so stale state is not reused.
        if(!isConnected()) {
            Measurement measurement = Measurement.begin("connect", "classloaders");
            try {
                if (this.onceConnected){
                    this.reset();
                }
                // The resolver has to be in place before the controller connects, because the
                // connect call is passed this persistable.
                this.persistable.setResolver(this.controller);
                // Connect to the remote Repository
                this.controller.connect(id, pw, this.persistable);
                // mark connection
                this.connected = true;
    			this.onceConnected = true;
                // The class loader map must be set before initClassNameMapper, which looks up each
                // API's loader in it.
                this.apiClassLoaders = aApiClassLoaders;
                // initialize class names
                this.initClassNameMapper();
    		} finally {
                measurement.end();
            }
        }
    }

    /** Connect using said authentication parameters, using an internal
    Repository provided ClassLoader
	@param id the userID
	@param pw the password
	@param aApiClassLoaders the apiID->Classloader map
	@param directoryName the directory to place temporary files
	@param repositoryClassLoader the DirectoryClassLoader
        @throws RepositoryException if connection fails
     */
    public void connect(String id, String pw, Map aApiClassLoaders, String directoryName, RepositoryClassLoader repositoryClassLoader) throws RepositoryException {
        connect(id, pw, aApiClassLoaders, directoryName, repositoryClassLoader, null);
    }
    
    /** Connect using said authentication parameters, using an internal
    Repository provided ClassLoader
	@param id the userID
	@param pw the password
	@param aApiClassLoaders the apiID->Classloader map
	@param directoryName the directory to place temporary files
	@param repositoryClassLoader the DirectoryClassLoader
	@param anUserType the type of the connecting client
        @throws RepositoryException if connection fails
     */
    public void connect(String id, String pw, Map aApiClassLoaders, String directoryName, RepositoryClassLoader repositoryClassLoader, String anUserType) throws RepositoryException
    {
        // This overload resets before starting the measurement, while the two-map overload resets
        // inside it. Either way, reset runs only after an earlier successful connect.
        if(!isConnected()) {
            if (this.onceConnected){
                this.reset();
            }
            Measurement measurement = Measurement.begin("connect", "dir");
            try {
                // create a temporary directory
                this.setClientWorkingDirectoryIfNull(directoryName);
                this.persistable.setResolver(this.controller);
                // Connect to the remote Repository
                this.controller.connect(id, pw, this.persistable, anUserType);
                // mark connection
                this.connected = true;
                this.onceConnected = true;
                this.apiClassLoaders = aApiClassLoaders;
                // Load API Resources from repository server
				// loadAPIResources must be called after controller has initialized and connected.
				// All of the file loading require the controller
				// because we look for files by object ID.
				// The API Filenames in the Repository are Object IDs
                this.loadAPIResources(this.getClientWorkingDirectory(), repositoryClassLoader, false, directoryName, anUserType);
                // initialize class names
                this.initClassNameMapper();
                // each file manager needs to maintain a cache directory
                ((FileManagerProxy)this.getUserFileManager()).setCacheDirectoryName(this.getClientWorkingDirectory());
            } finally {
                measurement.end();
            }
        }
    }

    /** Connect using said authentication parameters, using an internal
	Repository provided ClassLoader
	@param id the userID
	@param pw the password
	@param aApiClassLoaders the apiID->Classloader map
	@param directoryName the directory to place temporary files
	@param repositoryClassLoader the DirectoryClassLoader
	@param anUserType the type of the connecting client
	@param apiDriectoryName the directory the API jars are downloaded to
        @throws RepositoryException if connection fails
      * @todo could try to use existing connect method to avoid code duplication
      */
    public void connect(String id, String pw, Map aApiClassLoaders, String directoryName, RepositoryClassLoader repositoryClassLoader, String anUserType, String apiDriectoryName) throws RepositoryException
    {
        if(!isConnected()) {
            if (this.onceConnected){
                this.reset();
            }
            Measurement measurement = Measurement.begin("connect", "dir");
            try {
                // create a temporary directory
                this.setClientWorkingDirectoryIfNull(directoryName);
                this.persistable.setResolver(this.controller);
                // Connect to the remote Repository
                this.controller.connect(id, pw, this.persistable, anUserType);
                // mark connection
                this.connected = true;
                this.onceConnected = true;
                this.apiClassLoaders = aApiClassLoaders;
				// Load API Resources from repository server
                this.loadAPIResources(directoryName, repositoryClassLoader, false, apiDriectoryName, anUserType);
                // initialize class names
                this.initClassNameMapper();
                // each file manager needs to maintain a cache directory
                ((FileManagerProxy)this.getUserFileManager()).setCacheDirectoryName(this.getClientWorkingDirectory());
            } finally {
                measurement.end();
            }
        }
    }

    /** Connect using said authentication parameters, using an internal
    Repository provided ClassLoader
	@param id the userID
	@param pw the password
	@param directoryName the directory to place temporary files
	@param repositoryClassLoader the DirectoryClassLoader
        @throws RepositoryException if connection fails
     */
    public void connect(String id, String pw, String directoryName, RepositoryClassLoader repositoryClassLoader) throws RepositoryException {
        connect(id, pw, directoryName, repositoryClassLoader, null);
    }
    
    /** Connect using said authentication parameters, using an internal
    Repository provided ClassLoader
	@param id the userID
	@param pw the password
	@param directoryName the directory to place temporary files
	@param repositoryClassLoader the DirectoryClassLoader
	@param userType the type of the connecting client
        @throws RepositoryException if connection fails
      */
    public void connect(String id, String pw, String directoryName, RepositoryClassLoader repositoryClassLoader, String userType) throws RepositoryException
    {
        if(!isConnected()) {
        	
        	// if the repository was connected before then call reset to delete
        	// the previous client working directory.  Then create a new client
        	// working directory
            
            if (onceConnected)
            {
            	this.reset();
            }
        	
            // create a temporary directory
            this.setClientWorkingDirectoryIfNull(directoryName);
            
            this.persistable.setResolver(this.controller);
            
            // Connect to the remote Repository
            this.controller.connect(id, pw, this.persistable, userType);
            
            // mark connection
            this.connected = true;
            this.onceConnected = true;
            
			// Load API Resources from repository server
            this.loadAPIResources(this.getClientWorkingDirectory(),
                                  repositoryClassLoader,
                                  true,
                                  directoryName,
                                  userType);
            
            // initialize class names
            this.initClassNameMapper();
            
            // each file manager needs to maintain a cache directory
            ((FileManagerProxy)this.getUserFileManager())
            .setCacheDirectoryName(this.getClientWorkingDirectory());
            
        }
    }

	/**
	 * Downloads or reloads every API resource jar. The download is skipped only when all of these
	 * hold: the user type is "EnterpriseDesigner", the file manager is remote, and the stored
	 * timestamps in APIJars.properties match the repository's.
	 */
	private void loadAPIResources(String tempDirectoryName, RepositoryClassLoader repositoryClassLoader, boolean overWriteFlag, String receivedDirectoryName, String userType) throws RepositoryException
	{
        Measurement measurement = Measurement.begin("loadAPIResources");
        Collection apiResources = null;
        String downloadDirectoryName = tempDirectoryName;
        long startTime = System.currentTimeMillis();
        try {
            apiResources = this.getAPIResources();
            boolean needDownload = true;
            // Every other client always downloads into tempDirectoryName with needDownload true.
            if (null != apiResources &&
                ((FileManagerProxy)this.getUserFileManager()).isRemote() &&
                null != userType &&
                userType.equals("EnterpriseDesigner"))
            {
                downloadDirectoryName = receivedDirectoryName;
                needDownload = this.isApiJarsChanged(apiResources, downloadDirectoryName);
            }
            this.reloadAllApiJars(apiResources,
                                  downloadDirectoryName,
                                  repositoryClassLoader,
                                  overWriteFlag,
                                  needDownload);
        } catch (IOException ioe) {
            // Any IOException while checking the stored properties triggers a retry, which
            // does a full download into the temporary directory.
            if(apiResources != null) {
                reloadAllApiJars(apiResources,
                                 tempDirectoryName,
                                 repositoryClassLoader,
                                 overWriteFlag,
                                 true);
            }    
        } finally {            
            measurement.end();
        }
		
	long last = System.currentTimeMillis()-startTime;
	System.out.println("Total time to load resource is : "+last);
	}
                
    /**
     * The properties file is truncated and the in-memory properties are emptied before the loop.
     * After the loop it holds exactly the current resources' timestamps.
     */
    private void reloadAllApiJars(Collection apiResources, String tempDirectoryName, RepositoryClassLoader repositoryClassLoader, boolean overWriteFlag, boolean needDownload) throws RepositoryException {
        try{
            if (((FileManagerProxy)this.getUserFileManager()).isRemote()) {
                createApiJarsProperties(tempDirectoryName);
            }
        } catch (IOException ie) {
            //@todo: some message
            ;
        }
        for(Iterator iter = apiResources.iterator();iter.hasNext();){
            APIResourceImpl apiResource = (APIResourceImpl)iter.next();
            apiResource.loadApiResources(tempDirectoryName, repositoryClassLoader, this.getUserFileManager(), needDownload);
            apiResource.loadImplResources(tempDirectoryName, repositoryClassLoader, this.getUserFileManager(), needDownload);
            // When the flag is true, the shared loader replaces any existing entry. When it is
            // false, a loader already registered by the caller (for example through getAPI with a
            // class loader) wins.
            if(overWriteFlag){
                getAPIClassLoaders().put(apiResource.getSystemID(), repositoryClassLoader);
            } else {
                if(getAPIClassLoaders().get(apiResource.getSystemID()) == null){
                    getAPIClassLoaders().put(apiResource.getSystemID(), repositoryClassLoader);
                }
            }
            if (null == this.apiJarsProperties) this.apiJarsProperties = new Properties();
            // Resources without an update timestamp are not recorded. On the next connect
            // isApiJarsChanged then reports a change, so the jars are downloaded again.
            if (null != apiResource.getUpdateTimestamp())
            {
                this.apiJarsProperties.put(apiResource.getSystemID().toString(),
                                           apiResource.getUpdateTimestamp().toString());
            }
        }
        // Failures writing the properties file are ignored. The jars are already loaded; only the
        // next connect's skip check is lost.
        try{
            if (((FileManagerProxy)this.getUserFileManager()).isRemote()) {
                storeApiJarsProperties(tempDirectoryName);
            } 
        } catch (IOException ie) {
            //@todo: some message
            ;
        }
    }

	/**
	 * Returns true, meaning download, unless the properties file exists and lists exactly the same
	 * system IDs with identical timestamps. For example, three resources with three stored keys
	 * and all stamps equal return false. A differing stamp, a missing stamp, or different counts
	 * return true.
	 */
	private boolean isApiJarsChanged(Collection apiResources, String tempDirectoryName)throws IOException{
		if(!apiJarsPropertiesExists(tempDirectoryName)) return true;
		// The loaded properties stay in the apiJarsProperties field, and reloadAllApiJars later
		// overwrites them.
		loadApiJarsProperties(tempDirectoryName);

		Set apiJarsPropertiesKeySet = this.apiJarsProperties.keySet();

		if(apiResources.size() != apiJarsPropertiesKeySet.size()) return true;

		// Resource IDs of those found in the repository
		Set reverseCheckSet = new HashSet();

		for(Iterator iter = apiResources.iterator();iter.hasNext();){
			APIResourceImpl apiResource = (APIResourceImpl)iter.next();
			String apiReourceSystemId = apiResource.getSystemID();
			reverseCheckSet.add(apiReourceSystemId);
			String tmpStampLongStr = (String)(this.apiJarsProperties.get(apiResource.getSystemID()));
			Long apiResourceTimeStamp = apiResource.getUpdateTimestamp();
			if (null == tmpStampLongStr || null == apiResourceTimeStamp) return true;
			String apiResourceTimeStampStr = apiResourceTimeStamp.toString();
			boolean bRt = tmpStampLongStr.equals(apiResourceTimeStampStr);
			boolean bRt1 = !bRt;
			if(null == tmpStampLongStr ||
			   !bRt) return true;
		}
		// Throw the IDs in a set and compare if same number of IDs as apiResources
		if (reverseCheckSet.size() == apiJarsPropertiesKeySet.size()) return false;

		return true;
	}

	/**
	 * Overwrites any existing file with an empty property set. It also replaces the in-memory
	 * properties.
	 */
	private void createApiJarsProperties(String apiDir) throws IOException{
		File propFile = new File(apiDir, API_JARS_PROPERTIES);
		FileOutputStream fos = new FileOutputStream(propFile, false);
		this.apiJarsProperties = new Properties();
		apiJarsProperties.store(fos, API_JARS_PROPERTIES_COMMENTS);
		fos.close();
	}

	private void loadApiJarsProperties(String apiDir) throws IOException{
		File propFile = new File(apiDir, API_JARS_PROPERTIES);
		FileInputStream fis = new FileInputStream(propFile);
		if (null == this.apiJarsProperties) this.apiJarsProperties = new Properties();
		this.apiJarsProperties.load(fis);
		fis.close();
	}

	private void storeApiJarsProperties(String apiDir) throws IOException{
		File propFile = new File(apiDir, API_JARS_PROPERTIES);
		// The file is truncated even when no properties are held, which leaves an empty file.
		FileOutputStream fos = new FileOutputStream(propFile, false);
		if (null != this.apiJarsProperties)
		{
			apiJarsProperties.store(fos, API_JARS_PROPERTIES_COMMENTS);
		}
		fos.close();
	}

	private boolean apiJarsPropertiesExists(String apiDir){
		File propFile = new File(apiDir, API_JARS_PROPERTIES);
		return propFile.exists();
	}

	/**
	 * Created lazily, because connect may have been given a null map.
	 */
	private Map getAPIClassLoaders()
	{
		if(this.apiClassLoaders==null)
			this.apiClassLoaders = new HashMap();
		return this.apiClassLoaders;
	}	


    /**
     * Registers every installed API's class name mapper with the controller and makes this object
     * its CUD tracker. Failures are skipped per API, so one API that cannot be found or loaded
     * does not stop the others.
     */
    private void initClassNameMapper()throws RepositoryException
    {
        String apiId = null;
        MarshalableSupport apiRef = null;
        Iterator ii = null;
        API api = null;
        ClassLoader classLoader = null;

        for(ii = this.persistable.getPartOfCollection(API_REFS).iterator();ii.hasNext();){
            apiRef = ((MarshalableSupport)ii.next());
            apiId = (String)apiRef.getProperty("intrinsic", RepositoryImpl.SYSTEM);
            try{
                api = this.getAPI(apiId);
                if(null != api && api instanceof RepositoryObject){
                    ((RepositoryObject)api).setCUDTracker(this);
                    classLoader = this.getClassLoaderForAPI(apiId);
                    this.controller.addClassNameMapper(api.getClassNameMapper(), classLoader);
                    this.controller.add(api); // for proper handling of multiple get (may not be needed)
                }
            } catch (Exception e){
                // Consume exceptions, although
                // we really should report something
                //we are consuming the exception here as it is okay to not find some APIs
            }
        }
    }

	private ClassLoader getClassLoaderForAPI(String apiID)
	{
		ClassLoader classLoader = null;
        classLoader = (ClassLoader)getAPIClassLoaders().get(apiID);
		return classLoader;
	}

    /** Returns the connection state of the API.
        @return connected - the connection state
        @throws com.cyvonor.repository.persistence.RepositoryException on error
     */
    public boolean isConnected()throws RepositoryException
    {
        return this.connected;
    }

    /**
      Verify the Repository API is connected.
      @throws RepositoryException if the API is not connected
      <br><b>Internal Use Only</b>
      */
    public void validateConnected()throws RepositoryException{
        // Error code RP007 signals that an operation needed a connection that does not exist.
        if(!isConnected()){
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP007");
            RepositoryException ex = new RepositoryException();
            ex.setServerError(error);
            throw ex;
        }
    }
    
    /** Get the APIs that have been installed.
      Returns a collection of the system IDs of the APIs that are installed in
      this Repository.
      @return an unmodifiedCollection of installed API IDs
      @throws RepositoryException on error
     */	
    public Collection getInstalledAPIIDs()throws RepositoryException
    {
        this.validateConnected();
        String apiId;
        MarshalableSupport entry;
        Iterator ii;
        Collection col = new ArrayList();

        // Order follows the persisted api_refs collection. The result is read-only.
        for(ii = this.persistable.getPartOfCollection(API_REFS).iterator();ii.hasNext();) {
            entry = (MarshalableSupport)ii.next();
            apiId = (String)entry.getProperty("intrinsic", RepositoryImpl.SYSTEM);
            col.add(apiId);
        }
        return Collections.unmodifiableCollection(col);
    }

    /**
      @param id an APIInf innstance of the id
      @return The API marshalable object
      @throw RepositoryException if the API is not connected or id/API is not found 
      @see #getInstalledAPIIDs
      */
    public API getAPI(String id)throws RepositoryException
    {
    	return getAPI(id, null);
    }

    
    /**
     @param id an APIInf innstance of the id
     @param classLoader the ClassLoader to be used to load the API and the unmarshaling of objects
     @return The API marshalable object
     @throw RepositoryException if the API is not connected or id/API is not found 
     @see #getInstalledAPIIDs
     */
   public API getAPI(String id, ClassLoader classLoader)throws RepositoryException
    {
	Measurement rsm = Measurement.begin("getAPI", id);
	try{
    	
        this.validateConnected();
        ArrayList tempList = null;
        String apiId, apiClass;
        MarshalableSupport apiRef;
        API api = null;
        Iterator ii = null;

        // If there is a non-null ClassLoader, then set it
        if (classLoader != null) this.getAPIClassLoaders().put(id, classLoader);
        
        // Try to find an cached API based on id
        api = (API)this.controller.lookup(id);
        // The controller's cache is checked first. The refs scan and unmarshal happen only on a
        // cache miss.
        if (null == api){
            for(ii = this.persistable.getPartOfCollection(API_REFS).iterator();ii.hasNext();){
                apiRef = (MarshalableSupport)ii.next();
                apiId = (String)apiRef.getProperty("intrinsic", RepositoryImpl.SYSTEM);
                apiClass = null;
                // Returns null if no ref carries this system ID.
                if(id.equals(apiId)){
                    apiClass = (String)apiRef.getProperty("intrinsic", RepositoryImpl.CLASS);
                    try{
                        classLoader = this.getClassLoaderForAPI(apiId);
                        api = (API)this.controller.getMarshalable(apiId, apiClass, classLoader);
                        api.setResolver(this.controller);
                        this.controller.addClassNameMapper(api.getClassNameMapper(), classLoader);
                        this.controller.add(api); // for proper handling of multiple get (may not be needed)
                        tempList = new ArrayList();
                        tempList.add(api);
                        // Headers are resolved right away so the returned API is usable without a
                        // separate resolve call.
                        this.controller.resolveHeaders(tempList);
            		} catch (RepositoryException ex0) {
                        throw ex0;
            		} catch (Exception ex1) {
                        RepositoryServerError error = new RepositoryServerErrorImpl();
                        error.setErrorCode("RP001");
                        error.addToErrorArguments(apiId);
                        error.addToErrorArguments(apiClass);
                        RepositoryException ex = new RepositoryException(ex1);
                        ex.setServerError(error);
                        throw ex;
            		}
                }
            }
        }
        if(null != api && api instanceof RepositoryObject){
            ((RepositoryObject)api).setCUDTracker(this);
        }
        return api;
	}finally{
		rsm.end();
	}
    }
        
    /** Adds an API into the Repository.
        Use this method to persist an API into the Repository including the API definition (JAR) and all
        implementations (JAR).  The API must be a standards based API.  If the API has a character
        string constructor, use APIInf#isStandardsBasedAPI(boolean) to flag as standards based.
        <br>The API Class name must be fully qualified such as <i>com.mycompany.myapi.ApiClassName</i>
        @param apiName The panel display name for the new panel
        @param apiClassName Must be fullly qualified (<i>com.mycompany.myapi.ApiClassName</i>)
        @param anApiJarFilesWithFullPath a Collection of Strings describing the JAR and path that defines the API
        @param anImplJarFilesWithFullPath a Collection of Strings describing the JAR and path that define the API Implementations
        @throws RepositoryException 
     */
    public void addAPI(String apiName, String apiClassName, Collection anApiJarFilesWithFullPath, Collection anImplJarFilesWithFullPath)throws RepositoryException{

        RepositoryClassLoader rcl = null;
        String jarFile = null;
        Iterator iter = null;
        API api = null;

        try{
            // Reuses this class's loader if it is already a RepositoryClassLoader. Otherwise a
            // child loader is made. Both API and implementation jars are appended to the same
            // loader.
            if(this.getClass().getClassLoader() instanceof RepositoryClassLoader)
                rcl = (RepositoryClassLoader)this.getClass().getClassLoader();
            else
                rcl = new RepositoryClassLoader(this.getClass().getClassLoader());
    
            for(iter = anApiJarFilesWithFullPath.iterator(); iter.hasNext();){
                jarFile = (String)iter.next();
                rcl.appendFile(jarFile);
            }
    
            for(iter = anImplJarFilesWithFullPath.iterator(); iter.hasNext();){
                jarFile = (String)iter.next();
                rcl.appendFile(jarFile);
            }
            // The API class must have a public constructor taking exactly one Repository.
            api = (API)this.createAPIInstance(apiClassName, rcl, com.cyvonor.repository.Repository.class, this);
            this.addAPI(api, anApiJarFilesWithFullPath, anImplJarFilesWithFullPath);
            // The loader is recorded only after addAPI succeeds, so a rejected duplicate leaves
            // the map unchanged.
            this.getAPIClassLoaders().put(api.getSystemID(), rcl);
        } catch (RepositoryException ex1){
            throw ex1;
        } catch (Exception ex2){
            throw new RepositoryException(ex2);
        }
    }

    /**
     * Only a public constructor whose single parameter type is exactly paramType is found, not one
     * with a supertype parameter.
     */
    private Object createAPIInstance(String clazzName, ClassLoader aClassLoader, Class paramType, Object paramValue) throws RepositoryException {
        Class clazz = null;
        Constructor constructor = null;
        Object ret = null;

        // Load Class
        try {
            clazz = aClassLoader.loadClass(clazzName);
                // getConstructor() can only access "public" constructor
            constructor = clazz.getConstructor(new Class[] {paramType});
        } catch (Exception ex2){
                        throw new RepositoryException("Constructor of the class not found, looking for " + clazzName + "(" + paramType.getName() + ")", ex2);
        }

        // Create an instance of the class
        try {
            ret = constructor.newInstance(new Object[] {paramValue});
            return ret;
        }catch(Exception ex3) {
            throw new RepositoryException("Failed to create new instance using constructor: " +
                         clazz.getName() + "(" + paramType.getName() + " " + paramValue + ")", ex3);
        }
    }
    
    /** Adds an API into the Repository.
        Use this method to persist an API into the Repository including the API definition (JAR) and all
        implementations (JAR) within the JAR.  The API must be a standards based API.  If the API has a character
        string constructor, use APIInf#isStandardsBasedAPI(boolean) to flag as standards based.
        @param api the API object
        @param anApiAndImplJarFilesWithFullPath a Collection of JAR resources with full directory path
        @throws RepositoryException 
		@see com.cyvonor.repository.API
     */
    public void addAPI(API api, Collection anApiAndImplJarFilesWithFullPath)throws RepositoryException{
        // A null API jar list is passed on, and all jars are listed as implementation jars.
        this.addAPI(api, null, anApiAndImplJarFilesWithFullPath);
    }

    /** Adds an API into the Repository.
        Use this method to persist an API into the Repository including the API definition (JAR) and all
        implementations (JAR).  The API must be a standards based API.  If the API has a character
        string constructor, use APIInf#isStandardsBasedAPI(boolean) to flag as standards based.
        @param api the API object
        @param anApiJarFilesWithFullPath a Collection of JAR resources with full directory path
        @param anImplJarFilesWithFullPath a Collection of JAR resources with full directory path
        @throws RepositoryException 
		@see com.cyvonor.repository.API
     */
    public void addAPI(API api, Collection anApiJarFilesWithFullPath, Collection anImplJarFilesWithFullPath)throws RepositoryException{
        this.addAPI(api);
        // The resource is added to apiResources without removing an earlier one. Use updateAPI to
        // replace a resource.
        APIResourceImpl apiResource = new APIResourceImpl(this, api, anApiJarFilesWithFullPath, anImplJarFilesWithFullPath, this.getUserFileManager());
        this.persistable.addPartOfValue(API_RESOURCES, apiResource);
    }

	/** Updates an API into the Repository.
		Use this method to persist an API into the Repository including the API definition (JAR) and all
		implementations (JAR).  The API must be a standards based API.  If the API has a character
		string constructor, use API#isStandardsBasedAPI(boolean) to flag as standards based.
		@param api the API object
		@param anApiAndImplJarFilesWithFullPath a Collection of JAR resources with full directory path
		@throws RepositoryException
		@see com.cyvonor.repository.API
		*/
    public void updateAPI(API api, Collection anApiAndImplJarFilesWithFullPath)throws RepositoryException{
        this.updateAPI(api, null, anApiAndImplJarFilesWithFullPath);
    }

/** Updates an API into the Repository.
    Use this method to persist an API into the Repository including the API definition (JAR) and all
    implementations (JAR).  The API must be a standards based API.  If the API has a character
    string constructor, use API#isStandardsBasedAPI(boolean) to flag as standards based.
    @param api the API object
    @param anApiJarFilesWithFullPath a Collection of JAR resources with full directory path
    @param anImplJarFilesWithFullPath a Collection of JAR resources with full directory path
    @throws RepositoryException
    @see com.cyvonor.repository.API
    */
    public void updateAPI(API api, Collection anApiJarFilesWithFullPath, Collection anImplJarFilesWithFullPath)throws RepositoryException{
        // Replaces any resource with the same system ID, so at most one resource per ID is kept by
        // this path.
        APIResourceImpl apiResource = new APIResourceImpl(this, api, anApiJarFilesWithFullPath, anImplJarFilesWithFullPath, this.getUserFileManager());
        this.checkoutRepositoryAndAddToUpdatedObjects();
        APIResourceImpl oldResource = this.getAPIResource(api.getSystemID());
        if (null != oldResource)
        {
            this.persistable.removePartOfValue(API_RESOURCES, oldResource);
        }
        this.persistable.addPartOfValue(API_RESOURCES, apiResource);
    }

    
/** Adds an API to the Repository Collection of APIInf objects.
    Use this method to persist an API into the Repository.
    @param api the API object
    @throws RepositoryException if the object cannot be added
    @see com.cyvonor.repository.API
    */
    private void addAPI(API api) throws RepositoryException {

        this.validateConnected();
                
        String id;
        MarshalableSupport ref;
        Iterator ii;
        RepositoryObject roAPI = null;

	if(api != null)
        {
        	for(ii = this.persistable.getPartOfCollection(API_REFS).iterator();ii.hasNext();){
            	ref = (MarshalableSupport)ii.next();
            	id = api.getSystemID();

            if(id.equals(ref.getProperty("intrinsic", RepositoryImpl.SYSTEM))){
                throw new IllegalArgumentException("API already installed.");
                    } 
        }
     
        if(api instanceof RepositoryObject){
            roAPI = (RepositoryObject)api;
            if (this.controller != null)
            {
                this.controller.add(roAPI);
            }
                  roAPI.setCUDTracker(this);
        }
        
                // The repository node is checked out before the ref is added. A failed editability
                // check therefore adds nothing.
                if (roAPI != null)
                {
                        ref = RepositoryFactory.createMarshalableSupport(null);
                        ref.setProperty("intrinsic", RepositoryImpl.SYSTEM, api.getSystemID());
                        ref.setProperty("intrinsic", RepositoryImpl.CLASS, roAPI.getClassNameAlias());
                        this.checkoutRepositoryAndAddToUpdatedObjects();
                        this.persistable.addPartOfValue(API_REFS, ref);
                       
                }
        if(api != null)
            api.initialize(this);
       	
        }
        // Putting the API in the created list makes the next save persist it along with the
        // updated repository node.
        if(null != api && api instanceof RepositoryObject){
            ((RepositoryObject)api).setCUDTracker(this);
            ((RepositoryObject)api).getCUDTracker().objectCreated((RepositoryObject)api);
        }
    }

    /**
     * Get the APIRsource for a particular API
     * @param systemID the Id of the API to get the APIResource for
     * @return the APIResource
     */
    public APIResourceImpl getAPIResource(String systemID) throws RepositoryException{
        Collection apiResources = this.persistable.getPartOfCollection(API_RESOURCES);
        for(Iterator iter = apiResources.iterator();iter.hasNext();){
            APIResourceImpl element = (APIResourceImpl)iter.next();
            // Returns the first match, or null if none is found.
            if (element.getSystemID().equals(systemID)) return element;
        }
        return null;
    }
    
    /**
     * Get all the APIResources of this Repository
     * @return a Collection of APIResources
     */
    private Collection getAPIResources() throws RepositoryException{
        return this.persistable.getPartOfCollection(API_RESOURCES);
    }

	/**
	 * Get all the JavaModules in the Repository
	 * @return a Collection of JavaModules (JavaModuleResourceImpl)
	 */
    Collection getJavaModules() throws RepositoryException {
		return this.persistable.getPartOfCollection(JAVA_MODULES);
	}

	JavaModuleResourceImpl getJavaModuleResource(String aModuleName) throws RepositoryException {
		Collection javaModules = null;
		JavaModuleResourceImpl javaResource = null;

		javaModules = this.getJavaModules();
		if (javaModules != null)
		{
			for(Iterator iter = javaModules.iterator();iter.hasNext();){
				JavaModuleResourceImpl element =
					(JavaModuleResourceImpl)iter.next();
				if (element.getJavaModuleName().equals(aModuleName))
				{
					javaResource = element;
					break;
				}
			}
		}
		return javaResource;
	}

	/**
	 * Replaces any module with the same name, so module names stay unique.
	 */
	void addJavaModule(JavaModuleResourceImpl aJavaModuleResource) throws RepositoryException {
		JavaModuleResourceImpl temp = this.getJavaModuleResource(aJavaModuleResource.getJavaModuleName());

		this.checkoutRepositoryAndAddToUpdatedObjects();
		if (temp != null)
		{
			this.persistable.removePartOfValue(JAVA_MODULES,
											   temp);
		}
		this.persistable.addPartOfValue(JAVA_MODULES, aJavaModuleResource);
	}

    /** 
      Determines whether the specified object is available for checkout and update.
     <br>Forwards the request to the server and the controller will invoke Optimistic LockManager
     to determine the ready for update status
      @param aPersistable Marshalable which is to be updated.  Passed by reference.
      @returns boolean whether the object is locked (processing for a previous user operation)
      @throws RepositoryException
      */
      public boolean isLocked(Persistable aPersistable) throws RepositoryException{
        return this.controller.isLocked(aPersistable);
    }
    
    /**
      Save all newly created, updated and deleted objects to the Repository.
     @param reason a string to document activity
     @throws RepositoryException on error
      <br>Calls the controllers save method for the list of created objects, updated objects and deleted objects
      */
    public void save(String reason) throws RepositoryException{
        this.validateConnected();
        // Save is a no-op when version control is enabled; use saveVersionable instead. Created,
        // updated and deleted objects are sent in that order. Errors from all three are collected
        // and thrown together afterward as RP008.
        if (!this.controller.isRepositoryVersionControlEnabled()){
            RepositorySaveErrorImpl saveErrorObject =
                new RepositorySaveErrorImpl();
                this.saveCreatedObjects(reason, saveErrorObject);
                this.saveUpdatedObjects(reason, saveErrorObject);
                this.saveDeletedObjects(reason, saveErrorObject);
                this.checkForSaveError(saveErrorObject);
        }
    }
        
        private void checkForSaveError(RepositorySaveErrorImpl aSaveErrorObject) throws RepositoryException{
        
                if ( aSaveErrorObject != null && !aSaveErrorObject.isEmpty())
                {
                        RepositoryServerError error = new RepositoryServerErrorImpl();
                        error.setErrorCode("RP008");
                        RepositoryException ex = new RepositoryException();
                        ex.setServerError(error);
                        ex.setRepositorySaveError(aSaveErrorObject);
                        throw ex;
                }
        }

        
    /**
     * Ignored under version control, like save(String).
     */
    public void save(String reason, Persistable aPersistable) throws RepositoryException{
        if (!this.controller.isRepositoryVersionControlEnabled()){
            ArrayList list = new ArrayList(1);
            list.add(aPersistable);
            this.save(reason, list);
        }
    }

    private void checkExistsInCreateOrUpdatedList(Persistable aPersistable) throws RepositoryException{
        String oID = aPersistable.getOID();
        RepositoryObject repObj = (RepositoryObject)aPersistable;
        // An object in neither list is registered as created. An object that is already in the
        // created or updated list keeps its classification.
        if (createdObjects.get(oID) == null && updatedObjects.get(oID) == null){
            repObj.setCUDTracker(this);
            this.objectCreated(repObj);
        }    
    }
    
    /**
      <br>Invokes get dependent objects from PersistableUtil instance and then add unique objects to controller.
    @todo This method can be optimized further
    */
    public void save(String reason, Collection persistables) throws RepositoryException{
        if (!this.controller.isRepositoryVersionControlEnabled()){
            Iterator iter = persistables.iterator();
    
            Persistable temp = null;
            while (iter.hasNext())
            {
                temp = (Persistable)iter.next();
                this.checkExistsInCreateOrUpdatedList(temp);
            }
    
            // The sets remove duplicate dependents found through several roots.
            Collection createList = new HashSet();
            Collection updateList = new HashSet();
            Map result = null;
            PersistableUtil util = null;
    
            this.validateConnected();
    
            RepositorySaveErrorImpl saveErrorObject = new RepositorySaveErrorImpl();
    
            util = this.getPersistableUtil();
            // Collects the given objects and their dependent objects, split by which of the two
            // maps they sit in.
            util.getDependentObjectsToSave(persistables, createdObjects, updatedObjects, createList, updateList);
            if(createList.size()>0){
                result = this.controller.create(reason, createList, true);
                // Successfully saved objects are removed from the created map through its values
                // view. Failed ones stay for a retry, and their errors go into saveErrorObject.
                this.removeFrom(result, createdObjects.values(), true, saveErrorObject);
            }
            if(updateList.size()>0){
                result = this.controller.update(reason, updateList, true);
                this.removeFrom(result, updatedObjects.values(), true, saveErrorObject);
            }
            this.checkForSaveError(saveErrorObject);
        }
    }

    /** 
      Disconnect from EServer.
      <br>Closes the outputstreams and tell the EServer to close all connections accociated with this client.
     @throws RepositoryException on error
      */
    public void disconnect()throws RepositoryException
    {
    		// The working directory is removed in finally, even if the controller fails to
    		// disconnect. The connected flag is cleared only on success.
    		try {
    			controller.disconnect();
    			Iterator it = mFileManagers.values().iterator();
    			while (it.hasNext()) {
    			FileManagerProxy item = (FileManagerProxy) it.next();
    			item.disconnect();
    			}
    			// File managers are dropped, so the next connect creates fresh proxies.
    			mFileManagers.clear();
    			this.removeClientWorkingDirectory();
                connected = false;
    		} catch (RepositoryException e) {
    			throw e;
    		} finally {
    			this.removeClientWorkingDirectory();
    		}
    }

    /**
     * Save a object or objects that are versionable.  Will perform a create if the object is a new object or an update
     * if the object is a versioned object.
     * @param reason a description of the operation
     * @param obj a versionable object
     * @param fCheckIn boolean for whether the object should be checked in
     * @throws RepositoryException
     */
    public void saveVersionable(String reason, Persistable obj, boolean fCheckIn)throws RepositoryException{
        // Ignored when version control is off.
        if (this.controller.isRepositoryVersionControlEnabled()){
            ArrayList list = new ArrayList();
            list.add(obj);
            this.saveVersionable(reason, list, fCheckIn);
        }
    }

    /**
     * Save a collection of objects that are versionable.  Will perform a create if the object is a new object or an update
     * if the object is a versioned object.
     * @param reason a description of the operation
     * @param objectsToSave a Collection of objects
     * @param fCheckIn flag to check in the objects after a save or leave them checked out
     * @throws RepositoryException
     */
    public void saveVersionable(String reason, Collection objectsToSave, boolean fCheckIn)throws RepositoryException{
        if (this.controller.isRepositoryVersionControlEnabled() ){
            Collection createList = new HashSet();
            Collection updateList = new HashSet();
            Map result = null;
            Iterator iter = objectsToSave.iterator();
            Persistable temp = null;
            String oID = null;
            while (iter.hasNext()){
                temp = (Persistable)iter.next();
                // filter out persistables that are not editable (NO_ACCESS by ACL)
                try {
                    this.controller.checkEditability(temp);
                } catch(RepositoryException e) {
                    // @todo log that the edit is filtered out
                    continue;
                }
                oID = temp.getOID();
                temp.setResolver(this.controller);
    			temp.getPersistableSupport().saveBlobReferencesToWorkspace();
                // Dependent references get their version numbers before the object is classified
                // and sent.
                this.setDependentReferenceObjects(temp);
                // An object counts as an update only if it is not in the created map and already
                // has version info. Everything else is created.
                if(createdObjects.get(oID) == null && temp.getVersionInfo()!= null){
                    updateList.add(temp);
                }else{
                    createList.add(temp);
                }
            }
            if ((createList.size() + updateList.size()) > 0) {
                this.validateConnected();
                RepositorySaveErrorImpl saveErrorObject = new RepositorySaveErrorImpl();
                if(createList.size()>0){
                    result = this.controller.create(reason, createList, fCheckIn);
                    // Saved objects are cleared from both the tracker map and the local list.
                    this.removeFrom(result, createdObjects.values(), true, saveErrorObject);
                    this.removeFrom(result, createList, true, saveErrorObject);
                }
                if(updateList.size()>0){
                    result = this.controller.update(reason, updateList, fCheckIn);
                    this.removeFrom(result, updatedObjects.values(), true, saveErrorObject);
                    this.removeFrom(result, updateList, true, saveErrorObject);
                }
                this.checkForSaveError(saveErrorObject);
            }
        }    
    }

    private void saveCreatedObjects(String reason, RepositorySaveErrorImpl aSaveErrorObject)throws RepositoryException{
        if(!createdObjects.isEmpty()){
            Map result;
            result = this.controller.create(reason, createdObjects.values(), false);
            this.removeFrom(result, createdObjects.values(), true, aSaveErrorObject);
        }
    }

    /**
     * For each object with an entry in the result, a success copies the returned version info and
     * sets the resolver if missing. It then removes the object from objectList through its
     * iterator, which also removes it from the map when objectList is a values view. Objects
     * without an entry are left alone.
     */
    private void removeFrom(Map result, Collection objectList, boolean fCheckIn, RepositorySaveErrorImpl aSaveErrorObject)throws RepositoryException{
        RequestResponseInfo requestResponseInfo = null;
        Iterator ii = objectList.iterator();
        Persistable obj;
        while(ii.hasNext()){
            obj = (Persistable)ii.next();
            requestResponseInfo = (RequestResponseInfo)result.get(obj.getOID());
            if (null != requestResponseInfo){
                if (requestResponseInfo.getServerError()==null){
                    if (null != requestResponseInfo.getVersionInfo()) {
                        obj.setVersionInfo(requestResponseInfo.getVersionInfo());
                    }
                    if (obj.getPersistableSupport().getResolver() == null) {
                        obj.getPersistableSupport().setResolver(this.controller);
                        ((PersistableSupportImpl)obj.getPersistableSupport()).setResolved();
                    }
                        // All callers pass true, so successful objects are always removed.
                        if (fCheckIn){
                        ii.remove();
                    }
                }else{
                    //Only RepositoryException are expected
                    //SQLException should be encapsulated by RepositoryException
                    aSaveErrorObject.addToErrorList(obj, requestResponseInfo.getServerError());
                    
                }
            }
        }
    }

    private void saveUpdatedObjects(String reason, RepositorySaveErrorImpl aSaveErrorObject)throws RepositoryException{
        if(!updatedObjects.isEmpty()){
            Map result;
            result = this.controller.update(reason, updatedObjects.values(), false);
            this.removeFrom(result, updatedObjects.values(), true, aSaveErrorObject);
        }
    }

    private void saveDeletedObjects(String reason, RepositorySaveErrorImpl aSaveErrorObject)throws RepositoryException{
        if(!deletedObjects.isEmpty()){
            Map result = null;
            RequestResponseInfo requestResponseInfo = null;

            result = this.controller.delete(reason, deletedObjects.values());

            Iterator ii = deletedObjects.values().iterator();
            Persistable obj;
            while(ii.hasNext()){
                obj = (Persistable)ii.next();
                requestResponseInfo = (RequestResponseInfo)result.get(obj.getOID());
                // The server result must contain an entry for every deleted OID, because a missing
                // entry is dereferenced here.
                if(requestResponseInfo.getServerError() == null )
                    ii.remove();
                else
                    {
                    //Only RepositoryException are expected
                    //SQLException should be encapsulated by RepositoryException
                    aSaveErrorObject.addToErrorList(obj, requestResponseInfo.getServerError());
                    }
            }
        }
    }

    /**
      Tells the TransactionM that a object has been created.
      <br>Puts the created object onto the a known created list so the update can be forward to the server when the save command is issued later on.
      @param obj an object from the UI constructed by the user
      @throws RepositoryException The object has no valid OID
      <br><b>Controller is a package private method and is called from "setCUDTracker()""</b>
    */
    public void objectCreated(RepositoryObject obj)throws RepositoryException{
        // An object being created is taken out of the updated map, so it is sent once as a create.
        // A null OID raises RP003.
        String oid = null;

        oid = obj.getOID();
        if(oid != null){
            if (this.updatedObjects.get(oid) != null){
                this.updatedObjects.remove(oid);
            }
            this.createdObjects.put(oid, obj);
            if (this.controller != null) this.controller.add(obj);
        }else{
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP003");
            error.addToErrorArguments(obj.getName());
            error.addToErrorArguments(this.controller.getUserName());
            RepositoryException ex = new RepositoryException();
            ex.setServerError(error);
            throw ex;
        }
    }

    /**
      Tells the TransactionM that a object has been updated by the UI user.
      <br>Registers the updated object to a known list of updated objects so when the save command
      is issued later on, the updated object will be forwarded to the server to be updated at the database level.
      @param obj an object from the UI constructed by the user
      @throws RepositoryException The object has no valid OID
      <br><b>Controller is a package private method and is called from "setCUDTracker()""</b>
      */
    public void objectUpdated(RepositoryObject obj)throws RepositoryException{
        // Objects already pending creation or deletion are not also queued as updates. Under
        // version control, an uneditable object throws before it is queued. A null OID is ignored
        // here.
        String oid = null;

        oid = obj.getOID();
        if(oid != null){
            if(this.createdObjects.get(oid) != null || this.deletedObjects.get(oid) != null ){
                return;
            }
            if (this.controller.isRepositoryVersionControlEnabled()){
                this.controller.checkEditability(obj);
                this.updatedObjects.put(oid, obj);
            }else{
                this.updatedObjects.put(oid, obj);
            }
        }
    }

    /**
       Remove an object from the list of updated Objects.   
       Having an object in the list of Objects to be updated will produce concurrency errors.  A good example if 
       when a detail method is called, we create a resolver. This resolver allow us to resolve header as well as all other 
       objective links that maybe found.  No matter what we really don't want to allow the side effect of the creation of 
       this resolver to fall into a concurrency issue.  The only place where we will allow the adding of updated objects is 
       in setters.
      @param aPersistable the persistable object to be removed from the list. 
      @throws RepositoryException if there is a problem removing the object
      
    */
    public void removeFromObjectUpdated(Persistable aPersistable )throws RepositoryException{
        String oID = null; 
        if ( aPersistable != null && aPersistable.getOID() != null )
        {
            oID = aPersistable.getOID();
            this.updatedObjects.remove(oID);
        }
    }

    //Sets the repository node persistable as changed so it will be updated on 'save()'
    private void checkoutRepositoryAndAddToUpdatedObjects() throws RepositoryException{
        // Called by the setters. It throws before marking if this node cannot be edited, and it
        // keys the node by its own OID.
        this.controller.checkEditability(this);
        this.updatedObjects.put(getOID(), this);
    }
    
    /**
      Marks this object as deleted.
      <br>Removes the object from the created list if it was newly created and lets it
      perform its own delete work.
      @param obj an object from the UI constructed by the user
      @throws RepositoryException The object has no valid OID
      <br><b>Controller is a package private method and is called from "setCUDTracker()""</b>
      */
    public void objectDeleted(RepositoryObject obj)throws RepositoryException{
        // A new object is simply dropped from the created map. This method never adds to
        // deletedObjects itself; that is left to the object's onDelete.
        String oid = null;

        oid = obj.getOID();
        if(oid != null){
            if(this.createdObjects.get(oid) != null) //if it's newly created remove it from the created list
                this.createdObjects.remove(oid);
            obj.onDelete(); //If the object has any additional work to perform on delete, now will be a good time.
        }else{
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP004");
            error.addToErrorArguments(obj.getName());
            error.addToErrorArguments(this.controller.getUserName());
            RepositoryException ex = new RepositoryException();
            ex.setServerError(error);
            throw ex;
        }
    }
    
    /** Get created
      Returns a Collection of RepositoryObject objects that have been created in the
      Repository and not yet persisted into the Repository Server.
      @return a non-null Collection of RepositoryObject objects (may be empty)
      @throws RepositoryException on error
     */
    public Collection getCreatedObjects()throws RepositoryException{
            // These are live map views, so they change as objects are saved or tracked.
            return this.createdObjects.values();
    }
    
   
    /** Get updated
      Returns a Collection of updated objects where
      the object has been changed, but not yet persisted into the EServer.
      @return a non-null Collection of RepositoryObject objects (may be empty)
      @throws RepositoryException on error
     */
    public Collection getUpdatedObjects()throws RepositoryException{
		return this.updatedObjects.values();
	}

    /** Get deleted
      Returns a Collection of RepositoryObject objects where the
      object has been marked deleted, but not yet persisted into the EServer Repository.
      @return a non-null Collection of RepositoryObject objects (may be empty)
      @throws RepositoryException on error
    */
    public Collection getDeletedObjects()throws RepositoryException{
        return this.deletedObjects.values();
    }
  
/**
    Get the internal CUD Tracker.
    <br>Allows the internal controller to pass control back to the APIInf itself
    allowing deeper level control over RepositoryObjects.
    <br><b>Internal Use Only</b>.
    <br>This method is passed to the APIInf allowing new&update&delete
    information to be passed to the repository.
    @return this Repository, which acts as the CUD tracker
  */
  public CUDTracker getCUDTracker(){
      return this;
  }
 
  /** Does this object have changes?.
    Returns whether any objects have been created, updated or
    marked deleted and not yet saved.
    <br>Internal Use Only.
    @return boolean True if this object has changed
    @throws RepositoryException
  */
  public boolean isChanged()throws RepositoryException{
        int temp = 0;
        // True if any of the three maps holds a pending object.
        temp = this.createdObjects.size() + this.updatedObjects.size() + this.deletedObjects.size();
        return temp > 0;
    }
        
        /**
          General Version Manager.
          @return General Purpose Version Manager
          @throws RepositoryException
          @see com.cyvonor.repository.persistence.VersionManager
        */
        public VersionManager getVersionManager() throws RepositoryException{
                if (this.versionManager == null){
                this.versionManager = new VersionManagerImpl(this, this.controller);
                }
                return this.versionManager;
        }
        
        /**
          Implact Analysis Manager method.
          @return Impact Analysis Manager
          @see com.cyvonor.repository.persistence.ImpactAnalyzer
          @throws RepositoryException
        */
        public ImpactAnalyzer getImplactAnalyzer() throws RepositoryException{
                if(this.mImpactAnalyzer == null){
                        this.mImpactAnalyzer = new ImpactAnalyzerImpl(this);
                }
                return this.mImpactAnalyzer;
        }
        
    /** Returns the name of the Repository.
      Calls <CODE>toString()</CODE> method on the internal MarshableSupport
      @return java.lang.String
      @see java.lang.Object#toString
    */
    public String toString(){
        return this.persistable.toString();
    }
   
    /**
     * One proxy is cached per URL. Version control is enabled on a new proxy only if both the
     * repository and the caller ask for it, and every caller here passes false.
     */
    private FileManagerProxy getFileManagerProxy(URL url, boolean aVCFlag)throws RepositoryException{
        FileManagerProxy ret = null;
        ret = (FileManagerProxy)this.mFileManagers.get(url);
        if(ret == null) {
            ret = new FileManagerProxy(url, this.controller, this.getOID());
            if (this.controller.isRepositoryVersionControlEnabled() && aVCFlag ){
                // This will allow Files that can be tracked by the PersistableSupport to
                // automatically be handled by the version manager.  If a file is added to this
                // manager and can be "Versioned" and the manager is put into Version Control
                // then any changes to this file will flag the corresponding PersistableSupport as changed.
                ret.setVCEnabled(aVCFlag);
            }
            this.mFileManagers.put(url, ret);
        }
        return ret;
    }

    /**
      User File Manager for this Repository.
      <br>The Physical location of user files.
      @return the servers user file manager
      @throws RepositoryException
    */
    public FileManager getUserFileManager() throws RepositoryException{
        this.validateConnected();
        FileManager ret = null;
        URL fmURL = null;
        try{
            // For example, a remote URL with the path "/repo/" gives "/repo/data/files/".
            String path = this.getPathFromURL(this.url,"/files/");
            fmURL = new URL(this.url.getProtocol(), this.url.getHost(), this.url.getPort(), path);
            ret = this.getFileManagerProxy(fmURL, false);
        } catch (Exception ex) {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP005");
            // fmURL is still null if the failure came while building the path or the URL.
            error.addToErrorArguments(fmURL.toString());
            error.addToErrorArguments(this.controller.getUserName());
            error.setExceptionInfo(ex);
            RepositoryException ex1 = new RepositoryException();
            ex1.setServerError(error);
            throw ex1;
        }
        return ret;
    }

    /**
      UDDI File Manager for this Repository
      <br>The Physical location of UDDI files.
      @return the servers UDDI file manager
      @throws RepositoryException
    */
    public FileManager getUDDIFileManager() throws RepositoryException{
        this.validateConnected();
        FileManager ret = null;
        URL fmURL = null;
        String path = null;
        try{
            path = this.getPathFromURL(this.url,"/uddidocs/");
            fmURL = new URL(this.url.getProtocol(), this.url.getHost(), this.url.getPort(), path);
            ret = this.getFileManagerProxy(fmURL, false);
        } catch (Exception ex) {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP005");
            error.addToErrorArguments(fmURL.toString());
            error.addToErrorArguments(this.controller.getUserName());
            error.setExceptionInfo(ex);
            RepositoryException ex1 = new RepositoryException();
            ex1.setServerError(error);
            throw ex1;
        }
        return ret;
    }

    /**
      Export Import File Manager for this Repository
      <br>The Physical location of Export Import files.
      @return the servers Export Import file manager
      @throws RepositoryException
    */
    public FileManager getExportImportFileManager() throws RepositoryException{
        this.validateConnected();
        FileManager ret = null;
        URL fmURL = null;
        try{
            String path = this.getPathFromURL(this.url,"/exportimport/");
            fmURL = new URL(this.url.getProtocol(), this.url.getHost(), this.url.getPort(), path);
            ret = this.getFileManagerProxy(fmURL, false);
        } catch (Exception ex) {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP005");
            error.addToErrorArguments(fmURL.toString());
            error.addToErrorArguments(this.controller.getUserName());
            error.setExceptionInfo(ex);
            RepositoryException ex1 = new RepositoryException();
            ex1.setServerError(error);
            throw ex1;
        }
        return ret;
    }

    /**
      File Explorer Manager for this Repository
      <br>The same manager as the user file manager.
      @return the servers user file manager
      @throws RepositoryException
    */
    public FileManager getFileExplorerManager() throws RepositoryException{
        return getUserFileManager();
    }

    /**
      Object File Manager for this Repository
      <br>The Physical location of Object files.
      @return the servers Object file manager
      @throws RepositoryException
    */
    public FileManager getObjectsFileManager() throws RepositoryException{
        this.validateConnected();
        FileManager ret = null;
        URL fmURL = null;
        try{
            String path = this.getPathFromURL(this.url,"/objects/");
            fmURL = new URL(this.url.getProtocol(), this.url.getHost(), this.url.getPort(), path);
            ret = this.getFileManagerProxy(fmURL, false);
        } catch (Exception ex) {
            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP005");
            error.addToErrorArguments(fmURL.toString());
            error.addToErrorArguments(this.controller.getUserName());
            error.setExceptionInfo(ex);
            RepositoryException ex1 = new RepositoryException();
            ex1.setServerError(error);
            throw ex1;
        }
        return ret;
    }
	    
    /** 
      PersistableSupport for this Repository API.
      <br>Used to support the persistence layer of the mini-Repository, providing
      OID lookup, marshaling and internal reference tracking for the API.  Most
      clients never use this method.
      @return the currently held PersistableSupport (may be null)
      @throws RepositoryException
     */	
    public PersistableSupport getPersistableSupport()throws RepositoryException{
        return this.persistable;
    }

    public MarshalableSupport getMarshalableSupport()throws RepositoryException{
        return this.persistable.getMarshalableSupport();
    }
    
    /**
      Packager Manager methods.
     @return PackagerManager for this objects repository
      @throws RepositoryException
    */
    public PackagerManager getPackagerManager() throws RepositoryException{
        if(this.mPackagerManager == null){
            this.mPackagerManager = new PackagerManagerImpl(this, this.controller);
        }
        return this.mPackagerManager;
    }
  
    /**
      Returns a URL reference to this Repository.
      <br>Returns the URL object
      @return the resource URL
      @see java.net.URL
     */
    public URL getURL()
    {
        return this.url;
    }
	
    /**
      Uddi access point used for inquiry.
      <br>Returns a uddi access point this is used for inquiry
      @return the resource URL
     */
    public String getUDDIInquiryURL()
    {
        String temp = null;
        if (this.url != null)
        {
            temp = this.url.getProtocol() + "://" + this.url.getHost() + ":" + this.url.getPort() + "/stcuddi/inquiry";
        }
        return temp;
    }
	
    /**
      Uddi access point used for publish.
      <br>Returns a uddi access point this is used for publish.
      @return the resource URL
     */
    public String getUDDIPublishURL()
    {
        String temp = null;
        if (this.url != null)
        {
            temp = this.url.getProtocol() + "://" + this.url.getHost() + ":" + this.url.getPort() + "/stcuddi/publish";
        }
        return temp;
    }
    
    /**
      Uddi document directory.
      <br>Returns the uddi document directory that contains all saved documents
      @return the resource URL
     */
    public String getUDDIDocumentsURL()
    {
        String temp = null;
        if (this.url != null)
        {
            // The URL file part is used as it stands, followed by "data/uddidocs". For example,
            // "/repo/" gives "/repo/data/uddidocs".
            temp = this.url.getProtocol() + "://" + this.url.getHost() + ":" + this.url.getPort() + this.url.getFile() + "data" +  "/uddidocs";
        }
        return temp;
    }
	
    /** 
      Internal Transaction context.
      
      <br>Returns the internal transaction context used by this Repository.
      This can be used for transaction-like behavior
	  @return an internally used transaction context
      @throws RepositoryException
      @see com.cyvonor.repository.RepositoryTransactionContext
      @see com.cyvonor.repository.RepositoryTransactionContextFactory
     */	
    public RepositoryTransactionContext getDefaultTransactionContext()throws RepositoryException{
        if (this.rTxnCTx == null){
             this.rTxnCTx = RepositoryTransactionContextFactory.getInstance().createRepositoryTransactionContext(this);
        }
        return this.rTxnCTx;
    }

    void setDefaultTransactionContext(RepositoryTransactionContext ctx){
        this.rTxnCTx = ctx;
    }
    
    /**
      JavaModule Manager.
      <br>Method for access to the JavaModule Manager.
      @return the JavaModuleManager for this Repository
      @throws RepositoryException
      @see com.cyvonor.repository.JavaModuleManager
    */
    public JavaModuleManager getJavaModuleManager() throws RepositoryException{
        if(this.mJavaModuleManager == null){
            this.mJavaModuleManager = new JavaModuleManagerImpl(this);
        }
        return this.mJavaModuleManager;
    }
    
   
    public String getClientWorkingDirectory()
    {
        // Falls back to a numbered subdirectory of the JVM temporary directory when no directory
        // was given.
        if (this.mClientWorkingDirectoryName == null){
            this.setClientWorkingDirectoryIfNull(System.getProperty("java.io.tmpdir"));
        }
        return this.mClientWorkingDirectoryName;
    }

    private void setClientWorkingDirectoryIfNull(String aDirectoryName){
        if (this.mClientWorkingDirectoryName == null){
            // The subdirectory is named by the hash code of a new NUID, so separate connections
            // get different directories. mkdirs failure is not checked.
            this.mClientWorkingDirectoryName = aDirectoryName + File.separator + IDGen.getNUID().hashCode();
            File temp = new File(this.mClientWorkingDirectoryName);
            temp.mkdirs();
        }
    }
    
    public String getUser(){
        return this.controller.getUserName();
    }
    
    /**
      Return the File portion of the URL that points at this
	Repository, replacing the /repository with the new relative
	path passed in.
     */
    public String getPathFromURL(URL url, String relativePath){
        // Builds the path from the repository URL held by this object. For a file URL, the last
        // two path segments are dropped; for example "/a/b/repository/x" with "/files/" gives
        // "/a/b/files/". Other protocols append "data" directly, so the path is expected to end in
        // "/".
        String path = this.url.getPath();
        path = path.replace('\\','/');
        if ("file".equals(this.url.getProtocol())) {
            path = path.substring(0,path.lastIndexOf("/"));
            path = path.substring(0,path.lastIndexOf("/"));
        } else {
            path += "data";
        }
        path = path + relativePath;
        return path;
    }

    /**
        Clears all cached data and causes all data to be reread 

    */
    public void refreshAll() throws RepositoryException {
        this.controller.refreshAll();
        if (this.mFileManagers != null){
            Collection fms = this.mFileManagers.values();
            if (fms != null) {
                for (Iterator iter = fms.iterator(); iter.hasNext();) {
                    FileManager fm = (FileManager)iter.next();
                    fm.refreshAll();
                }
            }
        }
    }

    public String getNamespace() throws RepositoryException  {
        return (String)this.persistable.getPartOfProperty(NAMESPACE);
    }
    public void setNamespace(String value) throws RepositoryException  {
        this.checkoutRepositoryAndAddToUpdatedObjects();
        this.persistable.setPartOfProperty(NAMESPACE, value);
    }
	
    /**
     * Synchronized so that concurrent disconnects do not delete the same directory twice. The name
     * is cleared even if the delete throws.
     */
    private synchronized void removeClientWorkingDirectory(){
        if (null != this.mClientWorkingDirectoryName){
            try {
                FileUtil.deleteDir(new File(this.mClientWorkingDirectoryName));
            } finally {
                this.mClientWorkingDirectoryName = null;
            }
        }
    }

        public RepositoryAdminManager getRepositoryAdminManager(){
                if (null == this.mRepositoryAdminManager){
                        this.mRepositoryAdminManager = new RepositoryAdminManagerImpl(this.controller);
                }
                return this.mRepositoryAdminManager;
        }
		
	/**
	 * Returns the current branch for this repository
	 * @return a branch
	 */
	public BranchInfo getCurrentBranch() throws RepositoryException{
		if (null != this.controller){
			return this.controller.getCurrentBranch();
		}else{
			return null;
		}
	}
    
    /**
     * This method set the reference objects for dependent reference objects.
     * We need to just set the version number to null the dependent reference object
     * version info is null.
     * @param persistable
     * @throws RepositoryException
     */
    public void setDependentReferenceObjects(Persistable persistable) throws RepositoryException{
        Collection dependentReferences = null;
        Iterator iter = null;
        DependentMapImpl dependentReference = null;
        Persistable persistableRefObject = null;
        
        dependentReferences = persistable.getPersistableSupport().getDependentReferences();
        if (null != dependentReferences && dependentReferences.size() > 0 ){
            iter = dependentReferences.iterator();
            while (iter.hasNext()){
                dependentReference = (DependentMapImpl)iter.next();
                
                if (null == dependentReference){
                    throw new RepositoryException(persistable.getName() + " has a dependentReference that is null. ");
                }else{
                    persistableRefObject = dependentReference.getDependentReferenceObject();
                    if (null == persistableRefObject){
                        throw new RepositoryException(persistable.getName() + " has a dependentReference that is null. ");
                    }
                    if (null == persistableRefObject.getVersionInfo()){
                        // Dependent Reference object is not Version Manageable. for example, JCD object of Project
                        // If the dependentObject is not a versionable object then we just set it to null.
                        dependentReference.setComment("This dependent object versionInfo is null, the version will be set to null.");
                        dependentReference.setVersionNumber(null);
                    }else{
                        dependentReference.setComment(null);
						dependentReference.setVersionNumber(persistableRefObject.getVersionInfo().getVersionNumber());
					}
                }
            }
        }
    }
    
    public PersistableUtil getPersistableUtil(){
        if (null == this.mPersistableUtil){
            this.mPersistableUtil = new PersistableUtilImpl(this);
        }
        return this.mPersistableUtil;
    }
    
    /**
     * Return a list of users that are bound into JNDI.
     * @return a list of users
     * @throws RepositoryException
     */ 
    public List getJNDIUsers()throws RepositoryException{
    	if (null != this.controller){
			return this.controller.getJNDIUsers();
		}else{
			return null;
		}
    }
    
    /**
     * Return the acl information keyed by branches for the repository root or 
     * null if there is no acl information for any branches or if there is no
     * branches on which the acl enforcement is turned on.
     * @return
     * @throws RepositoryException
     */    
    public Vector getBranchesACLInfos() throws RepositoryException{
        // Branch ACLs are only available through the 5.2 controller interface. Other controllers
        // return null here, and updates to them are ignored.
        if ( this.controller instanceof RepositoryControllerClient52 ){
            return ((RepositoryControllerClient52)this.controller).getBranchesACLInfos();
        }
        return null;
    }

    /**
     * Save the acl information keyed by branches of the repository.
     * The information associated with branches that are not 
     * in the given aclInfos will be removed.  The information associated with 
     * branches that are in the given aclInfos will be overwritten
     * @param aclInfos the list of BranchACLInfo
     * @throws RepositoryException
     */
    public void updateBranchesACLInfos(Vector aclInfos) 
    throws RepositoryException{
        if ( this.controller instanceof RepositoryControllerClient52 ){
            ((RepositoryControllerClient52)this.controller).updateBranchesACLInfos(aclInfos);    
        }
    }

    /**
     * Create an instance of implementation of BranchACLInfo
     * @return
     */
    public BranchACLInfo createBranchACLInfo(){
        return new BranchACLInfoImpl();
    }

    /**
     * Get the <code>ACLHelper</code> helper for acl information of the current branch.
     * Return null if there is no acl information for the current branch.
     * Note if the acl enforcement is not turned on for the repository, 
     * this method will always return null.
     * @return
     * @throws RepositoryException
     */
    public ACLHelper getCurrentBranchACLHelper() throws RepositoryException{
        return this.getCurrentBranchACLHelper(false);
    }

    /**
     * Get the <code>ACLHelper</code> helper for acl information of the current branch.
     * Create one if there is no information and create is turned on
     * Do not turn argument on unless you will be calling updateCurrentBranchACLHelper().
     * @param create whether to create one if there is no information 
     * @return
     * @throws RepositoryException
     */
    public ACLHelper getCurrentBranchACLHelper(boolean create) throws RepositoryException {
        
        //get the branch
        BranchInfo currBranch = this.getCurrentBranch();        
        if (null != currBranch) {
            //get the branchesACLInfos
            Vector branchACLInfos = this.getBranchesACLInfos();
            if (null != branchACLInfos) {
                //look for the information
                for (int i=0; i < branchACLInfos.size(); i++) {
                    BranchACLInfo brACLInfo = (BranchACLInfo)branchACLInfos.get(i);
                    // Branches are matched by name, and the first match wins.
                    if (brACLInfo.getBranchName().equals(currBranch.getBranchName())) {
                        return new ACLHelperImpl(brACLInfo.getEncodedString());
                    }
                }
            }
        }//does acl exist for the branch
        // With create set, an empty helper is returned so the caller can fill it in and pass it to
        // updateCurrentBranchACLHelper.
        return (create) ? new ACLHelperImpl("") : null;
    }

    /**
     * Update the <code>ACLHelper</code> helper for acl information of the current branch.
     * @param aclHelper
     * @throws RepositoryException
     */
    public void updateCurrentBranchACLHelper(ACLHelper aclHelper) throws RepositoryException {
        
        //get the branch
        BranchInfo currBranch = this.getCurrentBranch();        
        if (null != currBranch) {
            //get the branchesACLInfos
            Vector branchACLInfos = this.getBranchesACLInfos();            
            if (null == branchACLInfos)
                branchACLInfos = new Vector();
                
            //look for the information
            BranchACLInfo brACLInfo = null;
            boolean found = false;
            for (int i=0; i < branchACLInfos.size(); i++) {
                brACLInfo = (BranchACLInfo)branchACLInfos.get(i);                
                if (brACLInfo.getBranchName().equals(currBranch.getBranchName())) {
                    found = true;
                    break;
                }
            }
            // Adds an entry for the current branch if none exists. The whole list is then written
            // back, which replaces the stored ACL information for every branch.
            if (!found) {
                brACLInfo = new BranchACLInfoImpl();
                brACLInfo.setBranchName(currBranch.getBranchName());
                branchACLInfos.addElement(brACLInfo);
            }
            brACLInfo.setEncodedString(aclHelper.getEncodedString());
            this.updateBranchesACLInfos(branchACLInfos);
        }
    }
    
    /**
    	Reconnect an already connected Repository with a new authentication parameters.
    	@param id the userID
    	@param pw the password
    	@param userType the type of the connecting client
    	@throws RepositoryException if connection fails
     */
    public void reconnect(String id, String pw, String userType) throws RepositoryException {
    	// Allowed only on a live connection that uses the 5.2 controller. Otherwise it throws
    	// IllegalStateException.
    	if(!(this.isConnected() && onceConnected && this.controller instanceof RepositoryControllerClient52)) {
    		throw new IllegalStateException("Incorrect state for Repository to be reconnected!");
    	}

        ((RepositoryControllerClient52)this.controller).reconnect(id, pw, this.persistable, userType);
        // mark connection
        this.connected = true;
        this.onceConnected = true;
    }

	/**
	 * @see com.cyvonor.repository.Repository52#ping()
	 */
	public long ping() throws RepositoryException {
    	if(this.connected && this.controller instanceof RepositoryControllerClient52) {
    		return ((RepositoryControllerClient52)this.controller).ping();
    	}
    	// Returns -1 when there is no connection or the controller cannot ping.
    	return -1; // TODO: error code
	}
	
	/**
	 * Check if the repository connection is probably broken.
	 * @return true if the connection is probably broken
	 */
	public synchronized boolean isConnectionBroken() {
		return this.connectionBroken;
	}
	
	/**
	 * Mark the connection as broken or not (may be false positive).
	 * @param broken true for fact that connection probably is broken
	 */
	public synchronized void setConnectionBroken(boolean broken) {
		this.connectionBroken = broken;
	}

    static Class classForName(String name){
        try{
            return Class.forName(name);
        }catch(ClassNotFoundException e){
            // Turns a missing class into an error, so the lazy lookup in setController needs no
            // checked exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class repositoryControllerClientClass;
    
}
