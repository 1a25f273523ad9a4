/*
 * Serves as the server side of a file-based object repository. Each public request method takes a
 * client request map and rebuilds it into a RepositoryServerRequestResponse. It then checks the
 * session, entry permit, single-user mode and current branch, handles each contained
 * RequestResponseInfo, and returns the result as a map again. Objects are stored as '<OID>.xml'
 * files through a version-controlled or a plain persister, mirrored in an optional header index,
 * and guarded per OID by a lock manager. Sessions created by connect live in a session cache that
 * later calls, the disconnect methods and the single-user check all consult. The object methods
 * report most failures inside the returned map, while disconnect and the execute methods throw
 * RepositoryServerException.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.admin.RepositoryConnectionInfo;
import com.cyvonor.repository.admin.impl.RepositoryConnectionInfoImpl;
import com.cyvonor.repository.locking.LockManager;
import com.cyvonor.repository.locking.impl.LockManagerImpl;
import com.cyvonor.repository.persistence.RepositoryController;
import com.cyvonor.repository.persistence.RepositoryController52;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse52;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.server.CommandProcessor;
import com.cyvonor.repository.persistence.server.IndexedRepositoryInfo;
import com.cyvonor.repository.persistence.server.RepositoryIndexManager;
import com.cyvonor.repository.persistence.server.RepositoryPersister;
import com.cyvonor.repository.utilities.FileUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.LoggerUtil;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.workspace.impl.WorkspaceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import net.sf.hulp.measure.ItfMeasurement;

/**
 * Method the facade to any process that access the RepositoryServer.
 * Handle the protocol for RepositoryAccessWrapper process and the 
 * RepositoryServer. 
 */
public class RepositoryControllerServerImpl 
    implements RepositoryController52
{
    static final String RCS_ID = "$Id: RepositoryControllerServerImpl.java,v 1.110 2008/01/12 02:21:14 dev Exp $";

    /**
     * Registry of controllers keyed by the Server_Base_Directory_Name property. getInstance
     * creates it lazily and resetInstance drops it, and both are synchronized on the class.
     */
    private static Map mInstance = null;
    /**
     * Static, so it is shared by every instance. Each initialize call assigns it again, after the
     * log system has been set up for that repository's objects folder.
     */
    private static Logger mLogger = null;
    
    /**
     * Maps session ID strings to RepositoryConnectionInfo entries. createSessionID fills it;
     * getUserID, getUserConnectionInfo, updateBranchInfo and testSingleUserMode read it;
     * initialize empties it and the disconnect methods remove entries. As a Hashtable it rejects
     * null keys and values and synchronizes each single call, but not a sequence of calls.
     */
    Map mSessionCache = new Hashtable();
    
    // persister used to create/update/delete non-versionable objects into file system
    RepositoryPersister mPersister = null;
    // persister used to create/update/delete versionable objects into file system
    RepositoryPersister mVcPersister = null;
    
    /**
     * Authenticates remote connections and authorizes per-object get, update and delete requests
     * against an ACL string. It also holds the branch ACLs served by getBranchesACL and
     * updateBranchesACL.
     */
    RepositorySecurityManager mSecurityManager = null;
    
    /**
     * Prefix for error messages. Callers append the method name and a closing parenthesis, giving
     * for example 'RepositoryControllerServerImpl (connect) Unable to connect: '.
     */
    String mMsgHead = "RepositoryControllerServerImpl (";
    String mRepositoryName = "";
    String mRepositoryOID = "";
    
    /**
     * Starts as the configured base directory, but initialize reassigns it to the 'data/objects'
     * subfolder. That subfolder is what both persisters, the index, the log system and connect's
     * response receive.
     */
    String mServerBaseDirectoryName = null;

    FileVCWrapperMethodHandler mUserFileVCWrapperMethodHandler = null;
    /**
     * The 'data/files' folder under the configured base directory, handed to the
     * FileVCWrapperMethodHandler that serves executeFileVCWrapperMethod.
     */
    String mUserFilesDirectoryName = null;
    
    /**
     * Created only when mIndexFlag is true. Every use in this class is guarded by that flag, and
     * getIndexManager returns null whenever the flag is off.
     */
    RepositoryIndexManager mIndexManager = null;
    /**
     * Supplies the entry permit that each request obtains and the per-OID locks held around each
     * persister call. initialize builds it with a lock timeout of 90000 ms.
     */
    LockManager mLockManager = null;
    
    /**
     * Port taken from the 'port' property. It is copied into Remote connect requests as
     * RepositoryPort when present.
     */
    String mRepositoryPort = null;
    
    /**
     * True after a re-initialisation. validateSession then reports an unknown session with code
     * RIN001 instead of RCS001, because initialize emptied the session cache and old session IDs
     * are expected to be unknown.
     */
    boolean mReInited = false;
    
    // This flag indicates whether version control is enabled or not for this repository.
    // Also this is NOT for an object. This is for this repository.
    boolean mRepositoryVersionControlEnabled = true;
    
    /**
     * Read from the 'Header_Inded_Enabled' property through Boolean.valueOf, so any value other
     * than a case-insensitive 'true' turns indexing off. An absent property leaves the current
     * value, which starts as true.
     */
    boolean mIndexFlag = true;
    
    /**
     * Full path of the connection log, '<base>/logs/connection.log', which wirteToConnectionLog
     * appends to.
     */
    private String mConnectionLogFile = null;
    
    /**
     * Incremented by every connect call, successful or refused. It is reported by
     * getTotalConnectionsSinceStartup and is not reset by initialize.
     */
    private int mTotalNumberOfConnectionSinceStartup = 0;
    
    /**
     * Set at the start of initialize, so a re-initialisation restarts it. initialize also uses it
     * to time its own run.
     */
    private long mStartTime;
    
    /**
     * The configured base directory before the 'data/objects' suffix is added. It is used to
     * locate allowedClientVersions.txt and is returned by getWorkingDirectory.
     */
    private String mWorkingDirectory = null;
    
    /**
     * Executes version-management requests and reads branch files. getCurrentBranchForUser relies
     * on it for both the branch file and the head-branch fallback.
     */
    private VersionManagementExecuter mVersionManagementExecuter = null;

    /**
     * Runs the admin commands dispatched by executeAdminCommand.
     */
    private RepositoryAdminExecuter mRepositoryAdminExecuter = null;

    // used for checking if the client is an allowed version to access 
    Map mClientVersions = new Hashtable();

    /**
     * Retrieves the server repository controller for the configured base directory.
     * 
     * @return RepositoryController the server repository controller.
     * @throws RepositoryServerException if a server error occurs.
     */
    public static synchronized RepositoryController getInstance(Properties aProperty) 
        throws RepositoryServerException {
        RepositoryControllerServerImpl server = null;

        // Lazily creates the registry. After resetInstance has set it back to null, the next call
        // starts a fresh one.
        if (mInstance == null) {
            mInstance = new Hashtable();
        }
        
        // The base directory name doubles as the registry key. Two calls with the same directory
        // get the same controller, and any other properties passed in the later call are ignored.
        String name = (String)aProperty.get("Server_Base_Directory_Name");
        if (name == null) {
            throw new RepositoryServerException(
                "RepositoryControllerServerImpl (getInstance) Given Repository Name is null");
        }
        server = (RepositoryControllerServerImpl)mInstance.get(name);
        // Construction runs initialize. If that throws, nothing is registered and the exception
        // reaches the caller, so a later call with the same directory tries again.
        if (server == null) {
            server = new RepositoryControllerServerImpl(aProperty);
            mInstance.put(name, server);
        }
        return server;
    }

    /**
     * Being private, it can only be reached through getInstance, which registers the result under
     * its base directory.
     */
    private RepositoryControllerServerImpl(Properties aProperties) throws RepositoryServerException {
        
        initialize(aProperties, false);
    }

    /**
     * Initializes the repository from the given properties. Also used to
     * re-initialize the repository without shutting down the server.
     */
    synchronized void initialize(Properties aProperties, boolean isReinit) throws RepositoryServerException {
        
        // Taken first so that the closing logTime call measures the whole initialisation and
        // getStartTime reports the latest start or restart.
        mStartTime = System.currentTimeMillis();
        
        mReInited = isReinit;
        
        // if no files folder create it
        mServerBaseDirectoryName = (String)aProperties.get("Server_Base_Directory_Name");
        
        // Captured before the base name is reassigned to the objects folder below.
        // readInAllowedClientVersions and getWorkingDirectory depend on this original value.
        mWorkingDirectory = mServerBaseDirectoryName;
        
        // For base '/repo' on a Unix-like system this gives '/repo/data/files'. File.separator
        // joins the base, while the embedded '/' of the suffix is used as written.
        mUserFilesDirectoryName = mServerBaseDirectoryName + File.separator
                                  + "data/files";
        FileUtil.mkdir(mUserFilesDirectoryName);
        
        // Make sure the 'fileexplorer' directory is present
        String fileExporerDirectoryName = mServerBaseDirectoryName + File.separator
                                  + "data/fileexplorer";
        FileUtil.mkdir(fileExporerDirectoryName);

        // Make sure the 'uddidocs' directory is present
        String uddiDocDirectoryName = mServerBaseDirectoryName + File.separator
                                  + "data/uddidocs";
        FileUtil.mkdir(uddiDocDirectoryName);

        // Make sure the 'exportimport' directory is present
        String exportImportDirectoryName = mServerBaseDirectoryName + File.separator
                                  + "data/exportimport";
        FileUtil.mkdir(exportImportDirectoryName);

        // Reset the mServerBaseDirectoryName to OBjects File
        mServerBaseDirectoryName = mServerBaseDirectoryName + File.separator
                                  + "data/objects";
        // From here on mServerBaseDirectoryName is '/repo/data/objects' for base '/repo', and
        // every collaborator built below is rooted there.
        FileUtil.mkdir(mServerBaseDirectoryName);
    
        mRepositoryName = (String)aProperties.get("Name");
        mRepositoryOID = (String)aProperties.get("OID");
        mRepositoryPort = (String)aProperties.get("port");
        
        // The property name is looked up exactly as spelled here. A null result keeps the current
        // mIndexFlag.
        String temp = (String) aProperties.get("Header_Inded_Enabled");
        if (temp != null) {
            mIndexFlag = Boolean.valueOf(temp).booleanValue();
        }
        
        // Initiate the logger for this class
        LoggerUtil.initLogSystem(mServerBaseDirectoryName, aProperties);
            
        // Fetched only after LoggerUtil.initLogSystem has set up logging, and mLogger is not used
        // earlier in this method.
        mLogger = Logger.getLogger(RepositoryControllerServerImpl.class.getName());

        // Construct the Persistor for Versionable Objects
        mVcPersister = new RepositoryPersisterVCImpl(mServerBaseDirectoryName);
        // The persister is replaced by the object ItfMeasurement returns for the
        // RepositoryPersister interface, so all later persister calls go through that object. The
        // plain persister below is treated the same way.
        mVcPersister = (RepositoryPersister)ItfMeasurement.getItfMeasurement(
                                               mVcPersister, RepositoryPersister.class);
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.finer("Completed Construction of VCPersistor");
        }
        
        // Construct the Persister for Non Versionable Objects
        mPersister = new RepositoryPersisterImpl(mServerBaseDirectoryName);
        mPersister = (RepositoryPersister)ItfMeasurement.getItfMeasurement(
                                          mPersister, RepositoryPersister.class);
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.finer("Completed Construction of Non VC Persistor");
        }

        // Construct the Security Manager
        mSecurityManager = new RepositorySecurityManager(aProperties, mRepositoryOID, this);
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.finer("Completed construction of Security Manager");
        }

        // Construct the index
        if (mIndexFlag) {
            // Needs both persisters, so it must come after their construction. It receives the
            // version-control flag as it stands at this point.
            mIndexManager = new RepositoryIndexManagerImpl(mServerBaseDirectoryName,
                                                           getPersister(),
                                                           getVCPersister(),
                                                           mRepositoryVersionControlEnabled);
        }
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.finer("Completed construction of Index Manager");
        }

        // Construct the lock Manager
        mLockManager = new LockManagerImpl();
        mLockManager.setLockTimeOut( 90000 ); // 1.5 minutes.
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.finer("Completed construction of LockManager");
        }
        
        mUserFileVCWrapperMethodHandler = new FileVCWrapperMethodHandler(mUserFilesDirectoryName);
        
        // Both executers receive this controller. getCurrentBranchForUser calls into
        // mVersionManagementExecuter, so it must exist before connect or any other request runs.
        mVersionManagementExecuter = new VersionManagementExecuter(this);
        
        mRepositoryAdminExecuter = new RepositoryAdminExecuter(this);
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.finer("Completed construction of File Version Control Wrapper");
        }

        // On re-initialisation this drops every existing session, so old clients get RIN001 from
        // validateSession and must connect again.
        if (mSessionCache != null) {
            // Clean up the session list
            mSessionCache.clear();
        }

        // Create the connection log file
        mConnectionLogFile = (String)aProperties.get("Server_Base_Directory_Name")
                             + File.separator + "logs";
        
        // The logs folder is built from the property again because mServerBaseDirectoryName now
        // points at the objects folder. As a result, the folder sits directly under the configured
        // base.
        FileUtil.mkdir(mConnectionLogFile);
        
        // For base '/repo' this yields '/repo/logs/connection.log'.
        mConnectionLogFile = mConnectionLogFile + File.separator + "connection.log";
        
        // Read in the allowable client versions
        readInAllowedClientVersions();

        LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.initialize(Properties properties)",
                           mStartTime, System.currentTimeMillis());
    }
    
    /**
     * Returns null whenever indexing is off, even if an index manager survives from an earlier
     * initialisation with the flag on. Callers test mIndexFlag before using the result.
     */
    public RepositoryIndexManager getIndexManager() {
        if (mIndexFlag)
            return mIndexManager;
        else 
            return null;
    }
    
    /**
     * Writes one line per connect attempt. The session is found only when connect created one, so
     * a refused connect, which has no session ID, produces just the warning line without a date.
     */
    private void logConnectionLogin(String aSessionId, String aReason) {
        RepositoryConnectionInfo session = null;
        
        // The session cache is a Hashtable, which throws on a null key. This check keeps refused
        // connects from failing here.
        if (aSessionId != null) {
            if (getSessionCache().get(aSessionId) != null) {
                session = (RepositoryConnectionInfo) getSessionCache().get(aSessionId);
            }
        }
        
        StringBuffer message = new StringBuffer();
        
        if (session != null) {
            message.append(new Date().toString());
            message.append("  Session: ");
            message.append(aSessionId);
            message.append("  UserId: ");
            message.append(session.getUserId());
            message.append("  User Type: ");
            message.append(session.getType());
            message.append("  From Machine: ");
            message.append(session.getClientMachineName());
            message.append("  Comment: ");
            // A null reason means connect ended without a server error. Otherwise the error detail
            // follows on its own line after the 'Can't login due to:' text.
            if (aReason == null) message.append(" Logged in successfully\n");
            else {
                message.append(" Can't login due to: \n");
                message.append(aReason);
                message.append("\n");
            }
        } else {
            message.append("  Warning, missing session information.\n");
        }
        
        wirteToConnectionLog(message.toString());
    }
    
    /**
     * Used by disconnect and forceDisconnect. The line says 'Logged out successfully' before the
     * session is actually removed, and a non-null reason is appended after a tab. A null user ID
     * is appended as the text 'null'.
     */
    private void logConnectionLogout(String aUserId, String aSessionId, String aReasonMsg) {
        StringBuffer message = new StringBuffer();
        
        message.append(new Date().toString());
        message.append("  UserId: ");
        message.append(aUserId);
        message.append("  Session: ");
        message.append(aSessionId);
        message.append(" Logged out successfully");
        
        if (aReasonMsg != null) {
            message.append("\t Reason:: ");
            message.append(aReasonMsg);
        }
        
        message.append("\n");
        wirteToConnectionLog(message.toString());
    }
    
    /**
     * Synchronized so concurrent writers do not interleave lines. Each call opens the file in
     * append mode, writes, flushes and closes it. DataOutputStream.writeBytes writes only the low
     * eight bits of each char. A failure is logged together with the message at FINER and never
     * reaches the caller.
     */
    private synchronized void wirteToConnectionLog(String aMessage) {
        try {
            OutputStream output = null;
            DataOutputStream dataOutput = null;
            
            output = new BufferedOutputStream(new FileOutputStream(mConnectionLogFile, true));
            dataOutput = new DataOutputStream(output);
            dataOutput.writeBytes(aMessage);
            dataOutput.flush();
            dataOutput.close();
        } catch (Exception ex) {
            mLogger.finer(aMessage + "\n" + ex.getMessage());
        }
    }

    /**
     * Returns the file name with relative path.
     * 
     * The naming of the file is OID and the path is same.
     * 
     * @param anOID
     * @return String the file name with relative path.
     */
    public String getFileNameWithRelativePath(String anOID) {
        // Appends '.xml' to the OID unchanged. For example, 'folder/item' maps to
        // 'folder/item.xml' relative to the persister's root, and a null OID gives 'null.xml'.
        String fileNameWithRelativePath = null;

        fileNameWithRelativePath = 
            new StringBuffer().append(anOID).append(".xml").toString();
            
        return fileNameWithRelativePath;
    }

    /**
     * This method is used by the client to connect to a repository. It authenticates the
     * requesting user and checks if the user has access to the repository.
     * 
     * @see com.cyvonor.repository.persistence.RepositoryController#connect(Map)
     */
    public Map connect(Map request) throws RepositoryServerException {
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "connect(Map requestMap)");
        }
        
        long startTime = System.currentTimeMillis();
        
        String sessionID = null;
        Map map = new Hashtable();
        String fileNameWithRelativePath = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        VCArgument vcArgument = null;
        String connectionType = null;
        String errorReason = null;
        String clientMachineName = null;
        String userType = null;
        String clientVersion = null;
        RepositoryServerRequestResponseImpl requestResponseImpl = null;
        
        BranchInfo currentBranchInfo = null;
        RepositoryConnectionInfo singleConnectionInfo = null;
        
        try {
            // Passes null as the session ID because no session exists yet; later requests pass
            // their own session ID.
            mLockManager.obtainEntryPermit(null);
            
            // Only 'Remote' connections get the port copied into the request and are authenticated
            // below. Other connection types skip authentication.
            connectionType = (String) request.get("ConnectionType");
            if (connectionType.equals("Remote")) {
                if (mRepositoryPort != null) {
                    request.put( "RepositoryPort", mRepositoryPort );
                }
            }
            
            // Built directly from the map rather than through createRequestResponse, because a
            // connecting client has no session to validate yet.
            requestResponse = new RepositoryServerRequestResponseImpl(request);
            logRequestResponse(requestResponse);

            // These run before any session exists, using the user ID from the request. A user who
            // already holds a single-user-mode session is refused. So is a request naming a branch
            // other than the user's workspace branch.
            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            // Client Version Validation
            validateClientVersion(requestResponse);
            
            // Authenticate the user
            if (requestResponse.getRepositoryConnectionType().equals("Remote")) {
                // Any server error left on requestResponse by this call or by the client version
                // check prevents session creation below.
                mSecurityManager.authenticate(requestResponse);
            }

            // Only an error-free request gets the repository header, branch and a session. On
            // error, the response still receives the cleared password and the flags set below, but
            // no session ID.
            if (null == requestResponse.getServerError())
            {
                // Store the userType for tracing purpose
                requestResponseImpl = (RepositoryServerRequestResponseImpl) requestResponse;
                clientMachineName = requestResponseImpl.getClientMachineName();
                userType = requestResponseImpl.getUserType();
                
                // Store repository OID
                requestResponseInfo = new RequestResponseInfoImpl();
                requestResponseInfo.setOID(getRepositoryOID());
                requestResponseInfo.setVersionable(false);
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                vcArgument.setComment(requestResponse.getComment());
                requestResponse.add(requestResponseInfo);
    
                // Read repository header info
                fileNameWithRelativePath = getRepositoryOID() + ".xml";
                // The flag starts true and no code in this class changes it, so the versionable
                // persister is the one read here.
                if (mRepositoryVersionControlEnabled) {
                    getVCPersister().get(fileNameWithRelativePath, requestResponseInfo);
                } else {
                    getPersister().get(fileNameWithRelativePath, requestResponseInfo);
                }
				//update the user workspace
                ((RepositoryPersisterVCImpl)getVCPersister()).getWorkspace().getWorkspacePath(requestResponse.getUserID());
                
                // get current branch for user
                currentBranchInfo = getCurrentBranchForUser(requestResponse.getUserID());
                // The branch comes from the user's workspace branch file, or the head branch when
                // that file is missing. It is stored in the new session so the per-object methods
                // can stamp it onto each VCArgument.
                requestResponse.setCurrentBranch(currentBranchInfo);

                // Create the session id for the user
                sessionID = createSessionID(requestResponse.getUserID(), userType, clientMachineName, requestResponse.getCurrentBranch());
                requestResponse.setSessionID(sessionID);
            }
            // Cleared on the error path as well, so the password is never part of the response
            // map.
            requestResponse.setPassword("");  // We dont need send the password back to the client.

            // Set the mRepositoryVersionControlEnabled flag. Default is enabled.
            requestResponse.setRepositoryVersionControlEnabled(mRepositoryVersionControlEnabled);
            // Clients receive the objects folder, not the configured base directory.
            requestResponse.setServerBaseDirectory(mServerBaseDirectoryName);
        } catch (Exception ex) {
            // Any exception becomes error RCS002 on the response, carrying the exception info and
            // a generic connect message.
            mLogger.log(Level.SEVERE, 
                        "RepositoryControllerServerImpl.connect", ex);
            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS002");
            requestResponse.getServerError().setExceptionInfo(ex);
            
            requestResponse.getServerError().setUnknownErrorMessage(
                mMsgHead + "connect) Unable to connect: ");
            
        } catch (Throwable th) {
            // Throwables that are not exceptions are only logged and printed. The response then
            // carries no server error for them.
            mLogger.log(Level.SEVERE, 
                        "RepositoryControllerServerImpl.connect", th);
            th.printStackTrace();
        }

        map = requestResponse.toMap();

        LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.connect(Map requestMap)", 
                           startTime, System.currentTimeMillis());
        
        // The error detail becomes the reason in the connection log. With no error the reason
        // stays null, and the attempt is logged as a successful login.
        if (requestResponse.getServerError() != null) {
            errorReason = requestResponse.getServerError().getDetail();
        }

        logConnectionLogin(requestResponse.getSessionID(), errorReason);
        
        // Counts every attempt, including refused ones.
        mTotalNumberOfConnectionSinceStartup++;
        
        return map;
    }

    /**
     * Makes sure the item carries a server error, then tags it and returns it. An existing error
     * is kept; otherwise the error carried by a RepositoryServerException is reused, or a new one
     * holds the exception. Example: an IOException on an item named 'n' with OID 'x' and code
     * 'RS002' yields a new error with arguments 'n' and 'x' and code RS002.
     */
    public RepositoryServerError setServerErrorInfo(
        RequestResponseInfo requestResponseInfo, /* The RequestResponseInfo to be populated in this method. */ 
        String errorCode,                         /* The errorCode to be set in the RepositoryServerError.     */
        Throwable throwable )                       /* The exception/Error etc. */
    {
        RepositoryServerError repositoryServerError = null;
        RepositoryServerException rse = null;
        repositoryServerError = requestResponseInfo.getServerError();
        
        // Make sure the requestResponseInfo is populated with an exception info.
        if( repositoryServerError == null )
        {
            // A RepositoryServerException without its own error gets a fresh error that holds it
            // as exception info.
            if( throwable instanceof RepositoryServerException )
            {
                rse = (RepositoryServerException)throwable;
                if( rse.getServerError() != null ) {
                    requestResponseInfo.setServerError( rse.getServerError() );
                } else {
                    requestResponseInfo.setServerError();
                    requestResponseInfo.getServerError().setExceptionInfo( (Exception)throwable );
                }
            }
            else
            {
                requestResponseInfo.setServerError();
                
                // If it is the App exception then add the exception information.
                if( throwable instanceof Exception )
                {
                    requestResponseInfo.getServerError().setExceptionInfo( (Exception)throwable );
                }
            }
        }
        // It is an exception so add that to the error
        repositoryServerError = requestResponseInfo.getServerError();
        
        // Add the Error Arguments as well
        if( requestResponseInfo.getName() != null )
        {
            // Arguments are appended even to an error that already existed. Calling this twice on
            // one item therefore adds name, OID and alias twice.
            repositoryServerError.addToErrorArguments( requestResponseInfo.getName() );
        }
        if( requestResponseInfo.getOID() != null )
        {
            repositoryServerError.addToErrorArguments( requestResponseInfo.getOID() );
        }
        if( requestResponseInfo.getClassNameAlias() != null )
        {
            repositoryServerError.addToErrorArguments( requestResponseInfo.getClassNameAlias() );
        }
        // A code that is already set, for example by the persister or carried in the exception, is
        // never overwritten. The given code only fills an empty or null one.
        if( MethodArgument.isNull( repositoryServerError.getErrorCode() ) || MethodArgument.isEmpty( repositoryServerError.getErrorCode() ) )
        {
            repositoryServerError.setErrorCode( errorCode );
        }

        return repositoryServerError;
    }

    /**
     * Creates every item that has no server error yet. Each OID is locked and stamped with the
     * user, comment and session branch, then written through the persister. If that leaves no
     * error on the item, the object is also added to the header index. A failure in one item is
     * recorded on that item with RS002 and the loop moves on; a failure outside the loop marks the
     * whole response RCS002.
     */
    public Map create(Map request) throws RepositoryServerException {
        
        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "create(Map requestMap)");
        }
        Map map = new Hashtable();
        Iterator iter = null;
        String oID = null;
        String name = null;
        String description = null;
        String ownerOID = null;
        String aclInfo = null;
        byte[] data = null;
        String fileNameWithRelativePath = null;
        VersionInfo versionInfo = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        String classNameAlias = null;
        boolean fAcquiredLock = false;
        RepositoryConnectionInfo connectionInfo = null;

        // For an unknown session this returns an error-only response, which is passed back at once
        // without touching storage.
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        logRequestResponse(requestResponse);

        try {
            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);
            getLockManager().obtainEntryPermit(requestResponse.getSessionID());

            collection = requestResponse.getRequestResponseInfos();

            // The initialization is over successfully, Let's start creating.
            if (requestResponse.getServerError() == null) {

                // Skipped entirely when the request already carries a server error.
                iter = collection.iterator();
                while (iter.hasNext()) {
                    requestResponseInfo = (RequestResponseInfo) iter.next();
                    oID = requestResponseInfo.getOID();
                    
                    try {
                        // Items that arrived with an error are left untouched. The lock flag stays
                        // false for them, so finally releases nothing.
                        if (requestResponseInfo.getServerError() != null) {
                            continue;
                        }
                        
                        // Every acquireLock call in this class passes true as the last argument.
                        // The lock is held until the finally block, across both the persister and
                        // the index writes.
                        mLockManager.acquireLock(oID, requestResponse.getUserID(), requestResponse.getSessionID(), true);
                        
                        fAcquiredLock = true;
                                    
                        // Add to index
                        data = requestResponseInfo.getData();
                        ownerOID = requestResponseInfo.getOwnerOID();
                        name = requestResponseInfo.getName();
                        description = requestResponseInfo.getDescription();
                        aclInfo = requestResponseInfo.getACLInfo();
                        classNameAlias = requestResponseInfo.getClassNameAlias();
                        vcArgument = requestResponseInfo.getVCArgument();
                        vcArgument.setUser(requestResponse.getUserID());
                        vcArgument.setComment(requestResponse.getComment());
                        
                        // Looked up per item although every item shares the session.
                        // createRequestResponse has already confirmed that the session exists.
                        connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());

                        if (connectionInfo.getCurrentBranch() != null) {
                            vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                        } else {
                            // Thrown inside the item's try, so in create a missing branch fails
                            // only the current item, with RS002. In update, delete and the other
                            // loops the same check sits outside the item try and aborts the whole
                            // request.
                            throw new RepositoryServerException("Current branch is null. Check branches.txt.");
                        }

                        fileNameWithRelativePath = getFileNameWithRelativePath(oID);
                            
                        // versionInfo is read back only on the version-controlled path and then
                        // handed to the index together with the other header fields.
                        if (mRepositoryVersionControlEnabled) {
                            getVCPersister().create(fileNameWithRelativePath, 
                               requestResponseInfo);
                            versionInfo = requestResponseInfo.getVersionInfo();
                        } else {
                            getPersister().create(fileNameWithRelativePath, 
                               requestResponseInfo);
                        }
                            
                        // The index is written only when the persister left no error on the item,
                        // which keeps index and storage in step.
                        if (requestResponseInfo.getServerError() == null && mIndexFlag) {
                            getIndexManager().add(
                               oID, name, description, ownerOID, aclInfo,
                               data, versionInfo, classNameAlias, vcArgument);
                        }
                    }catch (Throwable th) {
                        logRequestResponse(requestResponse, true);
                        
                        mLogger.log(Level.SEVERE, 
                                    new StringBuffer().append("RepositoryControllerServerImpl.create failed for : ").append(oID).toString(), th);
        
                        setServerErrorInfo(requestResponseInfo, "RS002", th);
                    } finally {
                        // Releasing in finally frees the OID even when the create or index step
                        // threw. A release failure is only logged, and the flag is reset before
                        // the next item.
                        if (fAcquiredLock) {
                            try {
                               mLockManager.releaseLock(oID);
                            } catch (Exception ex) {
                                logRequestResponse(requestResponse, true);
                                mLogger.log(Level.SEVERE, 
                                                "RepositoryControllerServerImpl.update failed to release lock for :" + oID, ex);
                            }
                            fAcquiredLock = false;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // Covers failures outside the item loop, such as the single-user, branch or
            // entry-permit checks. oID names the last item reached, or is null if the loop never
            // started.
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.create failed for : ").append(oID).toString(), th);

            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS002");
            if (th instanceof Exception) {
                requestResponse.getServerError().setExceptionInfo((Exception) th);
            }
        }

        // Now remove the description, ACLFlag from the requestResponseInfo
        // If there is no error for that object
        collection = requestResponse.getRequestResponseInfos();
        // Description, ACL and data are blanked on every item, whether it succeeded or failed, so
        // the response map does not echo them back to the client.
        iter = collection.iterator();
        while (iter.hasNext()) {
            requestResponseInfo = (RequestResponseInfo) iter.next();

            requestResponseInfo.setDescription(null);
            requestResponseInfo.setACLInfo(null);
            requestResponseInfo.setData(null);
        }

        map = requestResponse.toMap();
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.create(Map requestMap)", 
                               startTime, System.currentTimeMillis());        
        }

        return map;
    }

    /**
     * Update the existing objects and removes the object in the system.
     *  
     */
    public Map update(Map request) throws RepositoryServerException {
        
        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "update(Map requestMap)");
        }

        Map map = new Hashtable();
        Iterator iter = null;
        String oID = null;
        String ownerOID = null;
        String name = null;
        String description = null;
        String aclInfo = null;
        byte[] data = null;
        String fileNameWithRelativePath = null;
        VersionInfo versionInfo = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        boolean fAcquiredLock = false;
        RepositoryConnectionInfo connectionInfo = null;

        // Each item is authorized for 'update' against the ACL sent with it, then locked and
        // written. When a VersionInfo came back, the index is updated too. Per-item failures get
        // RS003. Anything thrown outside the inner try, including a missing branch, stops the loop
        // and marks the whole response RCS003.
        try {
            
            requestResponse = createRequestResponse(request);

            if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
                return requestResponse.toMap();
            }
            
            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            
            String userID = requestResponse.getUserID();
            
            getLockManager().obtainEntryPermit(requestResponse.getSessionID());

            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                oID = requestResponseInfo.getOID();
                ownerOID = requestResponseInfo.getOwnerOID();

                // Add to index
                name = requestResponseInfo.getName();
                description = requestResponseInfo.getDescription();
                aclInfo = requestResponseInfo.getACLInfo();
                data = requestResponseInfo.getData();
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                vcArgument.setComment(requestResponse.getComment());
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " +
                    		                                        mServerBaseDirectoryName + "/" +
                    		                                        "versioncontrol" + "/" +
                    		                                        VersionManagementExecuter.BRANCH_FILE);
                }
                
                try {
                    // Authorizes against the ACL carried in the item itself. Any error this leaves
                    // on the item skips the lock and the write below.
                    mSecurityManager.authorize(userID, aclInfo, "update", requestResponseInfo);

                    // All the checking is success
                    if (requestResponseInfo.getServerError() == null) {
                        mLockManager.acquireLock(oID, requestResponse.getUserID(), requestResponse.getSessionID(), true);
                        fAcquiredLock = true;

                        fileNameWithRelativePath = getFileNameWithRelativePath(oID);
                        // versionInfo is assigned only on this path. With version control off it
                        // stays null, so the index update below does not run.
                        if (mRepositoryVersionControlEnabled) {
                            getVCPersister().update(fileNameWithRelativePath, requestResponseInfo);
                            // Get the version info back to populate it into the index.
                            versionInfo = requestResponseInfo.getVersionInfo();
                        } else {
                            getPersister().update(fileNameWithRelativePath, requestResponseInfo);
                        }
                        
                        if(requestResponseInfo.getServerError() == null) {
                            if (mIndexFlag && versionInfo != null) {
                                getIndexManager().update(oID, name, description, ownerOID, aclInfo, data, versionInfo, vcArgument);
                            }
                        }
                    }
                } catch (Throwable th) {
                    logRequestResponse(requestResponse, true);
                    
                    mLogger.log(Level.SEVERE, 
                                new StringBuffer().append("SEVERE ERROR: RepositoryControllerServerImpl.update failed for : ").append(oID).toString(), th);
    
                    setServerErrorInfo(requestResponseInfo, "RS003", th);
                } finally {
                    // Same release pattern as create. Release failures are logged but not reported
                    // to the client.
                    if (fAcquiredLock) {
                        try {
                           mLockManager.releaseLock(oID);
                        } catch (Exception ex) {
                            logRequestResponse(requestResponse);
                            mLogger.log(Level.SEVERE, new StringBuffer().append("SEVERE ERROR: RepositoryControllerServerImpl.update failed to release lock for : ").append(oID).toString(), ex);
                        }
                        fAcquiredLock = false;
                    }
                }
            }

        } catch (Throwable th) {
            // oID names whichever item was reached last, or null when the failure happened before
            // the loop.
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.update failed for : ").append(oID).toString(), th);

            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS003");
            if (th instanceof Exception) {
                requestResponse.getServerError().setExceptionInfo((Exception) th);
            }
        }

        // Now remove the description, ACLFlag from the requestResponseInfo
        // If there is no error for that object
        collection = requestResponse.getRequestResponseInfos();
        iter = collection.iterator();
        while (iter.hasNext()) {
            requestResponseInfo = (RequestResponseInfo) iter.next();

            requestResponseInfo.setDescription(null);
            requestResponseInfo.setACLInfo(null);
            requestResponseInfo.setData(null);
        }

        map = requestResponse.toMap();

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.update", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    /**
     * Method delete goes and delete the object from the persistent storage.
     * 
     * It also deletes the object from the index.
     *  
     */
    public Map delete(Map request) throws RepositoryServerException {

        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "delete(Map requestMap)");            
        }
        
        Map map = new Hashtable();
        Iterator iter = null;
        String oID = null;
        String fileNameWithRelativePath = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        boolean fAcquiredLock = false;
        boolean fSucceeded = false;
        RepositoryConnectionInfo connectionInfo = null;

        // Each item is authorized for 'delete' against the stored ACL from getACLInfo, not an ACL
        // sent with the item. It is then locked, removed through the persister and dropped from
        // the index when the persister left no error. Per-item failures get RS004, and failures
        // outside the item try end the request with RCS004.
        try {
            requestResponse = createRequestResponse(request);

            if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
                return requestResponse.toMap();
            }
            
            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            getLockManager().obtainEntryPermit(requestResponse.getSessionID());

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                oID = requestResponseInfo.getOID();
                
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                vcArgument.setComment(requestResponse.getComment());
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " + 
                                                                    		        mServerBaseDirectoryName + "/" +
                                                                    		        "versioncontrol" + "/" +
                                                                    		        VersionManagementExecuter.BRANCH_FILE);
                }
                
                // getACLInfo may read the header from storage under its own lock on the OID. That
                // lock is released before the lock below is taken.
                try {

                    // authorize checking user.
                    mSecurityManager.authorize(
                        requestResponse.getUserID(), 
                        getACLInfo(oID, requestResponse),
                        "delete",
                        requestResponseInfo);

                    if (requestResponseInfo.getServerError() == null) {
                        mLockManager.acquireLock(oID, requestResponse.getUserID(), requestResponse.getSessionID(), true);
                        
                        fAcquiredLock = true;
                        
                        fileNameWithRelativePath = getFileNameWithRelativePath(oID);
                        if (mRepositoryVersionControlEnabled) {
                            getVCPersister().delete(fileNameWithRelativePath, requestResponseInfo);
                        } else {
                            getPersister().delete(fileNameWithRelativePath, requestResponseInfo);
                        }
                        
                        // The index entry is removed only after the stored object has been deleted
                        // without error.
                        if(requestResponseInfo.getServerError() == null)
                        {    
                            fSucceeded = true;
                            
                            if (mIndexFlag) {
                                getIndexManager().delete(oID);
                            }
                        }
                    }
                } catch (Throwable th) {
                    logRequestResponse(requestResponse, true);
                    
                    mLogger.log(Level.SEVERE, 
                                new StringBuffer().append("RepositoryControllerServerImpl.delete failed for : ").append(oID).toString(), th);
    
                    setServerErrorInfo(requestResponseInfo, "RS004", th);
                } finally {
                    if (fAcquiredLock) {
                        try {
                            if (fSucceeded) {
                                mLockManager.releaseLock(oID);
                            } else {
                               mLockManager.releaseLock(oID);
                            }
                           } catch (Exception ex) {
                            logRequestResponse(requestResponse, true);
                            mLogger.log(Level.SEVERE, 
                                            new StringBuffer().append("SEVERE ERROR: RepositoryControllerServerImpl.delete failed to release lock for : ").append(oID).toString(), ex);
                        }
                        fAcquiredLock = false;
                    }
                }
            }
        } catch (Exception ex) {
            // This outer handler catches Exception only. An Error thrown outside the inner try
            // therefore propagates to the caller instead of becoming RCS004.
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        "RepositoryControllerServerImpl.delete", ex);

            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS004");
            requestResponse.getServerError().setExceptionInfo(ex);
        }

        map = requestResponse.toMap();
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.delete", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    /**
     * Checks out the object for client.
     *  
     */
    public Map get(Map request) throws RepositoryServerException {
        long startTime = System.currentTimeMillis();

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "get(Map requestMap)");
        }

        Map map = new Hashtable();
        String oID = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        RepositoryServerError serverError = null;
        String aclInfo = null;
        VersionInfo versionInfo = null;
        RepositoryConnectionInfo connectionInfo = null;
        
        // Serves reads and check-outs. A read without write intent is authorized for 'get'. If
        // that is refused with RSM006, the item still receives its header fields and the header
        // rebuilt into data; any refusal then moves on to the next item. A check-out for write
        // needs 'update' rights, and a refusal there stops processing of all remaining items.
        // Failures outside authorization end the whole request with RCS005.
        try {
            requestResponse = createRequestResponse(request);

            if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
                return requestResponse.toMap();
            }
            
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());

            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            Iterator iter = collection.iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                oID = requestResponseInfo.getOID();

                // Get the intrinsic data and acl information from the index.
                IndexedRepositoryInfo indexInfo = mIndexFlag ? getIndexManager().get(oID, true) : null;
                // Reset per item so that an ACL from an earlier item never carries over. The index
                // ACL takes precedence, and the client-sent ACL is only a fallback when the index
                // has no entry or no ACL.
                aclInfo = null;
                if( indexInfo != null ) {
                    aclInfo = indexInfo.getACLInfo();
                }
                // If no index present or not able to find the document then ...
                if(aclInfo == null) {
                    aclInfo = requestResponseInfo.getACLInfo();
                }
                
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                vcArgument.setComment(requestResponse.getComment());
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                // The session branch replaces the requested one for write check-outs and whenever
                // the version number or branch is missing. A read of a given version on a given
                // branch keeps the client's branch. For example, a read-only request for version
                // '1.3' on branch 'dev' stays on 'dev'.
                if (connectionInfo.getCurrentBranch() != null) {
                    // make't sure that the current branch is set.
                    if ( vcArgument.isCheckOutForWrite() || vcArgument.getVersionNumber() == null || vcArgument.getBranch() == null ) {
                        vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                    }
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " + 
               		                                    mServerBaseDirectoryName + "/" +
               		                                    "versioncontrol" + "/" +
               		                                    VersionManagementExecuter.BRANCH_FILE);
                }
                
                if (!vcArgument.isCheckOutForWrite()) {
                    // Security checking
                    mSecurityManager.authorize(requestResponse.getUserID(), aclInfo, "get", requestResponseInfo);

                    // check if it is a RSM006 then it is header
                    if (requestResponseInfo.getServerError() != null) {
                        // With RSM006 the item gets header fields and header data instead of the
                        // full object. Items with other error codes keep just their error.
                        if (requestResponseInfo.getServerError().getErrorCode().equals("RSM006")) {
                            if (mRepositoryVersionControlEnabled) {
                                getVersionableHeaderInfo(oID, requestResponseInfo, requestResponse);
                            } else {
                                getNonVersionableHeaderInfo(oID, requestResponseInfo);
                            }
                            requestResponseInfo.setData(RepositoryObjectHeaderParser.getHeader(requestResponseInfo));
                        }
                        // continue skips the full read, so a refused item never reaches
                        // getVersionable.
                        continue;
                    }
                } else {
                    // Security checking
                    mSecurityManager.authorize(requestResponse.getUserID(), aclInfo, "update", requestResponseInfo);
                    if (requestResponseInfo.getServerError() != null) {
                        // break rather than continue: one refused write check-out ends the loop,
                        // and later items stay unprocessed, with no errors of their own.
                        break;
                    }
                }
                
                if (mRepositoryVersionControlEnabled) {
                    getVersionable(oID, requestResponseInfo, requestResponse);

                    versionInfo = requestResponseInfo.getVersionInfo();
                    // Only a write check-out copies the returned VersionInfo into the index, which
                    // keeps the indexed version in step with the check-out.
                    if (mIndexFlag && versionInfo != null && vcArgument.isCheckOutForWrite()) {
                        getIndexManager().updateVersionInfo(oID, versionInfo, vcArgument);    
                    }
                } else {
                    getNonVersionable(oID, requestResponseInfo);
                }
            }
        } catch (RepositoryServerException ex) {
            logRequestResponse(requestResponse, true);
            mLogger.log(Level.SEVERE,
                "RepositoryControllerServerImpl.get failed for : " + oID, ex);
            // The exception's own server error replaces the response error, and its code is
            // overwritten with RCS005. Without one, a new error wraps the exception.
            serverError = ex.getServerError();
            if (serverError != null) {
                requestResponse.setServerError(ex.getServerError());
            } else {
                requestResponse.setServerError();
                serverError = requestResponse.getServerError();
                serverError.setExceptionInfo((Exception) ex);
            }
            serverError.setErrorCode("RCS005");
        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.get failed for : ").append(oID).toString(), th);

            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS005");
            if (th instanceof Exception) {
                requestResponse.getServerError().setExceptionInfo((Exception) th);
            }
        }

        map = requestResponse.toMap();
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.get", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    /**
     * Retrieves the headers for all objects from the file system.
     *  
     */
    public Map getHeadersFrom(Map request) throws RepositoryServerException {

        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "getHeadersFrom(Map requestMap)");
        }
        
        String directoryName = null;
        String user = null;
        String branch = null;
        Collection fileNames = null;
        Vector responseInfos = new Vector();
        String argOID = null;
        Map map = new Hashtable();
        Iterator iter = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        RepositoryServerError serverError = null;
        boolean fAcquiredLock = false;
        RepositoryConnectionInfo connectionInfo = null;
        
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }
        
        // Lists a folder. The first item's OID names the directory, and the item list is replaced
        // by an empty one. Then one new item is added for each name the persister reports with
        // suffix '.xml', stamped with the user and session branch and filled with header data.
        // Only the first item of the request is read, and any further items are dropped from the
        // response.
        try {
            
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());

            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            // @todo: should not take just one
            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            // With no items in the request, directoryName and requestResponseInfo stay null and
            // are passed to getFileNames as such.
            if (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                directoryName = requestResponseInfo.getOID();

                user = requestResponse.getUserID();
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(user);
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    branch = connectionInfo.getCurrentBranch().getBranchName();
                    vcArgument.setBranch(branch);
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " +
                                                        mServerBaseDirectoryName + "/" +
                                                        "versioncontrol" + "/" +
                                                        VersionManagementExecuter.BRANCH_FILE);
                }
                
            }

            // empty the vector of RequestResponseInfo's
            requestResponse.setRequestResponseInfos(responseInfos);

            // With version control on, only the versionable persister is asked for names. The
            // current requestResponseInfo is the first request item, which is no longer part of
            // the response.
            if (mRepositoryVersionControlEnabled) {
                // add the versionable objects 
                fileNames = mVcPersister.getFileNames(directoryName, ".xml", 
                                                      requestResponseInfo);
            } else {
                // add the non-versionable objects
                fileNames = mPersister.getFileNames(directoryName, ".xml",
                                                    requestResponseInfo);                
            }
            if (fileNames != null) {
                iter = fileNames.iterator();
                while (iter.hasNext()) {
                    String fileName = (String) iter.next();
                    // The item OID is the directory joined with the reported name; for example,
                    // 'objs' and 'a' give 'objs/a' on a Unix-like system.
                    // getFileNameWithRelativePath appends '.xml' to this OID when the header is
                    // read.
                    argOID = directoryName + File.separator + fileName;
                    requestResponseInfo = new RequestResponseInfoImpl();
                    requestResponseInfo.setOID(argOID);
                    vcArgument = requestResponseInfo.getVCArgument();
                    vcArgument.setUser(user);
                    vcArgument.setBranch(branch);
                    // Added before the header read, so a failing file still appears in the
                    // response.
                    requestResponse.add(requestResponseInfo);

                    try {
                        
                        if (mRepositoryVersionControlEnabled) {
                            getVersionableHeaderInfo(argOID, requestResponseInfo, requestResponse);
                        } else {
                            getNonVersionableHeaderInfo(argOID, requestResponseInfo);
                        }
                    } catch (RepositoryServerException ex) {
                        logRequestResponse(requestResponse, true);
                        
                        mLogger.log(Level.SEVERE,
                            "RepositoryControllerServerImpl.getHeadersFrom failed for : " + argOID, ex);
                        
                        // A RepositoryServerException sets the error on the whole response with
                        // code RS001, and the loop continues with the next file. Other throwables
                        // set RS001 on the failing item only.
                        serverError = ex.getServerError();
                        if( serverError != null ) {
                            requestResponse.setServerError( ex.getServerError() );
                        } else {
                            requestResponse.setServerError();
                            serverError = requestResponse.getServerError();
                            serverError.setExceptionInfo( (Exception)ex );
                        }
                        serverError.setErrorCode("RS001");
                    } catch (Throwable th) {
                        logRequestResponse(requestResponse, true);
                        
                        mLogger.log(Level.SEVERE, 
                                    new StringBuffer().append("RepositoryControllerServerImpl.getHeadersFrom failed for : ").append(argOID).toString(), th);
        
                        setServerErrorInfo(requestResponseInfo, "RS001", th);
                    }
                }
            }
        } catch (Throwable th) {
            // Outer failures use RCS007, the same code that list uses.
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.getHeadersFrom failed for : ").append(argOID).toString(), th);
            
            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS007");
            if (th instanceof Exception) {
                requestResponse.getServerError().setExceptionInfo((Exception) th);
            }
        }
        map = requestResponse.toMap();
        
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.getHeadersFrom", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    private String getACLInfoFromIndexManager(String oid) {
        return "";
    }

    /**
     * Reads the whole stored object through the plain persister into the item. No lock is taken
     * here, unlike getVersionable.
     */
    private void getNonVersionable(String oID, RequestResponseInfo requestResponseInfo) {
        String fileNameWithRelativePath = null;

        fileNameWithRelativePath = getFileNameWithRelativePath(oID);
        getPersister().get(fileNameWithRelativePath, requestResponseInfo);
    }

    /**
     * Method getVersionable.
     * 
     * @param anOID
     * @param aRequestResponseInfo
     * @param request
     */
    public void getVersionable(String anOID, RequestResponseInfo aRequestResponseInfo, 
                               RepositoryServerRequestResponse request) throws Exception {
        String fileNameWithRelativePath = null;
        IndexedRepositoryInfo info = null;
        VersionInfo versionInfo = null;
        VCArgument vcArgument = null;
        boolean fAcquiredLock = false;

        // Reads a versionable object under a lock on its OID. Both branches below make the same
        // persister get. The second branch is used when there is no write intent, no version
        // number or tag, and nothing in the user's workspace; it also copies the returned
        // VersionInfo onto the index entry object. The class alias comes from the index whenever
        // an entry exists and the read succeeded.
        fileNameWithRelativePath = getFileNameWithRelativePath(anOID);
        vcArgument = aRequestResponseInfo.getVCArgument();
        
        // get the header from the index file
        if (mIndexFlag)
        {
            info = getIndexManager().get(anOID, true);
        }
        try {
            getLockManager().acquireLock(anOID, request.getUserID(), request.getSessionID(), true);
            
            fAcquiredLock = true;

            // The tests are evaluated in order, and the workspace lookup runs only when the first
            // two are false.
            if (vcArgument.isCheckOutForWrite() || vcArgument.isVersionNumberOrTagExists()
                    || getVCPersister().getVersionInfoFromWorkspace(fileNameWithRelativePath, vcArgument) != null)
            {
                getVCPersister().get(fileNameWithRelativePath, aRequestResponseInfo);
            }
            else
            {
                // Not checked out for write, no version number or tag given and
                // not in the workspace: also store the version info in the index entry.
                getVCPersister().get(fileNameWithRelativePath, aRequestResponseInfo);
                
                if( aRequestResponseInfo.getServerError() == null && info != null )
                {
                    // put the version info into the index
                    versionInfo = aRequestResponseInfo.getVersionInfo();
                    // Only the IndexedRepositoryInfo object in memory is changed here; no index
                    // manager method is called.
                    info.setVersionInfo( versionInfo );
                }
            }
            
            if( aRequestResponseInfo.getServerError() == null && info != null )
            {
                aRequestResponseInfo.setClassNameAlias( info.getClassNameAlias() );
            }
        } catch (Throwable th) {
            logRequestResponse(request, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.getVersionable failed for : ").append(anOID).toString(), th);

            // Rethrown after logging, so get's outer handler turns it into RCS005. The lock is
            // still released in finally.
            throw (Exception)th;
        } finally {
            if (fAcquiredLock) {
                getLockManager().releaseLock(anOID);
            }
        }
    }

    /**
     * Method list fetch the information of required object(s) but body.
     * 
     */
    public Map list(Map request) throws RepositoryServerException {

        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "list(Map requestMap)");
        }
        String argOID = null;
        Map map = new Hashtable();
        Iterator iter = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        RepositoryServerError serverError = null;
        boolean fAcquiredLock = false;
        RepositoryConnectionInfo connectionInfo = null;
        
        requestResponse = createRequestResponse(request);
        
        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        // Fills header fields for each item through the same header helpers that getHeadersFrom
        // uses, without reading object bodies. A RepositoryServerException sets RS001 on the whole
        // response and the loop goes on. Other per-item failures set RS001 on the item. A missing
        // branch or a failed validation ends the request with RCS007.
        try {
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());
            
            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();

            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                argOID = requestResponseInfo.getOID();
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());

                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " +
                                                        mServerBaseDirectoryName + "/" +
                                                        "versioncontrol" + "/" +
                                                        VersionManagementExecuter.BRANCH_FILE);
                }
                
                try {
                    if (mRepositoryVersionControlEnabled) {
                        getVersionableHeaderInfo(argOID, requestResponseInfo, requestResponse);
                    } else {
                        getNonVersionableHeaderInfo(argOID, requestResponseInfo);
                    }
                } catch (RepositoryServerException ex) {
                    logRequestResponse(requestResponse, true);
                    mLogger.log(Level.SEVERE,
                        "RepositoryControllerServerImpl.list failed for : " + argOID, ex);
                    serverError = ex.getServerError();
                    if( serverError != null ) {
                        requestResponse.setServerError( ex.getServerError() );
                    } else {
                        requestResponse.setServerError();
                        serverError = requestResponse.getServerError();
                        serverError.setExceptionInfo( (Exception)ex );
                    }
                    serverError.setErrorCode("RS001");
                } catch (Throwable th) {
                    logRequestResponse(requestResponse, true);
                    
                    mLogger.log(Level.SEVERE, 
                                new StringBuffer().append("RepositoryControllerServerImpl.list failed for : ").append(argOID).toString(), th);
    
                    setServerErrorInfo(requestResponseInfo, "RS001", th);
                }
            }
        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.list failed for : ").append(argOID).toString(), th);
            
            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS007");
            if (th instanceof Exception) {
                requestResponse.getServerError().setExceptionInfo((Exception) th);
            }
        }
        map = requestResponse.toMap();
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.list", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    /**
     * Method getNonVersionableHeaderInfo. Retrieves the non versionable header information
     * from the index file.
     * 
     * @param anOID
     * @param aRequestResponseInfo
     */
    private void getNonVersionableHeaderInfo(String anOID, RequestResponseInfo aRequestResponseInfo) {
        IndexedRepositoryInfo indexInfo = null;
        String fileNameWithRelativePath = null;
        
        // Prefers the index entry, looked up with false as the second argument. On a miss, the
        // persister reads the intrinsic properties from storage and the result is added to the
        // index, so later lookups for this OID can be served from the index.
        if (mIndexFlag) {
            indexInfo = getIndexManager().get(anOID, false);
        }
        
        if (indexInfo != null) {
            addToRequestResponseInfoFromIndex(indexInfo, aRequestResponseInfo, false);
        } else {

            fileNameWithRelativePath = getFileNameWithRelativePath(anOID);
            getPersister().addIntrinsicProperties(fileNameWithRelativePath, aRequestResponseInfo);
            addToIndexFromRequestResponseInfo(aRequestResponseInfo);
        }
    }

    /**
     * Method getVersionableHeaderInfo. Retrieves the versionable header information
     * from the index file. Not every Repository Object has indexed filed. If a
     * versionable repository object doesn't have the index file information, then
     * the Repository Object is checked out and added into the index file system.
     * 
     * @param anOID
     * @param aRequestResponseInfo
     */
    public void getVersionableHeaderInfo(String anOID, RequestResponseInfo aRequestResponseInfo, 
                                         RepositoryServerRequestResponse request) throws Exception {
        String fileNameWithRelativePath = null;
        IndexedRepositoryInfo indexInfo = null;
        VCArgument vcArgument = null;
        boolean fAcquiredLock = false;

        vcArgument = aRequestResponseInfo.getVCArgument();
        
        fileNameWithRelativePath = getFileNameWithRelativePath(anOID);

        if (mIndexFlag) {
        	indexInfo = getIndexManager().get(anOID, true);
        }
        // Storage is read, under a lock on the OID, when the index has no entry, a version number
        // or tag is requested, or the user's workspace holds version info for the file. Evaluation
        // stops at the first true test. Otherwise the index entry alone fills the item, without
        // its class alias.
        if ((indexInfo == null) || vcArgument.isVersionNumberOrTagExists() || getVCPersister().getVersionInfoFromWorkspace(fileNameWithRelativePath, vcArgument) != null) {
            try {
            	
            	getLockManager().acquireLock(anOID, request.getUserID(), request.getSessionID(), true);

            	fAcquiredLock = true;

                getVCPersister().addIntrinsicProperties(fileNameWithRelativePath, aRequestResponseInfo);
            } catch (Throwable th) {
                logRequestResponse(request, true);
                
                mLogger.log(Level.SEVERE, 
                            new StringBuffer().append("RepositoryControllerServerImpl.getVersionableHeaderInfo failed for : ").append(anOID).toString(), th);

                // Rethrown after logging. finally still releases the lock, and the index is not
                // touched on failure.
                throw (Exception)th;
            } finally {
            	if (fAcquiredLock) {
            		getLockManager().releaseLock(anOID);
            	}
            }
            // Reached only when storage was read without an exception.
            // addToIndexFromRequestResponseInfo also skips items that carry a server error.
            addToIndexFromRequestResponseInfo(aRequestResponseInfo);
        } else {
            addToRequestResponseInfoFromIndex(indexInfo, aRequestResponseInfo, false);
        }
    }

    /**
     * Copies name, description, owner, ACL and version info from an index entry, and the class
     * alias only when addAliasFlag is true; every caller in this class passes false. A null entry
     * leaves the item unchanged.
     */
    private void addToRequestResponseInfoFromIndex(IndexedRepositoryInfo indexInfo, RequestResponseInfo aRequestResponseInfo, boolean addAliasFlag) {
        
        if (indexInfo != null) {
            aRequestResponseInfo.setName(indexInfo.getName());
            aRequestResponseInfo.setDescription(indexInfo.getDescription());
            aRequestResponseInfo.setOwnerOID(indexInfo.getOwnerOID());
            aRequestResponseInfo.setACLInfo(indexInfo.getACLInfo());
            aRequestResponseInfo.setVersionInfo(indexInfo.getVersionInfo());
            if( addAliasFlag ) {
                aRequestResponseInfo.setClassNameAlias( indexInfo.getClassNameAlias() );
            }
        }
        
    }

    /**
     * Adds or refreshes the index entry from the item's header fields, with null data. Nothing
     * happens when indexing is off or the item carries a server error.
     */
    private void addToIndexFromRequestResponseInfo(RequestResponseInfo aRequestResponseInfo) {
        
        if (mIndexFlag && aRequestResponseInfo.getServerError() == null) {
            getIndexManager().add(aRequestResponseInfo.getOID(), aRequestResponseInfo.getName(), aRequestResponseInfo.getDescription(),
                                  aRequestResponseInfo.getOwnerOID(), aRequestResponseInfo.getACLInfo(), null/*data*/,
                                  aRequestResponseInfo.getVersionInfo(), aRequestResponseInfo.getClassNameAlias(), aRequestResponseInfo.getVCArgument());
        }
    }

    /**
     * Retrieve the history for an object.
     * 
     */
    public Map getHistory(Map request) throws RepositoryServerException {

        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "getHistory(Map requestMap)");
        }
        Iterator iter = null;
        Iterator vcIter = null;
        String oID = null;
        String fileNameWithRelativePath = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        Collection vcInfos = null;
        Vector temp = null;
        VersionInfo versionInfo = null;
        RepositoryServerError serverError = null;
        RepositoryConnectionInfo connectionInfo = null;
        
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        // With version control on, asks the persister for each item's history. It stores the
        // result as a Vector of VersionInfo.toMap() maps, in the order the persister returns them.
        // When there is no error but the history is null, nothing is set. Failures outside the
        // persister call end the request with RCS006.
        try {
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());
            
            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            while (iter.hasNext()) {
                requestInfo = (RequestResponseInfo) iter.next();
                oID = requestInfo.getOID();
                
                vcArgument = requestInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " +
                                                        mServerBaseDirectoryName + "/" +
                                                        "versioncontrol" + "/" +
                                                        VersionManagementExecuter.BRANCH_FILE);
                }
                
                if (mRepositoryVersionControlEnabled) {

                    fileNameWithRelativePath = getFileNameWithRelativePath(oID);
                    vcInfos = getVCPersister().getHistory(fileNameWithRelativePath, requestInfo);
                    if (requestInfo.getServerError() == null && vcInfos != null) {
                        vcIter = vcInfos.iterator();
                        temp = new Vector();
                        while (vcIter.hasNext()) {
                            versionInfo = (VersionInfo) vcIter.next();
                            temp.add(versionInfo.toMap());
                        }
                        requestInfo.setVersionHistory(temp);
                    }
                }
            }

        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.getHistory failed for : ").append(oID).toString(), th);

            requestResponse.setServerError();
            serverError = requestResponse.getServerError();
            if (th instanceof Exception) {
                serverError.setExceptionInfo((Exception) th);
            }
            serverError.setErrorCode("RCS006");
        }

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.getHistory", 
                               startTime, System.currentTimeMillis());            
        }

        return requestResponse.toMap();
    }

    /**
     * Marks the current version of object with a label(tag)
     * 
     */
    public Map label(Map request) throws RepositoryServerException {

        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "label(Map requestMap)");
        }
        Map map = new Hashtable();
        Iterator iter = null;
        String oID = null;
        String errMsg = null;
        String fileNameWithRelativePath = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        RepositoryConnectionInfo connectionInfo = null;
        
        // Applies the persister's label operation to each item. With version control off, the item
        // instead gets the error code 'Not a versionable object'. A RepositoryServerException
        // replaces the item's error with the one the exception carries; other throwables get a new
        // error holding the exception.
        try {
            requestResponse = createRequestResponse(request);

            if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
                return requestResponse.toMap();
            }
            
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());

            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                oID = requestResponseInfo.getOID();
                
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " +
                                                        mServerBaseDirectoryName + "/" +
                                                        "versioncontrol" + "/" +
                                                        VersionManagementExecuter.BRANCH_FILE);
                }
                try {
                    fileNameWithRelativePath = getFileNameWithRelativePath(oID);
                    if (mRepositoryVersionControlEnabled) {
                        getVCPersister().label(fileNameWithRelativePath, requestResponseInfo);
                    } else {
                        requestResponseInfo.setServerError();
                        requestResponseInfo.getServerError().setErrorCode("Not a versionable object");
                    }
                } catch (RepositoryServerException ex) {
                    logRequestResponse(requestResponse, true);
                    
                    mLogger.log(Level.SEVERE,
                        "RepositoryControllerServerImpl.label failed for : " + oID, ex);

                    requestResponseInfo.setServerError(ex.getServerError());
                } catch (Throwable th) {
                    logRequestResponse(requestResponse, true);
                    mLogger.log(Level.SEVERE,
                        "RepositoryControllerServerImpl.label: " + oID,  th);
                    errMsg = mMsgHead + "label) Unable to label: " + oID;
                    requestResponseInfo.setServerError();
                    if (th instanceof Exception) {
                        requestResponseInfo.getServerError().setExceptionInfo((Exception)th);
                    }
                }
            }

        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
        	
            errMsg = mMsgHead + "label) Unable to label: " +
                String.valueOf(collection);
            new RepositoryServerException(errMsg, th);

            mLogger.log(Level.SEVERE, "RepositoryControllerServerImpl.label", th);

            // This outer handler sets no error code on the response, unlike most request methods.
            requestResponse.setServerError();
            if (th instanceof Exception) {
                requestResponse.getServerError().setExceptionInfo((Exception)th);
            }
        }
        map = requestResponse.toMap();
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.label", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    /**
     * Logs the logout, then removes the session from the cache. The user ID is looked up first,
     * while the session still exists; for an unknown session it is null and 'null' appears in the
     * log. Removing a session that is absent changes nothing in the cache.
     */
    public void disconnect( String aSessionID ) throws RepositoryServerException {

        long startTime = System.currentTimeMillis();
        
        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "disconnect(String)");            
        }
                
        String userID = getUserID(aSessionID);
        String errMsg = null;
        
        logConnectionLogout(userID, aSessionID, null);
        
        try {        
        
            getSessionCache().remove( aSessionID );
        }
        catch (Throwable th) {
            mLogger.log(Level.SEVERE, 
                        "RepositoryControllerServerImpl.disconnect", th);
            errMsg = mMsgHead + "disconnect) Unable to disconnect Session: " +
                aSessionID;
            RepositoryServerException ex = new RepositoryServerException(
                errMsg, th);
            throw ex;
        }
        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.disconnect", 
                               startTime, System.currentTimeMillis());            
        }

        return;
    }
    
    /**
     * Removes another session on behalf of the current user. The log line records the requester's
     * user and session IDs as the reason. Exceptions from logging or removal are caught and
     * ignored.
     */
    public void forceDisconnect( String aCurrentUserId, String aCurrentSessionId, String aSessionToBeRemoved ) throws RepositoryServerException {
        
        String reasonMsg = null;
        String userIdToBeRemoved = getUserID(aSessionToBeRemoved);

        reasonMsg = "Requested to remove the session by UserId: " + aCurrentUserId +
                    "  SessionId: " + aCurrentSessionId;

		try {            
            logConnectionLogout(userIdToBeRemoved, aSessionToBeRemoved, reasonMsg);
            getSessionCache().remove( aSessionToBeRemoved );
        } catch (Exception ex ) {
            
        }
    }

    // Drops the cached instances so they can be garbage collected.
    public static synchronized void resetInstance() {
        // Only the registry is dropped. Controllers already handed out keep working for whoever
        // holds them, and the next getInstance builds a new controller even for a directory seen
        // before.
        mInstance = null;
    }

    public Map unlock(Map request) throws RepositoryServerException {
        long startTime = System.currentTimeMillis();

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "unlock(Map requestMap)");
        }
        
        Map map = new Hashtable();
        Iterator iter = null;
        String oID = null;
        String fileNameWithRelativePath = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestResponseInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        boolean fAcquiredLock = false;
        RepositoryConnectionInfo connectionInfo = null;
        
        // Unlocks each item through the versionable persister while holding a temporary lock on
        // the OID, then refreshes the index version info from the result. With version control
        // off, nothing happens beyond taking and releasing that lock. Per-item failures get RCS010
        // and outer failures RCS003. The closing loop clears description and ACL but leaves data
        // in place.
        try {
            requestResponse = createRequestResponse(request);

            if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
                return requestResponse.toMap();
            }
            
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());

            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            
            String userID = requestResponse.getUserID();
            
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo) iter.next();
                oID = requestResponseInfo.getOID();
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setUser(userID);
                
                connectionInfo = getUserConnectionInfo(requestResponse.getSessionID());
                
                if (connectionInfo.getCurrentBranch() != null) {
                    vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
                } else {
                    throw new RepositoryServerException("Current branch is null. Check branches.txt at " +
                                                        mServerBaseDirectoryName + "/" +
                                                        "versioncontrol" + "/" +
                                                        VersionManagementExecuter.BRANCH_FILE);
                }
                
                try {
                    // The lock is taken before the item's error is checked, so items that arrived
                    // with an error are also locked and released.
                    mLockManager.acquireLock(oID, requestResponse.getUserID(), requestResponse.getSessionID(), true);
                    
                    fAcquiredLock = true;
                    
                    if (requestResponseInfo.getServerError() == null) {
                        fileNameWithRelativePath = getFileNameWithRelativePath(oID);
                        if (mRepositoryVersionControlEnabled) {
                            getVCPersister().unlock(fileNameWithRelativePath, requestResponseInfo);
                            
                            if (mIndexFlag) {
                                getIndexManager().updateVersionInfo(oID, requestResponseInfo.getVersionInfo(), vcArgument);
                            }
                        }
                    }
                } catch (Throwable th) {
                    logRequestResponse(requestResponse, true);
                    
                    mLogger.log(Level.SEVERE, 
                                new StringBuffer().append("RepositoryControllerServerImpl.unlock : ").append(oID).toString(), th);
    
                    setServerErrorInfo(requestResponseInfo, "RCS010", th);
                } finally {
                    if (fAcquiredLock) {
                        try {
                           mLockManager.releaseLock(oID);
                        } catch (Exception ex) {
                            logRequestResponse(requestResponse, true);
                            mLogger.log(Level.SEVERE, 
                                            "SEVERE ERROR: RepositoryControllerServerImpl.unlock failed to release lock ", ex);
                        }
                        fAcquiredLock = false;
                    }
                }
            }
        } catch (Exception ex) {
            // Catches Exception only, so an Error outside the inner try leaves the method instead
            // of becoming RCS003.
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.unlock : ").append(oID).toString(), ex);

            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("RCS003");
            requestResponse.getServerError().setExceptionInfo(ex);
        }

        collection = requestResponse.getRequestResponseInfos();
        iter = collection.iterator();
        while (iter.hasNext()) {
            requestResponseInfo = (RequestResponseInfo) iter.next();
            requestResponseInfo.setDescription(null);
            requestResponseInfo.setACLInfo(null);
        }

        map = requestResponse.toMap();

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.unlock", 
                               startTime, System.currentTimeMillis());            
        }

        return map;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cyvonor.repository.persistence.RepositoryController#getAllCheckedOutObjects(Map)
     *  
     */
    public Map getAllCheckedOutObjects(Map request) throws RepositoryServerException {
        long startTime = System.currentTimeMillis();

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "getAllCheckedOutObjects(Map requestMap)");
        }
        Iterator iter = null;
        String fileNameWithRelativePath = null;
        RepositoryServerRequestResponse requestResponse = null;
        RequestResponseInfo requestInfo = null;
        Collection collection = null;
        VCArgument vcArgument = null;
        Collection oIDList = null;
        RepositoryServerError serverError = null;
            
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        // For each item, sets the VC user to the session's user ID, overridden by the request's
        // user name when one is given. It then stores the persister's list of checked-out objects
        // on the item. No branch is set on these VCArguments, and the outer handler sets an error
        // without a code.
        try {
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());
            
            logRequestResponse(requestResponse);

            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);

            collection = requestResponse.getRequestResponseInfos();
            iter = collection.iterator();
            while (iter.hasNext()) {
                requestInfo = (RequestResponseInfo) iter.next();
                vcArgument = requestInfo.getVCArgument();
                vcArgument.setUser(requestResponse.getUserID());
                
                // A user name in the request takes precedence over the session's user ID.
                if (requestResponse.getUserName() != null) {
                    vcArgument.setUser(requestResponse.getUserName());
                }
                
                if (mRepositoryVersionControlEnabled) {
                    oIDList = getVCPersister().getAllCheckedOutObjects(fileNameWithRelativePath, requestInfo);
                    if (requestInfo.getServerError() == null) {
                        requestInfo.setCheckedOutList(oIDList);
                    }
                }
            }
        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            mLogger.log(Level.SEVERE, 
                        new StringBuffer().append("RepositoryControllerServerImpl.getAllCheckedOutObjects : ").append(vcArgument == null ? requestResponse.getUserID() : vcArgument.getUser()).toString(), th);

            requestResponse.setServerError();
            serverError = requestResponse.getServerError();
            if (th instanceof Exception) {
                serverError.setExceptionInfo( (Exception)th );
            }
        }

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.getAllCheckedOutObjects", 
                               startTime, System.currentTimeMillis());            
        }
        
        return requestResponse.toMap();
    }

    /**
     * Returns the mPersister.
     * @return RepositoryPersister
     */
    private RepositoryPersister getPersister() {
        return mPersister;
    }

    /**
     * Returns the mVcPersister.
     * @return RepositoryPersister
     */
    private RepositoryPersister getVCPersister() {
        return mVcPersister;
    }

    /**
     * Returns the mRepositoryOID.
     * @return String
     */
    private String getRepositoryOID() {
        return mRepositoryOID;
    }

    /**
     * Method getSessionCache.
     * 
     * @return Map
     */
    public Map getSessionCache() {
        return mSessionCache;
    }

    /**
     * Method createSessionID. anUserID Logged user. aClientMachineName returns the
     * session identifier.
     */
    private String 
    createSessionID(String anUserID, String anUserType, String aClientMachineName, BranchInfo aCurrentBranch) throws RepositoryServerException {
        // The new session records the user, user type, client machine, creation time and current
        // branch. It is stored in the cache under an ID from RepositorySessionIDGenerator, and a
        // repeated ID would replace the older entry.
        String sessionID = null;
        RepositoryConnectionInfoImpl connectionInfo = null;

        sessionID = RepositorySessionIDGenerator.getNextSessionID();
        connectionInfo = new RepositoryConnectionInfoImpl(anUserID, sessionID,
                                    System.currentTimeMillis(), anUserType, aClientMachineName, aCurrentBranch);
        getSessionCache().put(sessionID, connectionInfo);
        return sessionID;
    }

    /**
     * Method getUserID.
     * 
     * @param aSessionID used to find the user name
     * @return String the user name
     */
    private String getUserID(String aSessionID) {

        // Returns null for an unknown session. validateSession treats that null as the sign that
        // the session is missing.
        String userID = null;
        RepositoryConnectionInfoImpl connectionInfo = null;

        connectionInfo = (RepositoryConnectionInfoImpl) getSessionCache().get(aSessionID);
        if (connectionInfo != null) {
            userID = connectionInfo.getUserId();
        }

        return userID;
    }

    /**
     * Method validateSession. Validate if the session is valid and has access to
     * repository.
     * 
     * @param request
     * @return RepositoryServerRequestResponse request/response object
     *  
     */
    private RepositoryServerRequestResponse validateSession(RepositoryServerRequestResponse request) {

        // Returns null when the session is known, after copying the stored user ID into the
        // request; any user ID sent by the client is overwritten. Otherwise it returns a fresh
        // response holding only an error: RCS001 normally, or RIN001 after a re-initialisation has
        // emptied the cache.
        RepositoryServerRequestResponse response = null;
        String sessionID = request.getSessionID();
        String userID = null;

        userID = getUserID(sessionID);
        if (userID != null) {
            request.setUserID(userID);
        } else {
            if (!mReInited)
            {
                mLogger.log(Level.SEVERE, 
                            "RepositoryControllerServerImpl.validateSession failed for sessionID=" + sessionID);
        
                response = new RepositoryServerRequestResponseImpl();
                response.setServerError();
                response.getServerError().setErrorCode("RCS001");
            }

            else {
                mLogger.log(Level.SEVERE, 
                        "Repository Reinited, sessionID " + sessionID + " asked to reconnect");
                response = new RepositoryServerRequestResponseImpl();
                response.setServerError();
                response.getServerError().setErrorCode("RIN001");
            }
        }

        return response;
    }

    /**
     * Method createRequestResponse. Creates the Java Object graph based on the map
     * passed. Validates if the session is authorized.
     * 
     * @param requestMap map used to build RepositoryServerRequestResponse object graph
     * @return RepositoryServerRequestResponse the object graph as per spec
     */
    private RepositoryServerRequestResponse createRequestResponse(Map requestMap) {
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;

        // When the session is missing, the parsed request is discarded and the error-only response
        // is returned. Callers detect this through isSessionNotFound and return its map straight
        // away.
        request = new RepositoryServerRequestResponseImpl(requestMap);

        // Validate the session first
        response = validateSession(request);
        if (response == null) {
            response = request;
        }
        return response;
    }

    /**
     * @see com.cyvonor.repository.persistence.RepositoryController#executeCommandProcessorMethod
     *      (java.util.Map)
     */
    public Map executeCommandProcessorMethod(Map requestMap) throws RepositoryServerException {

        CommandProcessor cp = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Map responseMap = null;
        String errMsg = "";

        // Runs a command through a CommandProcessorImpl built for each call with this controller.
        // A RepositoryServerException is rethrown unchanged and anything else is wrapped, so
        // unlike the object methods, failures here reach the caller as exceptions.
        try {

            request = createRequestResponse(requestMap);

            logRequestResponse(request);

            validateSingleUserMode(request);
            validateCurrentBranch(request);

            // Validate the session first
            if (request.getServerError() != null && request.getServerError().isSessionNotFound()) {
                return request.toMap();
            }
            
            mLockManager.obtainEntryPermit(request.getSessionID());

            cp = new CommandProcessorImpl(this);
            response = cp.executeCommand(request);
        } catch (Throwable th) {
            logRequestResponse(request, true);
            
            mLogger.log(Level.SEVERE, "RepositoryControllerServerImpl.executeCommandProcessor", th);
            
            // If it is already RSE then rethrow the same exception.
            if (th instanceof RepositoryServerException) {
                throw ((RepositoryServerException) th);
            }
            
            errMsg = mMsgHead + "label) Unable to execute Command processor: ";
            RepositoryServerException ex = new RepositoryServerException(errMsg, th);
            throw ex;
        }

        responseMap = response.toMap();

        return responseMap;
    }

    /**
     * Delegates to the handler for the 'data/files' folder after the usual checks. Failures are
     * thrown rather than returned: a RepositoryServerException unchanged, anything else wrapped.
     */
    public Map executeFileVCWrapperMethod(Map requestMap) throws RepositoryServerException {

        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Map responseMap = null;
        String errMsg = "";

        try {

            request = createRequestResponse(requestMap);

            logRequestResponse(request);

            validateSingleUserMode(request);
            validateCurrentBranch(request);

            // Validate the session first
            if (request.getServerError() != null && request.getServerError().isSessionNotFound()) {
                return request.toMap();
            }

            mLockManager.obtainEntryPermit(request.getSessionID());
            
            response = getFileVCWrapperMethodHandler().executeFileVCWrapperMethod(request);
        } catch (Throwable th) {
            logRequestResponse(request, true);
            
            mLogger.log(Level.SEVERE, "RepositoryControllerServerImpl.executeFileVCWrapperMethod", th);
            // If it is already RSE then rethrow the same exception.
            if (th instanceof RepositoryServerException) {
                throw ((RepositoryServerException) th);
            }
            errMsg = mMsgHead + "label) Unable to execute File Version Control Wrapper method: ";
            RepositoryServerException ex = new RepositoryServerException(errMsg, th);
            throw ex;
        }

        responseMap = response.toMap();

        return responseMap;
    }

    /**
     * @see com.cyvonor.repository.persistence.RepositoryController#executeAdminCommand(java.util.Map)
     */
    public Map executeAdminCommand(Map requestMap) throws RepositoryServerException {

        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Map responseMap = null;
        String errMsg = "";

        // Unlike the two methods above, this one checks the session before the single-user and
        // branch checks, then hands the request to the admin executer.
        try {

            request = createRequestResponse(requestMap);

            logRequestResponse(request);

            // Validate the session first
            if (request.getServerError() != null && request.getServerError().isSessionNotFound()) {
                return request.toMap();
            }
            
            validateSingleUserMode(request);
            validateCurrentBranch(request);

            mLockManager.obtainEntryPermit(request.getSessionID());
            
            response = mRepositoryAdminExecuter.execute(request);
            
        } catch (Throwable th) {
            logRequestResponse(request, true);
            
            mLogger.log(Level.SEVERE, "RepositoryControllerServerImpl.executeAdminCommand", th);
            
            // If it is already RSE then rethrow the same exception.
            if (th instanceof RepositoryServerException) {
                throw ((RepositoryServerException) th);
            }
            
            errMsg = mMsgHead + "executeAdminCommand) Unable to execute executeAdminCommand Control Wrapper method: ";
            RepositoryServerException ex = new RepositoryServerException(errMsg, th);
            throw ex;
        }

        responseMap = response.toMap();

        return responseMap;
    }


    /**
     * @see com.cyvonor.repository.persistence.RepositoryController52#executeVersionManagementMethod(java.util.Map)
     */
    public Map executeVersionManagementMethod(Map requestMap) throws RepositoryServerException {

        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Map responseMap = null;
        String errMsg = "";

        try {

            request = createRequestResponse(requestMap);

            // Validate the session first
            if (request.getServerError() != null && request.getServerError().isSessionNotFound()) {
                return request.toMap();
            }

            logRequestResponse(request);

            validateSingleUserMode(request);
            // selectBranch is exempt from the branch check. That check throws whenever the request
            // names a branch other than the user's workspace branch, so the exemption keeps a
            // selectBranch request from being refused in that case.
            if (!request.getVersionManagementMethodName().equals("selectBranch")) {
                validateCurrentBranch(request);
            }
            
            mLockManager.obtainEntryPermit(request.getSessionID());

            response = mVersionManagementExecuter.execute(request);
        } catch (Throwable th) {
            logRequestResponse(request, true);
            
            mLogger.log(Level.SEVERE, "RepositoryControllerServerImpl.executeVersionManagementMethod", th);
            // If it is already RSE then rethrow the same exception.
            if (th instanceof RepositoryServerException) {
                throw ((RepositoryServerException) th);
            }
            errMsg = mMsgHead + "executeVersionManagementMethod) Unable to execute executeVersionManagementMethod Control Wrapper method: " +
                     request.getVersionManagementMethodName();
            RepositoryServerException ex = new RepositoryServerException(errMsg, th);
            throw ex;
        }

        responseMap = response.toMap();

        return responseMap;
    }

    /**
     * Returns the mUserFileVCWrapperMethodHandler.
     * @return FileVCWrapperMethodHandler
     */
    private FileVCWrapperMethodHandler getFileVCWrapperMethodHandler() {
        return mUserFileVCWrapperMethodHandler;
    }

    /**
     * Logs only when FINER is enabled.
     */
    protected void logRequestResponse(RepositoryServerRequestResponse requestResponse)
    {
        logRequestResponse(requestResponse, false);
    }
    
    /**
     * With fAlways true, the early FINER check is skipped, but the message is still written
     * through finer(), so the logger's level decides. The output has the form 'User ID = u1
     * Session ID = 42', with 'null' for a missing value.
     */
    protected void logRequestResponse(RepositoryServerRequestResponse requestResponse, boolean fAlways)
    {
        if( !fAlways ) {
            if( !mLogger.isLoggable(Level.FINER) ) {
                return;
            }
        }
        if (requestResponse == null) {
            mLogger.finer("Request Response Null");
            return;
        }
        String userName = null;
        String sessionId = null;
        String msg = "";

        if( (userName = requestResponse.getUserID()) == null ) {
            msg += "User ID = null";
        } else {
            msg += "User ID = " + userName;
        }
        
        if( (sessionId = requestResponse.getSessionID()) == null ) {
            msg += " Session ID = null";
        } else {
            msg += " Session ID = " + sessionId;
        }
        mLogger.finer( msg );
    }
    
    /**
     * Returns the stored ACL for an OID, from the index when an entry exists. Otherwise it reads
     * the header into a scratch item whose VC user is 'System', which also adds that header to the
     * index. delete uses it so authorization rests on the stored ACL.
     */
    private String getACLInfo( String oID, RepositoryServerRequestResponse request ) throws Exception {
        IndexedRepositoryInfo indexInfo = null;
        RequestResponseInfo requestResponseInfo = null;
        String ret = null;
        if (mIndexFlag) {
            indexInfo = getIndexManager().get( oID, mRepositoryVersionControlEnabled );            
        }
        if (indexInfo != null) {
            ret = indexInfo.getACLInfo();            
        }  else {
            requestResponseInfo = new RequestResponseInfoImpl();
            requestResponseInfo.getVCArgument().setUser( "System" );
            if (mRepositoryVersionControlEnabled) {
                getVersionableHeaderInfo(oID, requestResponseInfo, request);                
            } else {
                getNonVersionableHeaderInfo(oID, requestResponseInfo);                
            }
            ret = requestResponseInfo.getACLInfo();
        }
        return ret;
    }
    
    public long getStartTime( )
    {
        return mStartTime;
    }
    public String getWorkingDirectory( )
    {
        return mWorkingDirectory;
    }
    public int getTotalConnectionsSinceStartup( )
    {
        return mTotalNumberOfConnectionSinceStartup;
    }
    /**
     * Static, so it returns the logger set by the latest initialize of any instance, or null
     * before the first.
     */
    public static Logger getLogger( )
    {
        return mLogger;
    }


    /**
     * Returns the mSecurityManager.
     * @return RepositorySecurityManager
     */
    public RepositorySecurityManager getSecurityManager() {
        return mSecurityManager;
    }

    /**
     * Returns the mIndexFlag.
     * @return boolean
     */
    public boolean isIndexFlag() {
        return mIndexFlag;
    }

    /**
     * Returns the mLockManager.
     * @return LockManager
     */
    public LockManager getLockManager() {
        return mLockManager;
    }

    /**
     * Returns the mVcPersister.
     * @return RepositoryPersister
     */
    public RepositoryPersister getVcPersister() {
        return mVcPersister;
    }

    /**
     * Method updateBranchInfo.
     * 
     * @param sessionID
     * @param newBranchInfo
     */
    public void updateBranchInfo(String sessionID, BranchInfo newBranchInfo) {
        // Changes the branch held in the session; create, update, get and the other loops stamp
        // that branch onto each VCArgument. An unknown session is ignored.
        RepositoryConnectionInfoImpl connectionInfoImpl =
                    (RepositoryConnectionInfoImpl)getSessionCache().get(sessionID);

        if (connectionInfoImpl != null) {
            connectionInfoImpl.setCurrentBranch(newBranchInfo);
        }
    }

    /**
     * Method validateCurrentBranch.
     * 
     * @param requestResponse
     * @throws Exception
     */
    private void validateCurrentBranch(RepositoryServerRequestResponse requestResponse) throws Exception {
        
        // Compares the branch the client believes it is on with the branch in the user's workspace
        // file, or the head branch. A request without a branch name passes unchecked, and a
        // different name throws, which callers turn into a request-level error. For example, a
        // request on 'dev' while the workspace says 'main' fails with 'The current branch has been
        // changed to branch: main by user: u'.
        BranchInfo requestBranchInfo = requestResponse.getCurrentBranch();
        String userID = requestResponse.getUserID();

        BranchInfo workspaceBranchInfo = null;
        workspaceBranchInfo = getCurrentBranchForUser(userID);
        if (requestBranchInfo != null
                && !MethodArgument.isEmpty(requestBranchInfo.getBranchName())) {
            if (!workspaceBranchInfo.getBranchName().equals(requestBranchInfo.getBranchName())) {
                throw new Exception("The current branch has been changed to branch: " + workspaceBranchInfo.getBranchName()
                                    +  " by user: " + userID);
            }
            return;
        }
    }

    /**
     * Method getUserConnectionInfo.
     * 
     * @param sessionID
     * @return RepositoryConnectionInfo
     * @throws Exception
     */
    public RepositoryConnectionInfo getUserConnectionInfo(String sessionID) throws Exception {
        // Returns null for an unknown session. The request methods call it only after
        // createRequestResponse has found the session.
        RepositoryConnectionInfo repositoryConnectionInfo = null;

        repositoryConnectionInfo = (RepositoryConnectionInfo)getSessionCache().get(sessionID);
        return repositoryConnectionInfo;
    }

    /**
     * Method getCurrentBranchForUser.
     * 
     * @param userID
     * @return BranchInfo
     * @throws Exception
     */
    BranchInfo getCurrentBranchForUser(String userID) throws Exception {
        
        // Reads the branch file in the user's workspace and uses the first value of the map that
        // readBranchFile returns. A missing file or a null first value falls back to the head
        // branch. The casts require the versionable persister and its workspace to be the
        // RepositoryPersisterVCImpl and WorkspaceImpl types.
        BranchInfo branchInfo = null;
        RepositoryPersisterVCImpl persisterVCImpl = (RepositoryPersisterVCImpl)getVCPersister();
        WorkspaceImpl workspaceImpl = (WorkspaceImpl)persisterVCImpl.getWorkspace();

        String workspacePath = workspaceImpl.getWorkspaceFullPath(userID);
		
        File file = new File(workspacePath + "/" + VersionManagementExecuter.BRANCH_FILE);
        if (file.exists()) {
            Map branchMap = 
                this.mVersionManagementExecuter.readBranchFile(file);
            // Only the first value is used, even if the file yields several entries.
            branchInfo = (BranchInfo)branchMap.values().iterator().next();
            if (branchInfo == null) {
                branchInfo = this.mVersionManagementExecuter.getHeadBranchInfo();
            }
        }
        else {
            branchInfo = this.mVersionManagementExecuter.getHeadBranchInfo();
        }
        return branchInfo;
    }

    /**
     * Method testSingleUserMode.
     * 
     * @param userID
     * @return RepositoryConnectionInfo
     */
    private RepositoryConnectionInfo testSingleUserMode(String userID) {

        // Scans every cached session and returns the first one that belongs to this user and is in
        // single-user mode, or null. The cost grows with the number of open sessions.
        RepositoryConnectionInfo element = null;
        // check if the user is under single user mode
        Iterator iter = getSessionCache().values().iterator();
        while (iter.hasNext()) {
            element = (RepositoryConnectionInfo)iter.next();
            if (element.getUserId().equals(userID)) {
                if (element.isSingleUserMode()) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Method validateSingleUserMode.
     * 
     * @param requestResponse
     * @throws Exception
     */
    private void validateSingleUserMode(RepositoryServerRequestResponse requestResponse) throws Exception {
        
        // Throws when the user holds a single-user-mode session other than the requesting one.
        // Example: if user u has single-user session s1 and normal session s2, a request from s2
        // fails and one from s1 passes. At connect the request has no session ID yet, so any
        // single-user session of that user blocks the new connection.
        RepositoryConnectionInfo singleConnectionInfo;
        singleConnectionInfo = testSingleUserMode(requestResponse.getUserID());
        if (singleConnectionInfo != null 
                && !singleConnectionInfo.getSessionId().equals(requestResponse.getSessionID())) {
            throw new Exception("Validate single user failed: User: " + requestResponse.getUserID() + 
                                " is under Single User Mode.\nDetails: " + singleConnectionInfo);
        }
    }
	
    /**
     * Read all the allowd client versions from 'allowedClientVersions.txt' file into Hashtable 'mClientVersions'
     */
    private void readInAllowedClientVersions()
    {
        // Read in all the allowed clients
        String clientVersionFilePath = 
            mWorkingDirectory + File.separator + "server/webapps/allowedClientVersions.txt";
        // The path is '<base>/server/webapps/allowedClientVersions.txt' under the configured base,
        // not the objects folder. Each trimmed line not starting with '#' is stored as both key
        // and value, so duplicates collapse. Entries are never removed, so a re-initialisation
        // adds to those read before. A missing file leaves the map empty, and
        // validateClientVersion then rejects every client. On a read error, the lines already read
        // stay in the map.
        File clientVersionFile = new File(clientVersionFilePath);
        try {
            if(clientVersionFile.exists())
            {
                FileInputStream fis = null;
                BufferedReader br = null;
                InputStreamReader is = null;
                try
                {
                    // Read the file and put every non-comment line into mClientVersions.
                    fis = new FileInputStream(clientVersionFile);
                    is = new InputStreamReader(new BufferedInputStream(fis));
                    br = new BufferedReader(is);
                    String line = null;
                    while((line = br.readLine()) != null)
                    {
                        line = line.trim();
                        if(!line.startsWith("#"))
                        {
                            mClientVersions.put(line, line);
                        }
                    }
                }
                catch(Exception ex)
                {
                    throw ex;
                }
                finally
                {
                    if ( br != null ) br.close();
                    if ( is != null ) is.close();
                    if ( fis != null ) fis.close();
                }
            }
        }
        catch( Exception ex ) {
            if (mLogger.isLoggable(Level.FINER)) {
                mLogger.entering("RepositoryControllerServerImpl", "readInAllowedClientVersions()");            
            }
        }
    }

    /**
     * Method validateClientVersion. validate the client version against all the allowed client version
     */
    private void validateClientVersion(RepositoryServerRequestResponse requestResponse)
    {
        // Records 'Invalid Client Version' on the request when the client sent no version or one
        // that is not listed. The argument is the version, or 'Unknown version' when none was
        // sent. It does not throw; connect sees the error and skips session creation.
        String clientVersion = requestResponse.getClientVersion();
        if(clientVersion != null) {
            if(mClientVersions.get(clientVersion) == null) {
                mLogger.log(Level.SEVERE, 
                            "RepositoryControllerServerImpl.validateClientVersion failed for client "+clientVersion);
                
                requestResponse.setServerError();
                requestResponse.getServerError().setErrorCode("Invalid Client Version");
                requestResponse.getServerError().addToErrorArguments(clientVersion);
            }
        } else {
            mLogger.log(Level.SEVERE, 
                        "RepositoryControllerServerImpl.validateClientVersion failed.");
            
            requestResponse.setServerError();
            requestResponse.getServerError().setErrorCode("Invalid Client Version");
            requestResponse.getServerError().addToErrorArguments("Unknown version");
        }        
    }
    
    private String parseValidVersions()
    {
        String validVersions = "";
        if(mClientVersions.size() > 0)
        {
            Iterator iter = mClientVersions.keySet().iterator();
            while(iter.hasNext())
            {
                String version = (String)iter.next();
                validVersions = validVersions+version+",";
            }
            validVersions = validVersions.substring(0, validVersions.length() - 1);
        }
        return validVersions;
    }
    
    /* (non-Javadoc)
     * @see com.cyvonor.repository.persistence.RepositoryController52#getJNDIUsers(java.util.Map)
     */
    public Map getJNDIUsers(Map map) throws RepositoryServerException {
        return map;
    }

    /* (non-Javadoc)
     * @see com.cyvonor.repository.persistence.RepositoryController52#getBranchesACL(java.util.Map)
     */
    public Map getBranchesACL( Map request ) throws RepositoryServerException {
        long startTime = System.currentTimeMillis();

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "getBranchesACL(Map)");            
        }
   	
        RepositoryServerRequestResponse requestResponse = null;
        RepositoryServerError serverError = null;
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        // Copies the security manager's branch ACL list into the response. The cast succeeds only
        // for request objects implementing RepositoryServerRequestResponse52, and a failure there
        // is caught like any other. Failures set an error without a code.
        try {
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());
            
            logRequestResponse(requestResponse);
            
            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);
            
            ((RepositoryServerRequestResponse52)requestResponse).setBranchACLInfos(
                          getSecurityManager().getBranchesACLInfos());
            
        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            requestResponse.setServerError();
            serverError = requestResponse.getServerError();
            if (th instanceof Exception) {
                serverError.setExceptionInfo( (Exception)th );
            }
        }

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.getBranchesACL", 
                               startTime, System.currentTimeMillis());            
        }
        
        return requestResponse.toMap();
    }

    /* (non-Javadoc)
     * @see com.cyvonor.repository.persistence.RepositoryController52#updateBranchesACL(java.util.Map)
     */
    public Map updateBranchesACL( Map request ) throws RepositoryServerException {
        long startTime = System.currentTimeMillis();

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "updateBranchesACL(Map)");            
        }
   	
        RepositoryServerRequestResponse requestResponse = null;
        RepositoryServerError serverError = null;
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        try {
            mLockManager.obtainEntryPermit(requestResponse.getSessionID());
            
            logRequestResponse(requestResponse);
            
            validateSingleUserMode(requestResponse);
            validateCurrentBranch(requestResponse);
            
            // Passes the branch ACLs sent by the client to the security manager. Failures set an
            // error on the response without a code.
            getSecurityManager().updateBranchesACLInfos(
                    ((RepositoryServerRequestResponse52)requestResponse).getBranchACLInfos());
            
        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            requestResponse.setServerError();
            serverError = requestResponse.getServerError();
            if (th instanceof Exception) {
                serverError.setExceptionInfo( (Exception)th );
            }
        }

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.updateBranchesACL", 
                               startTime, System.currentTimeMillis());            
        }
        
        
        return requestResponse.toMap();
    }

    /* (non-Javadoc)
     * @see com.cyvonor.repository.persistence.RepositoryController52#ping(java.util.Map)
     */
    public Map ping( Map request ) throws RepositoryServerException {
        long startTime = System.currentTimeMillis();

        if (mLogger.isLoggable(Level.FINER)) {
            mLogger.entering("RepositoryControllerServerImpl", "ping(Map)");            
        }

        RepositoryServerRequestResponse requestResponse = null;
        RepositoryServerError serverError = null;
        requestResponse = createRequestResponse(request);

        if (requestResponse.getServerError() != null && requestResponse.getServerError().isSessionNotFound()) {
            return requestResponse.toMap();
        }

        // Only the session check runs before this call: there is no entry permit, request logging,
        // single-user check or branch check. The cast requires a
        // RepositoryServerRequestResponse52.
        try {
            ((RepositoryServerRequestResponse52)requestResponse).ping(System.currentTimeMillis());
        } catch (Throwable th) {
            logRequestResponse(requestResponse, true);
            
            requestResponse.setServerError();
            serverError = requestResponse.getServerError();
            if (th instanceof Exception) {
                serverError.setExceptionInfo( (Exception)th );
            }
        }

        if (mLogger.isLoggable(Level.FINER)) {
            LoggerUtil.logTime(mLogger, "RepositoryControllerServerImpl.ping", 
                               startTime, System.currentTimeMillis());            
        }
        
        return requestResponse.toMap();
    }

    /**
     * Produces the IDs that createSessionID uses as session cache keys.
     */
    public static class RepositorySessionIDGenerator {
        static long next = ( new java.util.Date()).getTime() + 5000;
        private static final SecureRandom sRandom = new SecureRandom();
        /**
         * Each ID is a SecureRandom long with its sign bit cleared by the mask. The result is a
         * non-negative decimal string of up to 19 digits, such as '4611686018427387904'.
         */
        public static String getNextSessionID(){
            incrementNext();
            // random value so that a session id cannot be guessed from another one
            return String.valueOf( sRandom.nextLong() & Long.MAX_VALUE );
        }
        public static synchronized void incrementNext(){
            next++;
        }
    }
}
