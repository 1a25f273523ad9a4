/*
 * Describes the request and response object exchanged with the repository server: connection
 * details such as repository name, user, password, session, port and connection type, lists of
 * object, file, command, branch and connection entries, admin and version-management operation
 * names, and an attached server error. The constants are the keys of the map form that toMap
 * produces. Lists are set as Vectors but read as Collections, and add is overloaded so that each
 * entry type has its own form.
 */
package com.cyvonor.repository.persistence;

import com.cyvonor.repository.admin.RepositoryAdminInfo;
import com.cyvonor.repository.admin.RepositoryConnectionInfo;
import com.cyvonor.repository.versioncontrol.BranchInfo;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public interface RepositoryServerRequestResponse {
    
    static final String RCS_ID = "$Id: RepositoryServerRequestResponse.java,v 1.19 2005/10/19 16:21:56 relmgr Exp $";
    
    /**
     * Keys for per-object entries; ACL_INFO is lowercase aclInfo while its neighbours are
     * capitalised, so each key must be copied exactly.
     */
    static final String OID = "OID";
    static final String NAME = "Name";
    static final String DESCRIPTION = "Description";
    static final String TYPE = "Type";
    static final String SESSION_ID = "SessionID";
    static final String DATA = "Data";
    static final String EXCEPTION = "Exception";
    static final String OWNER_OID = "OwnerOID";
    static final String ACL_INFO = "aclInfo";
    static final String ALIAS = "Alias";
    static final String VERSIONABLE = "Versionable";
    static final String CLASS_NAME_ALIAS = "ClassNameAlias";
    
    static final String VERSION_INFO_OBJECT_KEY = "VersionInfoObjectKey";
    
    static final String REPOSITORY_NAME_KEY = "RepositoryName";
    static final String USER_ID_KEY = "UserID";
    static final String PASSWORD_KEY = "Password";
    /**
     * Same value as SESSION_ID, so the two constants name one and the same map entry.
     */
    static final String SESSION_ID_KEY = "SessionID";
    static final String FILE_VCWRAPPER_METHOD_NAME = "FileVCWrapperMethodName";
    /**
     * PORT is lowercase port, the same as PersistenceConstants.SERVER_PORT, and differs from
     * REPOSITORY_PORT_KEY, RepositoryPort.
     */
    static final String PORT = "port";
    static final String REPOSITORY_PORT_KEY = "RepositoryPort";
	static final String REPOSITORY_CONNECTION_TYPE_KEY = "ConnectionType";
	/**
	 * Values defined for the ConnectionType entry.
	 */
	static final String REPOSITORY_CONNECTION_TYPE_REMOTE = "Remote";
	static final String REPOSITORY_CONNECTION_TYPE_LOCAL = "Local";
	static final String REPOSITORY_VERSION_CONTROL_ENABLED = "RepositoryVersionControlEnabled";
    static final String SERVER_BASE_DIRECTORY = "ServerBaseDirectory";
    static final String ADMIN_METHOD_NAME = "AdminMethodName";
    static final String CLIENT_VERSION = "ClientVersion";
  	static final String USER_NAME_KEY = "UserName";
    
    public String getRepositoryName();
    public void setRepositoryName(String repositoryName);
    
    public String getUserID();
    public void setUserID(String userID);
    
    public String getComment();
    public void setComment(String value);
    
    /**
     * Both password accessors declare UnsupportedEncodingException, unlike every other accessor
     * here, so callers must catch or declare it.
     */
    public String getPassword() throws UnsupportedEncodingException;
    public void setPassword(String password) throws UnsupportedEncodingException;

    public String getClientVersion();
    public String getSessionID();
    
    public void setSessionID(String sessionID);
    public void setClientVersion(String clientVersion);
    
    public Collection getRequestResponseInfos();
    public Collection getRequestResponseInfosAsMap();
    
    /**
     * add is overloaded for RequestResponseInfo, FileVCInfo, CommandInfo, BranchInfo and
     * RepositoryConnectionInfo; a bare null argument is therefore ambiguous and will not compile
     * without a cast.
     */
    public void add(RequestResponseInfo requestResponseInfo);
    /**
     * Setters take a Vector while getters return a Collection, so a caller replacing a list must
     * build a Vector.
     */
    public void setRequestResponseInfos(Vector requestResponseInfos);

    public Map toMap();

	/**
	 * The no-argument setServerError and the one taking a RepositoryServerError are separate
	 * overloads; in RepositoryServerException the no-argument form creates a new
	 * RepositoryServerErrorImpl, but this interface does not require that.
	 */
	public RepositoryServerError getServerError() ;
	
	public void setServerError();
	
	public void setServerError( RepositoryServerError value) ;

	/**
	 * The file version-control operation to run over the FileVCInfo entries;
	 * FILE_VCWRAPPER_METHOD_NAME is its map key.
	 */
	public String getFileVCWrapperMethodName();
	public void setFileVCWrapperMethodName(String methodName);
	public Collection getFileVCInfos();
	public void add(FileVCInfo fileVCInfo);
	public void setFileVCInfos(Vector fileVCInfos);
	
	public Collection getCommandInfos();
	public void add(CommandInfo commandInfo);
	public void setCommandInfos(Vector commandInfos);
	
	public String getCommandExecuterClassName();
	public void setCommandExecuterClassName(String commandExecuterClassName);
	
    public String getRepositoryPort();
    public void setRepositoryPort(String repositoryPort);
	/**
	 * Expected to hold one of REPOSITORY_CONNECTION_TYPE_REMOTE or
	 * REPOSITORY_CONNECTION_TYPE_LOCAL.
	 */
	public String getRepositoryConnectionType() ;
	
	public void setRepositoryConnectionType(String repositoryConnectionType) ;
	
	/**
	 * Its map key is REPOSITORY_VERSION_CONTROL_ENABLED.
	 */
	public boolean isRepositoryVersionControlEnabled();
	
	public void setRepositoryVersionControlEnabled(boolean repositoryVersionControlEnabled);
	public String getServerBaseDirectory();
	
	public void setServerBaseDirectory(String serverBaseDirectory);
	/**
	 * Admin operation name, keyed by ADMIN_METHOD_NAME, which travels together with a
	 * RepositoryAdminInfo.
	 */
	public String getAdminMethodName();
	
	public void setAdminMethodName(String adminMethodName);
	public RepositoryAdminInfo getRepositoryAdminInfo();
	
	public void setRepositoryAdminInfo(RepositoryAdminInfo adminInfo);
	
	public String getClientMachineName();
	public void setClientMachineName(String clientMachineName) ;
	public String getUserType();
	public void setUserType(String userType);
	
	/**
	 * No key constant is declared for this name here; VersionManager defines operation-name
	 * strings such as createBranch and selectBranch.
	 */
	public String getVersionManagementMethodName();
	public void setVersionManagementMethodName(String methodName);

	/**
	 * Branch data: the current branch, a name for a new branch, and a list of BranchInfo entries.
	 */
	public BranchInfo getCurrentBranch(); 

	public void setCurrentBranch(BranchInfo currentBranch);

	public String getNewBranchName(); 

	public void setNewBranchName(String branchName);

	public Collection getBranchInfos(); 

	public void add(BranchInfo branchInfos);

	public void setBranchInfos(Vector branchInfos);

	public Collection getConnectionInfos();

	public void add(RepositoryConnectionInfo connectionInfo);

	public void setConnectionInfos(Vector connectionInfos);
	
	/**
	 * USER_NAME_KEY names this field, which is separate from UserID.
	 */
	public void setUserName(String userName); 

	public String getUserName();

	
}
