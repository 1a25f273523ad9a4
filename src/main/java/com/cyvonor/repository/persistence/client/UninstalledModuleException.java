package com.cyvonor.repository.persistence.client;

/**
 * Only the default constructor exists, so the original message must be set after construction.
 */
public class UninstalledModuleException extends MarshalException {

	static final String RCS_ID = "$Id: UninstalledModuleException.java,v 1.3 2007/10/16 20:41:38 gmiller Exp $";
	
	/**
	 * Kept apart from getMessage and set only through setOrigMessage.
	 */
	private String mMessage = "";

	public String getOrigMessage() {
		return mMessage;
	}

	public void setOrigMessage(String origMessage) {
		mMessage = origMessage;
	}
}
