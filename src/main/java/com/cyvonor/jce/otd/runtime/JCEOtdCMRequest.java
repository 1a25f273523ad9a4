/*
 * Carries one call's input message and its partner, port type and operation names, fixed at
 * construction, and tracks the call's outcome. Creating a fault or reply through the factory
 * methods stores it here, which is what faultOccured and hasReply test; each new call replaces the
 * earlier object.
 */
package com.cyvonor.jce.otd.runtime;

import com.cyvonor.codegen.framework.runtime.CMFault;
import com.cyvonor.codegen.framework.runtime.CMReply;
import com.cyvonor.codegen.framework.runtime.CMRequest;

public class JCEOtdCMRequest implements CMRequest {

	final String mPartnerName;
	final String mPortTypeName;
	final String mOperationName;

	final Object inputMsg;
	CMFault fault = null;
	CMReply reply;


	public JCEOtdCMRequest(Object input, String aPartnerName,
			String aPortTypeName, String anOpName) {

		inputMsg = input;
		mPartnerName = aPartnerName;
		mOperationName = anOpName;
		mPortTypeName = aPortTypeName;
	}

	/**
	 * This setter and the others here ignore their arguments, so the names keep the values passed
	 * to the constructor.
	 */
	public void setCMOperation(String operation) {
	}

	public String getCMOperation() {
		return mOperationName;
	}

	public void setCMPortType(String portType) {
	}

	public String getCMPortType() {
		return mPortTypeName;
	}

	public void setCMCookie(Object cookie) {
	}

	public Object getCMCookie() {
		return null;
	}

	public void setDestination(String destination) {
	}

	/**
	 * The partner name serves as the destination.
	 */
	public String getDestination() {
		return mPartnerName;
	}

	public Object getInputMessage() {
		return inputMsg;
	}

	public CMFault createCMFault() {
		fault = new JCEOtdCMFault(this);
		return fault;
	}

	public CMReply createCMReply() {
		reply = new JCEOtdCMReply(this);
		return reply;
	}

	public boolean faultOccured() {
		return (fault != null);
	}

	public boolean hasReply() {
		return (reply != null);
	}

	public Object getOutputMessage() {
		Object ouputMsg = null;

		// The result is null until createCMReply has been called, and also while no output message
		// has been set on that reply.
		if (reply instanceof JCEOtdCMReply) {
			ouputMsg = ((JCEOtdCMReply)reply).getOutputMessage();
		}

		return ouputMsg;
	}

	public Object getFault() {
		Object lfault = null;
		
		if (fault instanceof JCEOtdCMFault) {
			lfault = (JCEOtdCMFault) fault;
		}
		
		return lfault;
	}


}
