/*
 * Named link with lists of Source and Target ends, appended through addSource and addTarget and
 * read back as raw lists.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Link extends Serializable, BPELElement {
	public void addSource(Source source) ;

	public void addTarget(Target target);

	public String getName();

	public java.util.List getTargets();

	public java.util.List getSources() ;

	public void setName(String name);

}
