/*
 * Describes one client connection: user, session, connect time, client machine, type, current
 * branch and mode. It can flatten itself into a Map.
 */
package com.cyvonor.repository.admin;

import com.cyvonor.repository.versioncontrol.BranchInfo;

import java.util.Date;
import java.util.Map;

public interface RepositoryConnectionInfo {
    String RCS_ID = "$Id: RepositoryConnectionInfo.java,v 1.4 2005/07/22 17:45:32 release Exp $";
    /**
     * The two values getMode returns; the implementation reports normal when no mode is stored.
     */
    public static final String MODE_SINGLE_USER = "singleUser";
    public static final String MODE_NORMAL = "normal";
    
    public String getUserId();

    public String getSessionId();

    public Date getConnectTime();

    public Map toMap();

    public String getType();
    public String getClientMachineName();
    public BranchInfo getCurrentBranch();
    public String getMode();
    boolean isSingleUserMode(); 
}
