package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.admin.RepositoryConnectionInfo;
import com.cyvonor.repository.admin.impl.RepositoryConnectionInfoImpl;
import com.cyvonor.repository.locking.LockManagerTimeOutException;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.utilities.ExceptionUtil;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.LoggerUtil;
import com.cyvonor.repository.utilities.MethodArgument;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.VCArgument;
import com.cyvonor.repository.versioncontrol.VersionInfo;
import com.cyvonor.repository.versioncontrol.impl.BranchInfoImpl;
import com.cyvonor.repository.versioncontrol.impl.VCArgumentImpl;
import com.cyvonor.repository.workspace.impl.WorkspaceImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class executes different types of version management requests and send the results to the caller.
 * 
 */
public class VersionManagementExecuter {

	private RepositoryControllerServerImpl mControllerServer = null;

	private RepositoryPersisterVCImpl mPersister = null;

	public static String BRANCH_FILE = "branches.txt";

	private static String DELIMITER = "|";

	private static String USER_NAME = "UserId";

	private static String TIME_STAMP = "CreationTime";

	public static String HEAD_BRANCH = "HEAD";

	private BranchInfo mHeadBranchInfo = null;

	/**
	 * Builds an executer around an existing persister only; mControllerServer stays null, so any
	 * method that logs errors, resolves object ids, takes locks or reads the session cache cannot
	 * be used from an instance built this way.
	 */
	public VersionManagementExecuter(RepositoryPersisterVCImpl persister) throws RepositoryServerException {

		mPersister = persister;
	}

	/**
	 * The persister is taken from the controller server and cast to RepositoryPersisterVCImpl, so
	 * the controller must hold a version-control persister or construction fails with a
	 * ClassCastException.
	 */
	public VersionManagementExecuter(RepositoryControllerServerImpl aControllerServer) throws RepositoryServerException {
		mControllerServer = aControllerServer;
		mPersister = (RepositoryPersisterVCImpl) mControllerServer.getVcPersister();
	}

	private Logger getLogger() {
		return RepositoryControllerServerImpl.getLogger();
	}

	// This methods executes different operations.
	public RepositoryServerRequestResponse execute(RepositoryServerRequestResponse aRequest)
			throws RepositoryServerException {
		RepositoryServerRequestResponse response = null;
		String methodName = aRequest.getVersionManagementMethodName();
		// Dispatches on the exact, case-sensitive method name; an unknown name, or a null returned
		// by getVersionManagementMethodName, is not handled here, and an unknown name makes the
		// method return null rather than the request.
		if (methodName.equals("clearWorkspace"))
			response = clearWorkspace(aRequest);
		else if (methodName.equals("getPriorVersion"))
			response = getPriorVersion(aRequest);
		else if (methodName.equals("makeAsLatestVersion"))
			response = makeAsLatest(aRequest);
		else if (methodName.equals("createBranch"))
			response = createBranch(aRequest);
		else if (methodName.equals("getBranches"))
			response = getBranches(aRequest);
		else if (methodName.equals("selectBranch"))
			response = selectBranch(aRequest);
		else if (methodName.equals("getOtherConnectionsForUser"))
			response = getOtherConnectionsForUser(aRequest);
		else if (methodName.equals("normalUserMode"))
			response = forceNormalUserMode(aRequest);
		else if (methodName.equals("singleUserMode"))
			response = forceSingleUserMode(aRequest);
		else if (methodName.equals("tag"))
			response = tag(aRequest);

		// New Object management
		if (methodName.equals("getAllNewObjects"))
			response = getAllNewObjects(aRequest);

		// These last two checks are separate if statements, not part of the else-if chain above,
		// so a name is compared again here even after an earlier branch has already run.
		if (methodName.equals("removeNewObjectFromWorkspace"))
			response = removeNewObjectFromWorkspace(aRequest);

		return response;
	}

	// removes the file from the workspace of the users.
	private RepositoryServerRequestResponse clearWorkspace(RepositoryServerRequestResponse aRequest)
			throws RepositoryServerException {

		// Handles each listed object independently: a failure on one object is recorded on that
		// object's info and the loop carries on with the rest.
		RequestResponseInfoImpl requestResponseInfo = null;
		String oID = null;
		String fileNameWithRelativePath = null;
		long startTime = System.currentTimeMillis();
		VersionInfo versionInfo = null;

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "clearWorkspace(Map)");
		}

		// get all request-response info to clearWorkspace
		Collection coll = aRequest.getRequestResponseInfos();

		// loop thru each requestResponseInfo and get the information
		if (coll.size() > 0) {
			Iterator iter = coll.iterator();
			while (iter.hasNext()) {
				// get the object id of the file
				requestResponseInfo = (RequestResponseInfoImpl) iter.next();
				oID = requestResponseInfo.getOID();

				// get name with relative directory path
				fileNameWithRelativePath = mControllerServer.getFileNameWithRelativePath(oID);

				// clear the file from the user's workspace
				try {
					// The error for one file is attached to that file's requestResponseInfo, so
					// the caller can tell which objects failed while the others were cleared.
					mPersister.getWorkspace().clearWorkspace(aRequest.getUserID(), fileNameWithRelativePath);
				} catch (Throwable e) {
					getLogger().log(Level.SEVERE, "VersionManagementExecuter.clearWorkspace", e);
					// set error info
					mControllerServer.setServerErrorInfo(requestResponseInfo, "VME003", e);
					getLogger().log(Level.SEVERE, "VersionManagementExecuter.clearWorkspace", e);
				}
			}
		} else {
			// user wants to clear everything in the workspace.
			requestResponseInfo = new RequestResponseInfoImpl();
			try {
				mPersister.getWorkspace().clearWorkspace(aRequest.getUserID(), "");
			} catch (Throwable e) {
				mControllerServer.logRequestResponse(aRequest, true);
				getLogger().log(Level.SEVERE, "VersionManagementExecuter.clearWorkspace", e);
				mControllerServer.setServerErrorInfo(requestResponseInfo, "VME002", e);
				aRequest.setServerError(new RepositoryServerErrorImpl(new RepositoryServerException(
						"clearWorkspace failed.\n" + e.getMessage())));
			}
		}
		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.clearWorkspace", startTime, System
					.currentTimeMillis());
		}
		return aRequest;
	}

	// get a copy of the file for a given version
	private RepositoryServerRequestResponse getPriorVersion(RepositoryServerRequestResponse aRequest)
			throws RepositoryServerException {

		RepositoryServerError serverError = null;

		long startTime = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "getPriorVersion");
		}

		byte[] data = null;
		boolean fAcquiredLock = false;
		Iterator iter = null;
		RequestResponseInfo requestResponseInfo = null;
		Collection collection = null;
		VCArgument vcArgument = null;
		String aclInfo = null;
		VersionInfo versionInfo = null;
		String oID = null;
		String fileNameWithRelativePath = null;
		RepositoryConnectionInfo connectionInfo = null;

		try {
			collection = aRequest.getRequestResponseInfos();
			iter = collection.iterator();
			while (iter.hasNext()) {
				// get necessary infos from aRequest object
				requestResponseInfo = (RequestResponseInfo) iter.next();
				oID = requestResponseInfo.getOID();
				aclInfo = requestResponseInfo.getACLInfo();
				vcArgument = requestResponseInfo.getVCArgument();
				vcArgument.setUser(aRequest.getUserID());
				// set the branch name to the argument
				connectionInfo = mControllerServer.getUserConnectionInfo(aRequest.getSessionID());
				// Every object in the request is resolved against the caller's current branch;
				// with no branch selected, the request fails before any file is read or locked.
				if (connectionInfo.getCurrentBranch() == null)
					throw new RepositoryServerException("Current branch is null. Check branches.txt at "
							+ mPersister.getBaseDirectoryName() + "versioncontrol" + "/"
							+ BRANCH_FILE);

				vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());
				// check if the user has permission to get the file
				mControllerServer.getSecurityManager().authorize(aRequest.getUserID(), aclInfo, "get",
						requestResponseInfo);

				// if no error then continue getting the file
				if (requestResponseInfo.getServerError() != null) {
					// check if header is requested. If so get the data
					// and set the data from header after parsing
					if (requestResponseInfo.getServerError().getErrorCode().equals("RSM006")) {
						// An authorization error carrying code RSM006 still returns the object
						// header as data; any other authorization error returns nothing for that
						// object.
						mControllerServer.getVersionableHeaderInfo(oID, requestResponseInfo, aRequest);
						requestResponseInfo.setData(RepositoryObjectHeaderParser.getHeader(requestResponseInfo));
					}

					// The first object that fails authorization ends the whole loop, so objects
					// listed after it get neither data nor an error.
					break;
				}

				// The lock is taken only after authorization has passed, so a rejected request
				// never holds a lock. Each object's lock is released once that object is done,
				// and the finally block releases the lock of an object that failed midway.
				mControllerServer.getLockManager().acquireLock(oID, aRequest.getUserID(), aRequest.getSessionID(), true);
				fAcquiredLock = true;
				// create an buffer to get the file data form repository
				buffer.setLength(0);
				vcArgument.setOutputBuffer(buffer);
				// get name with relative directory path
				fileNameWithRelativePath = mControllerServer.getFileNameWithRelativePath(oID);
				// give the directory only name
				mPersister.getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
				// check out the file from VC wrapper
				versionInfo = mPersister.getVCWrapper().checkOutForRead(vcArgument);
				// The checked-out content comes back as text in the shared buffer and is
				// re-encoded as UTF-8. The buffer is cleared before each object, so each
				// object's data holds only its own text.
				data = buffer.toString().getBytes("UTF-8");
				// set data
				requestResponseInfo.setData(data);
				// set version info
				requestResponseInfo.setVersionInfo(versionInfo);
				mControllerServer.getLockManager().releaseLock(oID);
				fAcquiredLock = false;
			}
		} catch (RepositoryServerException ex1) {
			mControllerServer.logRequestResponse(aRequest, true);
			getLogger().log(Level.SEVERE,
					new StringBuffer().append("VersionManagementExecuter.getPriorVersion failed for : ").append(oID)
							.toString(), ex1);
			// Any failure stops the loop. The error is attached to the object being processed at
			// that moment, and the requested version number is added as an argument so the message
			// can name it.
			mControllerServer.setServerErrorInfo(requestResponseInfo, "VME004", ex1);
			serverError = (requestResponseInfo != null) ? requestResponseInfo.getServerError() : null;
			if (serverError != null && vcArgument != null)
				serverError.addToErrorArguments(vcArgument.getVersionNumber());
		} catch (Throwable ex2) {
			mControllerServer.logRequestResponse(aRequest, true);
			getLogger().log(Level.SEVERE,
					new StringBuffer().append("VersionManagementExecuter.getPriorVersion failed for : ").append(oID)
							.toString(), ex2);
			mControllerServer.setServerErrorInfo(requestResponseInfo, "VME004", ex2);
			serverError = (requestResponseInfo != null) ? requestResponseInfo.getServerError() : null;
			if (serverError != null && vcArgument != null)
				serverError.addToErrorArguments(vcArgument.getVersionNumber());
		} finally {
			if (fAcquiredLock) {
				mControllerServer.getLockManager().releaseLock(oID);
			}
		}
		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.getPriorVersion", startTime, System
					.currentTimeMillis());
		}
		return aRequest;
	}

	// Makes a prior version as latest version.
	private RepositoryServerRequestResponse makeAsLatest(RepositoryServerRequestResponse aRequest)
			throws RepositoryServerException {

		long startTime = System.currentTimeMillis();

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "makeAsLatest(Map)");
		}

		Iterator iter = null;
		String oID = null;
		String ownerOID = null;
		String name = null;
		String description = null;
		String aclInfo = null;
		byte[] data = null;
		String fileNameWithRelativePath = null;
		VersionInfo versionInfo = null;
		RequestResponseInfo requestResponseInfo = null;
		Collection collection = null;
		VCArgument vcArgument = null;
		boolean fAcquiredLock = false;
		RepositoryConnectionInfo connectionInfo = null;

		try {
			collection = aRequest.getRequestResponseInfos();
			iter = collection.iterator();
			String userID = aRequest.getUserID();

			while (iter.hasNext()) {
				// get necessary infos from aRequest object
				requestResponseInfo = (RequestResponseInfo) iter.next();
				oID = requestResponseInfo.getOID();
				ownerOID = requestResponseInfo.getOwnerOID();
				name = requestResponseInfo.getName();
				description = requestResponseInfo.getDescription();
				aclInfo = requestResponseInfo.getACLInfo();
				data = requestResponseInfo.getData();
				vcArgument = requestResponseInfo.getVCArgument();
				vcArgument.setUser(aRequest.getUserID());
				vcArgument.setComment(aRequest.getComment());

				// set the branch name to the argument
				connectionInfo = mControllerServer.getUserConnectionInfo(aRequest.getSessionID());
				// A missing current branch is thrown here, outside the inner try, so it skips
				// per-object recovery and is caught by the outer handler, which ends processing of
				// the whole request.
				if (connectionInfo.getCurrentBranch() == null)
					throw new RepositoryServerException("Current branch is null. Check branches.txt at "
							+ mPersister.getBaseDirectoryName() + "versioncontrol" + "/"
							+ BRANCH_FILE);

				vcArgument.setBranch(connectionInfo.getCurrentBranch().getBranchName());

				try {
					// check if the user has permission to update it.
					mControllerServer.mSecurityManager
							.authorize(userID, aclInfo, "update", requestResponseInfo);
					// if error then goto the next item in the collection
					if (requestResponseInfo.getServerError() != null)
						continue;

					// Check if the file object is locked by some user or not.
					// If it is locked by other user then throw exception
					mControllerServer.mLockManager.acquireLock(oID, aRequest.getUserID(), aRequest.getSessionID(),
							true);
					// This flag is reset in the finally block below, so each object releases only
					// the lock it took itself and the next object starts with no lock held.
					fAcquiredLock = true;

					// get name with relative directory path
					fileNameWithRelativePath = mControllerServer.getFileNameWithRelativePath(oID);
					// check in the file to VC wrapper
					checkInAsLatest(fileNameWithRelativePath, requestResponseInfo);
					versionInfo = requestResponseInfo.getVersionInfo();

					// The index is updated only when the check-in produced a version and recorded
					// no error, so a failed check-in never leaves an index entry for a version
					// that does not exist.
					if ((requestResponseInfo.getServerError() == null) && mControllerServer.isIndexFlag()
							&& (versionInfo != null)) {

						// Marks the argument as a check-in before the index update, since the same
						// argument object was used for read checkouts earlier in checkInAsLatest.
						vcArgument.setCheckIn(true);
						mControllerServer.getIndexManager().update(oID, name, description, ownerOID, aclInfo, data,
								versionInfo, vcArgument);
					}
				} catch (RepositoryServerException ex1) {
					mControllerServer.logRequestResponse(aRequest, true);
					getLogger().log(
							Level.SEVERE,
							new StringBuffer().append("VersionManagementExecuter.makeAsLatest failed for : ").append(
									oID).toString(), ex1);
					mControllerServer.setServerErrorInfo(requestResponseInfo, "VME001", ex1);
				} catch (Throwable ex2) {
					mControllerServer.logRequestResponse(aRequest, true);
					getLogger().log(
							Level.SEVERE,
							new StringBuffer().append("VersionManagementExecuter.makeAsLatest failed for : ").append(
									oID).toString(), ex2);
					mControllerServer.setServerErrorInfo(requestResponseInfo, "VME001", ex2);
				} finally {
					// release the lock if acquired earlier and make
					// it false.
					if (fAcquiredLock) {
						try {
							mControllerServer.getLockManager().releaseLock(oID);
						} catch (Exception ex) {
							// A failed release is only logged, not recorded on the object, so the
							// caller's response can report success while the lock is still held.
							mControllerServer.logRequestResponse(aRequest, true);
							getLogger().log(
									Level.SEVERE,
									new StringBuffer().append(
											"SEVERE ERROR: VersionManagementExecuter.makeAsLatest failed to release lock for : ").append(
											oID).toString(), ex);
						}
						fAcquiredLock = false;
					}
				}
			}
		} catch (Throwable ex3) {
			mControllerServer.logRequestResponse(aRequest, true);
			getLogger().log(
					Level.SEVERE,
					new StringBuffer().append("VersionManagementExecuter.makeAsLatest failed for : ").append(oID)
							.toString(), ex3);
			mControllerServer.setServerErrorInfo(requestResponseInfo, "VME001", ex3);
		}
		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.makeAsLatest", startTime, System
					.currentTimeMillis());
		}
		return aRequest;
	}

	// check in the file to VC wrapper
	private void checkInAsLatest(String fileNameWithRelativePath, RequestResponseInfo request) throws Exception {
		VCArgument vcArgument = request.getVCArgument();
		vcArgument.getVersionNumber();
		File tempFile = null;
		byte[] data = null;
		boolean fInWorkspace = false;
		VersionInfo versionInfo = null;
		StringBuffer buffer = null;

		// get directory name
		String workspacePath = mPersister.getSourceFileNameWithRelativePath(fileNameWithRelativePath, vcArgument);
		String lockedUser = null;
		// check if this file is in user's workspace
		fInWorkspace = mPersister.getWorkspace().isFileInWorkspace(vcArgument.getUser(), fileNameWithRelativePath);

		// get latest version info of the file
		if (fInWorkspace) {
			// A copy in the user's workspace wins over the repository, so the lock owner is taken
			// from the workspace's view of the file.
			versionInfo = mPersister.getWorkspace().getFileVersionInfo(vcArgument.getUser(), fileNameWithRelativePath);
		} else {
			// fetch the version info from the vc wrapper.
			versionInfo = mPersister.getVCWrapper().getNewVersionInfo(fileNameWithRelativePath, null);
		}
		//lock the file from userid if necessary
		if (versionInfo != null) {
			lockedUser = versionInfo.getLock();
			// If the user already holds the lock, the file is checked in straight from that user's
			// workspace copy. Otherwise only a lock is taken, with no content checkout, so that
			// the check-in below is allowed.
			if (MethodArgument.isEmpty(versionInfo.getLock()) == false
					&& versionInfo.getLock().equals(vcArgument.getUser())) {
				StringBuffer wsPath = new StringBuffer();
				wsPath = wsPath
						.append((((WorkspaceImpl) mPersister.getWorkspace()).getWorkspaceFullPath(vcArgument.getUser())));
				wsPath.append("/");
				wsPath.append(vcArgument.getSourceFileNameWithPath());
				String targetWorkspacePath = wsPath.toString();
				vcArgument.setSourceFileNameWithPath(targetWorkspacePath);
			} else {
				// lock the file as the user
				vcArgument.setVersionNumber(null);
				vcArgument.setCheckOutForWrite(false);
				vcArgument.setLockOnly(true);
				mPersister.getWorkspace().checkOutFileForWrite(vcArgument);
			}

			data = request.getData();
			// write the data into the user's workspace
			tempFile = new File(mPersister.getBaseDirectoryName(), workspacePath);
			if (data != null) {
				mPersister.write(tempFile, data);
			}

			// check in the user's workspace to the base version.
			vcArgument.setLockOnly(false);
			vcArgument.setVersionNumber(null);
			vcArgument.setSourceFileNameWithPath(fileNameWithRelativePath);
			vcArgument.setTargetFileNameWithRelativePath(fileNameWithRelativePath);

			mPersister.getWorkspace().checkInFile(vcArgument);

			// check out the latest version from base version to the user's
			// workspace
			buffer = new StringBuffer();
			vcArgument.setOutputBuffer(buffer);
			vcArgument.setSourceFileNameWithPath(fileNameWithRelativePath);
			vcArgument.setTargetFileNameWithRelativePath(fileNameWithRelativePath);
			// Reads the new revision back so the response carries exactly what was stored, along
			// with its new version info.
			versionInfo = mPersister.getVCWrapper().checkOutForRead(vcArgument);

			data = buffer.toString().getBytes("UTF-8");

		}
		request.setData(data);
		request.setVersionInfo(versionInfo);
	}

	// create a branch with the given branch name
	private RepositoryServerRequestResponse createBranch(RepositoryServerRequestResponse request) {

		long startTime = System.currentTimeMillis();
		String newBranchName = null;

		RequestResponseInfoImpl requestResponseInfo = null;
		boolean fAcquiredlock = false;

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "createBranch(String, Map)");
		}

		// get the vc argument
		requestResponseInfo = (RequestResponseInfoImpl) request.getRequestResponseInfos().iterator().next();
		VCArgument vcArgument = requestResponseInfo.getVCArgument();
		File tempFile = null;

		newBranchName = request.getNewBranchName();
		// set the branch name to the argument
		vcArgument.setBranch(request.getCurrentBranch().getBranchName());
		vcArgument.setUser(request.getUserID());

		Map allBranches = null;
		try {
			// create branch information file
			tempFile = new File(mPersister.getVCWrapper().getBaseDirectory() + "/" + BRANCH_FILE);
			// get exclusive lock until the branch is created.
			mControllerServer.getLockManager().acquireGlobalLock();
			fAcquiredlock = true;

			// When the branch file is missing, an empty branch table is started.
			if (tempFile.exists()) {
				// read branch file and get the branch information
				allBranches = readBranchFile(tempFile);
			} else {
				allBranches = new HashMap();
			}

			// check if a branch with this name already exists.
			if (allBranches != null && allBranches.containsKey(newBranchName)) {
				throw new Exception("Branch with the given name: " + newBranchName + " already exists.\n"
						+ "It was created by user: " + ((Map) allBranches.get(newBranchName)).get(USER_NAME) + " on "
						+ ((Map) allBranches.get(newBranchName)).get(TIME_STAMP));
			}

			// branch the file
			mPersister.getVCWrapper().createBranch(newBranchName, vcArgument);

			// add it to the list
			addBranch(newBranchName, vcArgument.getUser(), allBranches);

			// update branches.txt
			updateBranchFile(tempFile, allBranches);
			// Test users are held for 30 seconds while the global lock is still taken, so
			// concurrency tests can overlap other requests with this one.
			if (isTestUser(request.getUserID()))
				Thread.sleep(30000);
		} catch (Throwable e) {
			mControllerServer.logRequestResponse(request, true);
			getLogger().log(Level.SEVERE,
					"VersionManagementExecuter.createBranch failed. user: " + vcArgument.getUser(), e);
			RepositoryServerException rse = new RepositoryServerException("createBranch failed. branchName: "
					+ newBranchName + ":\n" + e.getMessage());
			requestResponseInfo.setServerError(new RepositoryServerErrorImpl(rse));
		} finally {
			if (fAcquiredlock) {
				mControllerServer.getLockManager().releaseGlobalLock();
			}
		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.createBranch", startTime, System
					.currentTimeMillis());
		}
		return request;
	}

	// shift a branch from current branch to given branch. if branchName is null shifts to the HEAD.
	private RepositoryServerRequestResponse selectBranch(RepositoryServerRequestResponse request) {

		long startTime = System.currentTimeMillis();
		String newBranchName = null;

		RequestResponseInfoImpl requestResponseInfo = null;
		BranchInfo selectBranchInfo = null;
		RepositoryConnectionInfoImpl thisConnectionImpl = null;
		boolean fAcquiredlock = false;

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "selectBranch(Map)");
		}

		// get the vc argument
		requestResponseInfo = (RequestResponseInfoImpl) request.getRequestResponseInfos().iterator().next();
		VCArgument vcArgument = requestResponseInfo.getVCArgument();
		vcArgument.setUser(request.getUserID());

		File tempFile = null;

		newBranchName = request.getNewBranchName();
		Map workspaceBranches = null;
		Map allBranches = null;

		if (MethodArgument.isEmpty(newBranchName))
			//HEAD branch is selected
			newBranchName = HEAD_BRANCH;

		try {
			// create branch information file
			tempFile = new File(mPersister.getVCWrapper().getBaseDirectory() + "/" + BRANCH_FILE);
			if (tempFile.exists()) {
				// read branch file and get the branch information
				allBranches = readBranchFile(tempFile);
			}

			// check if a branch with this name exists.
			if (allBranches != null && !allBranches.containsKey(newBranchName)) {
				throw new IllegalArgumentException("Branch with the given name: " + newBranchName
						+ " does not exists.\n");
			}

			selectBranchInfo = (BranchInfo) allBranches.get(newBranchName);
			///////////////////////////////////////////////////////////////////
			// CHANGE THE BRANCH TO THE GIVEN BRANCH IN THE USER'S WORKSPACE //
			///////////////////////////////////////////////////////////////////
			// create or change branch information file in the workspace
			WorkspaceImpl ws = (WorkspaceImpl) mPersister.getWorkspace();
			String workspacePath = ws.getWorkspaceFullPath(vcArgument.getUser());
			tempFile = new File(workspacePath + "/" + BRANCH_FILE);

			if (tempFile.exists()) {
				// read branch file and get the branch information
				workspaceBranches = readBranchFile(tempFile);
				// The workspace branch file holds exactly one entry, the selected branch. It is
				// rewritten only when its current entry names a different branch.
				if (!workspaceBranches.containsKey(newBranchName)) {
					// replace the workspace branch file with the selected branch only
					workspaceBranches = new HashMap();
					workspaceBranches.put(newBranchName, selectBranchInfo);
					updateBranchFile(tempFile, workspaceBranches);
				}
			} else {
				workspaceBranches = new HashMap();
				workspaceBranches.put(newBranchName, selectBranchInfo);
				// add it to the list
				updateBranchFile(tempFile, workspaceBranches);
			}
			// set the current branch info to the request object
			request.setCurrentBranch(selectBranchInfo);

			if (isTestUser(request.getUserID()))
				Thread.sleep(30000);

			// upadate the current branch information in the connection object
			thisConnectionImpl = (RepositoryConnectionInfoImpl) mControllerServer.getSessionCache().get(
					request.getSessionID());
			if (thisConnectionImpl != null)
				thisConnectionImpl.setCurrentBranch(selectBranchInfo);
		} catch (Throwable e) {
			mControllerServer.logRequestResponse(request, true);
			getLogger().log(Level.SEVERE,
					"VersionManagementExecuter.selectBranch for user : " + vcArgument.getUser(), e);
			RepositoryServerException rse = new RepositoryServerException("selectBranch failed. branchName: "
					+ newBranchName + ":\n" + e.getMessage());
			requestResponseInfo.setServerError(new RepositoryServerErrorImpl(rse));
		} finally {

			// The session is put back into normal mode whether selection succeeded or failed,
			// which clears any single-user mode held before.
			thisConnectionImpl = (RepositoryConnectionInfoImpl) mControllerServer.getSessionCache().get(
					request.getSessionID());
			if (thisConnectionImpl != null)
				thisConnectionImpl.setMode("normal");

		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.selectBranch", startTime, System
					.currentTimeMillis());
		}
		return request;
	}

	// Reads the branch table from the given branch file. Each line holds name, user and creation time.
	public Map readBranchFile(File branchFile) throws Exception {

		Map allBranches = new HashMap();

		if (branchFile != null) {

			String line = null;
			FileInputStream fis = new FileInputStream(branchFile);
			// Uses the platform default charset, the same one updateBranchFile writes with, so
			// names survive a round trip only on the same platform setting.
			InputStreamReader is = new InputStreamReader(new BufferedInputStream(fis));
			BufferedReader br = new BufferedReader(is);

			try {
				while ((line = br.readLine()) != null) {

					StringTokenizer strTokenizer = new StringTokenizer(line, DELIMITER);
					String token = null;
					int i = 0;
					String branchName = null;
					String userId = null;
					String creationTime = null;
					while (strTokenizer.hasMoreTokens()) {
						token = strTokenizer.nextToken();
						if (i == 0) {
							branchName = token;
							i++;
						} else if (i == 1) {
							userId = token;
							i++;
						} else if (i == 2) {
							creationTime = token;
							i++;
						}

						if (i > 2) {
							BranchInfo branchInfo = new BranchInfoImpl();
							branchInfo.setBranchName(branchName);
							branchInfo.setCreationTime(creationTime);
							branchInfo.setCreationUserID(userId);
							allBranches.put(branchName, branchInfo);
						}
					}
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (br != null) {
					br.close();
				}
				if (is != null) {
					is.close();
				}
				if (fis != null) {
					fis.close();
				}
			}
		}
		return allBranches;
	}

	// Update the Branch File with new Branches
	private void updateBranchFile(File branchFile, Map branches) throws Exception {
		if (branchFile != null) {
			FileOutputStream fos = new FileOutputStream(branchFile);
			OutputStreamWriter osw = new OutputStreamWriter(new BufferedOutputStream(fos));
			BufferedWriter bw = new BufferedWriter(osw);

			try {
				Iterator iter = branches.values().iterator();
				while (iter.hasNext()) {
					StringBuffer sb = new StringBuffer();
					BranchInfo branchInfo = (BranchInfo) iter.next();
					sb.append(branchInfo.getBranchName());
					sb.append(DELIMITER);
					sb.append(branchInfo.getCreationUserID());
					sb.append(DELIMITER);
					sb.append(branchInfo.getCreationTime());
					sb.append(DELIMITER);
					sb.append("\n");
					bw.write(sb.toString());
				}
			} catch (Exception e) {
				throw e;
			} finally {
				if (bw != null) {
					// Closing the outermost writer flushes and closes the streams beneath it;
					// skipping this close would lose the buffered lines.
					bw.close();
				}
			}
		}
	}

	// adds a branch to the internal branches list.
	private void addBranch(String branchName, String userId, Map branches) {
		if (!branches.containsKey(branchName)) {
			BranchInfo branchInfo = new BranchInfoImpl();
			branchInfo.setBranchName(branchName);
			branchInfo.setCreationUserID(userId);
			// Stored as Date.toString() text, which contains no '|' character, so the value fits
			// the delimited line format.
			branchInfo.setCreationTime(new Date(System.currentTimeMillis()).toString());
			branches.put(branchName, branchInfo);
		}
	}

	// get the HEAD branch info 
	private BranchInfo readHeadBranchInfo() throws RepositoryServerException {
		BranchInfo branchInfo = null;
		try {
			Map allBranches = null;
			// create branch information file
			File tempFile = new File(mPersister.getVCWrapper().getBaseDirectory() + "/" + BRANCH_FILE);
			if (tempFile.exists()) {
				// read branch file and get the branch information
				allBranches = readBranchFile(tempFile);
				// Returns null when the file is missing or has no HEAD line.
				branchInfo = (BranchInfo) allBranches.get(HEAD_BRANCH);

			}

		} catch (Exception e) {
			throw new RepositoryServerException("readHeadBranchInfo failed.:\n" + e.getMessage());
		}

		return branchInfo;
	}

	// returns HEAD branch information
	public BranchInfo getHeadBranchInfo() throws RepositoryServerException {
		// Read once and cached for the life of this executer, so later edits to the branch file
		// are not seen.
		if (mHeadBranchInfo == null)
			mHeadBranchInfo = readHeadBranchInfo();
		return mHeadBranchInfo;
	}

	// get all the branches information from the repository
	public RepositoryServerRequestResponse getBranches(RepositoryServerRequestResponse aRequest) {

		File tempFile = null;
		try {
			Map allBranches = null;

			// create branch information file
			tempFile = new File(mPersister.getVCWrapper().getBaseDirectory() + "/" + BRANCH_FILE);
			if (tempFile.exists()) {
				// read branch file and get the branch information
				allBranches = readBranchFile(tempFile);
			}

			// An empty Vector is set before filling, so a missing branch file yields an empty list
			// rather than null.
			aRequest.setBranchInfos(new Vector());
			if (allBranches != null) {
				Iterator iter = allBranches.values().iterator();
				while (iter.hasNext()) {
					BranchInfo element = (BranchInfo) iter.next();
					aRequest.add(element);
				}
			}
		} catch (Throwable e) {
			mControllerServer.logRequestResponse(aRequest, true);
			getLogger().log(Level.SEVERE,
					new StringBuffer().append("getBranches failed. for user: ").append(aRequest.getUserID()).toString(),
					e);
			RepositoryServerException rse = new RepositoryServerException("getBranch failed.\n" + e.getMessage());
			aRequest.setServerError(new RepositoryServerErrorImpl(rse));
		}

		return aRequest;
	}

	// Creates the branches file containing only the HEAD branch
	public void initializeBranches(String userID) throws Exception {
		Map allBranches = new HashMap();
		BranchInfo bInfo = new BranchInfoImpl();
		bInfo.setBranchName(HEAD_BRANCH);
		bInfo.setCreationUserID(userID);
		bInfo.setCreationTime(new Date(System.currentTimeMillis()).toString());
		allBranches.put(bInfo.getBranchName(), bInfo);
		updateBranchFile(new File(mPersister.getVCWrapper().getBaseDirectory() + "/" + BRANCH_FILE), allBranches);
	}

	// check if this is the test user or not
	private boolean isTestUser(String aUserID) {
		return (aUserID.indexOf("__TEST__") >= 0);
	}

	// get the other connections of the user; switch to single user mode if there are none.
	private RepositoryServerRequestResponse getOtherConnectionsForUser(RepositoryServerRequestResponse request) {
		boolean fAcquiredLock = false;
		long startTime = System.currentTimeMillis();

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "getOtherConnectionsForUser(Map)");
		}

		try {
			Vector connectionInfos = new Vector();
			RepositoryConnectionInfo connectionInfo = null;

			Map sessionCache = mControllerServer.getSessionCache();
			// The client-scoped global lock keeps the session scan and the switch to single-user
			// mode together, so no other session of this user is counted between the two steps.
			mControllerServer.getLockManager().acquireGlobalLockForClient(request.getSessionID());
			fAcquiredLock = true;

			Iterator iter = sessionCache.values().iterator();
			while (iter.hasNext()) {
				connectionInfo = (RepositoryConnectionInfo) iter.next();

				String userNameFromRequest = request.getUserName();
				// The user name in the request takes precedence; the user id is used only when no
				// name is given.
				if (userNameFromRequest == null)
					userNameFromRequest = request.getUserID();

				if (connectionInfo.getUserId().equals(userNameFromRequest)) {
					if (!connectionInfo.getSessionId().equals(request.getSessionID())) {
						connectionInfos.add(connectionInfo);
					}
				}
			}

			request.setConnectionInfos(connectionInfos);

			//if no other connections exist then switch this connection to single user mode.
			if (request.getConnectionInfos() == null || request.getConnectionInfos().size() == 0) {

				RepositoryConnectionInfoImpl thisConnectionImpl = (RepositoryConnectionInfoImpl) mControllerServer
						.getSessionCache().get(request.getSessionID());
				if (thisConnectionImpl != null)
					thisConnectionImpl.setMode("singleUser");

			}
		} catch (Exception e) {
			mControllerServer.logRequestResponse(request, true);
			RepositoryServerException rse = new RepositoryServerException("getOtherConnectionsForUser failed. :\n"
					+ e.getMessage());
			request.setServerError(new RepositoryServerErrorImpl(rse));
			// This log entry names initializeBranches, but the failure comes from
			// getOtherConnectionsForUser.
			getLogger().log(Level.SEVERE, "VersionManagementExecuter.initializeBranches", e);

		} finally {
			if (fAcquiredLock) {
				try {
					mControllerServer.getLockManager().releaseGlobalLockForClient(request.getSessionID());
				} catch (LockManagerTimeOutException e1) {
					//ignore
				}

			}

		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.getOtherConnectionsForUser", startTime, System
					.currentTimeMillis());
		}

		return request;
	}

	// switch to normal user mode.
	private RepositoryServerRequestResponse forceNormalUserMode(RepositoryServerRequestResponse request) {

		long startTime = System.currentTimeMillis();

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "forceNormalUserMode(Map)");
		}

		try {
			Vector connectionInfos = new Vector();
			RepositoryConnectionInfo connectionInfo = null;

			Map sessionCache = mControllerServer.getSessionCache();
			Iterator iter = sessionCache.values().iterator();
			while (iter.hasNext()) {
				connectionInfo = (RepositoryConnectionInfo) iter.next();

				// Resets every session of this user to normal mode, including the caller's own
				// session.
				if (connectionInfo.getUserId().equals(request.getUserID()))
					((RepositoryConnectionInfoImpl) connectionInfo).setMode("normal");
			}
		} catch (Exception e) {
			mControllerServer.logRequestResponse(request, true);
			RepositoryServerException rse = new RepositoryServerException("forceSingleUserMode failed. :\n"
					+ ExceptionUtil.getAllAsString(e));
			request.setServerError(new RepositoryServerErrorImpl(rse));
			getLogger().log(Level.SEVERE, "VersionManagementExecuter.forceNormalUserMode", e);

		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.forceNormalUserMode", startTime, System
					.currentTimeMillis());
		}

		return request;
	}

	// switch to single user mode.
	private RepositoryServerRequestResponse forceSingleUserMode(RepositoryServerRequestResponse request) {

		long startTime = System.currentTimeMillis();

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "forceSingleUserMode(Map)");
		}

		try {
			// Other sessions are collected first and removed afterwards, because removing entries
			// while iterating values() would throw a ConcurrentModificationException on a standard
			// map.
			Vector removingSessions = new Vector();
			RepositoryConnectionInfo connectionInfo = null;

			Map sessionCache = mControllerServer.getSessionCache();
			Iterator iter = sessionCache.values().iterator();
			while (iter.hasNext()) {
				connectionInfo = (RepositoryConnectionInfo) iter.next();

				if (connectionInfo.getUserId().equals(request.getUserID())) {
					if (!connectionInfo.getSessionId().equals(request.getSessionID())) {
						removingSessions.add(connectionInfo);
					} else {
						((RepositoryConnectionInfoImpl) connectionInfo).setMode("singleUser");
					}
				}
			}

			iter = removingSessions.iterator();
			while (iter.hasNext()) {
				RepositoryConnectionInfo element = (RepositoryConnectionInfo) iter.next();
				// the session cache is keyed by session id
				sessionCache.remove(element.getSessionId());
			}
		} catch (Throwable e) {
			mControllerServer.logRequestResponse(request, true);
			RepositoryServerException rse = new RepositoryServerException("forceSingleUserMode failed. :\n"
					+ ExceptionUtil.getAllAsString(e));
			request.setServerError(new RepositoryServerErrorImpl(rse));
			getLogger().log(Level.SEVERE, "VersionManagementExecuter.forceSingleUserMode", e);

		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.forceSingleUserMode", startTime, System
					.currentTimeMillis());
		}

		return request;
	}

	/*
	 * Creates a tag for each requested object through the VC wrapper and sets the resulting version info.
	 */
	public RepositoryServerRequestResponse tag(RepositoryServerRequestResponse aRequest) throws RepositoryServerException {

		long startTime = System.currentTimeMillis();
		String oID = null;
		String fileNameWithRelativePath = null;
		VCArgument vcArgs = null;
		Collection collection = null;
		Iterator iter = null;
		RequestResponseInfoImpl requestResponseInfo = null;
		VersionInfo versionInfo = null;

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "tag");
		}

		// get the collection from the request.
		collection = aRequest.getRequestResponseInfos();

		iter = collection.iterator();
		while (iter.hasNext()) {
			// get the information from request.
			requestResponseInfo = (RequestResponseInfoImpl) iter.next();
			vcArgs = requestResponseInfo.getVCArgument();
			oID = requestResponseInfo.getOID();
			// get the filename of the object to tag
			fileNameWithRelativePath = mControllerServer.getFileNameWithRelativePath(oID);
			vcArgs.setTargetFileNameWithRelativePath(fileNameWithRelativePath);

			try {
				// call createTag in VC wrapper to create the tag.
				versionInfo = mPersister.getVCWrapper().createTag(vcArgs);

				requestResponseInfo.setVersionInfo(versionInfo);
			} catch (RepositoryServerException ex1) {
				mControllerServer.logRequestResponse(aRequest, true);
				getLogger().log(Level.SEVERE, "VersionManagementExecuter.tag", ex1);
				// An empty error code is passed; only the exception itself describes the failure.
				mControllerServer.setServerErrorInfo(requestResponseInfo, "", ex1);
			} catch (Throwable ex2) {
				mControllerServer.logRequestResponse(aRequest, true);
				getLogger().log(Level.SEVERE, "VersionManagementExecuter.tag", ex2);
				mControllerServer.setServerErrorInfo(requestResponseInfo, "", ex2);
			}
		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil
					.logTime(getLogger(), "VersionManagementExecuter.tag", startTime, System.currentTimeMillis());
		}
		return aRequest;
	}
	
	
	// removes new objects from the workspace of the users.
	private RepositoryServerRequestResponse removeNewObjectFromWorkspace(RepositoryServerRequestResponse aRequest)
			throws RepositoryServerException {

		RequestResponseInfoImpl requestResponseInfo = null;
		String oID = null;
		String fileNameWithRelativePath = null;
		long startTime = System.currentTimeMillis();
		VersionInfo versionInfo = null;

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "removeNewObjectFromWorkspace(Map)");
		}

		// get all request-response info to removeNewObjectFromWorkspace
		Collection coll = aRequest.getRequestResponseInfos();

		// loop thru each requestResponseInfo and get the information
		if (coll.size() > 0) {
			Iterator iter = coll.iterator();
			while (iter.hasNext()) {
				// get the object id of the file
				requestResponseInfo = (RequestResponseInfoImpl) iter.next();
				oID = requestResponseInfo.getOID();

				// get name with relative directory path
				fileNameWithRelativePath = mControllerServer.getFileNameWithRelativePath(oID);

				// remove the new object from the user's workspace
				try {
					mPersister.getWorkspace().removeNewObjectFromWorkspace(aRequest.getUserID(), fileNameWithRelativePath);
				} catch (Exception e) {
					mControllerServer.logRequestResponse(aRequest, true);
					mControllerServer.setServerErrorInfo(requestResponseInfo, "VME005", e);
					getLogger().log(Level.SEVERE, "VersionManagementExecuter.removeNewObjectFromWorkspace", e);
				}
			}
		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.removeNewObjectFromWorkspace", startTime, System
					.currentTimeMillis());
		}
		return aRequest;
	}


	/**
	 * Lists the user's new, never checked-in objects in the user's workspace. The list is attached
	 * to the first info in the request, and any further infos are ignored. An empty request
	 * returns nothing.
	 */
	public RepositoryServerRequestResponse getAllNewObjects(RepositoryServerRequestResponse aRequest)
				throws RepositoryServerException {
		long startTime = System.currentTimeMillis();
		RequestResponseInfoImpl requestResponseInfo = null;
		String oID = null;
		String fileNameWithRelativePath = null;
		VersionInfo versionInfo = null;

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().entering("VersionManagementExecuter", "getAllNewObjects(Map)");
		}

		// get all request-response info
		Collection coll = aRequest.getRequestResponseInfos();

		if (coll.size() > 0) {
			Iterator iter = coll.iterator();

			// get the first request from the collection and add the new objects to it.
			requestResponseInfo = (RequestResponseInfoImpl) iter.next();
			try {
				VCArgument vcArgu = new VCArgumentImpl();
				vcArgu.setUser(aRequest.getUserID());
				Collection result = mPersister.getWorkspace().getAllNewObjects(vcArgu);
				requestResponseInfo.setNewObjectList(result);
				
			} catch (Exception e) {
				mControllerServer.logRequestResponse(aRequest, true);
				mControllerServer.setServerErrorInfo(requestResponseInfo, "Unknown", e);
				getLogger().log(Level.SEVERE, "VersionManagementExecuter.getAllNewObjects", e);
			}
		}

		if (getLogger().isLoggable(Level.FINER)) {
			LoggerUtil.logTime(getLogger(), "VersionManagementExecuter.getAllNewObjects", startTime, System
					.currentTimeMillis());
		}
		return aRequest;
	}

}
