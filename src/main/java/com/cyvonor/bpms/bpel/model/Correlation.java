/*
 * Binds a CorrelationSet with an initiation flag and a Pattern, and exposes a template string that
 * has no setter here.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Correlation extends Serializable, BPELElement {
	boolean getInitiation();

	CorrelationSet getSet();

	void setInitiation(boolean initiation);

	void setSet(CorrelationSet correlationSet);

	void setPattern(Pattern pattern);

	Pattern getPattern();

	String getTemplate();

}
