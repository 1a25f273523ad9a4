/*
 * Raw list of Link entries plus a back reference to the owning Flow.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Links extends Serializable, BPELElement {
	public void addLink(Link link) ;

	public java.util.List getLinks() ;

	public Flow getFlow();

}
