/*
 * Read view of a repository server's runtime state: the current session, live connections, version
 * and patch level, startup and shutdown times, JVM threads and memory, and host OS and Java
 * details. The server machine name is the one value it can also set.
 */
package com.cyvonor.repository.admin;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public interface RepositoryAdminInfo {
    String RCS_ID = "$Id: RepositoryAdminInfo.java,v 1.2 2004/01/14 01:46:58 devuser Exp $";

    public String getCurrentSessionId();

    public Vector getRepositoryConnectionInfos();

    public String getRepositoryVersionNumber();

    public String getPatchLevel();

    public Date getRepositoryStartupTime();

    public Date getRepositoryLastShutdownTime();

    public String getWorkingDirectory();

    public int getTotalNumberOfConnectionRequestsSinceStartup();

    public String getRepositoryOSProcessID();

    public int getCurrentNumberOfThreads();

    public long getTotalMemory();

    public long getFreeMemory();

    public long getMaxMemory();

    public String getOSName();

    public String getOSArchitecture();

    public String getOSVersion();

    public String getJavaVersion();

    public String getServerMachineName();

    public void setServerMachineName(String value);


    /**
     * In the implementation this returns the backing table itself, not a copy, with each
     * connection entry converted to a nested map.
     */
    public Hashtable toMap();
}
