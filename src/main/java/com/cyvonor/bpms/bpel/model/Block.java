/*
 * Holds an ordered body of Statements and is itself a Statement, so blocks can nest inside other
 * blocks.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Block extends Statement, Serializable {
	public void addBody(Statement statement);

	public java.util.List getBody();

}
