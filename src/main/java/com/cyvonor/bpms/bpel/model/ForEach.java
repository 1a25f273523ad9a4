/*
 * Combines a From source and a statement body with begin, end and step values held as strings,
 * plus a reset-destination flag.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface ForEach extends From, Block, Serializable {
	public boolean getResetDestination();

	public void setResetDestination(boolean reset);
	
	public String getBegin();

	public void setBegin(String begin);

	public String getEnd();

	public void setEnd(String end);

	public String getStep();
    
	public void setStep(String step);

}
