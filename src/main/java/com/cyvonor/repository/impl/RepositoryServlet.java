/*
 * Serves several file-based repositories from one servlet: XML-RPC calls posted to it go to one
 * handler per repository, while other HTTP and WebDAV requests are served from directories mapped
 * under aliases. init sets up the XML-RPC server, swaps the servlet's resources for an aliased
 * directory context, starts logging and reads a properties file of name-to-path entries. service
 * rereads that file whenever its modification time changes and adds or removes repositories to
 * match. Each repository is both a handler in the XML-RPC server and an alias in the directory
 * context, both keyed by the URL-encoded name, so repositoryAdded and repositoryDeleted keep the
 * two in step. The nested handler maps an operation name to a call on a repository controller
 * built from the repository's properties, and wraps unexpected failures into repository server
 * exceptions.
 */
package com.cyvonor.repository.impl;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcServer;
import com.cyvonor.repository.persistence.RepositoryController;
import com.cyvonor.repository.persistence.RepositoryController52;
import com.cyvonor.repository.persistence.RepositoryServerException;
import com.cyvonor.repository.persistence.RepositoryServerRequestResponse;
import com.cyvonor.repository.persistence.RequestResponseInfo;
import com.cyvonor.repository.persistence.server.impl.RepositoryControllerServerImpl;
import com.cyvonor.repository.persistence.server.impl.RepositoryServerRequestResponseImpl;
import com.cyvonor.repository.persistence.server.impl.RequestResponseInfoImpl;
import com.cyvonor.repository.utilities.Level;
import com.cyvonor.repository.utilities.Logger;
import com.cyvonor.repository.utilities.LoggerUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.directory.DirContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hulp.measure.Measurement;

import org.apache.catalina.servlets.WebdavServlet;

/***************************************************************************************************
 * RepositoryServlet: Provides an XML-RPC interface to whatever installed
 * repositories are desired.
 */
public class RepositoryServlet extends WebdavServlet {

	static final String RCS_ID = "$Id: RepositoryServlet.java,v 1.46 2008/01/12 02:21:13 builder Exp $";
	
	/** InitParameter: Name of properties file containing installed repositories. */
	public static final String REPOSITORY_CONFIG_FILE = "com.cyvonor.repository.impl.repositoryservlet.repository.config.file";
		
	/**
	 * Name of property file containing all the alias -> filepath mappings for
	 * repositories.
  */
	private File configFile = null;
	
	/** Java Authentication Realm */
	private Object realm;
	
	/** Tracks modification stamp on .properties file */
	private long lastModified=0;

	/** Actually does the work */
	private XmlRpcServer server;

	/** Writes log messages */
	private static Logger mLogger = null;
	
	// Used for the REST based security check.
	private String repName=null;
	/**
	 * Static, so shared by every instance; while it is false, checkSecurity returns at once and
	 * lets every request through.
	 */
	private static boolean fSecurityCheckEnabled = false;

	/**
	 * doPost
	 *
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws
        ServletException, IOException {

    // The XML-RPC server parses the posted call, picks the registered handler by the repository
    // part of the method name and returns the encoded reply as bytes. The execute and write phases
    // are timed as separate measurements. Because the whole reply is built in memory first, its
    // byte count can be sent as the content length.
    try {
      Measurement measurement = Measurement.begin("RepositoryServlet.execute()", "execute()");
      byte[] result = server.execute(req.getInputStream());
      measurement.end();
      
      res.setContentType("text/xml");
      res.setContentLength(result.length);

      OutputStream output = res.getOutputStream();
      measurement = Measurement.begin("RepositoryServlet.execute()", "write()");
      output.write(result);
      output.flush();
      measurement.end();


    } catch (Throwable e) {
      // Any failure, whether from parsing, a handler or the write, reaches the container as a
      // ServletException with the original as cause; if execute throws, nothing is written and the
      // first measurement is not ended.
      throw new ServletException("Unable to doPost.", e);
    }

  }


  /**
   * init
   */
  public void init() throws ServletException {
	    
	  // Must run first: the parent sets up the resources that getResources returns, and the
	  // aliased context below copies their environment and document base.
	  super.init();
		log("Initializing XMLRPC server.");

    // Starts empty; checkConfig adds one handler per repository through repositoryAdded.
    server = new XmlRpcServer();

    log("Initializing Repositories.");


    // Get location of the repository config file
    String param = getInitParameter(REPOSITORY_CONFIG_FILE);
    
    // Without this parameter there is no list of repositories, so startup fails instead of serving
    // nothing.
    if (null == param)
      throw new ServletException(REPOSITORY_CONFIG_FILE + " initialization parameter not set.");


    // The container's resources are replaced by an AliasedFileDirContext; if copying the old
    // environment or document base fails, a default-constructed one is used instead. checkConfig,
    // repositoryAdded and repositoryDeleted all cast getResources() to AliasedFileDirContext, so
    // this swap has to happen before checkConfig runs.
    DirContext oldCtx = this.getResources();
    AliasedFileDirContext newCtx = null;
    try {
      newCtx = new AliasedFileDirContext(oldCtx.getEnvironment());
      newCtx.setDocBase(oldCtx.getNameInNamespace());
    }
    catch (Exception ex) {
      newCtx = new AliasedFileDirContext();
    }
    // Publish the aliased resources to the context, so all components can access it
    getServletContext().setAttribute(
        org.apache.catalina.Globals.RESOURCES_ATTR, newCtx);

    // Kept as a plain Object and handed to each repository handler, where only getJNDIUsers
    // inspects it; it is null when the context has no such attribute.
    realm = getServletContext().getAttribute("org.apache.catalina.realm");

    // The parameter is a path inside the web application, resolved to a file on disk, e.g.
    // /WEB-INF/conf/repos.properties becomes that file under the deployed application's root.
    configFile = new File(getServletContext().getRealPath(param));

    try{
    	Properties logprops = new Properties();
			// Logging settings sit beside the config file: with the config at
			// <root>/conf/repos.properties they are read from
			// <root>/conf/repositoryconfig.properties, and the log system is rooted at <root>, two
			// levels up.
			String repositoryConfigFile = configFile.getParentFile().getAbsolutePath() 
	      + File.separator	      
	      + "repositoryconfig.properties";
        
	    logprops.load(new BufferedInputStream(new FileInputStream(repositoryConfigFile)));
	    
	    LoggerUtil.initLogSystem(configFile.getParentFile().getParentFile().getAbsolutePath(), logprops);
	    mLogger = Logger.getLogger(RepositoryServlet.class.getName());	    
	 	  log("SeeBeyond Repository Servlet being initialized");	 	 	 	 	  	  
    }
    catch(Exception ex){
    	// Logging setup is optional: on failure mLogger stays null, the log methods keep writing
    	// to the container's servlet log, and startup goes on.
    	log("failed to initialize log system "+ex);
    }
    

    log("Reading repositories from: " + configFile.getAbsolutePath());
    
    // A missing file aborts startup. When present, the first checkConfig sees a modification time
    // other than the initial 0 and registers every listed repository.
    if (configFile.exists()) {
    	
      try {
		checkConfig();
      } catch (IOException e) {
		throw new ServletException("Unable to read configuraiton", e);
      }
      
      // set the security token unless it is already present
      initializeSecurityToken();
      
      log("Repository Servlet init succeeded.");
      System.out.println("Repository Servlet initialized");
    }else{    	
    	throw new ServletException("No repositories installed in: " + configFile.getAbsolutePath());
    }
  }

  
  /**
   * service: Check config file, might be more/fewer repositories now. 
   */
  public void service(HttpServletRequest req, HttpServletResponse res) 
  throws ServletException, IOException {

	  // Runs on every request before the security check and before dispatch, so edits to the
	  // config file take effect on the next request, and a newly added first repository sets
	  // repName before it is compared. super.service sends POST to doPost for XML-RPC and handles
	  // WebDAV and GET requests itself.
	  checkConfig();	  
	  checkSecurity(req);	  
	  super.service(req, res);
  }
  
  /**
   * checkSecurity
   * Check for proper security. If enabled, then direct GET access to the
   * repository alias will not be permitted, other requests need an authenticated
   * user, however, access to catalog.xml will be allowed.
   */
  protected void checkSecurity(HttpServletRequest req) throws ServletException {
	  	 
	  // Rules when enabled: for the exact URI /repository/<repName>/, e.g. /repository/main/ when
	  // the first repository added was named main, GET is refused and other methods pass. For any
	  // other URI, a path ending in catalog.xml passes; otherwise the request needs a remote user
	  // set by container authentication. A refusal is a ServletException thrown before any handler
	  // runs.
	  if(fSecurityCheckEnabled == false)
		  return;
	  
	  String reqURI = req.getRequestURI();
	  
	  // repName is compared as read from the config file, not URL-encoded.
	  if(reqURI.equals("/repository/"+this.repName+"/") == false){	    		    	  

		  // allow access to catalog.xml
		  // otherwise grant the access only to an authenticated user
		  if(reqURI.endsWith("catalog.xml") == true) {					    			    				    				  			    
			  return;
		  }
		  System.out.println("Not catalog.xml");
		  if(req.getRemoteUser() != null){
			  return;
		  }else{
				throw new ServletException("Security violation: cannot authenticate request");
		  }
			  
	  }	  
	  else if(req.getMethod().equals("GET")){			  	  			 
		  throw new ServletException("Secutiry violation: cannot authenticate request");
	  
	  }
  }

  /**
   * repositoryAdded:
   * A new repository has been installed
   */
  protected void repositoryAdded(String name, String path) throws ServletException {
    // Builds the controller for one repository from <path>/data/objects/SBYN00.properties, adding
    // the base directory and the name. Any failure while loading or building it is thrown as a
    // ServletException before anything is registered, so a failed repository gets neither handler
    // nor alias. Both registrations use URLEncoder.encode(name), e.g. "My Repo" becomes "My+Repo",
    // and checkConfig and repositoryDeleted depend on that same key.
    Properties sbynProperties = new Properties();
    ControllerInvocationHandler handler;

	  try {
		  sbynProperties.load(new BufferedInputStream(new FileInputStream(path+File.separator+
					"data/objects"+File.separator+
					"SBYN00"+
					".properties")));
		  sbynProperties.setProperty("Server_Base_Directory_Name", path);
	    sbynProperties.setProperty("Name", name);
	    
	    // Keep the first deployed repository name for the security check.
	    if(this.repName == null){	    	
	    	// Only the first repository ever added sets repName; later additions and deletions
	    	// leave it unchanged.
	    	this.repName = name;
	    }
	    
		  // setRealm is called before setRepositoryProperties, so the realm is in place by the
		  // time the controller exists.
		  handler = new ControllerInvocationHandler();
		  handler.setRealm(realm);
		  handler.setRepositoryProperties(sbynProperties);
		  
	  } catch (Exception e) {
	  	throw new ServletException("Can't add: "+name+ "with path: "+path, e);
	  }

	  // the client names the repository URL-encoded (RepositoryFactory), in calls and in paths
	  server.addHandler(URLEncoder.encode(name), handler);

	  // Install path with resources manager so http access works...

    javax.naming.directory.DirContext context = this.getResources();
    
    ((AliasedFileDirContext)context).addAlias(URLEncoder.encode(name), path);
    
  }

  /**
   * repositoryDeleted: User has deleted this repository from file system
   */
  protected void repositoryDeleted(String name) throws ServletException {
    // name here is the URL-encoded key as stored in the aliases, not the raw name from the file,
    // so it matches both the handler key and the alias.
    server.removeHandler(name);

    javax.naming.directory.DirContext context = this.getResources();
    ((AliasedFileDirContext)context).removeAlias(name);
  }

  /**
   * checkConfig
   */
  private void checkConfig() throws IOException, ServletException {

    // The file's modification time serves as a change marker: the file is reread only when that
    // time differs from the last value seen. The new time is stored before reading, so a read that
    // then fails is not attempted again until the file changes again.
    if (configFile.lastModified() == lastModified)
      return;		// File unmodified

	lastModified = configFile.lastModified();

    log("Re-reading property file.");
    
    // Holds the URL-encoded form of every name in the file, so it can be compared with the alias
    // keys, which are stored encoded.
    Set freshSet = new HashSet();
    
	Properties props = new Properties();

	props.load(new BufferedInputStream(new FileInputStream(configFile)));
    
    // Update directory context with new aliased mappings
    Set repositories = ((AliasedFileDirContext)this.getResources()).getAliases();
    
    // Look for new installs
    Iterator ii = props.keySet().iterator();

    while (ii.hasNext()) {
      String name = (String)ii.next();
      freshSet.add(URLEncoder.encode(name));
      // A repository is added only when its encoded name is not yet an alias. A name whose path
      // changes in the file keeps its old path until it is removed and added again.
      if (!repositories.contains(URLEncoder.encode(name))) {
        String path = props.getProperty(name);
        log("Adding repository: " + name + " points to " + path);
        // Additions and deletions are serialized on the servlet instance; the modification check
        // and the file read above run outside this lock.
        synchronized(this) {
          repositoryAdded(name, path);
        }
      }
    }

    // Look for deletions (over a copy: repositoryDeleted removes from the aliases)
    ii = new HashSet(repositories).iterator();

    while (ii.hasNext()) {

      String name = (String) ii.next();
      if(name.startsWith("log4j")){ //this is for the case where the normal install creates the Final aliases and not through config
    	  continue;
      }
      
      // Any alias whose encoded name is no longer in the file is unregistered, e.g. My+Repo after
      // the My Repo entry is removed.
      if (!freshSet.contains(name)) {
        log("Deleting repository: " + name);
        synchronized(this) {
          repositoryDeleted(name);
        }
      }
    }

  }

  /**
   * Before the log system is initialized, or when that failed, messages go to the container's
   * servlet log; afterwards they go to mLogger at INFO.
   */
  public void log(String st){
  	if(mLogger != null){
  		mLogger.log(Level.INFO, st);
  	} else {
    	super.log(st);
  	}
  }
  
  /**
   * Same fallback as log(String), but entries that carry a Throwable are logged at WARNING.
   */
  public void log(String st, Throwable t){
  	if(mLogger != null){
  		mLogger.log(Level.WARNING, st, t);
  	} else {
    	super.log(st, t);
  	}
  }
  
  /**
   * Sets a random security token in the system properties
   * unless one is already set there.
   */
  private void initializeSecurityToken() {
  	  	 
	    // The property is JVM-wide, so only the first initializer to run picks the token, and
	    // every later reader sees the same value. The token is the decimal text of a random long,
	    // which may be negative, e.g. -4711.
	    if (System.getProperty("SecurityToken") == null) {
	    	SecureRandom random = new SecureRandom();
	    	String token = String.valueOf(random.nextLong());
	    	System.setProperty("SecurityToken", token);
	    }

  }
  
  /**
   * end servlet. 
   */
  
  public void destroy() {
  	// Only writes a log entry on shutdown.
  	log("************* repository shut down successful ************");
  }
  
  // This class processes the invocation from the XML-RPC mechanism
  // and delegates it to the repository controller, wrapping
  // unexpected errors into RepositoryServerExceptions.
  public static class ControllerInvocationHandler implements
      XmlRpcHandler, RepositoryController {

    /**
     * Each instance serves one repository. setRepositoryProperties builds its controller, execute
     * maps an XML-RPC operation name to one of the methods below, and each of those forwards to
     * the controller. mRealm holds the servlet's realm, set through setRealm and read only by
     * getJNDIUsers.
     */
    Object mRealm = null;

    /**
     * Must be called before any operation. Until then controllerServer is null, and the resulting
     * NullPointerException in an operation is reported as an Unknown server error. Errors from
     * building the controller propagate, and repositoryAdded wraps them.
     */
    public void setRepositoryProperties(Properties properties)
			throws RepositoryServerException {
		controllerServer = RepositoryControllerServerImpl
				.getInstance(properties);
	}

	private RepositoryController controllerServer = null;

	public ControllerInvocationHandler() {		
	 		 		 	
	}
	
	/**
	 * Repository errors pass through unchanged, so the client sees the controller's own error
	 * code. Any other exception becomes a RepositoryServerException with code Unknown, a message
	 * naming the operation plus the original message, and the original exception attached. The
	 * operations below follow the same pattern and differ only in the message prefix.
	 */
	public Map connect(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.connect(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to connect: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;
	}

	public Map create(Map request) throws RepositoryServerException {
	Map result = null;
		 try {
      
			result = controllerServer.create(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to create: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;
	}

	public Map get(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.get(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to get: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;
	}

	public Map getHeadersFrom(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.getHeadersFrom(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to getHeadersFrom: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;
	}

	public Map list(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.list(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to list: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;
	}

	public Map update(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.update(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to update: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;
	}

	public Map delete(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.delete(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to delete: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;

	}

	public Map getHistory(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.getHistory(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to get history: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;

	}

	public Map label(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.label(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to lable: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		
		return result;
	}
		
	/**
	 * Returns nothing; execute answers the call with an empty string instead.
	 */
	public void disconnect(String sessionId) throws RepositoryServerException {
		try {
	      
			controllerServer.disconnect(sessionId);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to disconnect: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
	}

	public Map executeFileVCWrapperMethod(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.executeFileVCWrapperMethod(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to execute File Version Control Wrapper method: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;

	}

	public Map executeCommandProcessorMethod(Map request) throws RepositoryServerException {
		Map result = null;
		 try {
	      
			result = controllerServer.executeCommandProcessorMethod(request);
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to execute command processor method: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;

	}
	
    public Map unlock(Map request) throws RepositoryServerException {
        Map result = null;
        try {          
            result = controllerServer.unlock(request);
        } catch (Exception e) {
            if (e instanceof RepositoryServerException) {
                throw (RepositoryServerException) e;
            } else {
                RepositoryServerException exp = new RepositoryServerException();
                 exp.setServerError();
                 exp.getServerError().setErrorCode("Unknown");
                 exp.getServerError().setExceptionMessage("Unable to execute unlock method: "+e.getMessage());
                 exp.getServerError().setExceptionInfo(e);
                 throw exp;
            }
        }
        return result;
    }

	public Map getAllCheckedOutObjects(Map request) throws RepositoryServerException {
        Map result = null;
        try {          
            result = controllerServer.getAllCheckedOutObjects(request);
        } catch (Exception e) {
            if (e instanceof RepositoryServerException) {
                throw (RepositoryServerException) e;
            } else {
                RepositoryServerException exp = new RepositoryServerException();
                 exp.setServerError();
                 exp.getServerError().setErrorCode("Unknown");
                 exp.getServerError().setExceptionMessage("Unable to execute getAllCheckedOutObjects method: "+e.getMessage());
                 exp.getServerError().setExceptionInfo(e);
                 throw exp;
            }
        }
        return result;
    }
	
    public Map executeAdminCommand(Map request) throws RepositoryServerException {
        Map result = null;
        try {          
            result = controllerServer.executeAdminCommand(request);
        } catch (Exception e) {
            if (e instanceof RepositoryServerException) {
                throw (RepositoryServerException) e;
            } else {
                RepositoryServerException exp = new RepositoryServerException();
                 exp.setServerError();
                 exp.getServerError().setErrorCode("Unknown");
                 exp.getServerError().setExceptionMessage("Unable to execute executeAdminCommand method: "+e.getMessage());
                 exp.getServerError().setExceptionInfo(e);
                 throw exp;
            }
        }
        return result;
    }

	public Map executeVersionManagementMethod(Map request) throws RepositoryServerException {
        Map result = null;
        try {          
            result = controllerServer.executeVersionManagementMethod(request);
        } catch (Exception e) {
            if (e instanceof RepositoryServerException) {
                throw (RepositoryServerException) e;
            } else {
                RepositoryServerException exp = new RepositoryServerException();
                exp.setServerError();
                exp.getServerError().setErrorCode("Unknown");
                exp.getServerError().setExceptionMessage("Unable to execute VersionManagementMethod method: "+e.getMessage());
                exp.getServerError().setExceptionInfo(e);
                throw exp;
            }
        }
        return result;
    }

	/**
	 * userID comes from the request's UserID entry and is the single argument passed to the
	 * realm's getUsers(String).
	 */
	public Map getJNDIUsers(Map request) throws RepositoryServerException {
        String userID = (String)request.get("UserID");
        RepositoryServerRequestResponse out = new RepositoryServerRequestResponseImpl();
        		
		// The class name must equal JNDIRealm's exactly, so a subclass takes the error branch.
		// getUsers is looked up by name at run time, and any failure to find or invoke it,
		// including an exception it throws, becomes an Unknown server error.
		if (mRealm.getClass().getName().equals(org.apache.catalina.realm.JNDIRealm.class.getName())) {
			Set users = null;		
			try {
				Method method = mRealm.getClass().getMethod("getUsers",
						new Class[] { String.class });

					users = (Set)method.invoke(mRealm, userID);				
			} catch (Exception e) {
				RepositoryServerException exp = new RepositoryServerException();
	            exp.setServerError();
	            exp.getServerError().setErrorCode("Unknown");
	            exp.getServerError().setExceptionMessage("Unable to execute getJNDIUsers method reflection: "+e.getMessage());
	            exp.getServerError().setExceptionInfo(e);
	            throw exp;
			}
			// Each returned user name becomes one response info holding its UTF-8 bytes, e.g. two
			// ASCII names of 4 and 6 characters yield two infos of 4 and 6 bytes, in the set's
			// iteration order.
			Iterator iter = users.iterator();
			RequestResponseInfo info = null;
			Vector infos = new Vector();
			while (iter.hasNext()) {
				info = new RequestResponseInfoImpl();
				String name = (String) iter.next();
				try {
					info.setData(name.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// will never happen...
				}				
				infos.add(info);
			}
			out.setRequestResponseInfos(infos);
		} else {
			// A realm of any other kind is reported inside the returned map as an error code, not
			// thrown, so the client receives a normal reply that carries the error.
			out.setServerError();
			out.getServerError().setErrorCode("com.cyvonor.repository.persistence.RepositoryServerError.Code.NotJNDIRealm");

		}
		// Unlike the other operations, this reply is built here and converted with toMap instead
		// of coming from the controller.
		return out.toMap();
	}
    
    /**
     * Package-private; repositoryAdded calls it for every new handler.
     */
    void setRealm(Object realm) {
		mRealm = realm;
	    }

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.persistence.RepositoryController52#getBranchesACL(java.util.Map)
	 */
	public Map getBranchesACL(Map request) throws RepositoryServerException {
		Map result = null;
		try {
			// The cast sits inside the try, so a controller that does not implement
			// RepositoryController52 causes a ClassCastException that is reported as an Unknown
			// error instead of escaping.
			result = ((RepositoryController52)controllerServer).getBranchesACL(request);		
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to execute getBranchesACL method: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;        
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.persistence.RepositoryController52#updateBranchesACL(java.util.Map)
	 */
	public Map updateBranchesACL(Map request) throws RepositoryServerException {
		Map result = null;
		try {
			// Same cast rule as getBranchesACL: a controller without the RepositoryController52
			// methods yields an Unknown error.
			result = ((RepositoryController52)controllerServer).updateBranchesACL(request);		
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to execute updateBranchesACL method: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;        
	}

	/* (non-Javadoc)
	 * @see com.cyvonor.repository.persistence.RepositoryController52#ping(java.util.Map)
	 */
	public Map ping(Map request) throws RepositoryServerException {
		Map result = null;
		try {
			// Same cast rule as getBranchesACL applies to ping.
			result = ((RepositoryController52)controllerServer).ping(request);		
		} catch (Exception e) {
			if(e instanceof RepositoryServerException){
				throw (RepositoryServerException)e;
			}else{
				RepositoryServerException exp = new RepositoryServerException();
				exp.setServerError();
				exp.getServerError().setErrorCode("Unknown");
				exp.getServerError().setExceptionMessage("Unable to execute ping method: "+e.getMessage());
				exp.getServerError().setExceptionInfo(e);
				throw exp;
			}
		}
		return result;        
	}

	/**
	 * Dispatches on the operation name alone, with params.get(0) as the only argument. That
	 * argument must be a Map for every operation except disconnect, which takes the session id
	 * String. A wrong type or an empty parameter list throws straight to the XML-RPC layer,
	 * outside the wrapping done by the operations.
	 */
	public Object execute(String method, Vector params) throws Exception {
	      // XML-RPC 2 hands on the full "<repository>.<operation>" name
	      method = method.substring(method.lastIndexOf('.') + 1);

	      // For "My+Repo.getHistory", lastIndexOf finds the dot at index 7, which leaves
	      // "getHistory". A name with no dot gives -1 + 1 = 0 and is kept whole.
	      if (method.equals("get")) {
	        return this.get((Map) params.get(0));
	      } else if (method.equals("getHeadersFrom")) {
	        return this.getHeadersFrom((Map) params.get(0));
	      } else if (method.equals("update")) {
	        return this.update((Map) params.get(0));
	      } else if (method.equals("list")) {
	        return this.list((Map) params.get(0));
	      } else if (method.equals("create")) {
	        return this.create((Map) params.get(0));
	      } else if (method.equals("delete")) {
	        return this.delete((Map) params.get(0));
	      } else if (method.equals("connect")) {
	        return this.connect((Map) params.get(0));
	      } else if (method.equals("getHistory")) {
			return this.getHistory((Map) params.get(0));
		  } else if (method.equals("disconnect")) {
		  	this.disconnect((String)params.get(0));
			// XML-RPC has no void or null value, so a finished disconnect is answered with an
			// empty string.
			return "";
		  } else if (method.equals("label")) {
			return this.label((Map) params.get(0));
		  } else if (method.equals("executeFileVCWrapperMethod")) {
			return this.executeFileVCWrapperMethod((Map) params.get(0));
		  } else if (method.equals("executeCommandProcessorMethod")) {
			return this.executeCommandProcessorMethod((Map) params.get(0));
		  } else if (method.equals("unlock")) {
			return this.unlock((Map) params.get(0));
	      } else if (method.equals("getAllCheckedOutObjects")) {
			return this.getAllCheckedOutObjects((Map) params.get(0));
		  } else if (method.equals("executeAdminCommand")) {
			return this.executeAdminCommand((Map) params.get(0));
		  } else if (method.equals("executeVersionManagementMethod")) {
			return this.executeVersionManagementMethod((Map) params.get(0));
		  } else if (method.equals("getJNDIUsers")) {
			return this.getJNDIUsers((Map) params.get(0));
		  } else if (method.equals("getBranchesACL")) {
			return this.getBranchesACL((Map) params.get(0));
		  } else if (method.equals("updateBranchesACL")) {
			return this.updateBranchesACL((Map) params.get(0));
		  } else if (method.equals("ping")) {
				return this.ping((Map) params.get(0));
		  } else {
	        // An unknown operation fails with code RS006, carrying the stripped operation name and
	        // the parameter list's string form as error arguments.
	        RepositoryServerException exp = new RepositoryServerException();
	      	exp.setServerError();
	      	exp.getServerError().setErrorCode("RS006");
	        exp.getServerError().addToErrorArguments(method);
	        exp.getServerError().addToErrorArguments(params.toString());
	        throw exp;
	      }	
	}
  }

	
}
