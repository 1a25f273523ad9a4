/*
 * Dispatches an admin request by its method name to one of two handlers, and each handler writes
 * its result into the same request object and returns it. Server statistics come from the
 * controller server, the JVM's Runtime and system properties. Session removal is handed to the
 * controller server's forceDisconnect.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.admin.RepositoryAdminInfo;
import com.cyvonor.repository.admin.RepositoryAdminManager;
import com.cyvonor.repository.admin.impl.RepositoryAdminInfoImpl;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;

import java.net.InetAddress;
import java.util.Vector;

/**
 * Runs the administration commands of the repository server: getRepositoryAdminInfo fills the
 * admin info (start time, working directory, connection count, memory, threads, OS, Java, host
 * and the open sessions) and removeSession ends the session named in the request's admin info.
 */
public class RepositoryAdminExecuter {

    /**
     * Source of the start time, working directory, connection count and session cache, and the
     * target of forced disconnects.
     */
    private RepositoryControllerServerImpl mControllerServer = null;

    public RepositoryAdminExecuter(RepositoryControllerServerImpl aControllerServer) {
        mControllerServer = aControllerServer;
    }

    public RepositoryServerRequestResponse execute(RepositoryServerRequestResponse aRequest)
        throws RepositoryServerException {
        String methodName = aRequest.getAdminMethodName();
        if (RepositoryAdminManager.GET_INFO_METHOD_NAME.equals(methodName)) {
            return getRepositoryAdminInfo(aRequest);
        } else if (RepositoryAdminManager.REMOVE_SESSION_METHOD_NAME.equals(methodName)) {
            return removeSession(aRequest);
        }
        // A method name that matches neither constant, including null, ends in
        // RepositoryServerException.
        throw new RepositoryServerException("Unknown admin method: " + methodName);
    }

    private RepositoryServerRequestResponse getRepositoryAdminInfo(RepositoryServerRequestResponse aRequest) {
        RepositoryAdminInfoImpl info = new RepositoryAdminInfoImpl();
        Runtime runtime = Runtime.getRuntime();

        // The caller's own session id; removeSession reads this same field as the session to end.
        info.setCurrentSessionId(aRequest.getSessionID());
        info.setRepositoryVersionNumber(com.cyvonor.repository.impl.RepositoryImpl.CURRENT_VERSION_NUMBER);
        info.setRepositoryStartupTime(mControllerServer.getStartTime());
        info.setWorkingDirectory(mControllerServer.getWorkingDirectory());
        info.setTotalNumberOfConnectionRequestsSinceStartup(mControllerServer.getTotalConnectionsSinceStartup());
        // ProcessHandle needs Java 9 or later.
        info.setRepositoryOSProcessID(String.valueOf(ProcessHandle.current().pid()));
        // Thread.activeCount is only an estimate, and it counts only the current thread's group.
        info.setCurrentNumberOfThreads(Thread.activeCount());
        // The Runtime figures are in bytes.
        info.setTotalMemory(runtime.totalMemory());
        info.setFreeMemory(runtime.freeMemory());
        info.setMaxMemory(runtime.maxMemory());
        info.setOSName(System.getProperty("os.name"));
        info.setOSArchitecture(System.getProperty("os.arch"));
        info.setOSVersion(System.getProperty("os.version"));
        info.setJavaVersion(System.getProperty("java.version"));
        try {
            info.setServerMachineName(InetAddress.getLocalHost().getHostName());
        } catch (Exception e) {
            // If the host-name lookup fails for any reason, the name falls back to localhost
            // instead of failing the request.
            info.setServerMachineName("localhost");
        }
        // Copies the session cache's values as they are now, so later logins or logouts do not
        // change the returned list.
        info.setRepositorymConnectionInfos(new Vector(mControllerServer.getSessionCache().values()));

        aRequest.setRepositoryAdminInfo(info);
        return aRequest;
    }

    private RepositoryServerRequestResponse removeSession(RepositoryServerRequestResponse aRequest)
        throws RepositoryServerException {
        RepositoryAdminInfo info = aRequest.getRepositoryAdminInfo();
        if (info == null || info.getCurrentSessionId() == null) {
            throw new RepositoryServerException("removeSession: no session id given");
        }
        // The caller's user and session are passed along with the target session id.
        mControllerServer.forceDisconnect(aRequest.getUserID(), aRequest.getSessionID(),
                                          info.getCurrentSessionId());
        return aRequest;
    }
}
