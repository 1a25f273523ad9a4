package com.cyvonor.repository.admin.impl;

import com.cyvonor.repository.admin.RepositoryAdminInfo;
import com.cyvonor.repository.admin.RepositoryConnectionInfo;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Map-backed admin info. Times and memory figures are stored as decimal strings, counters as
 * Integer objects, so the map holds only simple types.
 */
public class RepositoryAdminInfoImpl implements RepositoryAdminInfo {
    String RCS_ID = "$Id: RepositoryAdminInfoImpl.java,v 1.2 2004/01/14 01:46:59 devuser Exp $";

    private static final String SESSION_ID = "sessionId";
    private static final String CONNECTION_INFOS = "mConnectionInfos";
    private static final String VERSION_NUMBER = "versionNo";
    private static final String PATCH_LEVEL = "patchLevel";
    private static final String START_TIME = "startTime";
    private static final String SHUTDOWN_TIME = "shutdownTime";
    private static final String WORKING_DIRECTORY = "workingDirectory";
    private static final String TOTAL_NUMBER_OF_CONNECTIONS_STARTUP =
      "totalConnections";
    private static final String OS_PROCESS_ID = "osProcessId";
    private static final String NUMBER_OF_THREADS = "numberOfThreads";
    private static final String TOTAL_MEMORY = "totalMemory";
    private static final String FREE_MEMORY = "freeMemory";
    private static final String MAX_MEMORY = "maxMemory";
    private static final String OS_NAME = "osName";
    private static final String OS_ARCH = "osArch";
    private static final String OS_VERSION = "osVersion";
    private static final String JAVA_VERSION = "javaVersion";
    private static final String SERVER_MACHINE_NAME = "serverMachineName";

    /**
     * Single store for all scalar properties; replaced wholesale by the map constructor, not
     * copied.
     */
    private Hashtable mInfoMap = new Hashtable();
    /**
     * Connection infos as objects; written back into mInfoMap as a Vector of maps only when toMap
     * runs.
     */
    private Vector mConnectionInfos = new Vector();

    public RepositoryAdminInfoImpl() {
    }

    /**
     * Adopts the given map as the backing store, so later setters write into the caller's map.
     */
    public RepositoryAdminInfoImpl(Hashtable aMap) {
        mInfoMap = aMap;
        initialize();
    }

    /**
     * Rebuilds connection objects from the Vector of Hashtables under CONNECTION_INFOS; a missing
     * or empty Vector leaves the list empty.
     */
    private void initialize() {
        Vector connectionMaps = null;
        connectionMaps = (Vector) mInfoMap.get(CONNECTION_INFOS);
        if (connectionMaps != null && connectionMaps.size() > 0) {
            for (int ii = 0; ii < connectionMaps.size(); ii++) {
                // Each element must be a Hashtable or the cast throws ClassCastException.
                Hashtable tempMap = (Hashtable) connectionMaps.get(ii);
                RepositoryConnectionInfo connectionInfo = new RepositoryConnectionInfoImpl(tempMap);
                mConnectionInfos.add(connectionInfo);
            }
        }
    }

    /**
     * Getter for property currentSessionId.
     * @return Value of property currentSessionId.
     */
    public String getCurrentSessionId() {
        return (String) mInfoMap.get(SESSION_ID);
    }

    /**
     * Setter for property currentSessionId.
     * @param currentSessionId New value of property currentSessionId.
     */
    public void setCurrentSessionId(String currentSessionId) {
        // Null removes the key, since Hashtable rejects null values; every String setter here
        // follows this rule.
        if (currentSessionId != null) {
            mInfoMap.put(SESSION_ID, currentSessionId);
        } else {
            mInfoMap.remove(SESSION_ID);
        }
    }

    /**
     * Getter for property RepositoryConnectionInfos.
     * @return Value of property RepositoryConnectionInfos.
     */
    public java.util.Vector getRepositoryConnectionInfos() {
        // Returns the live Vector, so callers that change it change this object.
        return mConnectionInfos;
    }

    /**
     * Setter for property RepositoryConnectionInfos.
     * @param value New value of property RepositoryConnectionInfos.
     */
    public void setRepositorymConnectionInfos(java.util.Vector value) {
        // Accepts null; toMap then skips the connection entry and toString would fail on size().
        mConnectionInfos = value;
    }
    
    /**
     * Getter for property RepositoryVersionNumber.
     * @return Value of property RepositoryVersionNumber.
     */
    public String getRepositoryVersionNumber() {
        return (String) mInfoMap.get(VERSION_NUMBER);
    }

    /**
     * Setter for property RepositoryVersionNumber.
     * @param value New value of property RepositoryVersionNumber.
     */
    public void setRepositoryVersionNumber(String value) {
        if (value != null) {
            mInfoMap.put(VERSION_NUMBER, value);
        } else {
            mInfoMap.remove(VERSION_NUMBER);
        }
    }

    /**
     * Getter for property PatchLevel.
     * @return Value of property PatchLevel.
     */
    public String getPatchLevel() {
        return (String) mInfoMap.get(PATCH_LEVEL);
    }

    /**
     * Setter for property PatchLevel.
     * @param value New value of property PatchLevel.
     */
    public void setPatchLevel(String value) {
        if (value != null) {
            mInfoMap.put(PATCH_LEVEL, value);
        } else {
            mInfoMap.remove(PATCH_LEVEL);
        }

    }
    

    /**
     * Getter for property RepositoryStartupTime.
     * @return Value of property RepositoryStartupTime.
     */
    public Date getRepositoryStartupTime() {
        // Stored as epoch milliseconds in a string, e.g. "1000" becomes one second after the
        // epoch; an absent key gives null. A non-numeric value throws NumberFormatException.
        Date ret = null;
        String temp = (String) mInfoMap.get(START_TIME);
        if (temp != null) {
            Long x = new Long(temp);
            ret = new Date(x.longValue());
        }
        return ret;
    }

    /**
     * Setter for property RepositoryStartupTime.
     * @param value New value of property RepositoryStartupTime.
     */
    public void setRepositoryStartupTime(long value) {
        // Saved as text to match the string form read back by the getter.
        String temp = (new Long(value)).toString();
        mInfoMap.put(START_TIME, temp);
    }

    /**
     * Getter for property RepositoryLastShutdownTime.
     * @return Value of property RepositoryLastShutdownTime.
     */
    public Date getRepositoryLastShutdownTime() {
        Date ret = null;
        String temp = (String) mInfoMap.get(SHUTDOWN_TIME);
        if (temp != null) {
            Long x = new Long(temp);
            ret = new Date(x.longValue());
        }
        return ret;
    }

    /**
     * Setter for property RepositoryLastShutdownTime.
     * @param value New value of property RepositoryLastShutdownTime.
     */
    public void setRepositoryLastShutdownTime(long value) {
        String temp = (new Long(value)).toString();
        mInfoMap.put(SHUTDOWN_TIME, temp);
    }

    /**
     * Getter for property WorkingDirectory.
     * @return Value of property WorkingDirectory.
     */
    public String getWorkingDirectory() {
        return (String) mInfoMap.get(WORKING_DIRECTORY);
    }

    /**
     * Setter for property WorkingDirectory.
     * @param value New value of property WorkingDirectory.
     */
    public void setWorkingDirectory(String value) {
        if (value != null) {
            mInfoMap.put(WORKING_DIRECTORY, value);
        } else {
            mInfoMap.remove(WORKING_DIRECTORY);
        }
    }

    /**
     * Getter for property TotalNumberOfConnectionRequestsSinceStartup.
     * @return Value of property TotalNumberOfConnectionRequestsSinceStartup.
     */
    public int getTotalNumberOfConnectionRequestsSinceStartup() {
        // Stored as an Integer, not a string; a missing entry reads as 0.
        int ret = 0;
        Integer temp =
          (Integer) mInfoMap.get(TOTAL_NUMBER_OF_CONNECTIONS_STARTUP);
        if (temp != null) {
            ret = temp.intValue();
        }
        return ret;
    }

    /**
     * Setter for property TotalNumberOfConnectionRequestsSinceStartup.
     * @param value New value of property TotalNumberOfConnectionRequestsSinceStartup.
     */
    public void setTotalNumberOfConnectionRequestsSinceStartup(int value) {
        Integer temp = new Integer(value);
        mInfoMap.put(TOTAL_NUMBER_OF_CONNECTIONS_STARTUP, temp);
    }

    /**
     * Getter for property RepositoryOSProcessID.
     * @return Value of property RepositoryOSProcessID.
     */
    public String getRepositoryOSProcessID() {
        return (String) mInfoMap.get(OS_PROCESS_ID);
    }

    /**
     * Setter for property RepositoryOSProcessID.
     * @param value New value of property RepositoryOSProcessID.
     */
    public void setRepositoryOSProcessID(String value) {
        if (value != null) {
            mInfoMap.put(OS_PROCESS_ID, value);
        } else {
            mInfoMap.remove(OS_PROCESS_ID);
        }

    }
    

    /**
     * Getter for property CurrentNumberOfThreads.
     * @return Value of property CurrentNumberOfThreads.
     */
    public int getCurrentNumberOfThreads() {
        int ret = 0;
        Integer temp = (Integer) mInfoMap.get(NUMBER_OF_THREADS);
        if (temp != null) {
            ret = temp.intValue();
        }
        return ret;
    }

    /**
     * Setter for property CurrentNumberOfThreads.
     * @param value New value of property CurrentNumberOfThreads.
     */
    public void setCurrentNumberOfThreads(int value) {
        Integer temp = new Integer(value);
        mInfoMap.put(NUMBER_OF_THREADS, temp);
    }

    /**
     * Getter for property TotalMemory.
     * @return Value of property TotalMemory.
     */
    public long getTotalMemory() {
        // Missing memory figures read as 0; a stored string must parse as a long.
        long ret = 0;
        String temp = (String) mInfoMap.get(TOTAL_MEMORY);
        if (temp != null) {
            ret = Long.parseLong(temp);
        }
        return ret;
    }

    /**
     * Setter for property TotalMemory.
     * @param value New value of property TotalMemory.
     */
    public void setTotalMemory(long value) {
        String temp = (new Long(value)).toString();
        mInfoMap.put(TOTAL_MEMORY, temp);
    }

    /**
     * Getter for property FreeMemory.
     * @return Value of property FreeMemory.
     */
    public long getFreeMemory() {
        long ret = 0;
        String temp = (String) mInfoMap.get(FREE_MEMORY);
        if (temp != null) {
            ret = Long.parseLong(temp);
        }
        return ret;
    }

    /**
     * Setter for property FreeMemory.
     * @param value New value of property FreeMemory.
     */
    public void setFreeMemory(long value) {
        String temp = (new Long(value)).toString();
        mInfoMap.put(FREE_MEMORY, temp);
    }

    /**
     * Getter for property MaxMemory.
     * @return Value of property MaxMemory.
     */
    public long getMaxMemory() {
        long ret = 0;
        String temp = (String) mInfoMap.get(MAX_MEMORY);
        if (temp != null) {
            ret = Long.parseLong(temp);
        }
        return ret;
    }

    /**
     * Setter for property MaxMemory.
     * @param value New value of property MaxMemory.
     */
    public void setMaxMemory(long value) {
        String temp = (new Long(value)).toString();
        mInfoMap.put(MAX_MEMORY, temp);
    }

    /**
     * Getter for property OSName.
     * @return Value of property OSName.
     */
    public String getOSName() {
        return (String) mInfoMap.get(OS_NAME);
    }

    /**
     * Setter for property OSName.
     * @param value New value of property OSName.
     */
    public void setOSName(String value) {
        if (value != null) {
            mInfoMap.put(OS_NAME, value);
        } else {
            mInfoMap.remove(OS_NAME);
        }
    }

    /**
     * Getter for property OSArchitecture.
     * @return Value of property OSArchitecture.
     */
    public String getOSArchitecture() {
        return (String) mInfoMap.get(OS_ARCH);
    }

    /**
     * Setter for property OSArchitecture.
     * @param value New value of property OSArchitecture.
     */
    public void setOSArchitecture(String value) {
        if (value != null) {
            mInfoMap.put(OS_ARCH, value);
        } else {
            mInfoMap.remove(OS_ARCH);
        }
    }

    /**
     * Getter for property OSVersion.
     * @return Value of property OSVersion.
     */
    public String getOSVersion() {
        return (String) mInfoMap.get(OS_VERSION);
    }

    /**
     * Setter for property OSVersion.
     * @param value New value of property OSVersion.
     */
    public void setOSVersion(String value) {
        if (value != null) {
            mInfoMap.put(OS_VERSION, value);
        } else {
            mInfoMap.remove(OS_VERSION);
        }
    }

    /**
     * Getter for property JavaVersion.
     * @return Value of property JavaVersion.
     */
    public String getJavaVersion() {
        return (String) mInfoMap.get(JAVA_VERSION);
    }

    /**
     * Setter for property JavaVersion.
     * @param value New value of property JavaVersion.
     */
    public void setJavaVersion(String value) {
        if (value != null) {
            mInfoMap.put(JAVA_VERSION, value);
        } else {
            mInfoMap.remove(JAVA_VERSION);
        }
    }

    /**
     * Getter for property ServerMachineName.
     * @return Value of property ServerMachineName.
     */
    public String getServerMachineName() {
        return (String) mInfoMap.get(SERVER_MACHINE_NAME);
    }

    /**
     * Setter for property ServerMachineName.
     * @param value New value of property ServerMachineName.
     */

    public void setServerMachineName(String value) {
        if (value != null) {
            mInfoMap.put(SERVER_MACHINE_NAME, value);
        } else {
            mInfoMap.remove(SERVER_MACHINE_NAME);
        }

    }

    

    /**
     * To map
     * @return Hashtable
     */
    public Hashtable toMap() {
        // Refreshes the connection entry from the objects before returning. With no connections
        // the old entry, if any, is left in place.
        if (mConnectionInfos != null && mConnectionInfos.size() > 0) {
            Vector connectionmInfoMap =
              new Vector(mConnectionInfos.size());
            for (int ii = 0; ii < mConnectionInfos.size(); ii++) {
                RepositoryConnectionInfo temp =
                  (RepositoryConnectionInfo) mConnectionInfos.get(ii);
                connectionmInfoMap.add(temp.toMap());

            }
            // Overwrites the Vector of maps read at construction with one built from the current
            // objects.
            mInfoMap.put(CONNECTION_INFOS, connectionmInfoMap);
        }
        // The live backing map is returned, so changes by the caller affect this object.
        return mInfoMap;
    }

    /**
     * Human-readable dump for admin display; getters turn missing values into null or 0 in the
     * text.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Administration Information:\n\n" +
                   "CurrentNumberOfThreads: " + getCurrentNumberOfThreads() +
                   "\nCurrentSessionId: " + getCurrentSessionId() +
                   "\nFreeMemory: " + getFreeMemory() + "\nJavaVersion: " +
                   getJavaVersion() + "\nOSArchitecture: " +
                   getOSArchitecture() + "\nOSName: " + getOSName() +
                   "\nOSVersion: " + getOSVersion() + "\nPatchLevel: " +
                   getPatchLevel() + "\nLastShutdownTime: " +
                   getRepositoryLastShutdownTime() + "\nProcessID: " +
                   getRepositoryOSProcessID() + "\nStartupTime: " +
                   getRepositoryStartupTime() + "\nVersionNumber: " +
                   getRepositoryVersionNumber() + "\nTotalMemory: " +
                   getTotalMemory() +
                   "\nTotalNumberOfConnectionRequestsSinceStartup: " +
                   getTotalNumberOfConnectionRequestsSinceStartup() +
                   "\nWorkingDirectory: " + getWorkingDirectory() + "\n");
        Vector connections=this.getRepositoryConnectionInfos();
        // Fails with NullPointerException if the connection list was set to null.
        buf.append("\nTotal number of users connected:\n" + connections.size());
        for(int i = 0; i < connections.size(); i++) {
          RepositoryConnectionInfo info = (RepositoryConnectionInfo)connections.get(i);
          // Users are numbered from 1 for display.
          buf.append("\nUser #" + (i+1));
          buf.append("\n\tUser ID:      " + info.getUserId());
          buf.append("\n\tSession ID:   " + info.getSessionId());
          buf.append("\n\tMachine Name: " + info.getClientMachineName());
          buf.append("\n\tConnect Time: " + info.getConnectTime());
          buf.append("\n\tType:         " + info.getType());
        }
        return buf.toString();
    }
}
