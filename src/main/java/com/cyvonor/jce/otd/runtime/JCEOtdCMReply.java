/*
 * Holds the output message produced for a request along with that request; the package-private
 * constructor means replies come from createCMReply in this package.
 */
package com.cyvonor.jce.otd.runtime;

import com.cyvonor.codegen.framework.runtime.CMReply;
import com.cyvonor.codegen.framework.runtime.CMRequest;

public class JCEOtdCMReply implements CMReply {

	private Object mMessage;
	private CMRequest mCMRequest;


	JCEOtdCMReply(CMRequest cmRequest) {
		mCMRequest = cmRequest;
	}

	public void setOutputMessage(Object message) {
		mMessage = message;
	}

	public CMRequest getCMRequest() {
		return mCMRequest;
	}

	public Object getOutputMessage() {
		return mMessage;
	}
}
