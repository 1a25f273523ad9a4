/*
 * Wraps one message exchanged with a repository server as a single keyed map, so it can travel as
 * nested Maps and Vectors and be rebuilt on the other side. Plain values such as user, session,
 * repository, port and method names are read and written directly in the backing map. Lists of
 * request infos, file version-control infos, command infos, branches, connections, branch ACLs and
 * ping times are held as typed objects in separate vectors, as are the server error, admin info
 * and current branch. The map constructor parses the incoming nested maps into those objects.
 * toMap must be called to write them back into the map before it is handed on, because the typed
 * setters and add methods never touch the map themselves.
 */
package com.cyvonor.repository.persistence.server.impl;

import org.apache.commons.codec.binary.Base64;
import com.cyvonor.repository.admin.RepositoryAdminInfo;
import com.cyvonor.repository.admin.RepositoryConnectionInfo;
import com.cyvonor.repository.admin.impl.RepositoryAdminInfoImpl;
import com.cyvonor.repository.admin.impl.RepositoryConnectionInfoImpl;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.FileVCInfo;
import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse52;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.versioncontrol.BranchACLInfo;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.impl.BranchACLInfoImpl;
import com.cyvonor.repository.versioncontrol.impl.BranchInfoImpl;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Holds two kinds of state that must be kept in step: mRequest carries the plain values directly,
 * while the vectors and the three single objects reach mRequest only when toMap copies them in.
 */
public final class RepositoryServerRequestResponseImpl implements RepositoryServerRequestResponse52
{
  static final String RCS_ID = "$Id: RepositoryServerRequestResponseImpl.java,v 1.27 2008/01/12 02:21:14 builder Exp $";
  Logger mLogger = Logger.getLogger(RepositoryServerRequestResponseImpl.class.getName());
  /**
   * Keys under which the nested lists and objects sit in the map; init reads and toMap writes the
   * same constants, so both directions stay matched only while each key is shared by the two.
   */
  private static final String REQUEST_INFOS_KEY   = "RequestInfos";
  private static final String SERVER_ERROR_KEY    = "ServerError";
  private static final String FILEVC_INFOS_KEY    = "FileVCInfos";
  private static final String COMMAND_INFOS_KEY   = "CommandInfos";
  private String COMMAND_EXECUTER_CLASS_NAME_KEY  = "CommandExecuterClassName";
  private static final String ADMIN_INFO = "AdminInfo";
  private static final String CLIENT_MACHINE_NAME         = "ClientMachineName";
  private static final String USER_TYPE                   = "UserType";
  private static final String VERSION_MANAGEMENT_METHOD_NAME  = "VersionManagementMethodName";
  private static final String CURRENT_BRANCH_INFO							= "CurrentBranchInfo";
  private static final String BRANCH_INFOS_KEY						      = "BranchInfos";
  private static final String NEW_BRANCH_NAME										= "NewBranchName"; 
  private static final String CONNECTION_INFOS_KEY	                = "ConnectionInfos";
  private static final String BRANCH_ACL_INFOS_KEY	                = "BranchACLInfos";
  private static final String PING_KEY  	    	                    = "PingInfos";
  /**
   * Field name inside each ping entry map; each entry carries one time value as a string.
   */
  private static final String PING_CURRTIME                         = "CurrTime";
  /**
   * Backing map; the no-argument constructor makes it a Hashtable, and Hashtable rejects null
   * values, which is why every string setter removes its key on null instead of storing null.
   */
  private Map mRequest							          = new Hashtable();
  private Vector mInfos								      = new Vector();
  private Vector mFileVCInfos				          = new Vector();
  private Vector mCommandInfos			          = new Vector();
  private RepositoryServerError mServerError  = null; 
  private RepositoryAdminInfo mAdminInfo      = null;
  private BranchInfo                          mCurrentBranchInfo = null;
  private Vector                                  mBranchInfos   = new Vector();
  private Vector                               mConnectionInfos  = new Vector();
  private Vector                               mBranchACLInfos   = new Vector();
  private Vector                               mPingInfos        = new Vector();
  
							    
  /**
   * Starts with an empty map and empty lists, for building a message through the setters and add
   * methods before calling toMap.
   */
  public RepositoryServerRequestResponseImpl()
  {
  }

  /**
   * Keeps the given map itself as the backing store rather than a copy, so later setters and toMap
   * write into the caller's map; init then parses its nested entries.
   */
  public RepositoryServerRequestResponseImpl(Map map)
  {
    mRequest = map;
    init(map);
  }
  
  /**
   * Does nothing for a null map, leaving every list empty and every single object null. A list key
   * that is absent also leaves its vector empty. Each list element must be a Map, and the admin
   * info and current branch values must be Hashtables, or a cast throws ClassCastException and
   * construction stops part way with some lists already filled.
   */
  private void init(Map map)
  {
    Vector    tempInfos = null;
    Map       tempMap   = null;
    RequestResponseInfo tempInfo = null;
    Vector    tempVCInfos = null;
    Map       tempVCMap   = null;
    FileVCInfo tempVCInfo = null;
    Vector    tempCommandInfos = null;
    Map       tempCommandMap   = null;
    CommandInfo tempCommandInfo= null;
    Hashtable tempAdminInfo = null;
    Hashtable tempCurrentBranchInfo = null;
    Vector tempBranchInfos = null;
    Map tempBranchMap = null;
    BranchInfo tempBranchInfo = null;
    Vector tempConnectionInfos = null;
    Map tempConnectionMap = null;
    RepositoryConnectionInfo tempConnectionInfo = null;
    BranchACLInfo tempBranchACLInfo = null;
    Vector tempBranchACLInfos       = null;
    Map tempBranchACLMap            = null;
    Vector tempPingInfos            = null;
    Map tempPingMap                 = null;
    
    if(map != null)
    {
      tempInfos = (Vector)map.get(REQUEST_INFOS_KEY);
      // A non-null but empty vector passes this test and simply leaves mInfos empty.
      if(tempInfos != null && tempInfos.size() >= 0)
      {
        for(int ii=0; ii<tempInfos.size(); ii++)
        {
          tempMap   = (Map)tempInfos.get(ii);
          tempInfo  = new RequestResponseInfoImpl(tempMap);
          mInfos.add(tempInfo);
        }
      }
      // A missing error entry leaves mServerError null, and toMap then leaves the key alone as
      // well.
      tempMap = (Map)map.get(SERVER_ERROR_KEY);
      if(tempMap != null)
      {
        mServerError = new RepositoryServerErrorImpl(tempMap);
      }
      tempVCInfos = (Vector)map.get(FILEVC_INFOS_KEY);
      if(tempVCInfos != null && tempVCInfos.size() >= 0)
      {
        for(int jj=0; jj<tempVCInfos.size(); jj++)
        {
          tempVCMap   = (Map)tempVCInfos.get(jj);
          tempVCInfo  = new FileVCInfoImpl(tempVCMap);
          mFileVCInfos.add(tempVCInfo);
        }
      }
      tempCommandInfos = (Vector)map.get(COMMAND_INFOS_KEY);
      if(tempCommandInfos != null && tempCommandInfos.size() >= 0)
      {
        for(int jj=0; jj<tempCommandInfos.size(); jj++)
        {
          tempCommandMap   = (Map)tempCommandInfos.get(jj);
          tempCommandInfo  = new CommandInfoImpl(tempCommandMap);
          mCommandInfos.add(tempCommandInfo);
        }
      }
      // Cast to Hashtable rather than Map, so an admin info stored as another Map type throws
      // ClassCastException here; the same holds for the current branch below.
      tempAdminInfo = (Hashtable)map.get(ADMIN_INFO);
      if (tempAdminInfo != null)
      {
        mAdminInfo = new RepositoryAdminInfoImpl(tempAdminInfo);
      }
      tempCurrentBranchInfo = (Hashtable)map.get(CURRENT_BRANCH_INFO);
      if (tempCurrentBranchInfo != null)
      {
        mCurrentBranchInfo = new BranchInfoImpl(tempCurrentBranchInfo);
      }
      tempBranchInfos = (Vector)map.get(BRANCH_INFOS_KEY);
      if (tempBranchInfos != null && tempBranchInfos.size() >= 0)
      {
        for(int jj = 0; jj < tempBranchInfos.size(); jj++)
        {
          tempBranchMap = (Map)tempBranchInfos.get(jj);
          tempBranchInfo = new BranchInfoImpl(tempBranchMap);
          mBranchInfos.add(tempBranchInfo);
        }
      }
      tempConnectionInfos = (Vector)map.get(CONNECTION_INFOS_KEY);
      if (tempConnectionInfos != null && tempConnectionInfos.size() >= 0)
      {
        for(int jj = 0; jj < tempConnectionInfos.size(); jj++)
        {
          tempConnectionMap  = (Map)tempConnectionInfos.get(jj);
          tempConnectionInfo = new RepositoryConnectionInfoImpl(tempConnectionMap);
          mConnectionInfos.add(tempConnectionInfo);
        }
      }
      tempBranchACLInfos = (Vector)map.get(BRANCH_ACL_INFOS_KEY);
      // Uses a size above zero unlike the lists before, but an empty vector adds nothing either
      // way, so the result is the same.
      if (tempBranchACLInfos != null && tempBranchACLInfos.size() > 0)
      {
        for (int jj = 0; jj < tempBranchACLInfos.size(); jj++)
        {
          tempBranchACLMap  = (Map)tempBranchACLInfos.get(jj);
          tempBranchACLInfo = new BranchACLInfoImpl(tempBranchACLMap);
          mBranchACLInfos.add(tempBranchACLInfo);
        }
      }
      tempPingInfos = (Vector)map.get(PING_KEY);
      if (tempPingInfos != null && tempPingInfos.size() > 0)
      {
        for (int jj = 0; jj < tempPingInfos.size(); jj++)
        {
          tempPingMap  = (Map)tempPingInfos.get(jj);
          // Keeps only the time string of each ping entry and drops any other keys; an entry
          // without CurrTime adds null, which ping cannot later parse.
          String currTime = (String)tempPingMap.get(PING_CURRTIME);
          mPingInfos.add(currTime);
        }
      }
    }
  }
 
  /**
   * Returns the raw vector of maps from the backing map, not mInfos, so it shows the state of the
   * constructor's map or of the last toMap; infos added since then are missing until toMap runs
   * again, and it is null if neither has stored the key.
   */
  public Collection getRequestResponseInfosAsMap()
  {
    Vector tempInfos  = (Vector)mRequest.get(REQUEST_INFOS_KEY);
    return tempInfos;
  }

  /**
   * Each plain getter returns null when its key is absent and casts the stored value to String, so
   * a value of another type throws ClassCastException.
   */
  public String getRepositoryName()
  {
    return (String)mRequest.get("RepositoryName");
  }
  /**
   * Each plain setter stores a non-null value and removes the key on null, so the getter returns
   * null afterwards either way.
   */
  public void setRepositoryName(String aValue)
  {
    if(aValue != null)
      mRequest.put("RepositoryName", aValue);
    else
      mRequest.remove("RepositoryName");
  }

  public String getUserID()
  {
    return (String)mRequest.get("UserID");
  }
  public void setUserID(String aValue)
  {
    if(aValue != null)
    mRequest.put("UserID", aValue);
    else
      mRequest.remove("UserID");
  }

  public String getComment()
  {
    return (String)mRequest.get("VCComment");
  }
  public void setComment(String aValue)
  {
    if(aValue != null)
      mRequest.put("VCComment", aValue);
    else
      mRequest.remove("VCComment");
  }

  /**
   * The password is kept Base64-encoded in the map; decoding the ISO-8859-1 bytes reverses
   * setPassword. Example: a stored "YWJj" decodes to the bytes 0x61 0x62 0x63 and returns "abc".
   */
  public String getPassword()
     throws UnsupportedEncodingException
  {
    String password     = (String)mRequest.get("Password");
    byte[] decpassword  = null;
    if(password != null)
    {
      decpassword = Base64.decodeBase64(password.getBytes("ISO-8859-1"));
      return new String(decpassword,"ISO-8859-1");
    }
    else
    {
      return null;
    }
  }
  public void setPassword(String aValue)
    throws UnsupportedEncodingException
  {
    byte[] encryptedPassword = null;
    if(aValue != null )
    {
      // Characters outside ISO-8859-1 become '?' when getBytes encodes them, so they do not
      // survive the round trip through getPassword. Example: "abc" gives bytes 0x61 0x62 0x63 and
      // is stored as "YWJj".
      encryptedPassword = Base64.encodeBase64(aValue.getBytes("ISO-8859-1"));
      mRequest.put("Password", new String(encryptedPassword, "ISO-8859-1"));
    }
    else
    {
      mRequest.remove("Password");
    }
  }

  public String getSessionID()
  {
    return (String) mRequest.get("SessionID");
  }
  public void setSessionID(String aValue)
  {
    if(aValue != null)
      mRequest.put("SessionID", aValue);
    else
      mRequest.remove("SessionID");
  }

  public String getClientVersion()
  {
    return (String) mRequest.get("ClientVersion");
  }
  public void setClientVersion(String aValue)
  {
    if(aValue != null)
      mRequest.put("ClientVersion", aValue);
    else
      mRequest.remove("ClientVersion");
  }

  public String getFileWorkspaceDirectoryName()
  {
    return (String) mRequest.get("workspace");
  }
  public void setFileWorkspaceDirectoryName(String aValue)
  {
    if(aValue != null)
      mRequest.put("workspace", aValue);
    else
      mRequest.remove("workspace");
  }

  /**
   * Returns the live vector, so changes the caller makes to it show up in the next toMap.
   */
  public Collection getRequestResponseInfos()
  {
    return mInfos;
  }

  public void add (RequestResponseInfo requestInfo)
  {
    mInfos.add(requestInfo);
  }

  /**
   * Adopts the given vector itself and discards any infos parsed from the map; the same holds for
   * the other collection setters.
   */
  public void setRequestResponseInfos(Vector requestResponseInfos)
  {
    mInfos = requestResponseInfos;
  }

  /**
   * Rebuilds every list key from the current typed objects on each call and overwrites the earlier
   * entry, so an empty list still puts an empty vector under its key. Returns mRequest itself
   * rather than a copy, so setter calls made afterwards also change a map already returned.
   */
  public Map toMap()
  {
    Vector    tempInfos = new Vector();
    Map       tempMap   = null;
    RequestResponseInfo tempInfo= null;
    Vector    tempVCInfos     = new Vector();
    Map       tempVCMap       = null;
    FileVCInfo tempVCInfo     = null;
    Vector    tempCommandInfos= new Vector();
    Map       tempCommandMap  = null;
    CommandInfo tempCommandInfo=null;
    Vector tempBranchInfos    = new Vector();
    Map tempBranchMap         = null;
    BranchInfo tempBranchInfo = null;
    Vector tempConnectionInfos = new Vector();
    Map tempConnectionMap      = null;
    RepositoryConnectionInfo tempConnectionInfo = null;
    Map tempBranchACLMap       = null;
    BranchACLInfo tempBranchACLInfo = null;
    Vector tempBranchACLInfos  = new Vector();
    Map tempPingMap            = null;
    Vector tempPingInfos       = new Vector();

    for(int ii=0; ii<mInfos.size(); ii++)
    {
      tempInfo  = (RequestResponseInfo)mInfos.get(ii);
      tempMap   = tempInfo.toMap();
      tempInfos.add(tempMap);
    }
    mRequest.put(REQUEST_INFOS_KEY,tempInfos);
		
	for(int jj=0; jj<mFileVCInfos.size(); jj++)
	{
	  tempVCInfo  = (FileVCInfo)mFileVCInfos.get(jj);
	  tempVCMap   = tempVCInfo.toMap();
	  tempVCInfos.add(tempVCMap);
	} 
	mRequest.put(FILEVC_INFOS_KEY,tempVCInfos);
	
	for(int kk=0; kk<mCommandInfos.size(); kk++)
	{
	  tempCommandInfo  = (CommandInfo)mCommandInfos.get(kk);
	  tempCommandMap   = tempCommandInfo.toMap();
	  tempCommandInfos.add(tempCommandMap);
	} 
	mRequest.put(COMMAND_INFOS_KEY,tempCommandInfos);
    
    // The three single objects are put only when set; setting one to null later leaves in place
    // whatever entry the incoming map or an earlier toMap stored under its key.
    if(mServerError != null)
    {
      mRequest.put(SERVER_ERROR_KEY, mServerError.toMap());
    }
    if (mAdminInfo != null)
    {
      mRequest.put(ADMIN_INFO, mAdminInfo.toMap());
    }
	
	  if (mCurrentBranchInfo != null)
		{
		  mRequest.put(CURRENT_BRANCH_INFO, mCurrentBranchInfo.toMap());
		}
    for (int jj = 0; jj < mBranchInfos.size(); jj++)
		{
			tempBranchInfo = (BranchInfo)mBranchInfos.get(jj);
			tempBranchMap  = tempBranchInfo.toMap();
			tempBranchInfos.add(tempBranchMap);
		}
		mRequest.put(BRANCH_INFOS_KEY, tempBranchInfos);
		
		for (int jj = 0; jj < mConnectionInfos.size(); jj++)
		{
		  tempConnectionInfo = (RepositoryConnectionInfo)mConnectionInfos.get(jj);
		  tempConnectionMap  = tempConnectionInfo.toMap();
		  tempConnectionInfos.add(tempConnectionMap);
		}
		mRequest.put(CONNECTION_INFOS_KEY, tempConnectionInfos);
		
        for (int jj = 0; jj < mBranchACLInfos.size(); jj++)
        {
          tempBranchACLInfo = (BranchACLInfo)mBranchACLInfos.get(jj);
          tempBranchACLMap  = tempBranchACLInfo.toMap();
          tempBranchACLInfos.add(tempBranchACLMap);
        }
        mRequest.put(BRANCH_ACL_INFOS_KEY, tempBranchACLInfos);
        
        // Each ping time string goes out wrapped in its own one-entry Hashtable, the shape init
        // reads back.
        for (int jj = 0; jj < mPingInfos.size(); jj++)
        {
          String currTime       = (String)mPingInfos.get(jj);
          tempPingMap           = new Hashtable();
          tempPingMap.put(PING_CURRTIME,currTime);
          tempPingInfos.add(tempPingMap);
        }
        mRequest.put(PING_KEY, tempPingInfos);
        
		
    return mRequest;
  }

  public RepositoryServerError getServerError()
  {
    return mServerError;
  }
  /**
   * Creates a default error only when none exists, so a second call keeps an error that was
   * already set or parsed from the map.
   */
  public void setServerError()
  {
    if(mServerError == null)
    {
      mServerError = new RepositoryServerErrorImpl();
    }
  }
  public void setServerError(RepositoryServerError aValue)
  {
    mServerError = aValue;
  }

  public String getFileVCWrapperMethodName()
  {
    return (String) mRequest.get("FileVCWrapperMethodName");
  }
  public void setFileVCWrapperMethodName(String aValue)
  {
    if(aValue != null)
      mRequest.put("FileVCWrapperMethodName", aValue);
    else
      mRequest.remove("FileVCWrapperMethodName");
  }

  /**
   * Live vector, as with the other list getters: callers may add to it directly, and toMap picks
   * the change up.
   */
  public Collection getFileVCInfos()
  {
    return mFileVCInfos;
  }
  public void add(FileVCInfo fileVCInfo)
  {
    mFileVCInfos.add(fileVCInfo);
  }
  public void setFileVCInfos(Vector fileVCInfos)
  {
    mFileVCInfos = fileVCInfos;
  }

  public Collection getCommandInfos()
  {
    return mCommandInfos;
  }
  public void add(CommandInfo commandInfo)
  {
    mCommandInfos.add(commandInfo);
  }

  public void setCommandInfos(Vector commandInfos)
  {
    mCommandInfos = commandInfos;
  }

  /**
   * Uses the instance field key rather than a literal, but reads and writes the same way as the
   * other plain values.
   */
  public String getCommandExecuterClassName()
  {
    return (String) mRequest.get(COMMAND_EXECUTER_CLASS_NAME_KEY);
  }
  public void setCommandExecuterClassName(String aValue)
  {
    if(aValue != null)
      mRequest.put(COMMAND_EXECUTER_CLASS_NAME_KEY, aValue);
    else
      mRequest.remove(COMMAND_EXECUTER_CLASS_NAME_KEY);
  }

  public String getRepositoryPort()
  {
    return (String) mRequest.get("RepositoryPort");
  }
  public void setRepositoryPort(String aValue)
  {
    if(aValue != null)
      mRequest.put("RepositoryPort", aValue);
    else
      mRequest.remove("RepositoryPort");
  }

  public String getRepositoryConnectionType()
  {
    return (String) mRequest.get("ConnectionType");
  }
  public void setRepositoryConnectionType(String aValue)
  {
    if(aValue != null)
      mRequest.put("ConnectionType", aValue);
    else
      mRequest.remove("ConnectionType");
  }

  /**
   * A missing key reads as false; a stored value that is not a Boolean throws ClassCastException.
   */
  public boolean isRepositoryVersionControlEnabled()
  {
    Boolean temp = null;

    temp = (Boolean) mRequest.get("RepositoryVersionControlEnabled");
    if(temp != null)
    {
      return temp.booleanValue();
    }
    else
    {
      return false;
    }
  }
  /**
   * Always stores a value, since a primitive cannot be null, so the key is present after any call,
   * even with false.
   */
  public void setRepositoryVersionControlEnabled(boolean aValue)
  {
    mRequest.put("RepositoryVersionControlEnabled", new Boolean(aValue));
  }

  public String getServerBaseDirectory()
  {
    return (String) mRequest.get("ServerBaseDirectory");
  }
  public void setServerBaseDirectory(String aValue)
  {
    if(aValue != null)
      mRequest.put("ServerBaseDirectory", aValue);
    else
      mRequest.remove("ServerBaseDirectory");
  }

  /**
   * Returns the parsed or assigned object, not the map entry; its changes reach the map only
   * through toMap.
   */
  public RepositoryAdminInfo getRepositoryAdminInfo()
  {
    return mAdminInfo;
  }
  public void setRepositoryAdminInfo(RepositoryAdminInfo aValue)
  {
    mAdminInfo = aValue; 
  }

  public String getAdminMethodName()
  {
    return (String) mRequest.get("AdminMethodName");
  }
  public void setAdminMethodName(String aValue) 
  {
    if(aValue != null)
      mRequest.put("AdminMethodName", aValue);
    else
      mRequest.remove("AdminMethodName");
  }
  
  public String getClientMachineName()
  {
    return (String) mRequest.get(CLIENT_MACHINE_NAME);
  }
  public void setClientMachineName(String aValue)
  {
    if (aValue != null)
      mRequest.put(CLIENT_MACHINE_NAME, aValue);
    else
      mRequest.remove(CLIENT_MACHINE_NAME);
  }
  
  public String getUserType()
  {
    return (String) mRequest.get(USER_TYPE);
  }
  public void setUserType(String aValue)
  {
    if (aValue != null)
      mRequest.put(USER_TYPE, aValue);
    else
      mRequest.remove(USER_TYPE);
  }

  public String getVersionManagementMethodName()
  {
    return (String) mRequest.get(VERSION_MANAGEMENT_METHOD_NAME);
  }
  public void setVersionManagementMethodName(String aValue)
  {
    if (aValue != null)
      mRequest.put(VERSION_MANAGEMENT_METHOD_NAME, aValue);
    else
      mRequest.remove(VERSION_MANAGEMENT_METHOD_NAME);
  }

  /**
   * The current branch is kept apart from the branch list and sent under its own key by toMap.
   */
  public BranchInfo getCurrentBranch()
  {
    return mCurrentBranchInfo;
  }

  public void setCurrentBranch(BranchInfo branchInfo)
  {
    mCurrentBranchInfo = branchInfo;
  }

  public void add(BranchInfo branchInfo)
  {
    mBranchInfos.add(branchInfo);
  }

  /**
   * Holds BranchInfo objects built from the incoming list or added by callers, in that order.
   */
  public Collection getBranchInfos()
  {
    return mBranchInfos;
  }
  
  public void setBranchInfos(Vector branchInfos)
  {
    mBranchInfos = branchInfos;
  }
  
  public String getNewBranchName()
  {
    return (String)mRequest.get(NEW_BRANCH_NAME);
  }

  public void setNewBranchName(String branchName)
  {
    if (branchName != null)
    {
      mRequest.put(NEW_BRANCH_NAME,branchName);
    }
    else
    {
      mRequest.remove(NEW_BRANCH_NAME);
    }
  }

  public void setConnectionInfos(Vector connectionInfos)
  {
    this.mConnectionInfos = connectionInfos;
  }

  public void add(RepositoryConnectionInfo connectionInfo)
  {
    mConnectionInfos.add(connectionInfo);
  }

  public Collection getConnectionInfos()
  {
    return mConnectionInfos;
  }
  
  public void setUserName(String userName) 
  {
    if (userName != null)
    {
      mRequest.put("UserName", userName);
    }
    else
    {
      mRequest.remove("UserName");
    }
  }
  
  public String getUserName()
  {
    return (String)mRequest.get("UserName");
  }

  /**
   * @return the mBranchACLInfos
   */
  public Vector getBranchACLInfos()
  {
    // Returned as a Vector, not a Collection, but it is the same live list that toMap serialises.
    return mBranchACLInfos;
  }

  /**
   * @param branchACLInfos the mBranchACLInfos to set
   */
  public void setBranchACLInfos(Vector branchACLInfos)
  {
    this.mBranchACLInfos = branchACLInfos;
  }
  
  /**
   * With a positive time, stores its decimal string in slot 0, replacing any earlier time, and
   * returns that time. With zero or a negative value, returns the stored time if there is one,
   * else the argument unchanged. Example: ping(1500) stores "1500" and returns 1500; a later
   * ping(0) returns 1500, while ping(0) before any store returns 0. Only slot 0 is written or
   * read, even when init loaded more entries.
   */
  public long ping(long currentTime)
  {
    long result   = currentTime;
    if (currentTime > 0)
    {
      String longVal = Long.toString(currentTime);
      if (mPingInfos.size() == 0)
      {
        mPingInfos.add(longVal);
      }
      else
      {
        mPingInfos.set(0, longVal);
      }
    }
    else if (mPingInfos.size() >= 1)
    {
      // Throws NumberFormatException when the first entry is null or not a decimal long, such as
      // one parsed from a ping entry without CurrTime.
      result = Long.parseLong((String)mPingInfos.get(0));
    }
    
    return result;
  }

}
