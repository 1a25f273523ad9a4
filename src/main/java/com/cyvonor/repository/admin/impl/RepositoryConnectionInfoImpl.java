/*
 * Holds one connection's details in a string-keyed map, so the record can be turned into a Map by
 * toMap and rebuilt from one by the Map constructor. Scalar fields are stored in the map as
 * strings. The current branch is kept as a separate BranchInfo and is written into the map, as its
 * own nested map, only when toMap runs. The full constructor sets every field except the mode, so
 * those records report normal mode.
 */
package com.cyvonor.repository.admin.impl;

import com.cyvonor.repository.admin.RepositoryConnectionInfo;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.impl.BranchInfoImpl;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class RepositoryConnectionInfoImpl implements RepositoryConnectionInfo {
    String RCS_ID = "$Id: RepositoryConnectionInfoImpl.java,v 1.3 2004/03/10 22:55:09 devuser Exp $";

    /**
     * These are the map keys; a map passed to the Map constructor must use the same keys.
     */
    private static final String USER_ID = "userId";
    private static final String SESSION_ID = "sessionId";
    private static final String CONNECTION_TIME = "connectionTime";
    private static final String USER_TYPE = "userType";
    private static final String CLIENT_MACHINE_NAME = "clientMachineName";
    private static final String CURRENT_BRANCH_INFO = "currentBranchInfo";
    private static final String MODE = "mode";
    
    private Map mInfoMap = new Hashtable();
    private BranchInfo mCurrentBranchInfo = null;

    /**
     * A null string argument leaves its key absent, so the matching getter returns null.
     */
    public RepositoryConnectionInfoImpl(String anUser, String aSessionId, long aTime, String anUserType, String aClientMachineName, BranchInfo aCurrentBranchInfo) {
        setUserId(anUser);
        setSessionId(aSessionId);
        setConnectTime(aTime);
        setType(anUserType);
        setClientMachineName(aClientMachineName);
        setCurrentBranch(aCurrentBranchInfo);

    }

    public RepositoryConnectionInfoImpl(Map anmInfoMap) {
      // The given map becomes the backing map itself, so later setters and toMap write into the
      // caller's map.
      mInfoMap = anmInfoMap;
      Hashtable tempCurrentBranchInfo = null;
    	// The branch entry must be a Hashtable. When it is present it is rebuilt into a
    	// BranchInfoImpl; otherwise the branch stays null.
    	tempCurrentBranchInfo = (Hashtable) mInfoMap.get(CURRENT_BRANCH_INFO);
		if (tempCurrentBranchInfo != null) {
			mCurrentBranchInfo = new BranchInfoImpl(tempCurrentBranchInfo);
		}
    }

    public String getUserId() {
        return (String) mInfoMap.get(USER_ID);
    }

    private void setUserId(String anUser) {
        if (anUser != null) {
            mInfoMap.put(USER_ID, anUser);
        } else {
            mInfoMap.remove(USER_ID);
        }
    }

    public String getSessionId() {
        return (String) mInfoMap.get(SESSION_ID);
    }

    private void setSessionId(String aSessionId) {
        if (aSessionId != null) {
            mInfoMap.put(SESSION_ID, aSessionId);
        } else {
            mInfoMap.remove(SESSION_ID);
        }

    }

    public Date getConnectTime() {
        Date tempDate = null;
        String temp = (String) mInfoMap.get(CONNECTION_TIME);
        if (temp != null) {
            // The stored text must parse as a long, or a NumberFormatException is thrown. For
            // example, a stored "1500" gives a Date 1500 ms after the epoch.
            Long xx = new Long(temp);
            tempDate = new Date(xx.longValue());
        }
        return tempDate;
    }

    private void setConnectTime(long aTime) {
        // Stored as decimal text: aTime 1500 becomes "1500", which getConnectTime parses back.
        mInfoMap.put(CONNECTION_TIME, (new Long(aTime)).toString());
    }

    public String getType() {
        return (String) mInfoMap.get(USER_TYPE);
    }

    private void setType(String aType) {
        if (aType != null) {
            mInfoMap.put(USER_TYPE, aType);
        } else {
            mInfoMap.remove(USER_TYPE);
        }
    }

    public String getClientMachineName() {
        return (String) mInfoMap.get(CLIENT_MACHINE_NAME);
    }

    private void setClientMachineName(String aClientMachineName) {
        if (aClientMachineName != null) {
            mInfoMap.put(CLIENT_MACHINE_NAME, aClientMachineName);
        } else {
            mInfoMap.remove(CLIENT_MACHINE_NAME);
        }
    }


    /**
     * To map
     * @return Map
     */
    public Map toMap() {
      // The branch is copied into the map only here, so the map's branch entry reflects the branch
      // as of the last toMap call. The returned map is the live backing map.
      if (mCurrentBranchInfo != null) {
        mInfoMap.put(CURRENT_BRANCH_INFO, mCurrentBranchInfo.toMap());
      }
      return mInfoMap;
    }
    /**
     * Getter for property currentBranch.
     * @return Value of property currentBranch.
     */
    public BranchInfo getCurrentBranch() {
        return mCurrentBranchInfo;
    }

    /**
     * Setter for property currentBranch.
     * @param value New value of property currentBranch.
     */
    public void setCurrentBranch(BranchInfo value) {
      mCurrentBranchInfo = value;
    }

    public String getMode() {
    	String ret = (String)mInfoMap.get(MODE);
    	// An absent mode counts as normal, so records with no stored mode are never single-user.
    	if (ret == null) {
    		ret = MODE_NORMAL;
    	}
    	return ret;
    }
    
    public void setMode(String aMode) {
    	mInfoMap.put(MODE, aMode);
    }
    
    public boolean isSingleUserMode() {
    	// This uses exact string equality, so any stored mode other than the single-user constant
    	// counts as not single-user.
    	return MODE_SINGLE_USER.equals(getMode());
    }
    
    public String toString() {
        return "UserID: "+getUserId() + "\t Session: " + getSessionId() + "\t Branch: " + getCurrentBranch()+" \tMode: "+getMode();
    }
}
