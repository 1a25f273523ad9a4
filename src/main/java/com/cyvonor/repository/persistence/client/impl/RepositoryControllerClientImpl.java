package com.cyvonor.repository.persistence.client.impl;

import com.cyvonor.repository.CUDTracker;
import com.cyvonor.repository.Repository;
import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;
import com.cyvonor.repository.ServerConnectionException;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryController;
import com.cyvonor.repository.persistence.RepositoryController52;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse52;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.client.MarshalException;
import com.cyvonor.repository.persistence.client.Marshalable;
import com.cyvonor.repository.persistence.client.Marshaler;
import com.cyvonor.repository.persistence.client.Persistable;
import com.cyvonor.repository.persistence.client.RepositoryControllerClient52;
import com.cyvonor.repository.persistence.server.impl.RepositoryObjectHeaderParser;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerErrorImpl;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerRequestResponseImpl;
import com.cyvonor.repository.persistence.server.impl.RequestResponseInfoImpl;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.VersionInfoImpl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * RepositoryControllerClientImpl implements
 * {@link RepositoryControllerClient}and {@link MarshalableFactory}
 *
 */
public abstract class RepositoryControllerClientImpl extends MarshalableFactoryImpl implements RepositoryControllerClient52 {
    static final String RCS_ID = "$Id: RepositoryControllerClientImpl.java,v 1.103 2008/01/26 00:35:18 devuser Exp $";
    private ResourceBundle egateResources = ResourceBundle.getBundle("com.cyvonor.repository.persistence.client.impl.Bundle");
    protected java.net.URL mUrl;

    private static Logger mLogger = Logger.getLogger(RepositoryControllerClientImpl.class.getName());

    /**
     * Sentinel stored in mSessionID after disconnect.
     */
    private static final String SESSION_CLOSED = "-1";

    private Marshaler mMarshaler = null;
    private String mSessionID = null;
    private String mUserName = null;
    private String mPwd = null;
    private String mWorkspaceDir;
    protected String mConnectionType = "Remote";
    private boolean mRepositoryVersionControlEnabled = false;
    private String mServerBaseDirectory = null;
    /**
     * This is a local reference to the repository that is used to set the CUDTracker
     */
    private Repository mRepository = null;
    private BranchInfo mCurrentBranch = null;

    /**
     * RepositoryControllerClientImpl constructor
     */
    public RepositoryControllerClientImpl(Repository value) {
        // The marshaler is created with this client, so unmarshaling can create objects through
        // this factory.
        mMarshaler = new XMLMarshalerImpl(this);
        this.mRepository = value;
    }

    /**
     * Get the local reference to the repository
     * @return the local reference to the repository
     */
    public Repository getRepository() {
        return mRepository;
    }

    public abstract RepositoryController getServer();

    public RepositoryServerRequestResponse createRequest() {
        RepositoryServerRequestResponse request = new RepositoryServerRequestResponseImpl();
        // Every request carries the current session id, and the current branch when one is set.
        request.setSessionID(getSessionID());
        if(this.getCurrentBranch() != null){
        	request.setCurrentBranch(this.getCurrentBranch());
        }
        return request;
    }

    private RepositoryServerRequestResponse createResponse(Map responseMap){
        RepositoryServerRequestResponse response = new RepositoryServerRequestResponseImpl(responseMap);
        return response;
    }


    protected RepositoryServerRequestResponse invokeServer(String methodName, RepositoryServerRequestResponse request) throws Exception {
        RepositoryServerRequestResponse response = null;
        Map responseMap = null;
        try {
            responseMap = executeMethod(methodName, request.toMap());
            response = createResponse(responseMap);
            // A session-not-found error gets exactly one retry. The client reconnects with the
            // stored user name and password, puts the new session id on the same request, and
            // sends it again. If the second attempt also reports session-not-found, a
            // RepositoryException is thrown, so a dead server cannot cause an endless reconnect
            // loop.
            if ((response.getServerError() != null) && (response.getServerError().isSessionNotFound())) {
                mLogger.log( Level.SEVERE,"Session invalid reconnecting to Server");
                // Passing null as the repository means connect does not unmarshal repository data
                // or change the current branch. It only renews mSessionID and the other connection
                // fields.
                this.connect(mUserName, mPwd, null);
                // The request was built with the old session id, so it must be re-stamped here.
                // Otherwise the resend would fail again with the same session-not-found error.
                request.setSessionID(mSessionID);
                responseMap =  executeMethod(methodName, request.toMap());
                response = createResponse(responseMap);
                if ((response.getServerError() != null) && (response.getServerError().isSessionNotFound())) {
                    RepositoryException repEx = new RepositoryException("Unable to connect to the Repository Server");
                    throw repEx;
                }
            }
            return response;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * This maps an operation name to the server call of the same name. The names must match these
     * literals exactly. An unknown name, or a 5.2-only name sent to a server that is not a
     * RepositoryController52, ends in the "unable to find given method" RepositoryException.
     */
    private Map executeMethod(String methodName, Map requestMap) throws RepositoryServerException, RepositoryException {
        try {
            if (methodName.equals("get")) {
                return getServer().get(requestMap);
            } else if (methodName.equals("update")) {
                return getServer().update(requestMap);
            } else if (methodName.equals("list")) {
                return getServer().list(requestMap);
            } else if (methodName.equals("create")) {
                return getServer().create(requestMap);
            } else if (methodName.equals("delete")) {
                return getServer().delete(requestMap);
            } else if (methodName.equals("getHistory")) {
                return getServer().getHistory(requestMap);
            } else if (methodName.equals("label")) {
                return getServer().label(requestMap);
            } else if (methodName.equals("unlock")) {
                return getServer().unlock(requestMap);
            } else if (methodName.equals("getAllCheckedOutObjects")) {
                return getServer().getAllCheckedOutObjects(requestMap);
            } else if (methodName.equals("executeFileVCWrapperMethod")) {
                return getServer().executeFileVCWrapperMethod(requestMap);
            } else if (methodName.equals("executeCommandProcessorMethod")) {
                return getServer().executeCommandProcessorMethod(requestMap);
            } else if (methodName.equals("executeAdminCommand")) {
                return getServer().executeAdminCommand(requestMap);
            } else if (methodName.equals("getJNDIUsers")) {
                return getServer().getJNDIUsers(requestMap);
            } else if (methodName.equals("executeVersionManagementMethod")) {
                return getServer().executeVersionManagementMethod(requestMap);
            } else if (methodName.equals("getBranchesACL") && getServer() instanceof RepositoryController52) {
            	return ((RepositoryController52)getServer()).getBranchesACL(requestMap);
            } else if (methodName.equals("updateBranchesACL") && getServer() instanceof RepositoryController52) {
            	return ((RepositoryController52)getServer()).updateBranchesACL(requestMap);
            } else if (methodName.equals("ping") && getServer() instanceof RepositoryController52) {
            	return ((RepositoryController52)getServer()).ping(requestMap);
            }
            throw new RepositoryException("RepositoryControllerClientImpl (executeMethod) unable to find given method : "+methodName);
        } catch(RepositoryServerException rse) {
            // A server error with code RCE001 is turned into a ServerConnectionException. Callers
            // catch that type first and rethrow it untouched, so it reaches them without being
            // rewrapped. Any other code is rethrown as it is.
            String errorCode = rse.getServerError().getErrorCode();
            if("RCE001".equals(errorCode)) {
                throw new ServerConnectionException(rse);
            } else {
                throw rse;
            }
        }
    }

    /**
     * This is a convenient method that is used to transfer data from the
     * repository object to the request/response. This is used to populate data
     * for all the requests/responses.
     *
     * @param request
     *            RepositoryServerRequestResponse for which the repository
     *            object data needs to be set
     * @param persistableObject
     *            The RepositoryObject from where the data needs to be
     *            transferred
     * @param isChange
     *            true if the object has changed otherwise it is false
     * @throws com.cyvonor.repository.RepositoryException
     */
    public RequestResponseInfo setRequestInfo(RepositoryServerRequestResponse request,
            Persistable persistableObject, boolean isChange) throws RepositoryException {
        RequestResponseInfo requestInfo = null;
        byte[] data = null;
        MarshalableSupportImpl ms = null;
        PersistableSupportImpl ps = null;
        String aclInfo = null;

        // This builds one request entry from the object's header fields. Marshaled data is
        // attached only when isChange is true.
        requestInfo = new RequestResponseInfoImpl();
        if (persistableObject != null) {
            requestInfo.setOID(persistableObject.getOID());
            requestInfo.setVersionable(persistableObject.isVersionable());
            requestInfo.setClassNameAlias(persistableObject.getClassNameAlias());
            ps = (PersistableSupportImpl)persistableObject.getPersistableSupport();
            if (ps != null) {
                ms = (MarshalableSupportImpl)ps.getMarshalableSupport();
            }
            if (ms != null) {
                // Name and ACL info are read from the intrinsic property map, so they can be sent
                // without marshaling the whole object.
                aclInfo = (String)ms.getProperty("intrinsic", "aclInfo");
                requestInfo.setName((String)ms.getProperty("intrinsic", "name"));
            }
            if (aclInfo != null) {
                requestInfo.setACLInfo(aclInfo);
            }

            // On a change the update count is incremented before marshaling, so the marshaled form
            // includes the new count. The header fields from the object then override the
            // intrinsic values set above.
            if (isChange) {
                ps.incrementUpdateCount();
                data = getMarshaler().marshal(persistableObject);
                requestInfo.setData(data);
                requestInfo.setName(persistableObject.getName());
                requestInfo.setDescription(persistableObject.getDescription());
                requestInfo.setOwnerOID(persistableObject.getOwnerOID());
                requestInfo.setACLInfo(persistableObject.getACLInfo());
            }
        }
        // Every call adds one info to the request, even when persistableObject is null.
        // getAllCheckedOutObjects relies on this to carry its VC argument.
        request.add(requestInfo);
        return requestInfo;
    }

    public RepositoryException createRepositoryException(RepositoryServerError serverError) {
        return new RepositoryException(serverError);
    }

    public RepositoryException createRepositoryException(Exception ex, String errorCode, String errorDescription) {
        RepositoryException rex = null;
        RepositoryServerError serverError = null;

        serverError = new RepositoryServerErrorImpl();

        serverError.setErrorCode(errorCode);
        if (errorDescription != null) {
            serverError.setUnknownErrorMessage(errorDescription);
        }
        serverError.setExceptionInfo(ex);

        rex = new RepositoryException(serverError);

        return rex;
    }

    private String getMachineName() throws Exception{
        String machineName = "";
        machineName = java.net.InetAddress.getLocalHost().getHostName();
        return machineName;
    }

    /**
     * Establishes a client connection with the repository's server.
     * @param userID
     *            userID
     * @param password
     *            password
     * @param repository
     *            Persistable
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void connect(String userID, String password, Persistable repository) throws RepositoryException {
    	connect(userID, password, repository, null);
    }
    public void connect(String userID, String password, Persistable repository, String userType) throws RepositoryException {
        byte[] repositoryData = null;
        Map responseMap = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        RequestResponseInfo requestResponseInfo = null;
        Iterator iter = null;
        RepositoryServerRequestResponseImpl requestImpl = null;

        try {
            // The credentials are kept so that invokeServer can reconnect automatically after a
            // session-not-found error.
            mUserName = userID;
            mPwd = password;
            request.setUserID(userID);
            request.setPassword(password);
            request.setRepositoryConnectionType(mConnectionType);
            // The client version string is sent to the server on every connect.
            request.setClientVersion("6.0.0");

            requestImpl = (RepositoryServerRequestResponseImpl) request;
            // A null user type is sent as "Unknown".
            if(userType != null){
            	requestImpl.setUserType(userType);
            } else {
            	requestImpl.setUserType("Unknown");
            }
            requestImpl.setClientMachineName(getMachineName());

            responseMap = getServer().connect(request.toMap());
            response = createResponse(responseMap);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            // Session, version-control flag and base directory are saved only after the server
            // reports no error. A failed connect leaves the earlier values in place, except the
            // stored credentials.
            mSessionID = response.getSessionID();
            mRepositoryVersionControlEnabled = response.isRepositoryVersionControlEnabled();
            iter = response.getRequestResponseInfos().iterator();
            // Only the first response info is used, and it carries the repository's data.
            if (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                repositoryData = requestResponseInfo.getData();
                if (repository != null) {
                    getMarshaler().unmarshal(repositoryData, repository);
                    repository.setVersionInfo(requestResponseInfo.getVersionInfo());
                    this.mCurrentBranch = response.getCurrentBranch();
                }
            }
            this.mServerBaseDirectory = response.getServerBaseDirectory();
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to connect to: "+mUrl.toString());
        }
    }

    /**
     * This method re-establishes a client connection with the repository's server.
     * @param userID
     *            userID
     * @param password
     *            password
     * @param repository
     *            Persistable
     * @throws com.cyvonor.repository.RepositoryException
     */

    public void reconnect(String userID, String password, Persistable repository, String userType) throws RepositoryException {
        byte[] repositoryData = null;
        Map responseMap = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        RequestResponseInfo requestResponseInfo = null;
        Iterator iter = null;
        RepositoryServerRequestResponseImpl requestImpl = null;

        try {
            mUserName = userID;
            mPwd = password;
            request.setUserID(userID);
            request.setPassword(password);
            request.setRepositoryConnectionType(mConnectionType);
            request.setClientVersion("6.0.0");

            requestImpl = (RepositoryServerRequestResponseImpl) request;
            if(userType != null){
            	requestImpl.setUserType(userType);
            } else {
            	requestImpl.setUserType("Unknown");
            }
            requestImpl.setClientMachineName(getMachineName());

            responseMap = getServer().connect(request.toMap());
            response = createResponse(responseMap);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            // The old session is closed on the server only after the new one has been set up. A
            // failure anywhere earlier leaves the previous session open.
            String prevSessionID = mSessionID;
            mSessionID = response.getSessionID();
            mRepositoryVersionControlEnabled = response.isRepositoryVersionControlEnabled();
            iter = response.getRequestResponseInfos().iterator();
            if (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                repositoryData = requestResponseInfo.getData();
                // Unlike connect, reconnect does not unmarshal the returned repository data. It
                // updates only the version info and the current branch.
                if (repository != null) {
                    repository.setVersionInfo(requestResponseInfo.getVersionInfo());
                    this.mCurrentBranch = response.getCurrentBranch();
                }
            }
            this.mServerBaseDirectory = response.getServerBaseDirectory();
            getServer().disconnect(prevSessionID);

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to reconnect to: "+mUrl.toString());
        }
    }

    /**
     * This is a convenient method for all of the RepositoryControllerClients to
     * hold the list of objects to be created in the repository.
     *
     * @param reason
     *            the comment for the create operation
     * @param persistableObjects
     *            untyped collection of Persistable to get created in the
     *            repository
     * @return Map keyed by oid, each value being a RequestResponseInfo that
     *         contains the result of the create operation for that object
     * @param checkIn if true, the objects are marked for check-in
     * @throws com.cyvonor.repository.RepositoryException
     */
    public Map create(String reason, Collection persistableObjects, boolean checkIn) throws RepositoryException {
        Map returnMap = new HashMap();
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        try {
            request.setComment(reason);
            Iterator iter = persistableObjects.iterator();
            while (iter.hasNext()) {
                Persistable persistableObject = (Persistable)iter.next();
                // One timestamp is used for both creation and last-update dates, so the two are
                // equal on a new object.
                java.util.Date date = new java.util.Date();
                persistableObject.setCreatedBy(mUserName);
                persistableObject.setLastUpdatedBy(mUserName);
                persistableObject.setCreationDate(date);
                persistableObject.setLastUpdatedDate(date);
                requestResponseInfo = setRequestInfo(request, persistableObject, true);
                // The class alias is set again after setRequestInfo, so the server gets the
                // object's current alias.
                requestResponseInfo.setClassNameAlias(persistableObject.getClassNameAlias());
                if(checkIn){
                	requestResponseInfo.getVCArgument().setCheckIn(true);
                }
            }

            response = invokeServer("create", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                // The result is keyed by the OIDs in the response. Objects the server omits are
                // missing from the map.
                returnMap.put(requestResponseInfo.getOID(), requestResponseInfo);
            }

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to create ");
        }

        return returnMap;
    }

    /**
     * This is a convenient method for all of the ReositoryControllerClients to
     * hold the list of objects to be updated in the repository.
     *
     * @param reason
     *            the comment for the update operation
     * @param persistableObjects
     *            untyped collection of Persistable to get updated in the
     *            repository
     * @param checkIn if true, the objects are marked for check-in
     * @return Map keyed by oid, each value being a RequestResponseInfo that
     *         contains the result of the update operation for that object
     * @throws com.cyvonor.repository.RepositoryException
     */
    public Map update(String reason, Collection persistableObjects, boolean checkIn) throws RepositoryException {
        Map returnMap = new HashMap();
        java.util.Date date = null;
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;

        try {
            request.setComment(reason);
            Iterator iter = persistableObjects.iterator();
            while (iter.hasNext()) {
                Persistable persistableObject = (Persistable)iter.next();
                // Last-updated user and date are stamped on the object before it is marshaled, so
                // they are part of the sent data.
                date = new java.util.Date();
                persistableObject.setLastUpdatedBy(mUserName);
                persistableObject.setLastUpdatedDate(date);
                requestResponseInfo = setRequestInfo(request, persistableObject, true);
                if(checkIn){
                	requestResponseInfo.getVCArgument().setCheckIn(checkIn);
                }
            }

            response = invokeServer("update", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                returnMap.put(requestResponseInfo.getOID(), requestResponseInfo);
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", egateResources.getString("STRING_UNABLE_UPDATE")+" ");
        }

        return returnMap;
    }

    /**
     * This is a convenient method for all of the ReositoryControllerClients to
     * hold the list of objects to be deleted from the repository.
     *
     * @param reason
     *            the comment for the delete operation
     * @param persistableObjects
     *            untyped collection of Persistable to get deleted from the
     *            repository
     * @return Map keyed by oid, each value being a RequestResponseInfo that
     *         contains the result of the delete operation for that object
     * @throws com.cyvonor.repository.RepositoryException
     */
    public Map delete(String reason, Collection persistableObjects) throws RepositoryException {
        Map returnMap = new HashMap();
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;

        try {
            request.setComment(reason);
            // The user id is set on the request explicitly for the delete.
            request.setUserID(getUserName());
            Iterator iter = persistableObjects.iterator();
            while (iter.hasNext()) {
                Persistable persistableObject = (Persistable)iter.next();
                // A delete sends no object data, only the header, the name and the comment.
                requestResponseInfo = setRequestInfo(request, persistableObject, false);
                requestResponseInfo.setName(persistableObject.getName());
            }
            response = invokeServer("delete", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                returnMap.put(requestResponseInfo.getOID(), requestResponseInfo);
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to delete ");
        }
        return returnMap;
    }

    /**
     * This is a convenient method for all of the ReositoryControllerClients to
     * resolve all the objects for the given persistableObject
     *
     * @param persistableObject
     *            persistable object that needs resolveAll
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void resolveAll(Persistable persistableObject) throws RepositoryException {
    	resolveAll(persistableObject, true);
    }

    private void resolveAll(Persistable persistableObject, boolean needToNotify) throws RepositoryException {
        byte[] data = null;
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        Iterator iter = null;
        VersionInfo versionInfo = null;

        try {
            requestResponseInfo = setRequestInfo(request, persistableObject, false);
            // Once the header is resolved, the local ACL info replaces the intrinsic value sent by
            // setRequestInfo.
            if (persistableObject.getPersistableSupport().isHeaderResolved()) {
                requestResponseInfo.setACLInfo(persistableObject.getACLInfo());
            }
            // A "get" without a version argument; the reply fills the object in place.
            response = invokeServer("get", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }

            iter = response.getRequestResponseInfos().iterator();
            if (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
            }
            // error RSM006 (object not on branch) is processed like a success, RS001 is ignored
            if ((requestResponseInfo.getServerError() != null) && (requestResponseInfo.getServerError() == null || !requestResponseInfo.getServerError().getErrorCode().equals("RSM006"))) {
                if (!requestResponseInfo.getServerError().getErrorCode().equals("RS001")) {
                     throw createRepositoryException(requestResponseInfo.getServerError());
                }
            } else {
                versionInfo = requestResponseInfo.getVersionInfo();
                // When the server says the object does not exist on the current branch, it is
                // dropped from the cache by OID. Its data is not unmarshaled in that case,
                // although its version info is still updated below.
                if (versionInfo != null && versionInfo.isObjectNotExistOnBranch()) {
                    mCache.remove(persistableObject.getOID());
                } else {
                    data = requestResponseInfo.getData();
                    if (data != null) {
                        getMarshaler().unmarshal(data, persistableObject);
                    }
                }
                if (requestResponseInfo.getVersionInfo() != null) {
                    persistableObject.setVersionInfo(requestResponseInfo.getVersionInfo());
                }
                // handle blob streams
                if (isLocked(persistableObject)) {
                    checkForBlobReferences(persistableObject);
                }
                // refreshAll passes false so that it can notify every object only after all of
                // them are refreshed.
                if(needToNotify) {
                    try {
                        persistableObject.getPersistableSupport().notifyListenersForRefreshed(null, persistableObject);
                    } catch (Exception e) {
                        //sink, unlikely to happen
                    }
                }
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2, "Unable to resolveAll for "+persistableObject.getName());
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to resoveAll ");
        }
    }

    /**
     * This method fetches the data for the given persistableObject and
     * checks it out for read or write.
     *
     * <p>
     * <strong>Notes:</strong><ul>
     * <li>If the repository is not version controlled or the object has no version info,
     * this method does nothing and returns null.</li>
     * <li>By default, objects are checked out for read.  To check out for write, the checkOutForWrite
     * argument must be set to true.</li>
     * <li>The latest content is requested if neither version number nor tag is given.</li>
     * <li>If a version number is given, it is used together with the branch, if one is given.
     * Otherwise the tag is used, if given.</li>
     * <li>If checking out for write, the content is loaded into the supplied object
     * only when the returned version differs from its current version.</li>
     * <li>If checking out for read, the content is loaded into the supplied object,
     * which is returned to the caller.</li></ul>
     *
     * @param persistableObject
     *            persistable object that needs to be checked out.
     * @param versionNumber
     *            versionNumber to check out.
     * @param tag
     *            tag name to check out
     * @param checkOutForWrite
     *            true to check out for write, false to check out for read
     * @param branchName the branch name used together with the version number. Can be null.
     * @throws com.cyvonor.repository.RepositoryException
     * @return Persistable object that has been checked out to the repository.
     */
    public Persistable checkOut(Persistable persistableObject,
    		String versionNumber, String tag,
            boolean checkOutForWrite,
            String branchName) throws RepositoryException {
        Persistable returnPersistable = null;
        byte[] data = null;
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        VCArgument vcArgument = null;
        Iterator iter = null;
        CUDTracker tracker = null;

        // Returns null when version control is off or the object has no version info.
        if (isRepositoryVersionControlEnabled()) {
            if (persistableObject.getVersionInfo() != null) {
                try {
                    // set data
                	request = createRequest();
                	requestResponseInfo = setRequestInfo(request, persistableObject, false);

                	// Use given arguments if present - version number first, then tag
                	vcArgument = requestResponseInfo.getVCArgument();
                	// The version number wins over the tag. The branch is sent only together with
                	// a version number. With neither version nor tag, the latest version is
                	// requested.
                	if(!MethodArgument.isEmpty(versionNumber)){
                		vcArgument.setVersionNumber(versionNumber);
                		if(branchName != null){
                			vcArgument.setBranch(branchName);
                		}
                	} else if (!MethodArgument.isEmpty(tag)){
                		vcArgument.setTag(tag);
                	} else if(MethodArgument.isEmpty(versionNumber) && MethodArgument.isEmpty(tag)){
                		vcArgument.setLatestVersion(true);
                	}
                    if (checkOutForWrite) {
                        vcArgument.setCheckOutForWrite(checkOutForWrite);
                    }
                    response = invokeServer("get", request);
                    if (response.getServerError() != null) {
                        throw createRepositoryException(response.getServerError());
                    }
                    iter = response.getRequestResponseInfos().iterator();
                    if (iter.hasNext()) {
                        requestResponseInfo = (RequestResponseInfo)iter.next();
                    }
                    if (requestResponseInfo.getServerError() != null) {
                        // The server's first error argument is replaced with the object's name, so
                        // the resulting message names the object being checked out. This assumes
                        // the error carries at least one argument.
                        requestResponseInfo.getServerError().errorArguments().remove(0);
                        requestResponseInfo.getServerError().errorArguments().add(0,persistableObject.getName());
                        throw createRepositoryException(requestResponseInfo.getServerError());
                    }
                    data = requestResponseInfo.getData();
                    if (checkOutForWrite) {
                        // For a write checkout, content is reloaded only when the server returns a
                        // different version number from the one the object already has. This keeps
                        // local state when the versions match.
                        if (requestResponseInfo.getVersionInfo() != null &&
                            !requestResponseInfo.getVersionInfo().getVersionNumber().equals(persistableObject.getVersionInfo().getVersionNumber())) {
                            if (data != null) {
                                getMarshaler().unmarshal(data, persistableObject);
                            }
                        }
                        persistableObject.setVersionInfo(requestResponseInfo.getVersionInfo());
                        if (checkOutForWrite) {
                            checkForBlobReferences(persistableObject);
                        }
                        returnPersistable = persistableObject;
                    } else {
                        // A read checkout reuses the given object instead of making a new one. It
                        // rebinds the resolver, unmarshals the data, marks the object resolved,
                        // and keeps its CUDTracker.
                        returnPersistable = persistableObject;
                        returnPersistable.setResolver(this);
                        getMarshaler().unmarshal(data, returnPersistable);
                        returnPersistable.setVersionInfo(requestResponseInfo.getVersionInfo());
                        ((PersistableSupportImpl) returnPersistable.getPersistableSupport()).setResolved();
                        if(persistableObject instanceof RepositoryObject) {
                          tracker = ((RepositoryObject)persistableObject).getCUDTracker();
                          ((RepositoryObject)returnPersistable).setCUDTracker(tracker);
                        }
                    }
                } catch (ServerConnectionException sce) {
                    // just rethrow the exception
                    throw sce;
                } catch (RepositoryException ex1) {
                    throw ex1;
                } catch (Exception ex2) {
                    RepositoryException re = checkRepositoryServerException(ex2, egateResources.getString("STRING_UNABLE_CHECKOUT")+" "+persistableObject.getName());
                    if(re != null) {
                        throw re;
                    }
                    throw createRepositoryException(ex2, "Unknown", egateResources.getString("STRING_UNABLE_CHECKOUT")+" ");
                }
            }
        }
        return returnPersistable;
    }

    /**
     * This is a convenient method for all of the ReositoryControllerClients to
     * hold the list of objects to be labeled.
     *
     * <p>
     * <strong>Note:</strong> If a persistable object has version info, its
     * version number is sent together with the label.</p>
     *
     * @param persistableObjects
     *            untyped Collection of Persistables to get labeled
     * @param label
     *            label tag for the persistable Objects
     * @return Map keyed by Persistable, each value being the error description
     *         for an object that could not be labeled
     * @throws com.cyvonor.repository.RepositoryException
     */
    public Map label(Collection persistableObjects, String label) throws RepositoryException {
        Map returnMap = new HashMap();
        Map objMap = new HashMap();
        Persistable persistableObject = null;
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        VCArgument vcArgument = null;
        VersionInfo vcInfo = null;

        try {
            Iterator iter = persistableObjects.iterator();
            while (iter.hasNext()) {
                persistableObject = (Persistable)iter.next();
                requestResponseInfo = setRequestInfo(request, persistableObject, false);
                vcArgument = requestResponseInfo.getVCArgument();
                vcArgument.setTag(label);
                vcInfo = persistableObject.getVersionInfo();
                if (vcInfo != null) {
                	// When the object has version info, its current version number is sent so the
                	// label applies to that version.
                	vcArgument.setVersionNumber(persistableObject.getVersionInfo().getVersionNumber());
                }
                // Objects are indexed by OID so that each per-object error in the response can be
                // mapped back to its Persistable.
                objMap.put(persistableObject.getOID(), persistableObject);
            }

            response = invokeServer("label", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                persistableObject = (Persistable)objMap.get(requestResponseInfo.getOID());
                if (requestResponseInfo.getServerError() != null) {
                    // The result holds only failures. An empty map means every object was labeled.
                    returnMap.put(persistableObject, requestResponseInfo.getServerError().getErrorDescription());
                } else {
                	vcInfo = persistableObject.getVersionInfo();
                }
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to label ");
        }

        return returnMap;
    }

    /**
     * Disconnects the repository's client to the server. This method should be
     * used when the client is finished communicating with the repository.
     *
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void disconnect() throws RepositoryException {
        try {
            getServer().disconnect(getSessionID());
            clear();
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (Exception e) {
            // Exceptions other than ServerConnectionException and RepositoryException are wrapped.
            // A null message becomes an empty string.
            if(e instanceof RepositoryException) {
                throw (RepositoryException)e;
            }
            throw new RepositoryException(e.getMessage() == null ? "" : e.getMessage(),e);
        } finally {
            // The session id is marked closed even when the server call fails, so this client will
            // not reuse the old session.
            this.mSessionID = SESSION_CLOSED;
        }
    }

    public Marshalable newMarshalable(String className) throws ClassNotFoundException, InstantiationException, IllegalAccessException, RepositoryException {
        Marshalable ret = super.newMarshalable(className);
        // Every Persistable created through this factory gets this client as its resolver, so it
        // can load its data on demand.
        if (ret instanceof Persistable) {
            ((Persistable)ret).setResolver(this);
        }
        return ret;
    }

    public Marshalable newMarshalable(String alias, ClassLoader classLoader) throws ClassNotFoundException, InstantiationException, IllegalAccessException, RepositoryException {
        Marshalable ret = super.newMarshalable(alias, classLoader);
        if (ret instanceof Persistable) {
            ((Persistable)ret).setResolver(this);
        }
        return ret;
    }

    /**
     * This is a convenient method for all of the ReositoryControllerClients to
     * hold and a collection of objects to be have headers refreshed . This
     * method returns a list of any persistable whose headers was not able to be
     * fetched.
     *
     * <p><strong>Note:</strong> Objects whose headers are already resolved are skipped.</p>
     *
     * @param coll
     *            untyped collection of Persistable objects whose headers need
     *            to be resolved
     * @return The objects from coll whose headers were not resolved
     * @throws com.cyvonor.repository.RepositoryException
     */
    public Collection resolveHeaders(Collection coll) throws RepositoryException {
    	return resolveHeaders(coll, true);
    }

    private Collection resolveHeaders(Collection coll, boolean needToNotify) throws RepositoryException {
        return resolveHeaders(coll, needToNotify, false);
    }
    private Collection resolveHeaders(Collection coll, boolean needToNotify, boolean forceResolve) throws RepositoryException {
        boolean notEmpty = false;
        Persistable persistableObject = null;
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        Collection ret = null;
        try {
            Iterator iter = coll.iterator();
            while(iter.hasNext()) {
                try {
                    persistableObject = (Persistable)iter.next();
                    // An object is skipped only when forceResolve is false and its header is
                    // already resolved. With forceResolve true, every Persistable in the
                    // collection is sent again.
                    if(!forceResolve && (forceResolve || persistableObject.isHeaderResolved())) {
                        continue;
                    }
                    // Each accepted element adds one info to the shared request. notEmpty records
                    // that at least one was added, so an all-resolved or empty collection makes no
                    // server call.
                    requestResponseInfo = setRequestInfo(request, persistableObject, false);
                    notEmpty = true;
                } catch (java.lang.ClassCastException ex) {
                    // skip elements that are not persistable
                }
            }
            // If nothing needed resolving, this returns null rather than an empty collection.
            if (notEmpty) {
                response = invokeServer("list", request);
                if (response.getServerError() != null) {
                    throw createRepositoryException(response.getServerError());
                }
                iter = response.getRequestResponseInfos().iterator();
                while (iter.hasNext()) {
                    requestResponseInfo = (RequestResponseInfo)iter.next();
                    String oid = requestResponseInfo.getOID();
                    // The response is matched back to objects by OID through getMarshalable. It
                    // does not use the input collection, so an object is found by its identity in
                    // the cache or factory.
                    persistableObject = (Persistable)getMarshalable(oid, null);
                    ((RepositoryObject)persistableObject).setCUDTracker((CUDTracker) mRepository);
                    if (requestResponseInfo.getServerError() == null) {
                        setHeaders(persistableObject, requestResponseInfo);
                        if (needToNotify) {
                            try {
                                persistableObject.getPersistableSupport().notifyListenersForRefreshed(null, persistableObject);
                            } catch (Exception e) {
                                //sink, unlikely
                            }
                        }
                    } else {
                        // The failure list is created lazily. A return of null means every listed
                        // header came back without an error.
                        if (ret == null) {
                            ret = new ArrayList();
                        }
                        ret.add(persistableObject);
                    }
                }
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2, "Unable to resolve headers");
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to resolve headers");
        }

        return ret;
    }

    private void setHeaders(Persistable persistableObject, RequestResponseInfo requestResponseInfo) throws RepositoryException{
        String name = requestResponseInfo.getName();
        // The description is stored under the "desc" key. The header counts as resolved only after
        // every field and the version info are set.
        String description = requestResponseInfo.getDescription();
        String ownerOID = requestResponseInfo.getOwnerOID();
        String aclInfo = requestResponseInfo.getACLInfo();

        persistableObject.getPropertyMap("intrinsic", true).put("name", name);
        persistableObject.getPropertyMap("intrinsic", true).put("desc", description);
        persistableObject.getPropertyMap("intrinsic", true).put("ownerOID", ownerOID);
        persistableObject.getPropertyMap("intrinsic", true).put("aclInfo", aclInfo);
        persistableObject.setVersionInfo(requestResponseInfo.getVersionInfo());
        persistableObject.setHeaderResolved(true);
    }

    /**
     * Returns the version history of each of the persistable objects supplied in the VersionInfo
     *
     * @param persistableObjects
     *            Collection of Persistable RepositoryObjects
     * @return Map keyed by OID, each value is a Collection of VersionInfos
     * @throws com.cyvonor.repository.RepositoryException
     */
    public Map getHistory(Collection persistableObjects) throws RepositoryException {
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        Map tempMap = new HashMap();
        ArrayList list = null;
        String oID = null;
        Iterator iter2 = null;

        try {
            Iterator iter = persistableObjects.iterator();
            while (iter.hasNext()) {
                Persistable persistableObject = (Persistable)iter.next();
                setRequestInfo(request, persistableObject, false);
            }

            response = invokeServer("getHistory", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                oID = requestResponseInfo.getOID();
                if (requestResponseInfo.getServerError() == null) {
                    list = new ArrayList();
                    Collection coll =  requestResponseInfo.getVersionHistory();
                    // An entry with no history collection gets no map entry at all. An entry with
                    // a server error maps to an empty list.
                    if (coll != null){
	                    iter2 = coll.iterator();
	                    while (iter2.hasNext()) {
	                        // Each raw history element is a Map converted into a VersionInfoImpl.
	                        list.add( new VersionInfoImpl( (Map)iter2.next()));
	                    }
	                    tempMap.put(oID, list);
                    }
                } else {
                    tempMap.put(oID, new ArrayList());
                }
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to get history ");
        }

        return tempMap;
    }

    /**
     * Executes the given FileVCInfos on the FileVCS wrapper object on the server.
     *
     * @param methodName
     *            the name of the file Version Control method to execute
     * @param fileVCInfos
     *            A Vector of FileVCInfo to be executed on the FileVCS wrapper
     *            object at the server.
     * @return the server response (throws RepositoryException if the response has an error)
     * @throws com.cyvonor.repository.RepositoryException
     * @see com.cyvonor.repository.versioncontrol.FileVCInfo
     */
    public RepositoryServerRequestResponse executeFileVCWrapperMethod(String methodName, Vector fileVCInfos) throws RepositoryException{
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;

        try {

            request.setFileVCWrapperMethodName(methodName);
            request.setFileVCInfos(fileVCInfos);

            response = invokeServer("executeFileVCWrapperMethod", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2, "Unable to execute File Version Control method: "+methodName);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to execute File Version Control method: "+methodName);
        }
        return response;
    }

    /**
     * This method is a placeholder that is used to execute a list of commands on the server.
     *
     * @param commandExecuterClassName
     *            the name of the class that implements CommandExecuter, and that will be invoked on the server
     * @param commandInfo
     *            CommandInfo object that holds all the needed info for the command executer
     * @return the server response (throws RepositoryException if the response has an error)
     * @throws com.cyvonor.repository.RepositoryException
     * @see com.cyvonor.repository.persistence.CommandInfo
     */
    public RepositoryServerRequestResponse executeCommandProcessorMethod(String commandExecuterClassName, CommandInfo commandInfo) throws RepositoryException{
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        Collection commandInfos = null;

        try {

            // The command processor request carries the stored password in addition to the session
            // id.
            request.setPassword(mPwd);
            request.setCommandExecuterClassName(commandExecuterClassName);
            commandInfos = request.getCommandInfos();
            commandInfos.add(commandInfo);

            response = invokeServer("executeCommandProcessorMethod", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to execute Command processer");
        }
        return response;
    }

    public Marshaler getMarshaler() {
        return mMarshaler;
    }

    private String getSessionID() {
        return mSessionID;
    }

    public String getWorkspaceDir() {
        return mWorkspaceDir;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isRepositoryVersionControlEnabled() {
        return mRepositoryVersionControlEnabled;
    }

    public byte[] getMarshalForm(Marshalable marshalable) throws MarshalException {
        return getMarshaler().marshal(marshalable);
    }

    /**
     * This method checks if an object is checked out for write by the current user.
     * To modify an object, it must be locked by the current client.
     * If the repository does not support versioning or the object has no
     * version info, this method always returns true.
     *
     * @param aPersistable
     *          Persistable to be checked
     * @return boolean
     *          true if object is locked by the <i>current client</i> or
     *      the repository is not version controlled.
     */
     public boolean isLocked(Persistable aPersistable) throws RepositoryException {
        String userName = null;
        String lockedUser = null;
        boolean locked = true;

        if (isRepositoryVersionControlEnabled()) {
            if (aPersistable.getVersionInfo() != null ) {
                userName = getUserName();
                lockedUser = aPersistable.getVersionInfo().getLock();
                // A lock is held only when its owner equals the current user name exactly. A null
                // or blank lock counts as not locked.
                if (lockedUser == null ||
                        lockedUser.trim().length() == 0 ||
                        !lockedUser.equals(userName)) {
                    locked = false;
                }
            }
        }
        return locked;
    }

    /**
     * This method checks to see if the given Persistable is checked out for write by the current client.
     * If not, it throws a RepositoryException.  This method can be used to test if an object
     * is editable.
     *
     * @param persistableObject Persistable to be checked
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void checkEditability(Persistable persistableObject) throws RepositoryException {
        // RP002 is thrown only when the object has version info, is not checked out for read, and
        // is not locked by this user. The error arguments are the object name, then the user name.
        if (persistableObject.getVersionInfo() != null &&
                (persistableObject.getVersionInfo() == null ||
                    !persistableObject.getVersionInfo().isCheckedOutForRead()) &&
                !isLocked(persistableObject)) {

            RepositoryServerError error = new RepositoryServerErrorImpl();
            error.setErrorCode("RP002");
            error.addToErrorArguments(persistableObject.getName());
            error.addToErrorArguments(getUserName());

            RepositoryException ex = new RepositoryException();
            ex.setServerError(error);
            throw ex;
        }
    }

    /**
     * Unlocks the given persistableObject that is currently checked out.
     *
     * @param persistableObject object to be unlocked the repository
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void unlock(Persistable persistableObject) throws RepositoryException {
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Iterator iter = null;
        byte[] data = null;

        // Without version control or version info, unlock does nothing.
        if (isRepositoryVersionControlEnabled()) {
            if (persistableObject.getVersionInfo() != null) {
                try {
                    request = createRequest();
                    requestResponseInfo = setRequestInfo(request,
                            persistableObject, false);
                    response = invokeServer("unlock", request);
                    if (response.getServerError() != null) {
                        throw createRepositoryException(response.getServerError());
                    }
                    iter = response.getRequestResponseInfos().iterator();
                    if (iter.hasNext()) {
                        requestResponseInfo = (RequestResponseInfo) iter.next();
                    }
                    // A server error on the returned info is thrown before any data is applied, so
                    // the object stays unchanged on failure.
                    if (requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                        throw createRepositoryException(requestResponseInfo.getServerError());
                    }
                    // This assumes the server returned at least one info; the null check above
                    // only guards the error test.
                    data = requestResponseInfo.getData();
                    if (data != null) {
                        getMarshaler().unmarshal(data, persistableObject);
                    }
                    if (requestResponseInfo.getVersionInfo() != null) {
                        persistableObject.setVersionInfo(requestResponseInfo.getVersionInfo());
                    }
                } catch (ServerConnectionException sce) {
                    // just rethrow the exception
                    throw sce;
                } catch (RepositoryException ex1) {
                    throw ex1;
                } catch (Exception ex2) {
                    RepositoryException re = checkRepositoryServerException(ex2, "Unable to unlock "+persistableObject.getName());
                    if(re != null) {
                        throw re;
                    }
                    throw createRepositoryException(ex2, "Unknown", "Unable to unlock ");
                }
            }
        }
    }

    /**
     * Returns a collection of persistable objects that are currently checked out
     * by the current client. If the repository does not support versioning, this
     * method returns an empty collection.
     *
     * @return A Collection of Persistables that have been checked-out by the current client (optional)
     * @throws com.cyvonor.repository.RepositoryException
     */

    public Collection getAllCheckedOutObjects() throws RepositoryException {
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Iterator iter = null;
        Collection retOIDList = null;
        Collection retPersistables = new ArrayList();
        Collection toGetList = new ArrayList();
        Collection retFromToGet = null;

        if (isRepositoryVersionControlEnabled()) {
                try {
                    request = createRequest();
                    requestResponseInfo = setRequestInfo(request,
                            null, false);
                    // The VC argument on the single empty info tells the server whose checkouts to
                    // list.
                    requestResponseInfo.getVCArgument().setUser(mUserName);
                    response = invokeServer("getAllCheckedOutObjects", request);
                    if (response.getServerError() != null) {
                        throw createRepositoryException(response.getServerError());
                    }
                    iter = response.getRequestResponseInfos().iterator();
                    if (iter.hasNext()) {
                        requestResponseInfo = (RequestResponseInfo) iter.next();
                    }
                    if (requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                        throw createRepositoryException(requestResponseInfo.getServerError());
                    }
                    // Populate the collection of persistables with the oid's of
                    // the objects
                    retOIDList = requestResponseInfo.getCheckedOutList();
                    String oid = null;
                    Persistable tempPersistable = null;
                    iter = retOIDList.iterator();
                    while(iter.hasNext()) {
                        oid = (String) iter.next();
                        // Objects already in the cache are resolved in place, and the remaining
                        // OIDs are fetched together in one getUsingOIDs call. The result holds the
                        // cached ones first.
                        tempPersistable = (Persistable) lookup(oid);
                        if (tempPersistable == null) {
                            toGetList.add(oid);
                            continue;
                        }
                        tempPersistable.resolve(true);
                        retPersistables.add(tempPersistable);
                    }
                    if(toGetList.size() > 0) {
                        retFromToGet = getUsingOIDs(toGetList);
                        if(retFromToGet != null) {
                            retPersistables.addAll(retFromToGet);
                        }
                    }

                } catch (ServerConnectionException sce) {
                    // just rethrow the exception
                    throw sce;
                } catch (RepositoryException ex1) {
                    throw ex1;
                } catch (Exception ex2) {
                    RepositoryException re = checkRepositoryServerException(ex2);
                    if(re != null) {
                        throw re;
                    }
                    throw createRepositoryException(ex2, "Unknown", "Unable to getAllCheckedOutObjects ");
                }
        }
        return retPersistables;
    }


    /**
     * Returns a Collection of Persistable objects corresponding to the given
     * Collection of objectId's. Objects already in the cache are reused.
     *
     * @param oIDList The Collection of oid's to return
     * @return Collection of Persistables corresponding to the oid's
     * @throws com.cyvonor.repository.RepositoryException
     */

    public Collection getUsingOIDs(Collection oIDList) throws RepositoryException {
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        Iterator iter = null;
        String oid = null;
        Persistable persistableObject = null;
        ArrayList persistables = new ArrayList();
        byte[] data = null;
        Map aMap = null;
        String alias = null;

        try {
            iter = oIDList.iterator();
            while(iter.hasNext()){
                String tempOID = (String)iter.next();
                RequestResponseInfo requestInfo = new RequestResponseInfoImpl();
                requestInfo.setOID(tempOID);
                // Each requested object is flagged versionable exactly when the repository has
                // version control enabled.
                if(isRepositoryVersionControlEnabled()) {
                    requestInfo.setVersionable(true);
                } else {
                    requestInfo.setVersionable(false);
                }
                request.add(requestInfo);
            }
            response = invokeServer("get", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                requestResponseInfo = (RequestResponseInfo)iter.next();
                // OIDs whose entry carries a server error are left out silently. The result can
                // therefore be shorter than oIDList.
                if (requestResponseInfo.getServerError() == null) {
                    data = requestResponseInfo.getData();
                    oid = requestResponseInfo.getOID();
                    // A cached object is reused and overwritten with the fresh data. Only objects
                    // missing from the cache get a new instance through the factory.
                    persistableObject = (Persistable)lookup(oid);
                    if (persistableObject == null) {
                        alias = requestResponseInfo.getClassNameAlias();
                        aMap = new HashMap();
                        if(alias == null) {
                            // When the server sends no class alias, it is read from the "Alias"
                            // header entry parsed from the raw data. This decodes the bytes with
                            // the platform default charset.
                            RepositoryObjectHeaderParser.parseHeader(new StringBuffer(new String(data)), aMap);
                            alias = (String) aMap.get("Alias");
                        }
                        persistableObject = (Persistable)getMarshalable(oid, alias);
                        ((RepositoryObject)persistableObject).setCUDTracker((CUDTracker) mRepository);
                    }
                    if (data != null) {
                        getMarshaler().unmarshal(data, persistableObject);
                    }
                    persistables.add(persistableObject);
                }
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to getUsingOIDs ");
        }
        return persistables;
    }

    public String getServerBaseDirectory() {
        return mServerBaseDirectory;
    }

    public void setServerBaseDirectory(String value) {
        mServerBaseDirectory = value;
    }

    /**
     * This method refreshes all the objects in the cache.
     * This is equivalent to calling {@link #resolveAll resolveAll} on each of the
     * objects in cache. First, all the objects in the cache that are resolved
     * are resolved and then the remaining objects that are header-resolved are resolved.
     * Note: this method may be an expensive call to the repository server.
     * Note2: This method does not refresh objects that are not in the cache.
     * @throws com.cyvonor.repository.RepositoryException
     */
    public void refreshAll() throws RepositoryException{
        // we only want ones that are resolved or header resolved
        Collection cachedObjects = mCache.toCollection();
        Persistable persistable = null;
        StringBuffer sb = new StringBuffer();
        List headerResolved = new ArrayList();

        Object[] array = null;
        if(cachedObjects != null)
        {
            // The cache is copied to an array first, because resolveAll can remove entries from
            // mCache while this loop runs.
            array = cachedObjects.toArray();
            for(int i=0;i<array.length;i++){
            	Object element = array[i];
                if(element instanceof Persistable){
                    persistable = (Persistable) element;
                    try{
                        // Fully resolved objects are refreshed one by one without notifications.
                        // Header-only objects are collected so their headers can be re-fetched in
                        // a single forced list call.
                        if(persistable.getPersistableSupport().isResolved()){
                            resolveAll(persistable, false);
                        } else if(persistable.isHeaderResolved()) {
                            headerResolved.add(persistable);
                        }
                    } catch (Exception e){
                            try {
                                sb.append("Problem resolving object: "+persistable.getOID()+" Name: "+
                                        persistable.getName()+ "Error: "+e.getMessage()+"\n");
                            } catch (Exception ex){
                                //sink, should not happen;
                            }
                        }
                  }
            }

            // now we do the headers again.
            if(headerResolved.size() > 0) {
                resolveHeaders(headerResolved, false, true);
            }

            // collect notification failures and throw only after all objects are processed
            for(int i=0;i<array.length;i++){
            	Object element = array[i];
                if(element instanceof Persistable){
                    persistable = (Persistable) element;
                    try{
                        if(persistable.getPersistableSupport().isResolved() ||
                           persistable.getPersistableSupport().isHeaderResolved()){
                            persistable.getPersistableSupport().notifyListenersForRefreshed(null, persistable);
                        }
                    } catch (ServerConnectionException sce) {
                        // just rethrow the exception
                        throw sce;
                    } catch (RepositoryException e){
                            try {
                                sb.append("Failed to notifiy refresh listeners: "+persistable.getOID()+" Name: "+
                                        persistable.getName()+ "Error: "+e.getMessage()+"\n");
                            } catch (Exception ex){
                                //sink, should not happen;
                            }
                        }
                  }
            }

            // When any object failed, the text of the thrown exception lists every failure, one
            // per line.
            if(sb.length() > 0) {
                throw new RepositoryException("Failed in ResolveAll(): "+sb.toString());
            }
        }
    }

    /**
     * Check if the exception is a processed server exception and if so create
     * a repository exception
     * @param ex The exception to check
     * @return the processed Repository Exception or null if the exception was not a RepositoryServerException
     */
    public RepositoryException checkRepositoryServerException(Exception ex) {
        return checkRepositoryServerException(ex, null);
    }
    /**
     * Check if the exception is a processed server exception and if so create
     * a repository exception
     * @param ex The exception to check
     * @param message The message to append with the current exceptions's first error argument to create the new error argument
     * @return the processed Repository Exception or null if the exception was not a RepositoryServerException
     */
    public RepositoryException checkRepositoryServerException(Exception ex, String message) {
        RepositoryException re = null;
        String msg = null;
        String arg0 = null;
        // The result is non-null only for a RepositoryServerException. Every caller then falls
        // back to an "Unknown" error that wraps the original exception.
        if(ex instanceof RepositoryServerException) {
            RepositoryServerException rse = (RepositoryServerException)ex;
            if((rse.getServerError() != null) &&
               (message != null) &&
               (rse.getServerError().errorArguments() != null)){
              // The first error argument is rewritten as "message : arg0", or just message when
              // arg0 is null. For example, message "Unable to unlock X" with arg0 "RS1" becomes
              // "Unable to unlock X : RS1". This mutates the server error in place.
              arg0 = (String)rse.getServerError().errorArguments().get(0);
              if (arg0 != null) {
                msg = message+" : "+arg0;
              } else {
                msg = message;
              }
              rse.getServerError().errorArguments().remove(0);
              rse.getServerError().errorArguments().add(0, msg);
            }
            re = createRepositoryException(rse.getServerError());
        }
        return re;
    }

    /**
     * Sends a <code>RepositoryServerRequestResponse</code> with an adminCommand element
     * that is set with an AdminRequest object, and one or more arguments that are expected
     * by the AdminRequest.
     *
     * @param aRequest A RepositoryServerRequestResponse that has an adminCommand element that is set with an AdminRequest command
     * @return the server response; a server error in the response is not checked
     * @throws com.cyvonor.repository.RepositoryException
     */
    public RepositoryServerRequestResponse executeAdminMethod (RepositoryServerRequestResponse aRequest) throws RepositoryException{
        RepositoryServerRequestResponse request = aRequest;
        RepositoryServerRequestResponse response = null;

        try {
            // Unlike the other calls, a server error in the response is returned to the caller,
            // not thrown.
            response = invokeServer("executeAdminCommand", request);
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2, "Unable to execute Admin method: "+aRequest.getAdminMethodName());
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to execute Admin method: "+aRequest.getAdminMethodName());
        }
        return response;
    }


    /**
     * Sends a <code>RepositoryServerRequestResponse</code> with a version management
     * method set with one or more objects involved in this method.
     *
     * @param aRequest A RepositoryServerRequestResponse that has a version management method set with one or more objects involved in this method.
     * @return the server response (throws RepositoryException if the response has an error)
     * @throws com.cyvonor.repository.RepositoryException
     */
    public RepositoryServerRequestResponse executeVersionManagementMethod (RepositoryServerRequestResponse aRequest) throws RepositoryException{
        RepositoryServerRequestResponse request = aRequest;
        RepositoryServerRequestResponse response = null;

        try {
            response = invokeServer("executeVersionManagementMethod", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2, "Unable to execute Version Management method: "+aRequest.getVersionManagementMethodName());
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to execute Version Management method: "+aRequest.getVersionManagementMethodName());
        }
        return response;
    }

    /**
     * Closes the streams of the blob references of the given persistable,
     * so that the user does not have to close them after read/transfer.
     * @param persistable The persistable for which we want to close the streams
     * @throws java.lang.Exception
     */
    public void checkForBlobReferences(Persistable persistable)
    throws Exception {
      PersistableSupportImpl ps = (PersistableSupportImpl)persistable.getPersistableSupport();
      // Each blob stream in "blobReferences" is closed, and null elements are skipped. The
      // elements must be BlobReferenceImpl, or the cast fails.
      Collection refs = ps.getPartOfCollection("blobReferences");
      if (refs != null) {
        Iterator iterator = refs.iterator();
        while(iterator.hasNext()) {
            Object object = iterator.next();
            BlobReferenceImpl element = (BlobReferenceImpl) object;
                    if (element != null) {
              InputStream is = element.getBlob();
              if (is != null) {
                is.close();
              }
            }
        }
      }
    }

    public BranchInfo getCurrentBranch() {
    	return mCurrentBranch;
    }

    public void setCurrentBranch(BranchInfo branchInfo) {
    	this.mCurrentBranch = branchInfo;
    }


    /**
     * Returns an empty instance of Persistable of the same type as the given aPersistable.
     * @param aPersistable This is a persistable with the desired class alias.
     * @return a Persistable with the same type as the aPersistable.
     * @throws com.cyvonor.repository.RepositoryException
     * @throws java.lang.ClassNotFoundException
     * @throws java.lang.InstantiationException
     * @throws java.lang.IllegalAccessException
     */
     public Persistable getEmptyInstanceOf(Persistable aPersistable) throws RepositoryException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    	Persistable newPersistable = null;
    	String classNameAlias = null;

    	classNameAlias = aPersistable.getPersistableSupport().getClassNameAlias();
        // The new instance comes from newMarshalable, so it already has this client set as its
        // resolver.
        newPersistable =  (Persistable) newMarshalable(classNameAlias);

    	return newPersistable;
    }


    /**
     * Marshals the given aPersistable.
     * @param aPersistable This is a persistable that is to be marshalled.
     * @return the marshalled form of the aPersistable.
     * @throws com.cyvonor.repository.RepositoryException
     *
     **/
    public byte[] marshal(Persistable aPersistable) throws RepositoryException {
    	byte[] data = null;

    	try {
    	    data = getMarshaler().marshal(aPersistable);
    	} catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            // Marshaling failures other than RepositoryException are wrapped with the cause kept.
            throw new RepositoryException("Unable to marshal", ex2);
        }

        return data;
    }

    /**
     * Unmarshals the given data for the aPersistable.
     * @param aPersistable This is a persistable that will be populated with the given data
     * @param data is the wire format of the persistable's data
     * @throws com.cyvonor.repository.RepositoryException
     *
     **/
    public void unmarshal(Persistable aPersistable, byte[] data) throws RepositoryException {

    	try {
    	    getMarshaler().unmarshal(data, aPersistable);
    	} catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            throw new RepositoryException("Unable to unmarshal", ex2);
        }
    }

    /**
     * Returns the number of checked out objects by the given user.
     * @param userName
     *            user name to filter out
     * @return the number of checked out objects by the given user.
     * @throws com.cyvonor.repository.RepositoryException
     */
    public int getNumberOfCheckedOutObjects (String userName) throws RepositoryException {
        RequestResponseInfo requestResponseInfo = null;
        RepositoryServerRequestResponse request = null;
        RepositoryServerRequestResponse response = null;
        Iterator iter = null;
        Collection retOIDList = null;
        int numOfList = 0;
        Collection retPersistables = new ArrayList();
        Collection toGetList = new ArrayList();
        Collection retFromToGet = null;

        if (isRepositoryVersionControlEnabled()) {
                try {
                    request = createRequest();
                    requestResponseInfo = setRequestInfo(request,
                            null, false);
                    // The VC user falls back to the current user when userName is null. The
                    // request user name is still set to the given value, even when that value is
                    // null.
                    if (userName != null) {
                        requestResponseInfo.getVCArgument().setUser(userName);
                    } else {
                        requestResponseInfo.getVCArgument().setUser(mUserName);
                    }

                    // explicitly set the user name to ensure the proper user is given to the server
                    request.setUserName(userName);

                    response = invokeServer("getAllCheckedOutObjects", request);
                    if (response.getServerError() != null) {
                        throw createRepositoryException(response.getServerError());
                    }
                    iter = response.getRequestResponseInfos().iterator();
                    if (iter.hasNext()) {
                        requestResponseInfo = (RequestResponseInfo) iter.next();
                    }
                    if (requestResponseInfo != null && requestResponseInfo.getServerError() != null) {
                        throw createRepositoryException(requestResponseInfo.getServerError());
                    }
                    retOIDList = requestResponseInfo.getCheckedOutList();

                    // Only the count is returned. The list is not resolved into objects.
                    numOfList = retOIDList.size();

                } catch (ServerConnectionException sce) {
                    // just rethrow the exception
                    throw sce;
                } catch (RepositoryException ex1) {
                    throw ex1;
                } catch (Exception ex2) {
                    RepositoryException re = checkRepositoryServerException(ex2);
                    if(re != null) {
                        throw re;
                    }
                    throw createRepositoryException(ex2, "Unknown", "Unable to getNumberOfCheckedOutObjects ");
                }
        }
        return numOfList;
    }

    /**
     * This method is used to get a list of the JNDI users.
     * @return the list of JNDI users, or null if the server does not use a JNDI realm.
     * @throws com.cyvonor.repository.RepositoryException
     */
    public List getJNDIUsers() throws RepositoryException{
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        ArrayList persistables = new ArrayList();

        try {
        	request.setUserID(getUserName());
            response = invokeServer("getJNDIUsers", request);
            if (response.getServerError() != null) {
                // A NotJNDIRealm error is returned as null instead of being thrown. Callers have
                // to tell null apart from an empty list.
                if(response.getServerError().getErrorCode().equals("com.cyvonor.repository.persistence.RepositoryServerError.Code.NotJNDIRealm") ) {
                    return null;
                }
                throw createRepositoryException(response.getServerError());
            }
            Iterator iter = response.getRequestResponseInfos().iterator();
            while (iter.hasNext()) {
                RequestResponseInfo requestResponseInfo = (RequestResponseInfo)iter.next();
                if (requestResponseInfo.getServerError() == null) {
                	// Each user name arrives as UTF-8 bytes in the info's data. Entries with
                	// errors are skipped.
                	persistables.add(new String(requestResponseInfo.getData(), "UTF-8"));
                }
            }

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to getJNDIUsers ");
        }
        return persistables;
    }

    /**
     * This method is used to get a list of the BranchACLInfo objects of the repository.
     * @return the Vector of BranchACLInfo objects.
     * @throws com.cyvonor.repository.RepositoryException
     */
   public Vector getBranchesACLInfos() throws RepositoryException{
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;
        Vector result = new Vector();

        try {
        	request.setUserID(getUserName());
            response = invokeServer("getBranchesACL", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }
            // This works only when the server answers with a RepositoryServerRequestResponse52.
            result = ((RepositoryServerRequestResponse52)response).getBranchACLInfos();

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to getBranchACLInfos");
        }
        return result;
    }

    /**
     * This method is used to update a list of the BranchACLInfo objects in the repository.
     * @param aclInfos the Vector of BranchACLInfo objects.
     * @throws com.cyvonor.repository.RepositoryException
     */
   public void updateBranchesACLInfos(Vector aclInfos) throws RepositoryException{
        RepositoryServerRequestResponse request = createRequest();
        RepositoryServerRequestResponse response = null;

        try {
        	request.setUserID(getUserName());
        	((RepositoryServerRequestResponse52)request).setBranchACLInfos(aclInfos);
            response = invokeServer("updateBranchesACL", request);
            if (response.getServerError() != null) {
                throw createRepositoryException(response.getServerError());
            }

        } catch (ServerConnectionException sce) {
            // just rethrow the exception
            throw sce;
        } catch (RepositoryException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            RepositoryException re = checkRepositoryServerException(ex2);
            if(re != null) {
                throw re;
            }
            throw createRepositoryException(ex2, "Unknown", "Unable to updateBranchesACLInfos");
        }
    }

   public long ping() throws RepositoryException {
       RepositoryServerRequestResponse request = createRequest();
       RepositoryServerRequestResponse response = null;
       // The start time is taken before the request is sent, so the result includes any automatic
       // reconnect inside invokeServer.
       long start = System.currentTimeMillis();
       try {
    	   request.setUserID(getUserName());
           response = invokeServer("ping", request);
           if (response.getServerError() != null) {
               throw createRepositoryException(response.getServerError());
           }
           // The server's clock time is logged only when it is positive. The returned value is the
           // round-trip time measured locally in milliseconds, not the server time.
           long serverTime = ((RepositoryServerRequestResponse52)response).ping(0L);
           if(serverTime > 0L) {
        	   mLogger.log(Level.FINER, "Repository host ALIVE and WELL: host time is " + (new Date(serverTime)).toString());
           }

       } catch (ServerConnectionException sce) {
           // just rethrow the exception
           throw sce;
       } catch (RepositoryException ex1) {
           throw ex1;
       } catch (Exception ex2) {
           RepositoryException re = checkRepositoryServerException(ex2);
           if(re != null) {
               throw re;
           }
           throw createRepositoryException(ex2, "Unknown", "Unable to ping");
       }
       return System.currentTimeMillis() - start;

   }
}
