package com.cyvonor.repository.persistence.client;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.persistence.CommandInfo;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.versioncontrol.BranchInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A RepositoryControllerClient is used to access different types of Repositories
 * or Persistances 
 */

public interface RepositoryControllerClient
    extends MarshalableFactory, Resolver {

    /**
     * Redeclaring RCS_ID hides the fields from MarshalableFactory and Resolver, and
     * RepositoryControllerClient52 sees this one. unlock, getAllCheckedOutObjects and isLocked
     * omit the public modifier but are still implicitly public, so implementations must declare
     * them public. checkEditability has the same signature as in Resolver, so one implementation
     * satisfies both. The connect overloads differ only by the trailing password argument.
     */
    static final String RCS_ID = "$Id: RepositoryControllerClient.java,v 1.34 2006/12/08 18:29:05 fblack Exp $";

    /**
     * Connects to the given repository type
     */
    public void connect(String repositoryName, String user,
                        Persistable persistable)
        throws RepositoryException;

    /**
     * Connects to the given repository type
     */
    public void connect(String repositoryName, String user,
                        Persistable persistable, String password)
        throws RepositoryException;

    /**
     * Creates the objects in the Repository Server, WITHOUT the version control layer in the middle
     */
    public Map create(String server, Collection toCreate, boolean batch)
        throws RepositoryException;

    /**
     * Deletes the object in the Repository Server
     */
    public Map delete(String server, Collection toDelete)
        throws RepositoryException;

    /**
     * Disconnects from the given repository type
     */
    public void disconnect()
        throws RepositoryException;

    /**
     * Updates the object in the Repository Server, WITHOUT the version control layer in the middle
     */
    public Map update(String server, Collection toUpdate, boolean unlock)
        throws RepositoryException;

    /**
     * Gets the checkedout object for the explorer.
     */
    public Persistable checkOut(Persistable persistable, String newBranch,
                                String newVersion, boolean isForce,
                                String comment)
        throws RepositoryException;

    /**
     * Gets the history for this list of uri's.
     */
    public Map getHistory(Collection uris)
        throws RepositoryException;

    /**
     * Labels a list of uri's with the given label.
     */
    public Map label(Collection uris, String label)
        throws RepositoryException;

    /**
     * Gets the work folder location.
     */
    public String getWorkspaceDir();

    /**
     * Gets current user name.
     */
    public String getUserName();

    /**
     * Executes a file version control wrapper method...used by remote
     * clients in the case where the repository is kept centrally
     */
    public RepositoryServerRequestResponse executeFileVCWrapperMethod(String methodName,
                                                                      Vector asArgs)
        throws RepositoryException;

    /**
     * Executes a version control method, that is a method that can change the state of the version controlled files. 
     */
    public RepositoryServerRequestResponse executeCommandProcessorMethod(String methodName, CommandInfo commandInfo)
        throws RepositoryException;

    /**
     * Returns true if repository Version Control is enabled, false otherwise
     * @return <code>true</code> if the repository supports version control. 
     */
    public boolean isRepositoryVersionControlEnabled();

    /**
     * @param objectToSave The persistabel object to marshal out.
     * @return The marshaled byte array.
     */
    public byte[] getMarshalForm(Marshalable objectToSave)
        throws MarshalException;

    /**
     * Checks in an object to an object server.
     * @param persistable to be checked in.
     * @exception RepositoryException on error.
     */
    void unlock(Persistable persistable)
        throws RepositoryException;

    /**
     * Obtains list of all objects currently checked out.
     * @return collection of Proxy objects currently checked out.
     * @exception RepositoryException on error.
     */
    Collection getAllCheckedOutObjects()
        throws RepositoryException;

    /**
     * Returns true if a persistable is locked.
     *
     * @param persistable to be queried.
     * @return true if the persistable is locked.
     * @exception RepositoryException on error.
     */
    boolean isLocked(Persistable persistable)
        throws RepositoryException;

    /**
     * Returns if the Repository Controller Client is editable.  If the File Repository
     * is centrally based, remote clients must check to see if the files that they are
     * wanting to edit are currently checked out by someone else.  If you are performing
     * a batch operation, this may return true, and there MIGHT be some files that are
     * just not editable...this will be reflected in the ResultsReportUtils with a
     * RepositoryInfo object that specifies that the object is NOT editable.
     *
     * @param persistable Persistable that you want to see whether or not the objects
     * are editable
     * @exception RepositoryException if you cannot check to see if they are editable
     * or if the files are already checked out to someone else.
     */
    public void checkEditability(Persistable persistable)
        throws RepositoryException;

    /**
     * Gets the base directory for the server, leave null if not applicable,
     * only to be used by file based repository
     */
    public String getServerBaseDirectory();

    /**
     * Sets the base directory for the server, leave null if not applicable,
     * only to be used by file based repository
     */
    public void setServerBaseDirectory(String serverBaseDir);

    public void refreshAll()
        throws RepositoryException;

    public RepositoryServerRequestResponse executeAdminMethod(RepositoryServerRequestResponse aRequestResponse)
        throws RepositoryException;

    public RepositoryServerRequestResponse
        executeVersionManagementMethod(RepositoryServerRequestResponse aRequestResponse)
        throws RepositoryException;

    /**
     * Returns the type that executeAdminMethod and executeVersionManagementMethod accept and
     * return.
     */
    public RepositoryServerRequestResponse createRequest()
        throws RepositoryException;

    public BranchInfo getCurrentBranch()
        throws RepositoryException;

    /**
     * Get number of objects in the workspace that is checked out.
     *
     * @param a_branchName Name of the workspace to be evaluated
     * @exception RepositoryException Any errors encountered.
     */
    public int getNumberOfCheckedOutObjects(String a_branchName)
        throws RepositoryException;

    /**
     * Get the list of group users
     *
     * @exception RepositoryException Any errors encountered.
     */
    public List getJNDIUsers()
        throws RepositoryException;
}
