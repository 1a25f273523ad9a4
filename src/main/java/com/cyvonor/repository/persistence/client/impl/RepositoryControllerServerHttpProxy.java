package com.cyvonor.repository.persistence.client.impl;

import org.apache.xmlrpc.XmlRpcClient;
import com.cyvonor.repository.persistence.RepositoryController52;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.utilities.ExceptionUtil;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Client-side proxy that sends each repository call over XML-RPC. Every method posts the request
 * map as the single parameter of the remote method "<repository name>.<method>" and casts the
 * reply to Map. Any other failure becomes a RepositoryServerException whose first error argument
 * says which call failed.
 */
public class RepositoryControllerServerHttpProxy implements RepositoryController52 {

    static final String RCS_ID = "$Id: RepositoryControllerServerHttpProxy.java,v 1.37 2008/01/12 02:21:13 jdoe Exp $";

    /**
     * bundle.properties file for the client implementation of the repository.
     */
    private ResourceBundle egateResources = ResourceBundle
            .getBundle("com.cyvonor.repository.persistence.client.impl.Bundle"); //$NON-NLS-1$

    /**
     * Repository name taken from the URL path; it prefixes every remote method name.
     */
    private String mRepositoryName;

    private XmlRpcClient mClient;

    private URL mUrl = null;

    /**
     * RepositoryControllerServerHttpProxy constructor.
     *
     * @param url a resource locator that operates over the XML RPC protocol
     * @throws RepositoryServerException if the protocol is not supported or the client cannot be created
     */
    public RepositoryControllerServerHttpProxy(URL url)
            throws RepositoryServerException {
        // A null url fails at getProtocol with a NullPointerException before the try, so it is not
        // converted.
        mUrl = url;
        String protocol = url.getProtocol();
        try {
            // Only http and https are accepted, in any case. The exception thrown here is caught
            // below and rewrapped, so its text reaches the caller through
            // ExceptionUtil.getAllAsString.
            if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) { //$NON-NLS-1$ //$NON-NLS-2$
                throw new RepositoryServerException("Not supported : " + protocol); //$NON-NLS-1$
            }

            int port = url.getPort();

            // default port is 80
            if (port == -1) {
                port = 80;
            }

            String urlFile = url.getFile();
            // The name is everything after the second slash of the path, which getFile returns
            // with any query string attached. For "/rpc/MyRepo/" the second slash is at index 4,
            // giving "MyRepo/". With no second slash indexOf returns -1, and the whole path,
            // leading slash included, becomes the name.
            mRepositoryName = urlFile.substring(urlFile.indexOf('/', 1) + 1);

            // Only one trailing slash is removed: "MyRepo/" becomes "MyRepo", while "MyRepo//"
            // becomes "MyRepo/".
            if (mRepositoryName.endsWith("/")) { //$NON-NLS-1$
                mRepositoryName = mRepositoryName.substring(0, mRepositoryName.length() - 1);
            }

            // The client is bound to the full URL; the repository name only selects the handler
            // method inside each request.
            mClient = new XmlRpcClient(url);
        } catch (Exception ex) {
            throw new RepositoryServerException(ExceptionUtil.getAllAsString(ex));
        }
    }

    ////////////////////////////////////////////////////////////////////
    // connection methods
    ////////////////////////////////////////////////////////////////////

    /**
     * Connect to the repository.
     * @param map a map containing the connect method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map connect(Map map) throws RepositoryServerException {
        Object result = null;
        // Apache XML-RPC takes positional parameters as a Vector; the request map goes out as one
        // struct.
        Vector params = new Vector();

        try {
            // The repository name is written into the caller's map, so the map is changed by this
            // call and any RepositoryName already in it is replaced.
            map.put("RepositoryName", mRepositoryName); //$NON-NLS-1$
            params.add(map);
            // The remote method name is "<repository name>.connect"; for repository "MyRepo" that
            // is "MyRepo.connect".
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "connect", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                // An exception that is already a RepositoryServerException passes through
                // unchanged, so no second error code or prefix is added.
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            // Inserted at index 0, ahead of any argument set by CheckExceptionAndSetErrorCode. On
            // a refused connection to port 8080 the arguments read "Unable to connect to <url>",
            // then "8080".
            tempEx.getServerError().errorArguments().add(0, "Unable to connect to " + mUrl.toString());

            throw tempEx;

        }
        // The cast is outside the try, so a reply that is not a Map fails with ClassCastException
        // rather than RepositoryServerException. The other calls follow the same pattern.
        return (Map) result;
    }


    ////////////////////////////////////////////////////////////////////
    // Marshaling methods
    ////////////////////////////////////////////////////////////////////

    /**
     * Create a Marshalable client-side in the server.
     * @param map a map containing the create method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map create(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "create", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            // ex.getMessage() can be null, which is appended as the text "null".
            tempEx.getServerError().errorArguments().add(0, "Unable to create: " + ex.getMessage());

            throw tempEx;

        }

        return (Map) result;
    }

    /**
     * Delete a Marshalable client-side from repository server.
     * @param map a map containing the delete method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command.
     * @throws RepositoryServerException upon failure
     */
    public Map delete(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "delete", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to delete: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Get the history for a given Marshalable.
     * @param map a map containing the getHistory method parameters
     * @return a Map containing any return values generated as a result of the
     *   processing of this command.
     * @throws RepositoryServerException upon failure
     */
    public Map getHistory(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();
        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "getHistory", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to getHistory: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Label a version (set of Marshalables)
     *
     * @param map a map containing the label method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map label(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "label", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to get label: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Disconnect a connection to a repository.
     * @param sessionID the session ID
     * @throws RepositoryServerException upon failure
     */
    public void disconnect(String sessionID) throws RepositoryServerException {
        Vector params = new Vector();

        try {
            // Unlike the other calls, the session ID string itself is the only parameter, and any
            // reply is discarded.
            params.add(sessionID);
            mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "disconnect", //$NON-NLS-1$
                    params);

        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to disconnect: " + ex.getMessage());

            throw tempEx;

        }
    }

    /**
     * Get a client-side Marshalable from repository server.
     * @param map a map containing the get method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map get(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {

            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "get", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            // The prefix comes from the resource bundle and is joined to the message with a space.
            // If STRING_UNABLE_GET is missing, getString throws MissingResourceException here in
            // place of the server error.
            tempEx.getServerError().errorArguments().add(0, egateResources.getString("STRING_UNABLE_GET") + " " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$

            throw tempEx;
        }

        return (Map) result;
    }

    /**
     * Forwards the map to the remote getHeadersFrom method, with the same error handling as the
     * other calls.
     */
    public Map getHeadersFrom(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "getHeadersFrom", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to getOIDs: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Call the list method on the repository server.
     * @param map a map containing the list method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map list(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "list", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to list: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Update a client-side Marshalable from repository server.
     * @param map a map containing the update method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map update(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "update", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            // Same as get, but the bundle prefix STRING_UNABLE_UPDATE is joined to the message
            // with ": ".
            tempEx.getServerError().errorArguments().add(0, egateResources.getString("STRING_UNABLE_UPDATE") + ": " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$

            throw tempEx;

        }

        return (Map) result;
    }

    ////////////////////////////////////////////////////////////////////
    // checkin/checkout-based methods
    ////////////////////////////////////////////////////////////////////

    public Map executeFileVCWrapperMethod(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "executeFileVCWrapperMethod", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to execute file version controll wrapper method: " + ex.getMessage());

            throw tempEx;
        }

        return (Map) result;
    }

    /**
     * Forwards the map to the remote executeCommandProcessorMethod; errors are converted as in the
     * other calls.
     */
    public Map executeCommandProcessorMethod(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "executeCommandProcessorMethod", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to execute command processor method: " + ex.getMessage());

            throw tempEx;

        }

        return (Map) result;
    }

    /**
     * Unlock a checked out Marshalable.
     * @param map a map containing the unlock method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map unlock(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "unlock", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to unlock: " + ex.getMessage());

            throw tempEx;

        }

        return (Map) result;
    }

    /**
     * Get all the checked out Marshalables.
     * @param map a map containing the getAllCheckedOutObjects method parameters
     * @return Get all Checked out Marshalables
     * @throws RepositoryServerException upon failure
     */
    public Map getAllCheckedOutObjects(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "getAllCheckedOutObjects", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to getAllCheckedOutObjects: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    ////////////////////////////////////////////////////////////////////
    // misc methods
    ////////////////////////////////////////////////////////////////////

    /**
     * Execute an admin command.
     * @param map a map containing the executeAdminCommand method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException if the Command fails the Repository
     */
    public Map executeAdminCommand(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();
        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "executeAdminCommand", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to executeAdminCommand: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Forwards the map to the remote executeVersionManagementMethod; errors are converted as in
     * the other calls.
     */
    public Map executeVersionManagementMethod(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();
        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "executeVersionManagementMethod", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to executeVersionManagementMethod: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Builds a new exception for a failure that is not already a RepositoryServerException.
     * Callers then insert their own message at index 0, so that message always comes first in the
     * error arguments.
     */
    private RepositoryServerException CheckExceptionAndSetErrorCode(Exception ex) {
        RepositoryServerException tempException = new RepositoryServerException();
        tempException.setServerError();
        // Both setup calls run before errorArguments() is used, here and by the callers.
        tempException.getServerError().setUpErrorArguments();

        // A refused connection is recognized only by the text "Connection refused" in the message.
        // The same failure reported in other wording, or with a null message, gets the code
        // "Unknown".
        if (ex.getMessage() != null && ex.getMessage().indexOf("Connection refused") > -1) {
            tempException.getServerError().setErrorCode("RCE001");
            // getPort returns -1 when the URL names no port, so the argument is then "-1".
            tempException.getServerError().errorArguments().add(mUrl.getPort() + "");
        } else {
            tempException.getServerError().setErrorCode("Unknown");
        }

        // The original exception is kept on the server error alongside the code.
        tempException.getServerError().setExceptionInfo(ex);

        return tempException;
    }

    /**
     * Forwards the map to the remote getJNDIUsers method; errors are converted as in the other
     * calls.
     */
    public Map getJNDIUsers(Map map) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();

        try {
            params.add(map);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "getJNDIUsers", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {

            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }

            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);

            tempEx.getServerError().errorArguments().add(0, "Unable to getJNDIUsers: " + ex.getMessage());

            throw tempEx;

        }
        return (Map) result;
    }

    /**
     * Get the ACL map for all the branches of a given Main object(only for
     * branching objects)
     *
     * @param request a map containing the getBranchesACL method parameters
     * @return a Map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map getBranchesACL(Map request) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();
        try {
            params.add(request);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "getBranchesACL", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {
            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }
            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);
            tempEx.getServerError().errorArguments().add(0, "Unable to getBranchesACL: " + ex.getMessage());
            throw tempEx;
        }
        return (Map) result;
    }

    /**
     * Update the ACL for all the branches of a given Main object
     *
     * @param request a map containing the updateBranchesACL method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map updateBranchesACL(Map request) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();
        try {
            params.add(request);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "updateBranchesACL", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {
            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }
            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);
            tempEx.getServerError().errorArguments().add(0, "Unable to updateBranchesACL: " + ex.getMessage());
            throw tempEx;
        }
        return (Map) result;
    }

    /**
     * Ping the repository server.
     * @param request a map containing the ping method parameters
     * @return a map containing any return values generated as a result of the
     *   processing of this command
     * @throws RepositoryServerException upon failure
     */
    public Map ping(Map request) throws RepositoryServerException {
        Object result = null;
        Vector params = new Vector();
        try {
            params.add(request);
            result = mClient.execute(mRepositoryName + "." + //$NON-NLS-1$
                    "ping", //$NON-NLS-1$
                    params);
        } catch (Exception ex) {
            // There is another one
            if (ex instanceof RepositoryServerException) {
                throw (RepositoryServerException) ex;
            }
            RepositoryServerException tempEx = CheckExceptionAndSetErrorCode(ex);
            tempEx.getServerError().errorArguments().add(0, "Unable to ping: " + ex.getMessage());
            throw tempEx;
        }
        return (Map) result;
    }

}
