package com.cyvonor.connector.codegen.fileadapter;

import com.cyvonor.codegen.framework.runtime.CMRequest;
import com.cyvonor.codegen.framework.runtime.DeployedService;
import com.cyvonor.codegen.framework.runtime.DeployedServicePartners;
import com.cyvonor.codegen.framework.runtime.ObjectFactory;
import com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException;
import com.cyvonor.codegen.framework.runtime.ServiceInitializationException;
import com.cyvonor.codegen.framework.runtime.ServiceTerminationException;
import com.cyvonor.connector.appconn.common.ApplicationConnection;
import com.cyvonor.connector.appconn.common.ApplicationConnectionFactory;
import com.cyvonor.connector.appconn.file.FileTextMessage;
import com.cyvonor.connector.fileadapter.appconn.FileClientApplication;
import com.cyvonor.connector.fileadapter.webservice.FileFaultMessage;
import com.cyvonor.connector.fileadapter.webservice.FileWriteOutputMessage;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.naming.InitialContext;

/**
 * Runtime service for the file eway. The operations against the file eway
 * are relatively minimal.
 * 
 * 
 */
public class EWayRuntimeHandler implements DeployedService {

	private static final String FILE_TEXT_MSG_TYPE = "{urn:fileservice}FileTextMessage";
	private static final String FILE_OBJECT_MSG_TYPE = "com.cyvonor.connector.appconn.file.FileApplication";
	private static final String FILE_FAULT_TYPE = "{urn:fileservice}FileFaultMessage";

	private ApplicationConnectionFactory mAppConnFact;
	/**
	 * Persisted and wrapped message types are delegated to this factory; this class only creates
	 * the file application type itself.
	 */
	private ObjectFactory objectFactory = new FileObjectFactoryDelegate();
	private static ResourceBundle cMessages;

	private Logger mLogger = LogFactory.getLogger("STC.eWay.file."
			+ getClass().getName());
	private ApplicationConnection mAppConn = null;
	private String mName;
	private String mServiceID;
	private String mPrefix = "";
	private DeployedServicePartners mHelper;
	
	static {
		Locale locale = Locale.getDefault();
		cMessages = ResourceBundle.getBundle(
				"com/cyvonor/connector/codegen/fileadapter/Messages", locale);
	}
	protected static final String CONNECTION_FACTORY_SUFFIX = "ConnectionFactory";

	 /**
	* the method name to write text
	*/
	public static final String WRITE_METHOD = "write";

	/**
	* the parameter type for text method
	*/
	 public static final Class WRITE_PARAM_TYPES_OUT[] = { byte[].class };

	 /**
	            * Sets the service id used as the JNDI prefix.
	            */
    public void setServiceID(String id) {
         this.mServiceID = id;
     }
 

	/**
	 * Create a file client application from the resource adapter and write
	 * the request's contents; any failure is reported as a fault on the
	 * request.
	 */
	public void handleRequest(CMRequest request) {
		// Never set to false here, so every failure is reported as a fault on the request.
		boolean bpelOp = true;
		try {
			String operation = request.getCMOperation();
			if (mLogger.isDebugEnabled())
			{
				mLogger.debug(MessageFormat.format(
						cMessages.getString("DEBUG_HANDLE_MESSAGETYPE"), request)
						+ "(DEBUG_HANDLE_MESSAGETYPE)");
				mLogger.debug(MessageFormat.format(cMessages
						.getString("DEBUG_HANDLE_OPERATION"), operation)
						+ "(DEBUG_HANDLE_OPERATION)");
			}
			// Each request opens a connection and terminateService closes it, so no connection is
			// kept between requests.
			initializeService();
			// Operations other than "write" do nothing apart from opening and closing the
			// connection.
			if (WRITE_METHOD.equals(operation)) {
				FileClientApplication lFileClient = (FileClientApplication) mAppConn
						.createApplication(null);
				// A null or empty encoding on the message falls back to the client application's
				// encoding.
				String encoding = ((FileTextMessage)request.getInputMessage()).getEncoding() == null || ((FileTextMessage)request.getInputMessage()).getEncoding().equals("") ? 
								lFileClient.getEncoding(): ((FileTextMessage)request.getInputMessage()).getEncoding();
				// add the resolved encoding back to the message
				((FileTextMessage)request.getInputMessage()).setEncoding(encoding);
				lFileClient.setByteArray(((FileTextMessage)request.getInputMessage()).getByteArray());
				if (mLogger.isDebugEnabled())
				{
					// Builds the string with the platform default charset, only for this debug
					// line, not with the resolved encoding.
					mLogger.debug("BPEL WRITE request for " + new String(lFileClient.getByteArray()));
				}
				lFileClient.writeBytes();
				// The input message must be a FileTextMessage; any other type throws
				// ClassCastException and becomes a fault. The caller must also return a non-null
				// reply here, or this throws and the write that already happened is reported as a
				// fault.
				request.createCMReply().setOutputMessage(
						new PersistentBeanMessageWrapper(
								new FileWriteOutputMessage(true)));
			}

			terminateService();
		} catch (Exception mExc) {
			// The cached factory is dropped so the next request looks it up in JNDI again.
			resetApplicationConnectionFactory();
			mLogger.error(mExc.getLocalizedMessage(), mExc);
			if (bpelOp) {
				request.createCMFault().setFaultMessage(FILE_FAULT_TYPE,
						new PersistentBeanMessageWrapper(new FileFaultMessage(mExc
								.getLocalizedMessage())));
			}
			// The connection is closed on the error path too. terminateService logs its own
			// errors, so this catch covers anything else.
			try {
				terminateService();
			} catch (Exception exc) {
				mLogger.warn(cMessages
						.getString("WARN_HANDLE_TERMINATESERVICEFAILED")
						+ "(WARN_HANDLE_TERMINATESERVICEFAILED)", exc);
			}

		}
	}

	/**
	 * Recreates a persisted message from the given stream.
	 * 
	 * @param messageType
	 *            the message type
	 * @param is
	 *            the stream holding the persisted message
	 * @return java.lang.Object the recreated message
	 * @throws com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException
	 *             if the message cannot be recreated
	 */
	public Object recreateObject(String messageType, InputStream is)
			throws ObjectFactoryCreateException {
		Object returnObj = null;
		returnObj = objectFactory.recreateObject(messageType, is);
		return returnObj;
	}

	/**
	 * Creates a message or file application object for the given type.
	 * 
	 * @param messageType
	 *            the message type
	 * @return java.lang.Object the created object, or null for an unknown type
	 * @throws com.cyvonor.codegen.framework.runtime.ObjectFactoryCreateException
	 *             if no application can be created
	 */
	public Object createObject(String messageType)
			throws ObjectFactoryCreateException {
		Object msg = null;
		// Text and fault types go to the factory; any other type, including null, returns null.
		if (FILE_TEXT_MSG_TYPE.equals(messageType)) {
			msg = objectFactory.createObject(messageType);
		} else if (FILE_FAULT_TYPE.equals(messageType)) {
			msg = objectFactory.createObject(messageType);
		} else if (FILE_OBJECT_MSG_TYPE.equals(messageType)) {
			FileClientApplication faImpl = null;
			try {
				// A file application needs a connection that is already open; this method never
				// opens one.
				if (mAppConn == null) {
					String err = MessageFormat.format(cMessages.getString("ERROR_CREATE_NOAPPCONNFORME"), mName) + "(ERROR_CREATE_NOAPPCONNFORME)";
					 
					ObjectFactoryCreateException ex = new ObjectFactoryCreateException(err);
					mLogger.error(ex.getLocalizedMessage(), ex);
					throw ex;
				}
				faImpl = (FileClientApplication) mAppConn
						.createApplication(null);
						
				
			} catch (Exception ex) {
				resetApplicationConnectionFactory();
				 		String err = cMessages.getString("ERROR_GET_APPCONN") + "(ERROR_GET_APPCONN)";
				ObjectFactoryCreateException e = new ObjectFactoryCreateException(err,  ex);
				mLogger.error(e.getLocalizedMessage(), e);
				throw e;
			}
			msg = new FileApplicationImpl(faImpl);
		}
		return msg;
	}

	/**
	 * BPEL Engine driver method to allow resources to be cleaned up
	 * appropriately.
	 * 
	 * @throws com.cyvonor.codegen.framework.runtime.ServiceTerminationException
	 *             if the service cannot be terminated
	 */
	public void terminateService() throws ServiceTerminationException {
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug(MessageFormat.format(cMessages.getString("DEBUG_TERMINATE_DOME"), mName) + "(DEBUG_TERMINATE_DOME)");
			
		}
		try {
			if (null != mAppConn) {
				// mAppConn is cleared before close, so a failed close still leaves the handler
				// ready to be initialized again.
				ApplicationConnection toClose = mAppConn;
				mAppConn = null;
				toClose.close();
			}
		} catch (Exception ex) {
			resetApplicationConnectionFactory();
			mLogger.error(MessageFormat.format(cMessages.getString("ERROR_TERMINATE_GENERAL"), mName) + "(ERROR_TERMINATE_GENERAL)", ex);

		}
	}

	/**
	 * BPEL Engine driver method to acquire the application connection for a
	 * service request.
	 * 
	 * @throws com.cyvonor.codegen.framework.runtime.ServiceInitializationException
	 *             if the connection cannot be acquired
	 */
	public void initializeService() throws ServiceInitializationException {
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug(MessageFormat.format(cMessages.getString("DEBUG_INITIALIZE_DOME"), mName) + "(DEBUG_INITIALIZE_DOME)");
		}
		// A connection that is already open is reused; the service is not reinitialized.
		if (mAppConn != null) {
			mLogger.warn(MessageFormat.format(cMessages.getString("WARN_INITIALIZE_ALREADYINITIALIZED"), mName)  + "(WARN_INITIALIZE_ALREADYINITIALIZED)");
			return;
		}
		try {
			// Establish a connection to the FILE eWay
			 	InitialContext ic = new InitialContext();
    			mHelper = DeployedServicePartners
		         .load(Thread.currentThread().getContextClassLoader(),
						"com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners",
						ic);
    		        // With a service ID such as "svc1", JNDI names get the prefix "svc1/", for
    		        // example "svc1/stc/DESTINATION".
    		        if ( mServiceID != null)
    		        {
    			        mPrefix = mServiceID + "/";
    		        }
    			mName = mHelper.getJndiEnvValue(mPrefix + "stc/DESTINATION");
    			// The context is closed only on success; an exception skips this close.
    			if ( null != ic )
    			{
    				ic.close();
    			}

			// Create a file client application and get its connection
			String mcfName = mName + CONNECTION_FACTORY_SUFFIX;
			
			ApplicationConnectionFactory aAppConnFact = getApplicationConnectionFactory();
			if (mLogger.isDebugEnabled())
			{
				mLogger.debug(MessageFormat.format(cMessages.getString("SUCCESS_GET_MCFFORME"), mcfName) + "(SUCCESS_GET_MCFFORME)");
			}
			mAppConn = aAppConnFact.getConnection();

		} catch (Exception ex) {
			mLogger.error(MessageFormat.format(cMessages.getString("ERROR_TERMINATE_GENERAL"), mName) + "(ERROR_TERMINATE_GENERAL)", ex);
			throw new ServiceInitializationException(ex.getLocalizedMessage(), ex);
		}
		if (mLogger.isDebugEnabled())
		{
			mLogger.debug(MessageFormat.format(cMessages.getString("SUCCESS_GET_APPCONN"), mAppConn)  + "(SUCCESS_GET_APPCONN)");
		}
	}	
	
	 /**
     *  Looks up the application connection factory in JNDI and caches it.
     *
     * @return the application connection factory
     */
          private ApplicationConnectionFactory getApplicationConnectionFactory() throws ServiceInitializationException
          {
          	InitialContext ctx = null;
          	try {
                  // The factory is cached across requests, and the destination name is resolved
                  // only on the first lookup; a reset clears the cache so a changed name is used.
                  if ( mAppConnFact == null )
                 {
                           // For a destination "X" and prefix "svc1/", the lookup is
                           // "java:comp/env/svc1/XConnectionFactory".
                           String mcfName = mName + CONNECTION_FACTORY_SUFFIX;
                          ctx = new InitialContext();
                          mAppConnFact =
                             (ApplicationConnectionFactory) ctx.lookup(
                          "java:comp/env/" + mPrefix + mcfName);                    
                 }
                  return mAppConnFact;


              } catch (Exception ex) {
                  mLogger.error(MessageFormat.format(cMessages.getString("ERROR_TERMINATE_GENERAL"), mName) + "(ERROR_TERMINATE_GENERAL)", ex);
                  throw new ServiceInitializationException(
                      ex.getLocalizedMessage(),
                      ex
                  );
              } finally {
                  try {
                      if (ctx != null) {
                          ctx.close();
                      }
                  } catch (Exception e) {
                      mLogger.warn("Failed to close initial naming context", e);
                  }
                  ctx = null;
              }
          }

       private void resetApplicationConnectionFactory()
       {
    	   mAppConnFact = null;
       }
}
