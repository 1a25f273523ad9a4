/*
 * Receives inbound file contents through onContents, wraps them in a text message, and hands one
 * request to every runtime handler found through a deployed-partners lookup. The processing
 * definition type, the logging context name and the handler collection are each looked up on first
 * use and cached in instance fields. A type of "JavaCollab" sends the bare text message; any other
 * type sends a persistent wrapper around it. After all handlers have run, a fault recorded on the
 * shared request marks the transaction for rollback and is rethrown as FaultException.
 * getPartnerName throws unless a subclass overrides it.
 */
package com.cyvonor.connector.codegen.fileadapter;

import com.cyvonor.codegen.framework.runtime.CMFault;
import com.cyvonor.codegen.framework.runtime.CMReply;
import com.cyvonor.codegen.framework.runtime.CMRequest;
import com.cyvonor.codegen.framework.runtime.CMRequestHandler;
import com.cyvonor.codegen.framework.runtime.DeployedServicePartners;
import com.cyvonor.connector.appconn.file.FileTextMessage;
import com.cyvonor.connector.appconn.file.FileTextMessageImpl;
import com.cyvonor.connector.fileadapter.eway.FileListener;
import com.cyvonor.connector.framework.eway.FaultException;
import com.cyvonor.connector.framework.eway.InboundException;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.PersistableData;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.naming.InitialContext;

/**
 * This is the front file mdb that passes inbound file contents
 * to the deployed runtime handlers.
 * 
 */
public class AbstractFileAdapterMDB implements FileListener, MessageDrivenBean {

    /**
     * Transient, so readObject rebuilds it after deserialization; it is named after the runtime
     * class, so a subclass logs under its own name.
     */
    protected transient Logger mLog =
        LogFactory.getLogger(this.getClass().getName());
    /**
     * Set by the container through setMessageDrivenContext; sendMessage checks it for null before
     * requesting rollback.
     */
    protected transient MessageDrivenContext mdc;
    /**
     * Returned as the operation of every request this bean builds.
     */
    protected static final String FILE_RECEIVE_OPERATION = "receive";
    /**
     * Local part of the port type; the request prefixes it with "{urn:fileservice}".
     */
    protected static final String FILE_RECEIVE_PORTTYPE = "FileListener";
    private static final String ENV_RH = "java:comp/env/ejb/stc/rh";
    /**
     * Handler cache filled by getHandlers; null means it has not been loaded yet or was cleared by
     * resetHandlers.
     */
    private Collection mhandlers;
    private String mprocessDefType;
    private String mContextName;
    
    /**
     * These two loggers record the context name when onContents starts and when it finishes.
     */
    protected Logger contextEnter = LogFactory.getLogger("com.cyvonor.EnterContext");
    protected Logger contextExit = LogFactory.getLogger("com.cyvonor.ExitContext");
   
    // FileListener methods
    /**
     * Gets this mdb's partner name.
     *
     * Overridden in derived class.
     *
     */
    public String getPartnerName() {
        // sendMessage calls this for the destination of each request, so an instance whose class
        // does not override it fails on every inbound message.
        throw new UnsupportedOperationException(
            "getPartnerName() must be overwritten");
    }

    /**
     * Wraps the inbound contents in a FileTextMessage and
     * passes it to the runtime handlers.
     *
     * @param data  The inbound file contents
     * @param encoding  The encoding of the contents
     */
    public void onContents(byte[] data , String encoding) throws FaultException, InboundException
    {
    	// Both lookups run before the message is built, so a lookup failure throws
    	// InboundException before any handler sees the contents.
    	String processDefType = getProcessDefType();
    	String contextName = getEwayContextName();
    	// A null context name skips both the enter and the exit logging.
    	if (contextName != null) {
    		contextEnter.info(contextName);
    	}
    	FileTextMessage txt = new FileTextMessageImpl();
    	txt.setByteArray(data);
    	txt.setEncoding(encoding);
    	// Any value other than "JavaCollab", including a null lookup result, takes the wrapper
    	// branch.
    	if ("JavaCollab".equals(processDefType)) {
    		sendMessage(txt);
    	} else {
        	// The cast relies on the message object also being PersistableData.
        	PersistentBeanMessageWrapper pbm = new PersistentBeanMessageWrapper((PersistableData)txt);
    		sendMessage(pbm);
    	}
		// Reached only when sendMessage returns normally; a fault or exception skips the exit log.
		if (contextName != null) {
			contextExit.info(contextName);
        }
    }
    /**
     * Implementation of ejbRemove
     */
    public void ejbRemove() throws EJBException {
    }

    /**
     * Implementation of ejbCreate
     */
    public void ejbCreate() {
    }

    /**
    * Implementation of setMessageDrivenContext method inherited
    * from MessageDrivenBean
    */

    public void setMessageDrivenContext(MessageDrivenContext aContext) {
        mdc = aContext;
    }

    /**
     * This method calls out to runtime handlers after setting up
     * the <b>CMRequest</b> object.
     *
     * @param payload The inbound payload
     */
    private void sendMessage(Object payload)
        throws FaultException, InboundException {
        // One request object is shared by all handlers, so a fault recorded by any of them is
        // still visible after the loop.
        FileCMRequest reqf = new FileCMRequest(payload, this.getPartnerName());
        CMRequest req = reqf;
        Collection handlers = getHandlers();
        Iterator iter = handlers.iterator();

        // Handlers run in iteration order, and all of them run even after one has recorded a
        // fault; an exception thrown by a handler leaves this method without the rollback below.
        while (iter.hasNext()) {
            CMRequestHandler handler = (CMRequestHandler)iter.next();

            handler.handleRequest(req);
        }
        // e.g. a handler calling createCMFault and then setFaultMessage("Err", "x") leads here to
        // setRollbackOnly and FaultException("Err", "x").
        if (reqf.faultOccured()) {
            if (mdc != null) {
                mdc.setRollbackOnly();
            }
            throw new FaultException(reqf.fault.name, reqf.fault.value);
        }
    }

    /**
     *  A mechanism to locate the applicable handlers from a static
     *  java class that implements DeployedServicePartners.
     *
     * @return the collection of request handlers
     */
    private Collection getHandlers() throws InboundException {
        try {
            // Only the first call loads the partners, using the thread's context class loader and
            // the named implementation class; later calls return the cached collection.
            if (mhandlers == null) {
                InitialContext ic = new InitialContext();
                DeployedServicePartners partners =
                    DeployedServicePartners.load(
                        Thread.currentThread().getContextClassLoader(),
                        "com.cyvonor.codegen.frameworkImpl.runtime.DeployedServicePartners",
                        ic);
                mhandlers = partners.getRequestHandlers();
            }
            return mhandlers;
        }catch (Exception ec) {
        	// Any failure in the lookup or the load is logged and rethrown as InboundException, so
        	// onContents fails before dispatch.
        	mLog.error("Could not aquire Deployed Service Partners",ec);
            throw new InboundException(
                "Could not aquire Deployed Service Partners", ec);
        }
    }

    /**
     * Clear the instance level cache that stores handles.
     *
     */
    private void resetHandlers() {
        // Clears all three caches, so the next calls look each value up again.
        mhandlers = null;
        mprocessDefType = null;
        mContextName = null;
    }

    
    /**
     * Caches the environment entry after the first lookup; a null result is not cached, so the
     * next call looks it up again.
     */
    String getProcessDefType() throws InboundException
    {
    	InitialContext ic = null;
        try {
        	if(mprocessDefType == null)
        	{
        		ic = new InitialContext();
        		mprocessDefType = (String) ic.lookup("java:comp/env/stc/FILEADAPTER/ProcessingDefinitionType");
        	}
        	return mprocessDefType;
        } catch (Exception ex)
        {
        	mLog.error(ex.getMessage(), ex);
        	throw new InboundException("File to find the process definition" , ex);
        }
        finally
        {
        		// Closes the context only when this call created one; a close failure is only
        		// logged as a warning, so it neither hides the returned value nor replaces the
        		// original exception.
        		try {
        			if (null != ic)
        			{
        				ic.close();
        			}
        		} catch (Exception ex){
        			mLog.warn(ex.getMessage(),ex);
        		}
        		ic = null;
        }
    	
    }
    
    /**
     * Same lazy, cached lookup as getProcessDefType, but for the name used in the enter and exit
     * logs.
     */
    String getEwayContextName() throws InboundException {
        InitialContext ic = null;
        try {
            if (mContextName == null) {
                ic = new InitialContext();
                mContextName = (String)(ic.lookup("java:comp/env/stc/FILEADAPTER/EwayContextName"));
            }
            return mContextName;
        } catch (Exception ex) {
        	mLog.error(ex.getMessage(), ex);
        	throw new InboundException("Failed to find the logging context name", ex);
        } finally {
        	try {
	        	if ( null != ic )
	            {
		        	ic.close();
	            }
        	} catch(Exception ex) {
        		mLog.warn(ex.getMessage(), ex);
        	}
        	ic = null;
        }
    }
    /**
     * A mdb-specific implementation of the <b>CMRequest</b> interface.
     */
    class FileCMRequest implements CMRequest {
        // set once a handler creates a fault
        FileCMFault fault = null;
		/**
		 * The payload handlers receive from getInputMessage: the bare text message or its
		 * persistent wrapper.
		 */
		final Object inputMsg;

		/**
		 * Returned by getDestination.
		 */
		final String mPartnerName;

        public FileCMRequest(Object payload, String aPartnerName) {
            super();
            inputMsg = payload;
			this.mPartnerName = aPartnerName;
        }

        /**
         * The setters ignore their arguments, so operation, port type, cookie and destination stay
         * fixed for the life of the request.
         */
        public void setCMOperation(String operation) {
        }

        public String getCMOperation() {
            return FILE_RECEIVE_OPERATION;
        }

        public void setCMPortType(String portType) {
        }

        public String getCMPortType() {
            return "{urn:fileservice}" + FILE_RECEIVE_PORTTYPE;
        }

        public void setCMCookie(Object cookie) {
        }

        public Object getCMCookie() {
            return null;
        }

        public void setDestination(String dest) {
        }

        public String getDestination() {
            return mPartnerName;
        }

        public Object getInputMessage() {
            return inputMsg;
        }

        public CMFault createCMFault() {
            // Each call replaces any earlier fault. faultOccured is true once this runs, even if
            // setFaultMessage is never called; the FaultException then carries the empty name and
            // value set by the constructor.
            fault = new FileCMFault(this);
            return fault;
        }

        public CMReply createCMReply() {
            return null;
        }

        public boolean faultOccured() {
            return fault != null;
        }
    }

    // begin inner class

    class FileCMFault implements CMFault {
        /**
         * sendMessage reads name and value directly to build the FaultException.
         */
        String name;
        Object value;
        /**
         * Cached text returned by toString, rebuilt on each setFaultMessage.
         */
        private String toString;
        private final String defaultToString;
        /**
         * The request that created this fault, returned by getCMRequest.
         */
        private final CMRequest victim;

        public FileCMFault(CMRequest subject) {
            super();
            victim = subject;
            name = "";
            value = "";
            defaultToString =
                "[" + this.getClass().getName() + "] no detail";
            toString = defaultToString;
        }

        public void setFaultMessage(String faultName, Object faultValue) {
            name = faultName;
            value = faultValue;
            // A null name brings back the default text and leaves the value out of it; e.g. name
            // "Err" and value 5 give "[...AbstractFileAdapterMDB$FileCMFault] Err: 5".
            if (name == null) {
                toString = defaultToString;
            } else {
                toString =
                    "[" + this.getClass().getName() + "] "
                        + name + ": " + String.valueOf(value);
            }
        }

        public String toString() {
            return toString;
        }
        
        public CMRequest getCMRequest()
    	{
        	return victim;
    	}
    }

    // end inner class

    private void readObject(ObjectInputStream aStream)
        throws IOException, ClassNotFoundException {
        // Need to regenerate the transient log.
        mLog = LogFactory.getLogger(this.getClass().getName());
        mLog.debug("readObject(), restore MDB: " + this);
        // Restores the non-transient fields, such as the caches; the loggers and the context are
        // not restored by it.
        aStream.defaultReadObject();
    }

}
