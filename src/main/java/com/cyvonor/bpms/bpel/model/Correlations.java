/*
 * List of Correlation entries read back raw, plus a pessimist flag with its getter and setter.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Correlations extends Serializable, BPELElement {
	void addCorrelation(Correlation correlation);

	java.util.List getCorrelations();

	boolean getPessimist();

	void setPessimist(boolean pessimist);

}
