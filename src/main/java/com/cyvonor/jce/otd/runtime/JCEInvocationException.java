package com.cyvonor.jce.otd.runtime;

/**
 * This exception represents problems during the invocation process of delegate code.
 */

public class JCEInvocationException extends Exception {

	public JCEInvocationException(String s) {
		super(s);
	}

	/**
	 * The message is taken from the cause's toString, or null without a cause.
	 */
	public JCEInvocationException(Throwable t) {
		super(t);
	}

	public JCEInvocationException(String s, Throwable t) {
		super(s, t);
	}

}
