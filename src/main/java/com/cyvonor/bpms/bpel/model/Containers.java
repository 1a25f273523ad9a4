/*
 * List of Container entries with a lookup by container name; the list is returned raw, so callers
 * cast.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Containers extends Serializable, BPELElement {
	void addContainer(Container container);
	java.util.List getContainers();
	Container getContainerByContainerName(java.lang.String containerName);
}
