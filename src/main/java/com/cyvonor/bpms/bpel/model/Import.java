/*
 * Ties a location URI and a namespace URI to imported content. There are separate slots for an
 * imported BPELProcess and a WSDL Definition.
 */
package com.cyvonor.bpms.bpel.model;

import java.io.Serializable;

public interface Import extends Serializable {

	public BPELProcess getProcess();
	public Definition getDefinition();

	public String getLocationURI();

	public String getNamespaceURI();

	public void setProcess(BPELProcess process);
	public void setDefinition(Definition definition);

	public void setLocationURI(String locationURI);

	public void setNamespaceURI(String namespaceURI);

}
