/*
 * Finds deployed services and message factories in the component's JNDI environment and uses them
 * to create objects, or rebuild them from a stream, by type name. EJB homes are listed under
 * java:comp/env/ejb/stc/deployedServices and java:comp/env/ejb/stc/MessageFactory. POJO services
 * are bound under java:comp/env/POJO/stc/deployedServices as class names, which are instantiated
 * by reflection. The global methods try the POJO services first and fall back to the EJB services
 * and then the message factories. JNDI results are kept in per-instance maps, and the name
 * listings are read once, so an InitialContext must be supplied before any lookup method runs. The
 * class also adapts an EJBContext into a SessionContext for POJO session beans and parses
 * "{namespace}local" names.
 */
package com.cyvonor.codegen.frameworkImpl.runtime;

import com.cyvonor.codegen.framework.runtime.CMRequestHandler;
import com.cyvonor.codegen.framework.runtime.DeployedElementName;
import com.cyvonor.codegen.framework.runtime.DeployedService;
import com.cyvonor.codegen.framework.runtime.DeployedServiceHome;
import com.cyvonor.codegen.framework.runtime.DeployedServiceLocal;
import com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException;
import com.cyvonor.codegen.framework.runtime.ObjectFactoryHome;
import com.cyvonor.codegen.framework.runtime.ObjectFactoryLocal;
import org.apache.log4j.Logger;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.EJBContext;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.naming.Binding;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

/**
 *  JavaBean describing deployed service. It may be engine, workflow, solution etc. or may be services deployed as EJBs or POJOs
 */
public class DeployedServicePartners extends com.cyvonor.codegen.framework.runtime.DeployedServicePartners 
{
	/**
	 * JNDI context used by every lookup and listing. The no-argument constructor leaves it null,
	 * so the constructor that takes a context, or setInitialContext, must run before any method
	 * that reads JNDI; otherwise those methods throw NullPointerException.
	 */
	private InitialContext ic;
	
	/**
	 * Marker stored in namingCache for an object type that no EJB service or message factory
	 * produced. Later localCreateObject or localRecreateObject calls for that type then return
	 * null at once, without listing or searching JNDI again.
	 */
	public final static String NOT_FOUND_IDENTIFIER = "<NOT_FOUND>";
	private final static Logger logger = Logger.getLogger(DeployedServicePartners.class.getName());
	/**
	 * Read once when the class loads. A later change to the logger level does not change whether
	 * the debug messages for missing JNDI contexts are written.
	 */
	private static boolean debug = logger.isDebugEnabled(); 

	/**
	 * Cache of values read from JNDI, keyed by the exact string passed to lookup or to
	 * getJndiEnvValue. It holds env strings and EJB home objects side by side, so one key must
	 * always name one kind of value or a later cast fails. None of these maps is synchronized, so
	 * an instance should serve one thread at a time.
	 */
	private Map lookupValues;
    /**
     * POJO service class names read from JNDI. The two localPOJO methods key it by partner name,
     * such as "Svc1". getDeployedService with a context keys it by the full POJO JNDI name.
     */
    private Map lookupClassName;
    /**
     * Maps an object type to the full JNDI key of the EJB home that last produced it, or to
     * NOT_FOUND_IDENTIFIER. localCreateObject and localRecreateObject share it, so an entry
     * written by one also steers the other for the same type.
     */
    private Map namingCache;  	
    /**
     * Maps an object type to the partner name of the POJO service that produced it. Only successes
     * are stored, so a type that no POJO service knows is searched for again on every call.
     */
    private Map namingCachePOJO;
    
    /**
     * JNDI listings filled on first use by the private getters and kept for the life of the
     * instance, so services bound later are not seen. A missing context leaves an empty list, and
     * that empty list is kept too.
     */
    private List namesListMFs = null;
    private List stcCtxNamesList = null;
    private List namesList = null;
    private List namesPOJOList = null;

    private static final String MbeanObjectNameEnvEntry = "MbeanObjectName"; 
	
	
	/**
	 * Only the maps are built here; ic stays null until it is set.
	 */
	public DeployedServicePartners() {
		super();
		lookupValues = new HashMap();
		lookupClassName = new HashMap();
		namingCache = new HashMap();	
		namingCachePOJO = new HashMap();		
	}

	public DeployedServicePartners(InitialContext ic)
	{
		this();
		this.ic = ic;
	}
	
	/**
	 * Get env value value from root JNDI space
	 */

	public String getJndiEnvValue(String strKey) throws NamingException
	{
       // Only a non-null cached value skips the lookup. The key gets the env prefix, so
       // "MbeanObjectName" is looked up as "java:comp/env/MbeanObjectName". A bound value that is
       // not a String makes the cast throw ClassCastException.
       String res = (String)lookupValues.get(strKey);
       if (res == null) {
           res = (String)ic.lookup("java:comp/env/"+strKey);
           lookupValues.put(strKey,res);
       }
       return res;
       
	}
	
	/**
	 * Get Object name for this engine
	 */  
  
	public String getMbeanObjectName() throws NamingException 
	{		
		return getJndiEnvValue(MbeanObjectNameEnvEntry);
	}

	/**
	 * Get RequestHandler Instance with propagating transaction context
	 * @param ctx - transaction context 
	 */
	  
	public CMRequestHandler getRequestHandler(String partnerName, EJBContext ctx) throws NamingException,CreateException
	{
		// The result is either a new EJB local or a POJO service instance, and it must implement
		// CMRequestHandler or the cast throws. For a POJO SessionBean, ctx is wrapped and handed
		// over through setSessionContext.
		return (CMRequestHandler) getDeployedService(partnerName, ctx);
	}
	
	/**
	 * Get RequestHandler Instance
	 */
	  
	public CMRequestHandler getRequestHandler(String partnerName) throws NamingException,CreateException
	{
		// With no context, a POJO SessionBean still gets ejbCreate but no setSessionContext call.
		return (CMRequestHandler) getDeployedService(partnerName, null);
	}
	
    /**
     *Retrive all the request handlers the BPM engine
     */
    public java.util.Collection getRequestHandlers() throws NamingException,
   		CreateException {
    	
    	// Collects one new handler per listed EJB deployed service and then one per listed POJO
    	// service, in listing order.
    	java.util.Collection  handlers = new java.util.ArrayList();        
        List list = getEnvDsNamingEnum();    	
        if( list != null)
        {
        	for(Iterator i =list.iterator();i.hasNext(); ) { 
        		NameClassPair pair =(NameClassPair)i.next();
        		String jndiName =pair.getName();
            	String key = jndiName;
                // ic.list returns names relative to the listed context, so the prefix is added
                // unless the name is already absolute. For example, "Svc1" becomes
                // "java:comp/env/ejb/stc/deployedServices/Svc1".
                if(!jndiName.startsWith("java:comp/env/ejb/stc/deployedServices"))
                     key =  "java:comp/env/ejb/stc/deployedServices/"+jndiName;
                
                DeployedServiceHome home = (DeployedServiceHome) lookupValues.get(key);
                if (home == null) {
                  home = (DeployedServiceHome) ic.lookup(key);
                  lookupValues.put(key,home);
                }
                // create() is called on every pass, so each call returns fresh locals. A
                // CreateException from any one service ends the whole collection.
                DeployedServiceLocal statefullLocal = home.create();
                handlers.add(statefullLocal);            
        	}
        }

        list = getEnvDsNamingEnumPOJO();
        if( list != null)
        {
        	for(Iterator i =list.iterator();i.hasNext(); ) { 
        		NameClassPair pair =(NameClassPair)i.next();
        		String jndiName =pair.getName();
            	String key = jndiName;
                // Drops the prefix and the following slash (length + 1), so
                // "java:comp/env/POJO/stc/deployedServices/Svc1" becomes "Svc1".
                if(jndiName.startsWith("java:comp/env/POJO/stc/deployedServices"))
                     jndiName =  jndiName.substring("java:comp/env/POJO/stc/deployedServices".length()+1);                
                
                String className = (String) lookupClassName.get(jndiName);
                if (className == null) {
                	String fullName = "java:comp/env/POJO/stc/deployedServices/"+jndiName;
                	className = (String) ic.lookup(fullName);
                	lookupClassName.put(fullName,className);
                }
                // Passing false makes createObjectUsingPOJO return the configured service instance
                // itself, after setServiceID and ejbCreate, without calling createObject.
                Object statefullLocal = createObjectUsingPOJO(className, jndiName, null, false);                
                if(statefullLocal != null)
                	handlers.add(statefullLocal);            
        	}
        }                
        return (handlers);    
    }

    /**
     * Create an instance of message of objectType using the default factory
     * @param projectNamespace
     * @param objectType name of the message to be instantiated. Should be fully qualified,
     * if it's defined in the different namespace
     * @exception NamingException
     * @exception CreateException
     */
    public Object defaultCreateObject( String projectNamespace, String objectType) 
    throws NamingException, CreateException 
    {
        ObjectFactoryHome home   = null;
        Object obj = null;
        
        try {
          // The factory is found per project namespace. For example, "p" gives
          // "java:comp/env/ejb/global/stc/p/defaultMessageFactory".
          String key = "java:comp/env/ejb/global/stc/"+projectNamespace+"/defaultMessageFactory";

          home = (ObjectFactoryHome) lookupValues.get(key);
          if (home == null) {
            home = (ObjectFactoryHome) ic.lookup (key);
            lookupValues.put(key,home);
          }  
        }
        catch(NameNotFoundException e) {
          // A missing factory is not an error: it is logged at debug level and the method returns
          // null. Other NamingExceptions propagate.
          if (debug) {
             logger.debug(e.getMessage());
          }
        }

        if (home != null) {          
        	// A new ObjectFactoryLocal is created from the home for each call.
        	obj =  internalCreateObject(home, objectType);
        }
        return obj;
    }

	
	  /**
	   * Finds a local deployed service or message factory that can recreate the object
	   * and caches which one was found.
	   *
	   * @param objectType object type to create
	   * @param is Stream that contains string representation of the object
	   * @exception NamingException can not access to JNDI
	   * @exception CreateException can not create ObjectFactory
	   * @return new instance of BpmObect
	   */
	  public Object localRecreateObject(String objectType, InputStream is) throws 
		  NamingException, CreateException {
          
	      Object msg = null;
		  // Works in three stages: the cached route for this type, then a scan of the deployed
		  // services, then a scan of the message factories.
		  String key = (String) namingCache.get(objectType);
          if (key!=null) {
            if (key.equals(NOT_FOUND_IDENTIFIER)) {
                // The type was marked unfindable earlier, so JNDI is not searched again.
                return null;
            }
            Object homeObject = lookupValues.get(key);           
            if (homeObject == null) {   
                homeObject = ic.lookup(key);
                lookupValues.put(key,homeObject);
            }
            DeployedServiceHome deployServiceHome = null;
            ObjectFactoryHome objFactHome = null;
            // A cached key may name either kind of home, and instanceof picks the matching helper.
            if(homeObject instanceof com.cyvonor.codegen.framework.runtime.DeployedServiceHome) {           	
            	msg = internalRecreateObject( (com.cyvonor.codegen.framework.runtime.DeployedServiceHome) homeObject, objectType, is);          
            }
            else {            	
            	msg = internalRecreateObject ((ObjectFactoryHome)homeObject, objectType, is);          
            }
          }

          // If the cached home now yields null, the code falls through to a full rescan, which
          // rewrites the cache entry for the type.
          if (msg != null) {
             return msg;
          }
		  //not cached: try the deployed services
          List list =  getEnvDsNamingEnum();       
          if( list != null)
          {
          	// The loop stops at the first service whose recreateObject returns non-null, so key
          	// still holds that service's JNDI name when the loop ends. Earlier entries in listing
          	// order win.
          	for(Iterator i =list.iterator();i.hasNext() && msg == null; ) { 
          		 NameClassPair pair =(NameClassPair)i.next();
                 String jndiName =pair.getName();                
                 String partern = jndiName;
                 key = jndiName;                 
                 if(!jndiName.startsWith("java:comp/env/ejb/stc/deployedServices"))
                     	key =  "java:comp/env/ejb/stc/deployedServices/"+jndiName;       
                 if(key.startsWith("java:comp/env/ejb/stc/deployedServices"))
                     	partern = key.substring("java:comp/env/ejb/stc/deployedServices".length()+1);                 
                 
                 DeployedServiceHome home = (DeployedServiceHome) lookupValues.get(key);
                 if (home == null) {
                   home = (DeployedServiceHome) ic.lookup(key);
                   lookupValues.put(key,home);
                 }
                 // A CreateException from any service propagates at once and leaves namingCache
                 // unchanged for this type.
                 msg = internalRecreateObject(home, objectType, is);   

          	}
          }
          // Message factories are consulted only when no deployed service produced the object.
          if(msg == null) {//might be in MFs
        	  list =  getMFDsNamingEnum();
        	  if( list != null)
        	  {
        		  for(Iterator i =list.iterator();i.hasNext() && msg == null; ) { 
        			  NameClassPair pair =(NameClassPair)i.next();
        			  String jndiName =pair.getName();                
        			  String partern = jndiName;
        			  key = jndiName;                 
        			  if(!jndiName.startsWith("java:comp/env/ejb/stc/MessageFactory"))
        				  key =  "java:comp/env/ejb/stc/MessageFactory/"+jndiName;       
        			  if(key.startsWith("java:comp/env/ejb/stc/MessageFactory"))
        				  partern = key.substring("java:comp/env/ejb/stc/MessageFactory".length()+1);                 
                 
        			  ObjectFactoryHome home = (ObjectFactoryHome) lookupValues.get(key);
        			  if (home == null) {
        				  home = (ObjectFactoryHome) ic.lookup(key);
        				  lookupValues.put(key,home);
        			  }
        			  msg = internalRecreateObject(home, objectType, is);   

        		  }
        	  }
          }
          // On success, key is the JNDI name of the home that produced msg. On failure, the type
          // is marked not found for the life of the instance, with no expiry.
          if (msg != null) {
              namingCache.put(objectType, key);
          }
          else 
          {
              namingCache.put(objectType, NOT_FOUND_IDENTIFIER);
          }

          return msg;
	 }
	  
	  /**
	   * Recreates the object using a POJO service first, then a local EJB service
	   * or message factory.
	   *
	   * @param objectType object type to create
	   * @param projectNamespace - explicit project namespace to find factory that meets type
	   * @param is Stream that contains string representation of the object
	   * @exception NamingException can not access to JNDI
	   * @exception CreateException can not create ObjectFactory
	   * @return new instance of BpmObect
	   */
	
	  public Object globalRecreateObject( String projectNamespace,String objectType, InputStream is) throws 
	      NamingException, CreateException {
		  Object msg = null;
		  

		  //check if it is in the POJO List
		  msg = localPOJORecreateObject(objectType,is);
	      if (msg!=null) 
	      {	    	  
	        return msg;
	      }
	      
	      //check EJB - deployedService is EJB
          msg = localRecreateObject(objectType,is);
          return msg;
	  }

	  /**
	   * Creates the object using a POJO service first, then a local EJB service
	   * or message factory.
	   * 
	   * @param objectType
	   */
    public Object globalCreateObject(String projectNamespace, String objectType, boolean useDefault) throws 
		  NamingException, CreateException {
    	
        Object msg = null;  
        //check first if POJO service defined for MF
        msg = localPOJOCreateObject(objectType);
        if(msg  != null)        	
        	return msg;
        //check if it is EJB service for this MF
        msg = localCreateObject(objectType);
        return msg;
    }


    public Object globalCreateObject(String projectNamespace,String objectType) throws
  	  NamingException, CreateException {
    	
    	// Delegates with useDefault set to false.
    	return globalCreateObject(projectNamespace, objectType, false);
    }
    /**
	 * create new object from factory located in JNDI local EJB - lookup according to the factory name
	 * @param objectType
	 * @return new instance of BpmObect
	 * @exception NamingException can not access to JNDI
	 * @exception CreateException can not create ObjectFactory
	 */
	public Object localCreateObject(String objectType) throws NamingException, CreateException {        	        
	      Object msg = null;
	    //namingCache references JNDI names    
	      String key = (String) namingCache.get(objectType);
	      String partnerName = null;
	      // The cache check, scan order and caching rules are the same as in localRecreateObject,
	      // with createObject in place of recreateObject.
	      if (key!=null) {
	        if (key.equals(NOT_FOUND_IDENTIFIER)) {
	            return null;
	        }
	        Object home = lookupValues.get(key);
	        if (home == null) {   
	            home = ic.lookup(key);
	            lookupValues.put(key,home);
	        }
	        DeployedServiceHome deployHome = null;
	        ObjectFactoryHome objHome = null;
	        if(home instanceof com.cyvonor.codegen.framework.runtime.DeployedServiceHome) {
	        	msg = internalCreateObject( (com.cyvonor.codegen.framework.runtime.DeployedServiceHome) home, objectType);          
	        }
	        else {
	        	msg = internalCreateObject ((ObjectFactoryHome)home, objectType);          
	        }	    	    
	    
	      }
	      // A null result from the cached home falls through to a full rescan.
	      if(msg != null)
	    	  return msg;
          List list =  getEnvDsNamingEnum();
          if( list != null)
          {
          	// The first deployed service in listing order that returns an object wins, and key is
          	// left pointing at it.
          	for(Iterator i =list.iterator();i.hasNext() && msg == null; ) { 
                 NameClassPair pair =(NameClassPair)i.next();
                 String jndiName =pair.getName();                
                 key = jndiName;
                 if(!jndiName.startsWith("java:comp/env/ejb/stc/deployedServices"))
                     	key =  "java:comp/env/ejb/stc/deployedServices/"+jndiName;       
                 if(key.startsWith("java:comp/env/ejb/stc/deployedServices"))
                     	partnerName = key.substring("java:comp/env/ejb/stc/deployedServices".length()+1);                 
                 
                 DeployedServiceHome home = (DeployedServiceHome) lookupValues.get(key);
                 if (home == null) {
                   home = (DeployedServiceHome) ic.lookup(key);
                   lookupValues.put(key,home);
                 }
                 
                 msg = internalCreateObject(home, objectType);        	          
          	}
          }
          // Message factories are searched only after every deployed service returned null.
          if(msg == null) {//might be in MFs
        	  list =  getMFDsNamingEnum();
        	  if( list != null)
        	  {
        		  for(Iterator i =list.iterator();i.hasNext() && msg == null; ) { 
        			  NameClassPair pair =(NameClassPair)i.next();
        			  String jndiName =pair.getName();                
        			  key = jndiName;
        			  if(!jndiName.startsWith("java:comp/env/ejb/stc/MessageFactory"))
                     	key =  "java:comp/env/ejb/stc/MessageFactory/"+jndiName;
        			  if(key.startsWith("java:comp/env/ejb/stc/MessageFactory"))
        				  partnerName = key.substring("java:comp/env/ejb/stc/MessageFactory".length()+1);                 
        			  ObjectFactoryHome home = (ObjectFactoryHome) lookupValues.get(key);
        			  if (home == null) {
        				  home = (ObjectFactoryHome) ic.lookup(key);
        				  lookupValues.put(key,home);
        			  }
        			  msg = internalCreateObject(home, objectType);        	          

        		  }
        	  }
          }
          // The stored key becomes the cached route for both create and recreate calls of this
          // type.
          if (msg != null) {
              namingCache.put(objectType, key);
          }
          else 
          {
              namingCache.put(objectType, NOT_FOUND_IDENTIFIER);
          }
          return msg;
	}

	public Object localPOJOCreateObject(String objectType) throws
	NamingException, CreateException {
		Object msg = null;
	
	    //namingCachePOJO references partner names    

	      String partnerName = (String)namingCachePOJO.get(objectType);
	      String className = null;
	      if(partnerName != null)
			 className = (String) lookupClassName.get(partnerName);
      
	      if((className == null) || (partnerName ==null)) {
	    	  List list = getEnvDsNamingEnumPOJO();
	          Binding bind = null;	    		      		
	          // The getter never returns null, because a missing context yields an empty list,
	          // which makes this method return null.
	          for(Iterator itr = list.iterator(); itr.hasNext();)
	      	  {
	              						
	        	  NameClassPair pair =(NameClassPair)itr.next();
	              String jndiName =pair.getName();
	              partnerName = jndiName;
	              if(partnerName.startsWith("java:comp/env/POJO/stc/deployedServices"))
	                  partnerName =  partnerName.substring("java:comp/env/POJO/stc/deployedServices".length()+1);                 
	                
	              className = (String) lookupClassName.get(partnerName);
	              if (className == null) {//first request                    
	                  //create class from JNDI
	            	  if(!jndiName.startsWith("java:comp/env/POJO/stc/deployedServices"))
	            		  jndiName =  "java:comp/env/POJO/stc/deployedServices/"+jndiName;
	            	  // The first request for a partner reads its class name from JNDI and caches
	            	  // it under the partner name.
	            	  className = (String) ic.lookup(jndiName);
	            	  lookupClassName.put(partnerName,className);
	              }
	               
	              // Each candidate service is instantiated to ask it for the type. A
	              // CreateException from any candidate ends the scan, and listing order decides
	              // which service wins when several can create the type.
	              msg = createObjectUsingPOJO(className, partnerName, objectType, true);
	      	                          
         	             
	    	  	if(msg != null)      			  
	    	  		break;           
	      	}
	          if(msg != null)
	        	  namingCachePOJO.put(objectType,partnerName);
	          
	          return msg;
	      }
	    //we know POJO service for MF  
		msg = createObjectUsingPOJO(className, partnerName, objectType, true);	 
		return msg;
		
	}

	


	public Object localPOJORecreateObject(String objectType, InputStream is) throws	NamingException, CreateException 
	{
		Object msg = null;
	
	    //namingCachePOJO references partner names    
	   String partnerName = (String)namingCachePOJO.get(objectType);
	   String className = null;
	   if(partnerName != null)
			 className = (String) lookupClassName.get(partnerName);
      
	   // Same cache check and scan as localPOJOCreateObject, but each candidate is asked to
	   // rebuild the object from the stream.
	   if((className == null) || (partnerName ==null)) {
	    	  List list = getEnvDsNamingEnumPOJO();
	          Binding bind = null;
	          for(Iterator itr = list.iterator(); itr.hasNext();)
	           {
	        	  NameClassPair pair =(NameClassPair)itr.next();
	              String jndiName =pair.getName();
	              partnerName = jndiName;
	              if(partnerName.startsWith("java:comp/env/POJO/stc/deployedServices"))
	                  partnerName =  partnerName.substring("java:comp/env/POJO/stc/deployedServices".length()+1);                 
	              className = (String) lookupClassName.get(partnerName);
	              if (className == null) {//first request                    
	                  //create class from JNDI
	            	  if(!jndiName.startsWith("java:comp/env/POJO/stc/deployedServices"))
	            		  jndiName =  "java:comp/env/POJO/stc/deployedServices/"+jndiName;
	            	  className = (String) ic.lookup(jndiName);
	            	  lookupClassName.put(partnerName,className);
	              }

	              // Every candidate reads from the same stream, so a candidate that consumes data
	              // and then returns null leaves less for the next one.
	              msg = recreateObjectUsingPOJO(className, partnerName, objectType, is);
	              	                          
         	             
	    	  	if(msg != null)     	  		
	    	  		break;           
	       }
	          if(msg != null)
	        	  namingCachePOJO.put(objectType,partnerName);
	          
	          return msg;
	      }
	    
	//we know POJO service for MF and className 
			
	
		//creating instance of DeployedService based on the class name and call method "recreateObject"		
		msg = recreateObjectUsingPOJO(className, partnerName, objectType, is);
		
		return msg;
	}
	/**
	 * Create new instance of NewMessage using service that implements DeployedService iinterface
	 * @param classname
	 * @param partnername
	 * @param objectType
	 * @param bCreateObject if false, the service instance itself is returned
	 */
	private Object createObjectUsingPOJO(String classname, String partnername, String objectType, boolean bCreateObject)
	throws CreateException {
		// The class must have an accessible no-argument constructor, because newInstance is used.
		// Any failure on the way is reported as CreateException.
		Object msg = null;
		try{
		//for POJO service deployment name space = partner name
		Class service = Class.forName(classname);

		String jndiName = partnername;
		Object obj = service.newInstance();
		Method m = null;
		if(obj instanceof DeployedService)
		{
			//Set serviceDetailsServiced id for POJO services
            m = service.getMethod("setServiceID", String.class);
            // The service id is "ServiceDetails/" followed by the partner name; for partner "Svc1"
            // it is "ServiceDetails/Svc1".
            m.invoke(obj, "ServiceDetails/"+jndiName);

            
		}
		if(obj instanceof SessionBean)
		{
			//call ejbCreate
			m = service.getMethod("ejbCreate", null);
	        // The instance is built outside any container, so ejbCreate is invoked by reflection
	        // here. No session context is set on this path.
	        m.invoke(obj, null);
		}
		
		if(!bCreateObject)
			return obj;
		// A class that does not implement DeployedService makes this cast throw
		// ClassCastException, which the catch turns into CreateException.
		msg = ((DeployedService)obj).createObject(objectType);		

		}
     catch(Exception e) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new CreateException(e.getMessage());
     }            
     return msg;
	}
	  /**
	   * Create new instance of NewMessage using service that implements DeployedService iinterface
	   * @param classname
	   * @param partnername
	   * @param objectType
	   */
		private Object recreateObjectUsingPOJO(String classname, String partnername, String objectType, InputStream is)
		throws CreateException {
			Object msg = null;
			try{
			//for POJO service deployment name space = partner name
			Class service = Class.forName(classname);

			String jndiName = partnername;
			// Same setup as createObjectUsingPOJO: no-argument constructor, service id, then
			// ejbCreate for session beans.
			Object obj = service.newInstance();
			Method m = null;
			if(obj instanceof DeployedService)
			{
			//Set serviceDetailsServiced id for POJO services
		            m = service.getMethod("setServiceID", String.class);
		            m.invoke(obj, "ServiceDetails/"+jndiName);

		            
			}
				
			if(obj instanceof SessionBean)
			{
				//call ejbCreate
				m = service.getMethod("ejbCreate", null);
		        m.invoke(obj, null);
			}
			
			// Exceptions thrown while reading the stream are also wrapped into CreateException by
			// the catch below.
			msg = ((DeployedService)obj).recreateObject(objectType, is);		

			}
	     catch(Exception e) {
	            throw new CreateException(e.getMessage());
	     }            
	     return msg;
		}
	

	//PRIVATE
	  
	  private Object internalCreateObject(ObjectFactoryHome home,String objectType) throws CreateException
	  {
	    // Each call creates a new factory local from the home. CreateException from create()
	    // propagates unchanged.
	    ObjectFactoryLocal local               = home.create();
	    Object              msg               = null;
	    try {
	      msg      = local.createObject(objectType);
	    }
	    catch(com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException e) {
	      // Converts the framework's creation failure into the EJB CreateException that the public
	      // methods declare.
	      throw new javax.ejb.CreateException(e.getMessage());
	    }
	    return msg;
	  }

	  
		  private Object internalCreateObject(com.cyvonor.codegen.framework.runtime.DeployedServiceHome home,String objectType) throws CreateException
		  {
              	
			  try{
				  com.cyvonor.codegen.framework.runtime.DeployedServiceLocal local               = null;
				  Object              msg               = null;
				  // A new local is created per call, and its createObject failure is converted
				  // into CreateException.
				  local               = home.create();	    
				  msg      = local.createObject(objectType);
				  return msg;
			  }
			  catch( ObjectFactoryCreateException e)
			  {
				  throw new javax.ejb.CreateException(e.getMessage());
			  }
		  		    
	  }
	  
	  private Object internalRecreateObject(ObjectFactoryHome home,String objectType,InputStream is) 
	  throws CreateException {
		    Object              msg     = null; 
		    try {
		      // Here create() sits inside the try, but only ObjectFactoryCreateException is caught
		      // and converted.
		      ObjectFactoryLocal local     = home.create();
		      msg = local.recreateObject(objectType,is);
		    }
		    catch(com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException e) {
		      throw new javax.ejb.CreateException(e.getMessage());
		    }
		    return msg;
		  }
	  
	  private Object internalRecreateObject(DeployedServiceHome home,String objectType,InputStream is) 
	   throws CreateException {

      	
		  try{
			  DeployedServiceLocal local               = null;
			  Object              msg               = null;
			  local               = home.create();	    
			  // The stream is passed through unchanged, so how far it is consumed is up to the
			  // service.
			  msg = local.recreateObject(objectType, is);   		
			  return msg;
		  }
		  catch( ObjectFactoryCreateException e)
		  {
			  throw new javax.ejb.CreateException(e.getMessage());
		  }
		    
 	}
	  /**
	   * Retrive service instance by the given jndi name 
	   * @param jndi name of the deployed service
	   * @exception NamingExceptionect can not access to JNDI
	   * @exception CreateException can not create ObjectFactory
	   * @return instance of the deployed service
	   */

	  
	public Object getDeployedService(String jndiName) 
		  throws NamingException,CreateException 
	  {
		  Object msg = null;
	            	  // Handles EJB deployed services only. An unbound name throws
	            	  // NamingException, and a bound object of another type throws
	            	  // ClassCastException.
	            	  String key =  "java:comp/env/ejb/stc/deployedServices/"+jndiName;
	                 DeployedServiceHome home = (DeployedServiceHome) lookupValues.get(key);
	                 if (home == null) {
	                   home = (DeployedServiceHome) ic.lookup(key);
	                   lookupValues.put(key,home);
	                 }
	                 
	                 // Returns a new local on every call, although the home itself is cached.
	                 DeployedServiceLocal statefullLocal = home.create();
	             
	                 msg = statefullLocal;
	                 return msg;
	         }

	
	
	/**
	 * Retrive service instance by the given jndi name
	 * @param jndi name of the deployed service
	 * @exception NamingExceptionect can not access to JNDI
	 * @exception CreateException can not create ObjectFactory
	 * @return instance of the deployed service, or of the POJO service
	 */

	  
public Object getDeployedService(String jndiName, EJBContext ctx) 
	  throws NamingException,CreateException 
  {
	  Object msg = null;
          // Resolution order: a cached EJB home, then a cached POJO class name, then an EJB
          // lookup, then a POJO lookup.
          String key = "java:comp/env/ejb/stc/deployedServices/"+jndiName;
	   DeployedServiceHome home = null;
       Object obj = lookupValues.get(key);
       if (obj == null) {
		 String jndiLookupName = "java:comp/env/POJO/stc/deployedServices/"+jndiName;
       	 // POJO class names are cached here under the full POJO JNDI name, not under the partner
       	 // name.
       	 obj = lookupClassName.get(jndiLookupName);
       	 if(obj  == null){
       		 try{
       		 // Any failure is swallowed, including ClassCastException when the bound object is not
       		 // a DeployedServiceHome, so that the POJO binding gets a chance.
       		 obj = ic.lookup(key); //if not then it will throw exception
       		 home = (DeployedServiceHome) obj;
       		 }catch(Exception ex)
       		 {
       			obj = null;
       		 }
       		 if(obj == null)
       		 {
       			 // If the POJO name is also unbound, the NamingException propagates to the caller.
       			 // Otherwise the class name is cached for later calls.
       			 obj = ic.lookup(jndiLookupName);
       			 lookupClassName.put(jndiLookupName,obj);
       		 }
       	 }
       	 // A String result means a POJO service, bound as its class name.
       	 if(obj instanceof String)//its POJO service
       	 {
       		try {
            	Class service = Class.forName(obj.toString());
            	// A fresh POJO instance is built on every call; only its class name is cached.
            	obj = service.newInstance();
             	Method m = null;            	
            	if(obj instanceof DeployedService)
            	{
				//Set serviceDetailsServiced id for POJO services
                        
                     m = service.getMethod("setServiceID", String.class);
                     m.invoke(obj, "ServiceDetails/"+jndiName);
                     
            	}
            	if(obj instanceof SessionBean)
            	{
            		//call ejbCreate
            		m = service.getMethod("ejbCreate", (java.lang.Class[])null);
                    // ejbCreate runs before setSessionContext. The null casts select the
                    // no-argument method and an empty argument list.
                    m.invoke(obj, (Object[])null);
                    
                    //Set/call session context if fromEJB
                    SessionContext codegenSessionCtx = null;
                    if(ctx != null)
                    {
	                    m = service.getMethod("setSessionContext", SessionContext.class);
	                    // The caller's context is wrapped so that the POJO receives a
	                    // SessionContext that forwards to it.
	                    m.invoke(obj, new CodegenEJBContext(ctx));
	                    
                    }
            	}
       		}
       		catch(Exception ex) {
       			// Instantiation errors are logged and reported to the caller as a CreateException.
       			logger.error(ex, ex);
       			// The full exception is logged, but the caller sees only its message in the
       			// CreateException.
       			throw new CreateException(ex.getMessage());
       		}
    	return  obj;
    }
	// Reached only on the EJB path, so the home found above is cached under the EJB key.
	lookupValues.put(key,home);
    }
    else {
    	home = (DeployedServiceHome)obj;
    }
    // As in the one-argument form, each call gets a new local from the cached home.
    DeployedServiceLocal statefullLocal = home.create();
   
    msg = statefullLocal;
    return msg;
}
	//local environment hook
		public void setInitialContext(InitialContext ic)
		{
			// Replaces the context used for future lookups. Entries already in the maps and lists
			// remain and are still returned.
			this.ic = ic;
		}
    
    private List getEnvDsNamingEnum() throws NamingException {
    	if( namesList == null)
    	{    		
    		NamingEnumeration envDsNamingEnum=null;    		
    		// The list is assigned before the lookup, so a missing context leaves it empty and
    		// non-null, and it is never listed again.
    		namesList = new ArrayList();
    		try {
    			envDsNamingEnum = ic.list("java:comp/env/ejb/stc/deployedServices");
    		}
    		catch(NameNotFoundException e) {
    			if (debug) {
    				logger.debug(e.getMessage());
    			}
    			return namesList;
    		}
    		while(envDsNamingEnum.hasMore()) {                                                             
    			// Entries are NameClassPair objects, whose names are relative to the listed
    			// context.
    			namesList.add(envDsNamingEnum.next());         
    		}
    	}    	
    	return namesList;    	
    }
    
    private List getMFDsNamingEnum() throws NamingException {
        if( namesListMFs == null)
        {
        	NamingEnumeration envDsNamingEnum = null;
        	namesListMFs = new ArrayList();
        	try {
        		// Same lazy, fill-once rule as getEnvDsNamingEnum, for the message factory
        		// context.
        		envDsNamingEnum = ic.list("java:comp/env/ejb/stc/MessageFactory");
        	}
        	catch(NameNotFoundException e) {
        		if (debug) {
        			logger.debug(e.getMessage());
        		}
        		return namesListMFs;
        	}
        	while(envDsNamingEnum.hasMore()) {
        		namesListMFs.add(envDsNamingEnum.next());         
        	}
        	return namesListMFs;
        }
        return namesListMFs;    	
    }

    private List getEnvDsNamingEnumPOJO() throws NamingException {
        if( namesPOJOList == null)
        { 
        	NamingEnumeration envPOJODsNamingEnum=null;
        	namesPOJOList = new ArrayList();
        	try {
        		// Same lazy, fill-once rule, for POJO service bindings whose values are class
        		// names.
        		envPOJODsNamingEnum = ic.list("java:comp/env/POJO/stc/deployedServices");
        	}
        	catch(NameNotFoundException e) {
        		if (debug) {
        			logger.debug(e.getMessage());
        		}
        		return namesPOJOList;
        	}
        	while(envPOJODsNamingEnum.hasMore()) {                                                             
        		namesPOJOList.add(envPOJODsNamingEnum.next());         
        	}
        	return namesPOJOList;
        }
        return namesPOJOList;    	
    }    
    
    private List getStcCtxNamingEnum(String projectNamespace) throws NamingException {
    	// The list is filled on the first call only, so projectNamespace matters only then. Later
    	// calls return the same list whatever namespace they pass.
    	if( stcCtxNamesList == null)
    	{    		
    		NamingEnumeration stcCtxNamingEnum = null;	    	
    		stcCtxNamesList = new ArrayList();
    		try {
    			stcCtxNamingEnum = ic.list("java:comp/env/ejb/global/stc/"+projectNamespace+"/globalMessageFactories");
    		}
    		catch(NameNotFoundException e) {
    			if (debug) {
    				logger.debug(e.getMessage());
    			}
    			return stcCtxNamesList;
    		}
    		
    		while(stcCtxNamingEnum.hasMore()) {
    			stcCtxNamesList.add(stcCtxNamingEnum.next());			    
    		}
    		return stcCtxNamesList;
    	}
    	return stcCtxNamesList;    	
    }
    
    public boolean getCachingEnabled() {
  	  // Always reports false; setCachingEnabled stores nothing, and the maps above are used
  	  // regardless.
  	  return false;
    }

    public void setCachingEnabled(boolean enable) {
  	  
    }

    public void cleanup() {

    }
    
    /**
     * SessionContext handed to POJO session beans. Each method forwards to the wrapped EJBContext
     * when one is present, and otherwise returns null or false.
     */
    public class CodegenEJBContext implements SessionContext{
    	
    	/**
    	 * May be null; every forwarding method checks it before use.
    	 */
    	EJBContext mCtx = null;
    	CodegenEJBContext(EJBContext ctx)
    	{
    		mCtx = ctx;
    		
    	}
		public java.security.Identity getCallerIdentity() {
			return mCtx != null ?mCtx.getCallerIdentity():null;
		}

		public Principal getCallerPrincipal() {
			return mCtx != null ?mCtx.getCallerPrincipal():null;
		}

		public EJBHome getEJBHome() {
			return  mCtx != null ?mCtx.getEJBHome():null;
		}

		public EJBLocalHome getEJBLocalHome() {
			return  mCtx != null ?mCtx.getEJBLocalHome():null;
		}

		public Properties getEnvironment() {
			return mCtx != null ?mCtx.getEnvironment():null;
		}

		public boolean getRollbackOnly() {
			// With no wrapped context, the transaction is reported as not marked for rollback.
			return  mCtx != null ?mCtx.getRollbackOnly():false;
		}

		public TimerService getTimerService() {
			return  mCtx != null ?mCtx.getTimerService():null;
		}

		public UserTransaction getUserTransaction() {
			return  mCtx != null ?mCtx.getUserTransaction():null;
		}

		public boolean isCallerInRole(String roleName) {
			return  mCtx != null ?mCtx.isCallerInRole(roleName):false;
		}

		public boolean isCallerInRole(java.security.Identity roleName) {
			return mCtx != null ?mCtx.isCallerInRole(roleName):false;
		}

		public void setRollbackOnly() {
			// Without a wrapped context the call is ignored, so a POJO cannot mark any transaction
			// for rollback.
			if(mCtx != null)
				mCtx.setRollbackOnly();
		}


		public EJBLocalObject getEJBLocalObject() {
			// Always null, even when a context is wrapped, because a POJO service has no EJB
			// object of its own.
			return null;
		}

		public EJBObject getEJBObject() {
			return null;
		}

		/**
		 * Always null; no message context is available through this wrapper.
		 */
		public MessageContext getMessageContext() {
			return null;
		}
    }

	public DeployedElementName   createDeployedElementName(String astrQualifiedName)
	  {
		// Splits a qualified name of the form "{namespace}local".
		int    nIndex = astrQualifiedName.indexOf('}');
		String ns;
		String lp;
		
		// Both the leading "{" and a "}" are required. "{urn:a}Order" gives namespace "urn:a" and
		// local part "Order", while "Order" or "urn}Order" give a null namespace and the whole
		// string as the local part.
		if ((nIndex != -1) && (astrQualifiedName.startsWith("{"))){
		  ns       = astrQualifiedName.substring(1, nIndex);
		  lp       = astrQualifiedName.substring(nIndex + 1);
		}
		else{
		  ns = null;
		  lp = astrQualifiedName;
		}
		
		return(
		  new DeployedElementName(){
			  public String getLocalPart(){return(lp);}
			  public String getNamespace(){return(ns);}
			    
			  public boolean equals(Object a1stObjOther){
				boolean res=false;
						  
				// Two names are equal when the namespaces are both null or equal and the local
				// parts are equal.
				if ((a1stObjOther != null) && (a1stObjOther instanceof DeployedElementName)){
				  DeployedElementName other = (DeployedElementName)a1stObjOther;
					    
				  res =
				    (ns == null ? other.getNamespace() == null : ns.equals(other.getNamespace())) &&
				    (other.getLocalPart().equals(lp));
				}
				
				return(res);
			  }
			    
			  public int hashCode(){
				// Hashes the local part only, which is consistent with equals because equal names
				// share their local part.
				return(lp.hashCode());
			  }	
					  		    
			  // A null namespace prints as "{null}Order", because string concatenation renders
			  // null that way.
			  public String toString(){return("{" + getNamespace() + "}" + getLocalPart());}
		  }
		);
	  }		
}
