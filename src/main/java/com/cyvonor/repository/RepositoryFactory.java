package com.cyvonor.repository;

import com.cyvonor.repository.persistence.client.MarshalableSupport;
import com.cyvonor.repository.persistence.client.PersistableSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Repository factory class. Calling <code>getRepository()</code> connects to
 * the Java Repository.
 */
public class RepositoryFactory {
    //
    // Constants
    //

    /***
     * RCS ID
     */
    public static final String RCS_ID =
        "$Id: RepositoryFactory.java,v 1.46 2007/10/16 20:41:37 asmith Exp $";

    /**
     * Used when the PROPERTY_REPOSITORY_IMPL_CLASS system property is unset; the class must have a
     * constructor taking a URL.
     */
    private static final String DEFAULT_IMPL =
        "com.cyvonor.repository.impl.RepositoryImpl";

    private static final String MARSHALABLE_SUPPORT_IMPL =
        "com.cyvonor.repository.persistence.client.impl.MarshalableSupportImpl";
    private static final String PERSISTABLE_SUPPORT_IMPL =
        "com.cyvonor.repository.persistence.client.impl.PersistableSupportImpl";

    /**
     * User type for Enterprise Designer sessions.
     */
    public static final String USER_TYPE_ED = "EnterpriseDesigner";

    /**
     * Property to specify the Repository implemetation class name
     */
    public static final String PROPERTY_REPOSITORY_IMPL_CLASS =
        "com.cyvonor.repository.repositoryfactory.property.repository.impl.class";

    /**
     * Arument types taken by Repository constructor.
     */
    private static final Class[] ARG_TYPES =
            new Class[] { URL.class };

    /**
     * Default implementation from SetDefaultRepository().
     */
    private static Repository mDefaultRepository;

    /**
     * Private constructor so we don't instantiate.
     */
    private RepositoryFactory() {
    }

    /**
     * Get a repository object using the given url.
     * URL format is: <I>repository:<host>:<port></I>
     *
     * @param url the url of the repository
     * @return the repository after connecting the repository.
     * @exception RepositoryException thrown if creation failed
     */
    public static Repository getRepository(String url) throws RepositoryException {
        return getRepositoryUsing(url, null);
    }


    /**
     * Get a repository object using the given url.
     * URL format is: <I>repository:<host>:<port></I>
     *
     * @param url the url of the repository
     * @param classLoader called by getRepository
     * @return the repository after connecting the repository.
     * @exception RepositoryException thrown if creation failed
     */
    private static Repository getRepositoryUsing(String url,
             ClassLoader classLoader) throws RepositoryException {
        try {
            // A malformed string URL ends up in the catch below and is reported with the original
            // text.
            return getRepositoryUsing(new URL(url), classLoader);
        }
        catch (RepositoryException ex) {
            // Rethrown as is so a RepositoryException from the URL overload is not wrapped twice.
            throw ex;
        }
        catch (Exception ex) {
            ResourceBundle egateResources =
                    ResourceBundle.getBundle("com.cyvonor.repository.Bundle");
            throw new RepositoryException(
                    egateResources.getString("STRING_UNABLE_GET_URL") + url, ex);
        }
    }

    /**
     * Get a repository object using the given url.
     * URL format is: <I>repository://<host>:<port></I>
     *
     * @param url the url of the repository
     * @return the repository after connecting the repository.
     * @exception RepositoryException thrown if creation failed
     */
    public static Repository getRepository(URL url) throws RepositoryException {
        return getRepositoryUsing(url, null);
    }

    /**
     * Get a repository object using the given url.
     * URL format is: <I>repository://<host>:<port></I>
     *
     * @param url the url of the repository
     * @param classLoader called by getRepository
     * @return the repository after connecting the repository.
     * @exception RepositoryException thrown if creation failed
     */
    private static Repository getRepositoryUsing(URL url,
           ClassLoader classLoader) throws RepositoryException {

        String classStr = System.getProperty(PROPERTY_REPOSITORY_IMPL_CLASS,
                 DEFAULT_IMPL);
        Class clazz = null;

        try {
            if (classLoader == null) {
                // With a null loader the class is resolved through this class's own loader.
                clazz = Class.forName(classStr);
            }
            else {
                clazz = classLoader.loadClass(classStr);
            }

            // getDeclaredConstructor finds a non-public constructor too, but newInstance still
            // fails on one that is not accessible.
            Constructor cons = clazz.getDeclaredConstructor(ARG_TYPES);

            String newPath = null;
            // For file URLs the properties file path is appended unless already present;
            // "file:/repo" becomes "/repo/data/objects/SBYN00.properties".
            if ("file".equals(url.getProtocol())) {
               if (url.getPath().endsWith("data/objects/SBYN00.properties")) {
                  // Null leaves the URL unchanged, skipping the rebuild below.
                  newPath = null;
               }
               else {
                  newPath = url.getPath()+'/'+"data/objects/SBYN00.properties";
               }
            }
            else {
               newPath = url.getPath();
               // Takes the first path segment after the leading slash as the repository name:
               // "/myRepo/x" gives "/repository/myRepo/"; a path with no further slash uses all of
               // it. An empty path makes substring throw, which is reported below.
               int first = 1;
               int last = newPath.indexOf('/', first);
               if (last<0) last = newPath.length();
               // The single-argument URLEncoder.encode uses the platform default encoding.
               String encodeStr = URLEncoder.encode(newPath.substring(first, last));
               newPath = "/repository/"+encodeStr+'/';
            }
            if (null!=newPath)
            	url = new URL(url.getProtocol(),url.getHost(),url.getPort(),newPath);

            // The URL in the error message below is the rewritten one when rewriting succeeded.
            return (Repository)cons.newInstance(url);
        }
        catch (Exception ex) {
            ResourceBundle egateResources =
                    ResourceBundle.getBundle("com.cyvonor.repository.Bundle");

            throw new RepositoryException(
                    egateResources.getString("STRING_UNABLE_GET_URL") + url, ex);
        }
    }

    /**
     * Get a repository object using the given url, userID and passowrd.
     *
     *
     * @param aURL the url of the repository
     * @param aUserID the userID of the user connecting to the repository
     * @param aPassword the password of the user connecting to the repository
     * @return the repository after connecting the repository.
     * @exception RepositoryException thrown if creation failed
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword)
        throws RepositoryException
    {
        // The URL-only path uses a null loader, so the implementation comes from this class's
        // loader.
        Repository repo = getRepository(aURL);
        repo.connect(aUserID, aPassword);
        return repo;
    }

    /**
     * Get a repository object using the given url, userID and passowrd.
     * The apiClassLoader is the mapping of the API names to ClassLoader.
     * A null value for the apiClassLoader can be passed if not used.
     *
     * @param aURL the url of the repository
     * @param aUserID the userID of the user connecting to the repository
     * @param aPassword the password of the user logging into repository
     * @param apiClassLoaders the Map of api Names and ClassLoader
     *
     * @return the repository after connecting the repository.
     * @exception RepositoryException thrown if creation failed
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, Map apiClassLoaders)
        throws RepositoryException
    {
        Repository repo = getRepository(aURL);
        repo.connect(aUserID, aPassword, apiClassLoaders);
        return repo;
    }
    
    /**
     * Gets the Repository Object using the given
     * parameters and connecting the user through this repository
     * connection to the actual repository.
     *
     * @return the Repository Object
     * @param aURL the url of the repository
     * @param aUserID the user ID to login to the repository
     * @param apiClassLoaders the Map of api Names and ClassLoader
     * @param aTempDirectoryName the name of the temp Directory to
     *        be used for all API's delivered to this Repository.
     * @param aPassword the password of the user logging into repository
     * @exception RepositoryException If an error occurs while creating the repository object.
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, Map apiClassLoaders, String aTempDirectoryName)
        throws RepositoryException
    {
        return getRepository(aURL, aUserID, aPassword, apiClassLoaders, aTempDirectoryName, null);
    }

    /**
     * Gets the Repository Object using the given
     * parameters and connecting the user through this repository
     * connection to the actual repository.
     *
     * @return the Repository Object
     * @param aURL the url of the repository
     * @param aUserID the user ID to login to the repository
     * @param apiClassLoaders the Map of api Names and ClassLoader
     * @param aTempDirectoryName the name of the temp Directory to
     *        be used for all API's delivered to this Repository.
     * @param aPassword the password of the user logging into repository
     * @param anUserType the type of the user.
     * @exception RepositoryException If an error occurs while creating the repository object.
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, Map apiClassLoaders, String aTempDirectoryName, 
            String anUserType)
        throws RepositoryException
    {
        RepositoryClassLoader repCL = null;
        try {
            // If the repository class loader cannot be made, the trace is printed and repCL stays
            // null, so loading falls back to Class.forName and connect receives null.
            repCL = new RepositoryClassLoader(
                RepositoryFactory.class.getClassLoader());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Repository repo = getRepositoryUsing(aURL, repCL);
        repo.connect(aUserID, aPassword, apiClassLoaders, aTempDirectoryName, repCL, anUserType);
        return repo;
    }

    /**
     * Gets the Repository Object using the given
     * parameters and connecting the user through this repository
     * connection to the actual repository.
     *
     * @return the Repository Object
     * @param aURL the url of the repository
     * @param aUserID the user ID to login to the repository
     * @param apiClassLoaders the Map of api Names and ClassLoader
     * @param aTempDirectoryName the name of the temp Directory to
     *        be used for all API's delivered to this Repository.
     * @param aPassword the password of the user logging into repository
     * @param anUserType the type of the user.
     * @param apiDirectoryName Directory in which the API jars/zips are present
     * @exception RepositoryException If an error occurs while creating the repository object.
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, Map apiClassLoaders, String aTempDirectoryName, 
            String anUserType, String apiDirectoryName)
        throws RepositoryException
    {

        RepositoryClassLoader repCL = null;
        try {
            repCL = new RepositoryClassLoader(
                RepositoryFactory.class.getClassLoader());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Repository repo = getRepositoryUsing(aURL, repCL);
        repo.connect(aUserID, aPassword, apiClassLoaders, aTempDirectoryName, repCL, anUserType, apiDirectoryName);
        return repo;
    }

    /**
     * Gets the Repository Object using the given
     * parameters and connecting the user through this repository
     * connection to the actual repository.
     *
     * @return the Repository Object
     * @param aURL the url of the repository
     * @param aUserID the user ID to login to the repository
     * @param aTempDirectoryName the name of the temp Directory to
     *        be used for all API's delivered to this Repository.
     * @param aPassword the password of the user logging into repository
     * @exception RepositoryException If an error occurs while creating the repository object.
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, String aTempDirectoryName)
        throws RepositoryException
    {

        RepositoryClassLoader repCL = null;
        try {
            repCL = new RepositoryClassLoader(
                RepositoryFactory.class.getClassLoader());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Repository repo = getRepositoryUsing(aURL, repCL);
        repo.connect(aUserID, aPassword, aTempDirectoryName, repCL);
        return repo;
    }

    /**
     * Gets the Repository Object using the given
     * parameters and connecting the user through this repository
     * connection to the actual repository.
     *
     * @return the Repository Object
     * @param aURL the url of the repository
     * @param aUserID the user ID to login to the repository
     * @param aTempDirectoryName the name of the temp Directory to be created
     * @param aPassword the password of the user logging into repository
     * @param userType the type of user connecting 
     * @exception RepositoryException If an error occurs while creating the repository object.
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, String aTempDirectoryName, String userType)
        throws RepositoryException
    {

        RepositoryClassLoader repCL = null;
        try {
            repCL = new RepositoryClassLoader(
                RepositoryFactory.class.getClassLoader());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Repository repo = getRepositoryUsing(aURL, repCL);
        repo.connect(aUserID, aPassword, aTempDirectoryName, repCL, userType);
        return repo;
    }

    /**
     * Same as the seven-argument variant, but uses the given parent class loader
     * (or this class's loader when null) for the repository class loader.
     */
    public static Repository getRepository(String aURL, String aUserID,
            String aPassword, Map apiClassLoaders, String aTempDirectoryName, 
            String anUserType, String apiDirectoryName, ClassLoader parentCL)
        throws RepositoryException
    {

        RepositoryClassLoader repCL = null;
        try {
            // A null parent falls back to this class's loader, which the other overloads always
            // use.
            if(null==parentCL) parentCL = RepositoryFactory.class.getClassLoader();
            repCL = new RepositoryClassLoader(parentCL);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Repository repo = getRepositoryUsing(aURL, repCL);
        repo.connect(aUserID, aPassword, apiClassLoaders, aTempDirectoryName, repCL, anUserType, apiDirectoryName);
        return repo;
    }
    
    /**
     * Create the MarshalableSupport object
     *
     * @param owner creator of this object, required for equals check
     *
     * @return the MarshalableSupport object
     */
    public static MarshalableSupport createMarshalableSupport(Object owner) {
        // Every reflective failure is swallowed, so callers get null and must check for it;
        // exceptions thrown by the constructor are dropped too.
        MarshalableSupport ret = null;
        Constructor constructor = null;

        try {
            Class marshableSupportClass =
                Class.forName(MARSHALABLE_SUPPORT_IMPL);
            constructor =
                marshableSupportClass.getConstructor(Object.class);
            ret = (MarshalableSupport)constructor.newInstance(owner);
        } catch (ClassNotFoundException classNotFound) {
        } catch (NoSuchMethodException noSuchMethod) {
        } catch (IllegalAccessException illegalAccess) {
        } catch (InstantiationException instantiation) {
        } catch (InvocationTargetException invocationTarget) {
        }

        return ret;
    }

    /**
     * Create the PersistableSupport object
     *
     * @param owner creator of this object, required for equals check
     *
     * @return the PersistableSupport object
     */
    public static PersistableSupport createPersistableSupport(Object owner) {
        // Same as createMarshalableSupport: any failure yields null rather than an exception.
        PersistableSupport ret = null;
        Constructor constructor = null;

        try {
            Class persistableSupportClass =
                Class.forName(PERSISTABLE_SUPPORT_IMPL);
            constructor =
                persistableSupportClass.getConstructor(Object.class);
            ret = (PersistableSupport)constructor.newInstance(owner);
        } catch (ClassNotFoundException classNotFound) {
        } catch (NoSuchMethodException noSuchMethod) {
        } catch (IllegalAccessException illegalAccess) {
        } catch (InstantiationException instantiation) {
        } catch (InvocationTargetException invocationTarget) {
        }

        return ret;
    }
    
    /**
     * get the default repository associated with this system
     *
     * @return repository
     */
    public static Repository getDefaultRepository() {
        return mDefaultRepository;
    }

    /**
     * set the default repository associated with this system
     *
     * @param rep the repository to be set as the default
     *        repository
     */
    public static void setDefaultRepository(Repository rep) {
        // A plain unsynchronized static, so threads may not see an update at once; null clears it.
        mDefaultRepository = rep;
    }

    /**
     * Our main to test.
     */    
    public static void main(String[] args) {
        // Each argument is tried on its own; a failure prints a trace and moves to the next one.
        for (int ii = 0; ii < args.length; ++ii) {
            try {
                System.out.println(args[ii] + ":");
                System.out.println(getRepository(args[ii]));
                System.out.println();
            }
            catch (Exception ex) {
               ex.printStackTrace();
            }
        }
    }
}
