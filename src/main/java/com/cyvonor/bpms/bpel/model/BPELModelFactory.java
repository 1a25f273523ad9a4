/*
 * Builds a BPELProcess from an XML input source under a given BPEL id, reporting failures as
 * BPELException.
 */
package com.cyvonor.bpms.bpel.model;

import com.cyvonor.bpms.bpel.BPELException;

import org.xml.sax.InputSource;

public interface BPELModelFactory {
	public BPELProcess readBPEL(String bpelId, InputSource is) throws BPELException;
}
