package com.cyvonor.repository;

import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.repository.versioncontrol.BranchACLInfo;

import java.util.Vector;

/**
 *  This is an extension to the Repository interface.
 *  It provides api(s) related to versioning repository objects.
 *
 */
public interface Repository52 extends Repository
{
    /**
     * Obtains an object with the branch and the ACLII(s) that belongs to the
     * currently connected repository.
     *
     * To obtain the ACLII(s) from
     * the Object use methods available on this class:
     * {@link BranchACLInfo}

     * Also the caller has to have read permission on the objects that
     * it is to retun

     * @return Vector of BranchACLInfo objects.
     */
    Vector getBranchesACLInfos()
            throws RepositoryException;

    /** Update the ACL information for the given branch.  If the branch
     *  does not exist on the server then it will add the new branch to
     *  the repository.  A security exception will be thrown if the
     *  user does not have repository administrator rights or is not the
     *  owner of the branch.
     *
     *  @param pBranchesACLInfos - Vector of BranchACLInfo objects.
     *  @throws RepositoryException
     */
    void updateBranchesACLInfos(Vector pBranchesACLInfos)
            throws RepositoryException;

    /**  Create a new empty BranchACLInfo instance.
     *  @return BranchACLInfo
     */
    BranchACLInfo createBranchACLInfo();

    /** Return the ACLData for the specified user based on the
     *  current branch info for this repository.
     *  @return ACLHelper Read Only Copy of ACLHelper.
     *  @throws RepositoryException
     */
     ACLHelper getCurrentBranchACLHelper()
      throws RepositoryException;


    /** Return the ACLData for the specified user based on the
     *  current branch info for this repository.
     *  @param pCreateON - flag to indicate that the <code>ACLII</code>
     *  for the given <code>User</code> should be created if one could
     *  not be found.  In that case the empty <code>ACLII</code>
     *  will be returned; 
     *  otherwise exception will be thrown.
     *  
     *  @return ACLHeler
     *  @throws RepositoryException
     */
     
     ACLHelper getCurrentBranchACLHelper(boolean pCreateON)
      throws RepositoryException;

    /** Update the current branch info for the current user
     *  @param pACLHelper shallow copy of ACLHelper
     *  @throws RepositoryException
     */
     void updateCurrentBranchACLHelper(ACLHelper pACLHelper)
      throws RepositoryException;

    /**
     * Reconnect the the system.  This can be used when the connection to the repository
     * was broken.  In this case the client will not be able to use this connection
     * anymore and must reconnect to the repository.
     *
     * If there is no need to reconnect the the connection should be not reset and this
     * method should not be called
     *
     * @param pUrl - url of repository
     * @param pUserName - user name used to connect to the repository
     * @param pPassword - user password used to connect to the repository
     * @throws RepositoryException
     */
    void reconnect(String pUrl, String pUserName, String pPassword)
            throws RepositoryException;
   
    
    /**
     * Ping repository.
     * repository will be pinged with dummy request (null request but no exceptions)
     * 
     * This method will intentionally doesn't catch any <RuntimeException>s
     * Thus any kind of RuntimeException :  be it NullPointerException or ConnectionPoolerException can 
     * be caught
     * @throws RepositoryException
     */                
     long ping() throws RepositoryException;
    
    /**
      * Marks connection status property, which indicates that connectino between client and repository is broken.
      * @param pBroken
      */             
      void setConnectionBroken(boolean pBroken);
      
      
      /**
       * Reports the flag last set through setConnectionBroken.
       */
      boolean isConnectionBroken();
      
      
                  
}
