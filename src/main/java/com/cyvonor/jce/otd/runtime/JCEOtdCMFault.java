/*
 * Records a fault for one request, holding that request, a throwable and a display string. Until
 * setFaultMessage runs, the throwable is null and toString reports no_detail.
 */
package com.cyvonor.jce.otd.runtime;

import com.cyvonor.codegen.framework.runtime.CMFault;
import com.cyvonor.codegen.framework.runtime.CMRequest;

public class JCEOtdCMFault implements CMFault {

	private String toString;
	private Throwable ex;
	private final CMRequest victim;


	public JCEOtdCMFault(CMRequest subject) {
		this.victim = subject;
		toString = "[" + this.getClass().getName() + "] " + "no_detail";
	}

	public void setFaultMessage(String faultName, Object faultValue) {

		if (faultValue instanceof java.lang.Throwable) {
			this.ex = (java.lang.Throwable) faultValue;
		} else {
			// Any value that is not a throwable is wrapped in a plain Exception that carries its
			// string form, so faultValue must not be null here.
			ex = new java.lang.Exception(faultValue.toString());
		}

		toString = "[" + this.getClass().getName() + "] " + faultName + ": " + faultValue.toString();
	}

	public String toString() {
		return this.toString;
	}

	public CMRequest getCMRequest() {
		return this.victim;
	}

	public Throwable getThrowable() {
		return this.ex;
	}
}
