/*
 * List of CorrelationSet entries appended through addCorrelationSet and read back as a raw List.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface CorrelationSets extends Serializable, BPELElement {
	void addCorrelationSet(CorrelationSet correlationSet);
	java.util.List getCorrelationSets();
}
