/*
 * Maps three message-type names to new message objects and returns each one wrapped in
 * PersistentBeanMessageWrapper, or null for any other name. recreateObject also restores the new
 * object's state from the given stream before wrapping it, while createObject returns the object
 * in its initial state. Both cast the chosen object to PersistableData.
 */
package com.cyvonor.connector.codegen.fileadapter;

import com.cyvonor.codegen.framework.runtime.ObjectFactory;
import com.cyvonor.connector.appconn.file.FileTextMessageImpl;
import com.cyvonor.connector.fileadapter.webservice.FileFaultMessage;
import com.cyvonor.connector.fileadapter.webservice.FileWriteOutputMessage;
import com.cyvonor.connector.logging.LogFactory;
import com.cyvonor.connector.logging.Logger;
import com.cyvonor.connector.persistence.bpel.DataInputImpl;
import com.cyvonor.connector.persistence.bpel.PersistableData;
import com.cyvonor.connector.persistence.bpel.PersistentBeanMessageWrapper;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;

public class FileObjectFactoryDelegate implements ObjectFactory {
	/**
	 * Type names are compared with equals, so null or any other spelling matches none and gives a
	 * null result.
	 */
	private static final String FILE_TEXT_MSG_TYPE = "{urn:fileservice}FileTextMessage";
	private static final String FILE_OUTPUT_MSG_TYPE = "{urn:fileservice}FileWriteOutputMessage";
	private static final String FILE_FAULT_TYPE = "{urn:fileservice}FileFaultMessage";
	private static ResourceBundle cMessages;
	private Logger mLogger = LogFactory.getLogger("STC.eWay.file."
			+ getClass().getName());


	static {
		Locale locale = Locale.getDefault();
		cMessages = ResourceBundle.getBundle(
				"com/cyvonor/connector/codegen/fileadapter/Messages", locale);
	}

	public Object recreateObject(String messageType, InputStream is) {
		Object o = null;
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("MessageType : " + messageType);
		}
		if (FILE_TEXT_MSG_TYPE.equals(messageType)){
			o = new FileTextMessageImpl();
		} else if (FILE_OUTPUT_MSG_TYPE.equals(messageType)) {				
			o = new FileWriteOutputMessage();
		} else if(FILE_FAULT_TYPE.equals(messageType)) {
			o = new FileFaultMessage();
		}

		PersistentBeanMessageWrapper retVal = null;

		// A restore failure is logged and null is returned, the same result as an unknown type, so
		// callers cannot tell the two apart.
		if (o != null) {
			try {
				// The stream is wrapped but not closed here, so it stays open for the caller.
				DataInputStream dis = new DataInputStream(is);
				DataInputImpl din = new DataInputImpl(dis);
				((PersistableData) o).restore(din);
				retVal = new PersistentBeanMessageWrapper((PersistableData) o);
			} catch (Exception ex) {
				mLogger.error("Unable to recreateObject "
						+ messageType, ex);
			}

			return retVal;
		} else {
			return null;
		}
	}

	public Object createObject(String messageType) {
		Object o = null;
		// Unlike in recreateObject, this debug call is not guarded by isDebugEnabled, so the
		// string is built on every call.
		mLogger.debug("MessageType : " + messageType);
		if (FILE_TEXT_MSG_TYPE.equals(messageType)){
			o = new FileTextMessageImpl();
		} else if(FILE_FAULT_TYPE.equals(messageType)) {
			o = new FileFaultMessage();
		} else if (FILE_OUTPUT_MSG_TYPE.equals(messageType)){	
			o = new FileWriteOutputMessage();
		}

		if (o != null) {
			return new PersistentBeanMessageWrapper((PersistableData) o);
		} else {
			return null;
		}
	}
}
