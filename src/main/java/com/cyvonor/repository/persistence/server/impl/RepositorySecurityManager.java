/*
 * Gates repository requests behind two switches read from server properties. Authentication checks
 * a user's Basic credentials by requesting a protected page on the local repository server.
 * Authorization checks an object's ACL string and then, when a controller was supplied, a
 * per-branch ACL kept in a properties file under the server base directory. A denial does not
 * throw: it sets an error code and positional arguments on the request/response object, and the
 * caller must inspect that object. Branch ACLs live in an inner helper that keeps raw strings for
 * the file alongside parsed helpers for checks, and the public branch methods read that set or
 * replace it whole.
 */
package com.cyvonor.repository.persistence.server.impl;

import com.cyvonor.repository.persistence.RepositoryServerError;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.client.ACLHelper;
import com.cyvonor.repository.persistence.client.impl.ACLHelperImpl;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.versioncontrol.BranchACLInfo;
import com.cyvonor.repository.versioncontrol.BranchInfo;
import com.cyvonor.repository.versioncontrol.impl.BranchACLInfoImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import java.util.Base64;

public class RepositorySecurityManager {
    static final String RCS_ID = "$Id: RepositorySecurityManager.java,v 1.22 2007/06/29 00:00:40 jdoe Exp $";

    /**
     * The operation names that authorize compares against; only update and delete get a write
     * check and only get gets a read check, so create or any other value passes with no check.
     */
    public static final String OPERATION_CREATE = "create";

    public static final String OPERATION_GET = "get";

    public static final String OPERATION_UPDATE = "update";

    public static final String OPERATION_DELETE = "delete";

    /**
     * Resolved by the constructor as <server base
     * directory>/versioncontrol/branchesACL.properties.
     */
    public static final String BRANCHES_ACL_FILE = "branchesACL.properties";


    private static Logger logger =
            Logger.getLogger(RepositorySecurityManager.class.getName());


    // Instance variables
    private boolean mAuthenticationEnabled = false;
    /**
     * Both stay false unless the matching property is present and parses as "true" under
     * Boolean.valueOf, which ignores case; any other text, such as "yes", leaves the switch off.
     */
    private boolean mAuthorizationEnabled  = false;
    private RepositoryControllerServerImpl mRepControllerServer = null;

    /**
     * Non-null only when a controller was passed to the constructor; while null, branch-level
     * checks are skipped, getBranchACL returns null, getBranchesACLInfos returns an empty Vector
     * and updateBranchesACLInfos does nothing.
     */
    private BranchACLHelper mBranchACLHelper = null;


    public RepositorySecurityManager(Properties properties,
                                   String repositoryOID)
                            throws RepositoryServerException {
        // Passing a null controller means no branch ACL file is loaded, so only object ACLs are
        // ever checked.
        this(properties,repositoryOID,null);
    }


    public RepositorySecurityManager(Properties properties,
                                   String repositoryOID,
                                   RepositoryControllerServerImpl repControllerServer)
                            throws RepositoryServerException {
        // The value is cast to String, so a non-String entry in the Properties would throw
        // ClassCastException here.
        String temp = (String) properties.get("Authentication_Enabled");
        if (temp != null) {
            mAuthenticationEnabled = Boolean.valueOf(temp).booleanValue();
        }

        temp = (String) properties.get("Authorization_Enabled");
        if (temp != null) {
            mAuthorizationEnabled = Boolean.valueOf(temp).booleanValue();
        }

        mRepControllerServer = repControllerServer;
        if (mRepControllerServer != null) {
            // For example, a base directory of "/srv/repo" gives
            // "/srv/repo/versioncontrol/branchesACL.properties".
            File branchesACLFile = new File(mRepControllerServer.mServerBaseDirectoryName+"/"+
                                            "versioncontrol"+"/"+
                                            BRANCHES_ACL_FILE);
            // The file is read immediately, so a file that exists but cannot be read makes this
            // constructor throw RepositoryServerException.
            mBranchACLHelper = new BranchACLHelper(branchesACLFile);
        }
    }

    private boolean isAuthenticationEnabled() {
        return mAuthenticationEnabled;
    }

    private boolean isAuthorizationEnabled() {
        return mAuthorizationEnabled;
    }

    /**
     * When authentication is off this returns without checking anything; when it is on, a rejected
     * login is recorded on requestResponse and only URL or connection failures are thrown.
     */
    public void authenticate(RepositoryServerRequestResponse requestResponse)
                                                    throws RepositoryServerException {
        // Check if authentication is enabled
        if (isAuthenticationEnabled()) {
            basicAuthenticate(requestResponse);
        }
    }

    /**
     * A null or empty aclInfo means no restriction and leaves requestResponseInfo untouched;
     * otherwise operation must be non-null, or equals throws NullPointerException. On denial the
     * error is recorded, not thrown.
     */
    public void authorize(String userID,
                          String aclInfo,
                          String operation,
                          RequestResponseInfo requestResponseInfo) {
        // Check if authorization is enabled
        RepositoryServerError serverError = null;

        if (isAuthorizationEnabled()) {
            if (aclInfo != null && (! aclInfo.equals(""))) {
                if (operation.equals(OPERATION_UPDATE) || operation.equals(OPERATION_DELETE)) {
                    if (! isAuthorizedToWrite(aclInfo,userID)) {
                        // setServerError is called before getServerError, and the fields are then
                        // filled on the returned object. The five arguments (operation, name,
                        // class alias, OID, ACL string) are positional and fill the placeholders
                        // of the message looked up for the code.
                        requestResponseInfo.setServerError();

                        serverError = requestResponseInfo.getServerError();
                        serverError.setErrorCode("RSM007");
                        serverError.addToErrorArguments(operation);
                        serverError.addToErrorArguments(requestResponseInfo.getName());
                        serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
                        serverError.addToErrorArguments(requestResponseInfo.getOID());
                        serverError.addToErrorArguments(requestResponseInfo.getACLInfo());
                    }
                }

                else if (operation.equals(OPERATION_GET)) {
                    // The read denial uses the same argument order as the write denial, with a
                    // different error code.
                    if (! isAuthorizedToRead(aclInfo,userID)) {
                        requestResponseInfo.setServerError();

                        serverError = requestResponseInfo.getServerError();
                        serverError.setErrorCode("RSM006");
                        serverError.addToErrorArguments(operation);
                        serverError.addToErrorArguments(requestResponseInfo.getName());
                        serverError.addToErrorArguments(requestResponseInfo.getClassNameAlias());
                        serverError.addToErrorArguments(requestResponseInfo.getOID());
                        serverError.addToErrorArguments(requestResponseInfo.getACLInfo());
                    }
                }
            }
        }
    }

    /**
    *
    * This method will use BASIC HTTP authentication to authenticate
    * the user name and password specified by the development center.
    * It does that by sending a dummy HTTP Get request to a page on the
    * repository server, which is protected by BASIC HTTP authentication.
    * A 403 response means the user does not belong to the "all"
    * Security Role.
    *
    * The development center must send a userID and a password in order
    * for this method to succeed.
    *
    * @param aRequestResponse the object that contains the user name and password
    *
    * @throws com.cyvonor.repository.persistence.RepositoryServerException
    * if the authentication cannot be performed.
     */
    private void basicAuthenticate(RepositoryServerRequestResponse aRequestResponse)
    throws RepositoryServerException {
        String hostName = null;
        String lURLString = null;
        URL lURL ;
        RepositoryServerError serverError = null;

        /**
         Bypass authentication if the DC sent the security token we
         specified (which is the System property SecurityToken)
         */
       try {
            // A password that, once trimmed, equals the SecurityToken system property skips the
            // HTTP check entirely. If that property is unset, getProperty returns null and equals
            // yields false, so no bypass happens. Only the password is trimmed, not the property
            // value.
            if (aRequestResponse.getPassword() != null &&
                aRequestResponse.getPassword().trim().equals(System.getProperty("SecurityToken"))) {
                return;
            }
        } catch (Exception e) {
            throw new RepositoryServerException("Invalid encoding specified", e);
        }


        try {
            // The check always goes to this same machine, on the port carried by the request; if
            // the name cannot be resolved it falls back to "localhost".
            hostName = InetAddress.getLocalHost().getHostName();

        } catch(UnknownHostException e){
            if (logger.isLoggable(Level.FINER)){
                logger.finer("UnknowHost Exception when retrieving the host name, use localhost instead");
            }
            hostName = "localhost";
        }

        //For security Role and Authentication
        lURLString =  "http://" + hostName  +":"
                            + aRequestResponse.getRepositoryPort()
                            +  "/repository/Authenticate.jsp";

        try {
            lURL = new URL(lURLString);
        } catch (MalformedURLException e) {
            throw new RepositoryServerException(
                    "Error connecting to the repository; invalid URL is specified",e);
        }

        try {
            String lLoginID = aRequestResponse.getUserID();
            // Construct the encoded credential value
            String lCredential = lLoginID + ":" +
                                 aRequestResponse.getPassword();
            // The header carries Base64 of "user:password" in ISO-8859-1; for example, user "ann"
            // with password "pw" encodes "ann:pw" as "Basic YW5uOnB3". A null password becomes the
            // text "null" through concatenation.
            String lAuthorization = "Basic " +
                        Base64.getEncoder().encodeToString(lCredential.getBytes("ISO-8859-1"));

            HttpURLConnection lConnection =
                             (HttpURLConnection) lURL.openConnection();
            lConnection.setRequestProperty("Authorization", lAuthorization);

            // getResponseCode sends the GET and waits for the status; the protected page decides
            // the outcome, and its body is never read.
            int lStatus = lConnection.getResponseCode();

            // Only status 200 counts as success, and nothing is set on the request in that case.
            if (HttpURLConnection.HTTP_OK == lStatus) {
                // Authentication was successful
                lConnection.disconnect();
                if (logger.isLoggable(Level.FINER)){
                  logger.finer( "Authentication success for " + lLoginID);
                }
            }
            else if (HttpURLConnection.HTTP_UNAUTHORIZED  == lStatus) {
                // Authentication failed
                lConnection.disconnect();

                String errorMsg = "Error authenticating " + lLoginID +
                         "; please verify your login ID and password.";

                logger.log(Level.INFO, errorMsg);

                // An HTTP 401 is recorded as RSM003 with the login ID as its sole argument, and
                // the method returns normally, so callers must check the request for a server
                // error.
                aRequestResponse.setServerError();
                serverError = aRequestResponse.getServerError();
                serverError.setExceptionInfo(new RepositoryServerException(errorMsg));
                serverError.setErrorCode("RSM003");
                serverError.addToErrorArguments(lLoginID);
            }
            else if (HttpURLConnection.HTTP_FORBIDDEN == lStatus) {
                // Authentication failed in a different way
                lConnection.disconnect();

                String errorMsg = "Error authenticating " + lLoginID +
                        ": the user " +
                        "does not belong to the \"all\" Security Role.  " +
                        "Please contact the administrator.";

                logger.log(Level.INFO, errorMsg);

                // An HTTP 403 means the credentials were accepted but the user lacks the role the
                // page requires; it is recorded as RSM004.
                aRequestResponse.setServerError();
                serverError = aRequestResponse.getServerError();
                serverError.setExceptionInfo(new RepositoryServerException(errorMsg));
                serverError.setErrorCode("RSM004");
                serverError.addToErrorArguments(lLoginID);
            }
            else {
                lConnection.disconnect();

                String errorMsg = "Error authenticating: server returned HTTP error status " +
                         lStatus + ".  Please contact the administrator.";

                logger.log(Level.INFO, errorMsg);

                // Any other status, such as 500, is recorded as RSM005. The status appears only in
                // the logged and stored exception message, not among the error arguments.
                aRequestResponse.setServerError();
                serverError = aRequestResponse.getServerError();
                serverError.setExceptionInfo(new RepositoryServerException(errorMsg));
                serverError.setErrorCode("RSM005");
                serverError.addToErrorArguments(lLoginID);
            }
        } catch (IOException e) {
            // Connection and I/O failures, including an unsupported charset, are thrown rather
            // than recorded, so the caller sees an exception instead of an error on the request.
            logger.log(Level.INFO, "Error authenticating: " + e.getMessage(), e);
            throw new RepositoryServerException(
                    "Error authenticating: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new RepositoryServerException(
                    "Error occurred while authenticating: " + e.getMessage(), e);
        }
    }


    /**
     * The object ACL is checked first; the branch ACL can only turn an allowed read into a denial,
     * never grant one. For example, if the object ACL allows "ann" and her current branch has no
     * entry in the file, she may read; if the branch entry denies her, she may not.
     */
    private boolean isAuthorizedToRead(String aclInfo, String userID) {
        boolean readable = false;

        // first check on first ACL
        ACLHelperImpl aclHelper = new ACLHelperImpl(aclInfo);
        readable = aclHelper.isReadable(userID);

        if(readable && mBranchACLHelper != null) {
            // second check on the 'branchesACL.properties' config file
            try {
                // Any exception while finding the user's current branch or checking its ACL
                // results in a denial. A null branch, or a branch with no ACL entry, leaves the
                // object ACL result unchanged.
                BranchInfo branchInfo = mRepControllerServer.getCurrentBranchForUser(userID);

                if (branchInfo != null) {
                    String branch = branchInfo.getBranchName();
                    if (mBranchACLHelper != null) {
                        ACLHelper branchACLHelper = mBranchACLHelper.get(branch);
                        if (branchACLHelper != null) {
                            readable = branchACLHelper.isReadable(userID);
                        }
                    }
                }
            }
            catch(Exception e) {
                // catch any exception
                readable = false;
            }
        }

        return readable;
    }


    /**
     * Mirrors isAuthorizedToRead with the write permission: the object ACL must allow writing, and
     * then the user's current branch ACL, if one exists, must allow it too.
     */
    private boolean isAuthorizedToWrite(String aclInfo, String userID) {
        boolean writable = false;

        // first check on first ACL
        ACLHelperImpl aclHelper = new ACLHelperImpl(aclInfo);
        writable = aclHelper.isWritable(userID);

        if(writable && mBranchACLHelper != null) {
            // second check on the 'branchesACL.properties' config file
            try {
                BranchInfo branchInfo = mRepControllerServer.getCurrentBranchForUser(userID);

                if (branchInfo != null) {
                    String branch = branchInfo.getBranchName();
                    if (mBranchACLHelper != null) {
                        ACLHelper branchACLHelper = mBranchACLHelper.get(branch);
                        if (branchACLHelper != null) {
                            writable = branchACLHelper.isWritable(userID);
                        }
                    }
                }
            }
            catch(Exception e) {
                // catch any exception
                writable = false;
            }
        }

        return writable;
    }




    /**
     * Returns the stored encoded ACL string for the branch, or null when branch ACLs are disabled
     * or the branch has no non-blank entry.
     */
    public String getBranchACL(String branchName) {
        String result = null;

        if (mBranchACLHelper != null) {
            ACLHelper ah = mBranchACLHelper.get(branchName);
            if (ah != null) {
                result = ah.getEncodedString();
            }
        }

        return result;
    }

    /**
     * A fresh Vector of BranchACLInfo is built on each call, so changing it does not affect the
     * stored ACLs.
     */
    public Vector getBranchesACLInfos() {
        return (mBranchACLHelper != null) ? mBranchACLHelper.get() : new Vector();
    }

    /**
     * Replaces the whole branch ACL set rather than merging: every entry is cleared, each element
     * is re-added, and the file is rewritten. Elements must be BranchACLInfo, or the cast throws.
     * Entries with null or blank strings are dropped by put. If store throws, the in-memory maps
     * already hold the new set.
     */
    public void updateBranchesACLInfos(Vector aclInfos) throws RepositoryServerException {
        if (mBranchACLHelper != null) {
            mBranchACLHelper.clear();

            for (int jj=0; jj<aclInfos.size(); jj++) {
                BranchACLInfo brACLInfo = (BranchACLInfo)aclInfos.get(jj);
                mBranchACLHelper.put(brACLInfo.getBranchName(),brACLInfo.getEncodedString());
            }

            mBranchACLHelper.store();
        }
    }

    /**
     * Two maps are kept for each branch name. branchesACLProps holds the raw strings that are
     * written to the file, and branchesACLHelpers holds parsed ACLHelperImpl objects used for
     * permission checks.
     */
    private class BranchACLHelper {

        private File branchesACLFile;
        private Properties branchesACLProps;
        private Hashtable branchesACLHelpers;

        public BranchACLHelper(File branchesACLFile) throws RepositoryServerException {
            this.branchesACLFile = branchesACLFile;
            branchesACLProps = new Properties();
            branchesACLHelpers = new Hashtable();

            load();
        }

        private void load() throws RepositoryServerException {
            // A missing file leaves both maps empty without error; the file is created on the
            // first store.
            if (! branchesACLFile.exists()) return;

            // The lock is the class object, shared by every helper in the JVM, so loads and stores
            // from different security managers never interleave on the file.
            synchronized(BranchACLHelper.class) {
                branchesACLProps.clear();

                FileInputStream fis = null;

                try {
                    fis = new FileInputStream(branchesACLFile);
                    branchesACLProps.load(fis);

                    Iterator iter = branchesACLProps.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry me = (Map.Entry)iter.next();
                        String branch = (String)me.getKey();
                        String aclInfo = (String)me.getValue();
                        // Blank values stay in the Properties but get no parsed helper, so
                        // get(branch) returns null for them and the object ACL alone decides.
                        if (aclInfo != null && aclInfo.trim().length() > 0) {
                            branchesACLHelpers.put(branch, new ACLHelperImpl(aclInfo));
                        }
                    }
                }
                catch (IOException ex) {
                    throw new RepositoryServerException("Cannot access branches ACL file: " + ex.getMessage(), ex);
                }
                finally {
                    if (fis != null) {
                        try {
                            // A failure while closing is ignored, because the properties have
                            // already been read by this point.
                            fis.close();
                        }
                        catch (IOException ioe) {
                        }
                    }
                }
            }
        }

        private void store() throws RepositoryServerException {
            synchronized(BranchACLHelper.class) {
                FileOutputStream fos = null;
                try {
                    // Opening the stream truncates the file, which is then rewritten in full from
                    // branchesACLProps, with the warning line as a comment header.
                    fos = new FileOutputStream(branchesACLFile);
                    branchesACLProps.store(fos, "*** Do not manually edit this file! ***");
                }
                catch (IOException ex) {
                    throw new RepositoryServerException("Cannot access branches ACL file: " + ex.getMessage(), ex);
                }
                finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        }
                        catch (IOException ioe) {
                        }
                    }
                }
            }
        }

        /**
         * Returns null for unknown branches and for branches whose stored value is blank.
         */
        public ACLHelper get(String branch) {
            return (ACLHelper)branchesACLHelpers.get(branch);
        }

        public void put(String branch, String aclInfo) {
            // A null or whitespace-only string removes the branch from both maps, so it neither
            // appears in the file nor restricts access.
            if ((null == aclInfo) || (aclInfo.trim().length() == 0)) {
                branchesACLHelpers.remove(branch);
                branchesACLProps.remove(branch);
            }
            else {
                branchesACLHelpers.put(branch, new ACLHelperImpl(aclInfo));
                branchesACLProps.put(branch, aclInfo);
            }
        }

        /**
         * Entries follow the hash order of the Properties, not a sorted order. Only empty strings
         * are skipped here, without trimming, so a whitespace-only value loaded from the file
         * would still be listed.
         */
        public Vector get() {
            Vector result = new Vector();

            Iterator iter = branchesACLProps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry me = (Map.Entry)iter.next();
                String branchName = (String)me.getKey();
                String aclInfo = (String)me.getValue();
                if (aclInfo != null && aclInfo.length() > 0) {
                    BranchACLInfo brACLInfo = new BranchACLInfoImpl();
                    brACLInfo.setBranchName(branchName);
                    brACLInfo.setEncodedString(aclInfo);
                    result.addElement(brACLInfo);
                }
            }

            return result;
        }

        /**
         * Clears memory only; the file keeps its contents until store is called.
         */
        public void clear() {
            branchesACLHelpers.clear();
            branchesACLProps.clear();
        }
    }
}
