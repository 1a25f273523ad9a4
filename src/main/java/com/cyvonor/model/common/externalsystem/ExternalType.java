/*
 * Describes an external type: its listener name, its MCF and activation-spec class names, an
 * inbound flag, and a configuration template kept as bytes. The release version can only be read.
 */
package com.cyvonor.model.common.externalsystem;

import com.cyvonor.repository.RepositoryException;
import com.cyvonor.repository.RepositoryObject;

public interface ExternalType extends RepositoryObject {
	String RCS_ID = "$Id: ExternalType.java,v 1.2 2003/07/26 05:46:42 devuser Exp $";
	String getReleaseVersion() throws RepositoryException; 
	String getListenerName() throws RepositoryException;
	String getMCFClassName() throws RepositoryException;
	String getActivationSpecClassName() throws RepositoryException;
	boolean isInbound() throws RepositoryException;
	byte [] getConfigurationTemplate() throws RepositoryException; 
	void setConfigurationTemplate(byte [] template) throws RepositoryException; 
	void setListenerName(String listenerName) throws RepositoryException; 
	void setMCFClassName(String className) throws RepositoryException;
	void setActivationSpecClassName(String className) throws RepositoryException; 
	/**
	 * Sets the flag that isInbound reports.
	 */
	void setIsInbound(boolean inbound) throws RepositoryException; 
	
}
