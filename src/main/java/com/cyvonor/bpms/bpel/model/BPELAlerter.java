/*
 * Receives alert messages at five severities, with one method per level, each taking a string.
 */
package com.cyvonor.bpms.bpel.model;

public interface BPELAlerter
{
	public void critical(String msg);

	public void major(String msg);

	public void minor(String msg);

	public void warning(String msg);

	public void info(String msg);
	
}
